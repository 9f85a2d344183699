// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * An X.500 distinguished name, as found in certificates and certificate
 * requests. Two names are equal when their content is (compared the way
 * Bouncy Castle compares X500Names), so a name can be a Hashtable key.
 */
public class Name implements Principal {

	private final X500Name name;

	/**
	 * Creates a name from its Bouncy Castle form.
	 */
	public Name(X500Name name) {
		this.name = name;
	}

	/**
	 * Returns the value of the first RDN of the given type as a String, or
	 * null if the name has none.
	 */
	public String getRDN(ObjectID type) {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier((String) type.getValue());
		for (RDN rdn : name.getRDNs(oid)) {
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				if (oid.equals(atv.getType())) {
					ASN1Encodable value = atv.getValue();
					if (value instanceof ASN1String)
						return ((ASN1String) value).getString();
					return IETFUtils.valueToString(value);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the name as an RFC 2253 like string, most specific RDN first.
	 */
	public String getName() {
		RDN[] rdns = name.getRDNs();
		RDN[] reversed = new RDN[rdns.length];
		for (int i = 0; i < rdns.length; i++)
			reversed[i] = rdns[rdns.length - 1 - i];
		return new X500Name(reversed).toString();
	}

	public boolean equals(Object obj) {
		return (obj instanceof Name) && name.equals(((Name) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return getName();
	}
}
