// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * The issuer name and serial number of a certificate, as Bouncy Castle's;
 * equal when their encodings are.
 */
public class IssuerAndSerialNumber extends org.bouncycastle.asn1.cms.IssuerAndSerialNumber {

	public IssuerAndSerialNumber(X509Certificate cert) {
		super(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber());
	}

	IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber parsed) {
		super(ASN1Sequence.getInstance(parsed.toASN1Primitive()));
	}

	/**
	 * Tells whether the certificate has this issuer and serial number.
	 */
	public boolean isIssuerOf(X509Certificate cert) {
		return getSerialNumber().hasValue(cert.getSerialNumber())
				&& getName().equals(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
	}
}
