// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The BasicConstraints certificate extension: tells whether the subject is a
 * CA.
 */
public class BasicConstraints extends V3Extension {

	public static final ObjectID oid = new ObjectID("2.5.29.19");

	private final boolean ca;

	/**
	 * Parses the extension from its DER encoded value (the content of the
	 * extension's OCTET STRING).
	 * 
	 * @exception X509ExtensionInitException
	 *                the value cannot be parsed
	 */
	public BasicConstraints(byte[] extnValue) throws X509ExtensionInitException {
		try {
			ca = org.bouncycastle.asn1.x509.BasicConstraints.getInstance(ASN1Primitive.fromByteArray(extnValue))
					.isCA();
		} catch (IOException | IllegalArgumentException ex) {
			throw new X509ExtensionInitException("Cannot parse BasicConstraints: " + ex.getMessage());
		}
	}

	/**
	 * Returns true if the subject is a CA.
	 */
	public boolean ca() {
		return ca;
	}
}
