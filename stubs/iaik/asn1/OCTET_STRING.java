// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

/**
 * The ASN.1 type OCTET STRING; its value is a <code>byte[]</code>.
 */
public class OCTET_STRING extends ASN1Object {

	private final byte[] value;

	public OCTET_STRING(byte[] value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
