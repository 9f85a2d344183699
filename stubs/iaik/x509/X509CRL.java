// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * An X.509 certificate revocation list, parsed by the JDK.
 */
public class X509CRL {

	private final byte[] encoded;

	/**
	 * Parses a DER encoded CRL.
	 * 
	 * @exception CRLException
	 *                the encoding is not a valid CRL
	 */
	public X509CRL(byte[] encoded) throws CRLException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			java.security.cert.X509CRL crl = (java.security.cert.X509CRL) factory
					.generateCRL(new ByteArrayInputStream(encoded));
			this.encoded = crl.getEncoded();
		} catch (CertificateException ex) {
			throw new CRLException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the DER encoding of this CRL.
	 */
	public byte[] getEncoded() {
		return encoded.clone();
	}
}
