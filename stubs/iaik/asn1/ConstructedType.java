// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

import java.util.Vector;

/**
 * An ASN.1 type made of components.
 */
public abstract class ConstructedType extends ASN1Object {

	Vector components = new Vector();

	public void addComponent(ASN1Object component) {
		components.addElement(component);
	}

	/**
	 * Returns the components as an <code>ASN1Object[]</code>.
	 */
	public Object getValue() {
		ASN1Object[] value = new ASN1Object[components.size()];
		components.copyInto(value);
		return value;
	}

	public ASN1Object getComponentAt(int index) throws CodingException {
		if (index < 0 || index >= components.size())
			throw new CodingException("No component at index " + index + "!");
		return (ASN1Object) components.elementAt(index);
	}
}
