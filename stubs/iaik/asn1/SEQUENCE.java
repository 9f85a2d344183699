// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

/**
 * The ASN.1 type SEQUENCE.
 */
public class SEQUENCE extends ConstructedType {

	public SEQUENCE() {
	}
}
