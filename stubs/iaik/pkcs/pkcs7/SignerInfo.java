// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignerIdentifier;

/**
 * A PKCS#7 SignerInfo: who signs, how, and with which authenticated
 * attributes. It is signed when its SignedData is encoded.
 */
public class SignerInfo {

	private IssuerAndSerialNumber issuerAndSerialNumber;

	private AlgorithmID digestAlgorithm;

	private PrivateKey privateKey;

	private Attribute[] authenticatedAttributes;

	/** The encoded signer info, once signed or parsed. */
	org.bouncycastle.asn1.cms.SignerInfo info;

	public SignerInfo(IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.privateKey = privateKey;
	}

	SignerInfo(org.bouncycastle.asn1.cms.SignerInfo info) {
		this.info = info;
	}

	public void setAuthenticatedAttributes(Attribute[] attributes) {
		authenticatedAttributes = attributes;
	}

	AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Signs the authenticated attributes with the message digest of the content
	 * added, or the content itself when there are none.
	 */
	org.bouncycastle.asn1.cms.SignerInfo sign(byte[] content) throws GeneralSecurityException, IOException {
		Signature signature = Signature.getInstance(signatureAlgorithm(digestAlgorithm));
		signature.initSign(privateKey);
		ASN1Set signedAttributes = null;
		if (authenticatedAttributes == null) {
			signature.update(content);
		} else {
			byte[] digest = MessageDigest.getInstance(digestAlgorithm.getImplementationName()).digest(content);
			ASN1EncodableVector attributes = new ASN1EncodableVector();
			attributes.addAll(authenticatedAttributes);
			attributes.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(digest))));
			signedAttributes = new DERSet(attributes);
			signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		}
		info = new org.bouncycastle.asn1.cms.SignerInfo(new SignerIdentifier(issuerAndSerialNumber),
				BcCoding.toIdentifier(digestAlgorithm), signedAttributes,
				BcCoding.toIdentifier(AlgorithmID.rsaEncryption), new DEROctetString(signature.sign()), (ASN1Set) null);
		return info;
	}

	static String signatureAlgorithm(AlgorithmID digestAlgorithm) {
		return digestAlgorithm.getImplementationName().replace("-", "") + "withRSA";
	}
}
