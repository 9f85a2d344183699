// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

/**
 * Thrown when an ASN.1 object cannot be encoded, decoded or accessed.
 */
public class CodingException extends Exception {

	public CodingException(String msg) {
		super(msg);
	}
}
