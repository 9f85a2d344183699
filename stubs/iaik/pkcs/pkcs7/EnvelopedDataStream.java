// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerInputStream;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;

/**
 * A PKCS#7 EnvelopedData: content encrypted with a symmetric key, and that key
 * encrypted for every recipient.
 */
public class EnvelopedDataStream {

	protected EncryptedContentInfoStream encrypted_content_info;

	protected Vector recipient_infos = new Vector();

	protected SecretKey symmetric_key;

	protected int block_size = -1;

	protected EnvelopedDataStream() {
	}

	public void addRecipientInfo(RecipientInfo recipientInfo) {
		recipient_infos.addElement(recipientInfo);
	}

	public void setRecipientInfos(RecipientInfo[] recipientInfos) {
		recipient_infos = new Vector();
		for (RecipientInfo recipientInfo : recipientInfos)
			recipient_infos.addElement(recipientInfo);
	}

	public ASN1Object toASN1Object() throws PKCSException {
		return toASN1Object(block_size);
	}

	/**
	 * Encrypts the content, and the symmetric key for every recipient whose
	 * key is not encrypted yet, and returns the EnvelopedData.
	 */
	public ASN1Object toASN1Object(int blockSize) throws PKCSException {
		// The blockSize argument is never used in this stub, so the encrypted content is always
		// encoded as one piece; in the IAIK class, a positive block size breaks the encrypted
		// content into an indefinite-length constructed octet string of chunks of that size.
		try {
			ASN1EncodableVector recipients = new ASN1EncodableVector();
			for (Enumeration e = recipient_infos.elements(); e.hasMoreElements();) {
				RecipientInfo recipientInfo = (RecipientInfo) e.nextElement();
				if (recipientInfo.encryptedKey == null)
					recipientInfo.encryptKey(symmetric_key);
				recipients.add(new org.bouncycastle.asn1.cms.RecipientInfo(recipientInfo.toKeyTransRecipientInfo()));
			}
			return BcCoding.wrap(new EnvelopedData(null, new DERSet(recipients),
					encrypted_content_info.toEncryptedContentInfo(), (ASN1Set) null));
		} catch (PKCSException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PKCSException(ex.toString());
		}
	}

	public void decode(DerInputStream in) throws PKCSParsingException, IOException {
		try {
			EnvelopedData envelopedData = EnvelopedData.getInstance(new ASN1InputStream(in).readObject());
			recipient_infos = new Vector();
			for (ASN1Encodable recipientInfo : envelopedData.getRecipientInfos())
				recipient_infos.addElement(new RecipientInfo(KeyTransRecipientInfo.getInstance(
						org.bouncycastle.asn1.cms.RecipientInfo.getInstance(recipientInfo).getInfo())));
			encrypted_content_info = new EncryptedContentInfoStream(envelopedData.getEncryptedContentInfo());
		} catch (IllegalArgumentException | ClassCastException ex) {
			throw new PKCSParsingException(ex.toString());
		}
	}

	/**
	 * Returns the decrypted content, once the cipher is set up.
	 */
	public InputStream getInputStream() {
		return encrypted_content_info.getInputStream();
	}
}
