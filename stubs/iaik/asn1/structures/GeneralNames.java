// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A sequence of general names, e.g. the content of a SubjectAltName
 * extension.
 */
public class GeneralNames {

	private final Vector names = new Vector();

	/**
	 * Creates the general names from their Bouncy Castle form.
	 */
	public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames names) {
		for (org.bouncycastle.asn1.x509.GeneralName name : names.getNames())
			this.names.addElement(new GeneralName(name));
	}

	/**
	 * Returns the names, as <code>GeneralName</code> objects.
	 */
	public Enumeration getNames() {
		return names.elements();
	}
}
