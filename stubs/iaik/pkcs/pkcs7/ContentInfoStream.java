// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.pkcs.PKCSException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;

/**
 * A PKCS#7 ContentInfo for an EnvelopedData or SignedData.
 */
public class ContentInfoStream {

	private final ObjectID contentType;

	private final EnvelopedDataStream envelopedData;

	private final SignedDataStream signedData;

	public ContentInfoStream(EnvelopedDataStream content) {
		contentType = ObjectID.pkcs7_envelopedData;
		envelopedData = content;
		signedData = null;
	}

	public ContentInfoStream(SignedDataStream content) {
		contentType = ObjectID.pkcs7_signedData;
		envelopedData = null;
		signedData = content;
	}

	/**
	 * Returns SEQUENCE { contentType, [0] EXPLICIT content }.
	 */
	public ASN1Object toASN1Object() throws PKCSException {
		ASN1Object content = (signedData != null) ? signedData.toASN1Object() : envelopedData.toASN1Object();
		try {
			return BcCoding.wrap(new ContentInfo(new ASN1ObjectIdentifier(contentType.toString()),
					BcCoding.toPrimitive(content)));
		} catch (IOException ex) {
			throw new PKCSException(ex.toString());
		}
	}
}
