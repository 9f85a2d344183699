// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The SubjectAltName certificate extension: further names of the subject,
 * e.g. email addresses.
 */
public class SubjectAltName extends V3Extension {

	public static final ObjectID oid = new ObjectID("2.5.29.17");

	private final GeneralNames names;

	/**
	 * Parses the extension from its DER encoded value (the content of the
	 * extension's OCTET STRING).
	 * 
	 * @exception X509ExtensionInitException
	 *                the value cannot be parsed
	 */
	public SubjectAltName(byte[] extnValue) throws X509ExtensionInitException {
		try {
			names = new GeneralNames(
					org.bouncycastle.asn1.x509.GeneralNames.getInstance(ASN1Primitive.fromByteArray(extnValue)));
		} catch (IOException | IllegalArgumentException ex) {
			throw new X509ExtensionInitException("Cannot parse SubjectAltName: " + ex.getMessage());
		}
	}

	public GeneralNames getGeneralNames() {
		return names;
	}
}
