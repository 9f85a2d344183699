// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

import java.math.BigInteger;

/**
 * The ASN.1 type INTEGER; its value is a <code>BigInteger</code>.
 */
public class INTEGER extends ASN1Object {

	private final BigInteger value;

	public INTEGER(int value) {
		this.value = BigInteger.valueOf(value);
	}

	public Object getValue() {
		return value;
	}
}
