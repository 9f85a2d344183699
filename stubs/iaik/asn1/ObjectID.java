// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

/**
 * An ASN.1 OBJECT IDENTIFIER; its value is the dotted string.
 */
public class ObjectID extends ASN1Object {

	public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1");

	public static final ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2");

	public static final ObjectID pkcs7_envelopedData = new ObjectID("1.2.840.113549.1.7.3");

	public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3");

	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");

	public static final ObjectID symmetricCapabilities = new ObjectID("1.2.840.113549.1.9.15");

	public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");

	private final String id;

	/**
	 * Creates an object identifier from its dotted form, e.g. "1.2.840.113549".
	 */
	public ObjectID(String id) {
		this.id = id;
	}

	public Object getValue() {
		return id;
	}

	public boolean equals(Object obj) {
		return (obj instanceof ObjectID) && id.equals(((ObjectID) obj).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
