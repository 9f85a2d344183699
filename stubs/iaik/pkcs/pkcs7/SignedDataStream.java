// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerInputStream;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * A PKCS#7 SignedData: content (inside, mode 1, or detached, mode 2),
 * certificates, CRLs and signer infos.
 */
public class SignedDataStream {

	protected int mode;

	protected int block_size = -1;

	private InputStream content;

	/** The content as read, for verifying. */
	private ByteArrayOutputStream received;

	private X509Certificate[] certificates;

	private X509CRL[] crls;

	private Vector signerInfos = new Vector();

	protected SignedDataStream() {
	}

	public SignedDataStream(InputStream content, int mode) {
		this.content = content;
		this.mode = mode;
	}

	/**
	 * Receives a detached signature: what is read through
	 * <code>getInputStream()</code> is kept, and digested with the signer's
	 * digest algorithm when verifying.
	 */
	public SignedDataStream(InputStream content, AlgorithmID[] digestAlgorithms) {
		// The digestAlgorithms argument is ignored in this stub: it keeps a copy of every byte
		// read and digests it only in verify, with the signer's own digest algorithm; the IAIK
		// class digests the content with the given algorithms while it is read.
		this.mode = 2;
		setReceivedContent(content);
	}

	public void setInputStream(InputStream content) {
		this.content = content;
	}

	public InputStream getInputStream() {
		return content;
	}

	public void setCertificates(X509Certificate[] certificates) {
		this.certificates = certificates;
	}

	public X509Certificate[] getCertificates() {
		return certificates;
	}

	public void setCRLs(X509CRL[] crls) {
		this.crls = crls;
	}

	public X509CRL[] getCRLs() {
		return crls;
	}

	public void addSignerInfo(SignerInfo signerInfo) {
		signerInfos.addElement(signerInfo);
	}

	public SignerInfo[] getSignerInfos() {
		SignerInfo[] infos = new SignerInfo[signerInfos.size()];
		signerInfos.copyInto(infos);
		return infos;
	}

	public ASN1Object toASN1Object() throws PKCSException {
		return toASN1Object(block_size);
	}

	/**
	 * Reads the content, signs it for every signer and returns the SignedData.
	 */
	public ASN1Object toASN1Object(int blockSize) throws PKCSException {
		// The blockSize argument is never used in this stub, so content kept inside (mode 1)
		// always goes out as one definite-length octet string; the IAIK class splits it into
		// chunks of a positive block size.
		try {
			byte[] data = (content == null) ? null : BcCoding.readAll(content);
			ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
			ASN1EncodableVector infos = new ASN1EncodableVector();
			for (SignerInfo signerInfo : getSignerInfos()) {
				digestAlgorithms.add(BcCoding.toIdentifier(signerInfo.getDigestAlgorithm()));
				infos.add(signerInfo.sign(data));
			}
			ContentInfo encapsulated = new ContentInfo(CMSObjectIdentifiers.data,
					(mode == 1 && data != null) ? new DEROctetString(data) : null);
			ASN1EncodableVector certs = new ASN1EncodableVector();
			for (int i = 0; certificates != null && i < certificates.length; i++)
				certs.add(ASN1Primitive.fromByteArray(certificates[i].getEncoded()));
			ASN1EncodableVector crlList = new ASN1EncodableVector();
			for (int i = 0; crls != null && i < crls.length; i++)
				crlList.add(ASN1Primitive.fromByteArray(crls[i].getEncoded()));
			return BcCoding.wrap(new SignedData(new DERSet(digestAlgorithms), encapsulated,
					(certificates == null) ? null : new DERSet(certs), (crls == null) ? null : new DERSet(crlList),
					new DERSet(infos)));
		} catch (IOException | GeneralSecurityException ex) {
			throw new PKCSException(ex.toString());
		}
	}

	public void decode(DerInputStream in) throws PKCSParsingException, IOException {
		try {
			SignedData signedData = SignedData.getInstance(new ASN1InputStream(in).readObject());
			ASN1Encodable data = signedData.getEncapContentInfo().getContent();
			if (data != null) {
				mode = 1;
				setReceivedContent(new ByteArrayInputStream(ASN1OctetString.getInstance(data).getOctets()));
			}
			ASN1Set certs = signedData.getCertificates();
			if (certs != null) {
				certificates = new X509Certificate[certs.size()];
				for (int i = 0; i < certificates.length; i++)
					certificates[i] = new X509Certificate(certs.getObjectAt(i).toASN1Primitive().getEncoded());
			}
			ASN1Set crlSet = signedData.getCRLs();
			if (crlSet != null) {
				crls = new X509CRL[crlSet.size()];
				for (int i = 0; i < crls.length; i++)
					crls[i] = new X509CRL(crlSet.getObjectAt(i).toASN1Primitive().getEncoded());
			}
			signerInfos = new Vector();
			for (ASN1Encodable info : signedData.getSignerInfos())
				signerInfos.addElement(new SignerInfo(org.bouncycastle.asn1.cms.SignerInfo.getInstance(info)));
		} catch (IllegalArgumentException | ClassCastException | GeneralSecurityException ex) {
			throw new PKCSParsingException(ex.toString());
		}
	}

	/**
	 * Verifies the signature of the signer at the given index with the public
	 * key.
	 */
	public void verify(PublicKey key, int signerIndex) throws SignatureException {
		try {
			org.bouncycastle.asn1.cms.SignerInfo info = getSignerInfos()[signerIndex].info;
			AlgorithmID digestAlgorithm = BcCoding.toAlgorithmID(info.getDigestAlgorithm());
			byte[] data = receivedContent();
			// The signature algorithm is always built from the digest name plus "withRSA" (SHA-256
			// gives SHA256withRSA), so this stub ignores the signature algorithm named in the
			// signer info, which the IAIK class uses.
			Signature signature = Signature.getInstance(SignerInfo.signatureAlgorithm(digestAlgorithm));
			signature.initVerify(key);
			ASN1Set signedAttributes = info.getAuthenticatedAttributes();
			if (signedAttributes == null) {
				signature.update(data);
			} else {
				byte[] digest = MessageDigest.getInstance(digestAlgorithm.getImplementationName()).digest(data);
				org.bouncycastle.asn1.cms.Attribute messageDigest = new AttributeTable(signedAttributes)
						.get(CMSAttributes.messageDigest);
				if (messageDigest == null || !Arrays.equals(digest,
						ASN1OctetString.getInstance(messageDigest.getAttrValues().getObjectAt(0)).getOctets()))
					throw new SignatureException("Message digest does not match the content!");
				signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
			}
			if (!signature.verify(info.getEncryptedDigest().getOctets()))
				throw new SignatureException("Signature verification failed!");
		} catch (SignatureException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}
	}

	/**
	 * Verifies the signature of the signer at the given index with its
	 * certificate, found among the certificates, and returns that certificate.
	 */
	public X509Certificate verify(int signerIndex) throws SignatureException {
		if (signerIndex < 0 || signerIndex >= signerInfos.size())
			throw new SignatureException("No signer at index " + signerIndex + "!");
		IssuerAndSerialNumber signer = new IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber
				.getInstance(getSignerInfos()[signerIndex].info.getSID().getId()));
		for (int i = 0; certificates != null && i < certificates.length; i++)
			if (signer.isIssuerOf(certificates[i])) {
				verify(certificates[i].getPublicKey(), signerIndex);
				return certificates[i];
			}
		throw new SignatureException("Certificate of the signer not found!");
	}

	public String toString() {
		return "SignedData: " + signerInfos.size() + " signer(s), "
				+ ((certificates == null) ? 0 : certificates.length) + " certificate(s), "
				+ ((crls == null) ? 0 : crls.length) + " CRL(s)";
	}

	/**
	 * Makes <code>getInputStream()</code> give the content, keeping a copy of
	 * what is read.
	 */
	private void setReceivedContent(InputStream in) {
		received = new ByteArrayOutputStream();
		content = new FilterInputStream(in) {
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0)
					received.write(b);
				return b;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0)
					received.write(b, off, n);
				return n;
			}
		};
	}

	/**
	 * Reads the rest of the received content and returns all of it.
	 */
	private byte[] receivedContent() throws IOException, SignatureException {
		if (received == null)
			throw new SignatureException("No content to verify!");
		content.transferTo(OutputStream.nullOutputStream());
		return received.toByteArray();
	}
}
