// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;

/**
 * A general name: its type is the tag of the ASN.1 CHOICE.
 */
public class GeneralName {

	public static final int rfc822Name = 1;

	private final int type;

	private final Object name;

	GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
		this.type = name.getTagNo();
		ASN1Encodable value = name.getName();
		this.name = (value instanceof ASN1String) ? ((ASN1String) value).getString() : value;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the name: a String for the string types (e.g. rfc822Name),
	 * otherwise its Bouncy Castle ASN.1 value.
	 */
	public Object getName() {
		return name;
	}
}
