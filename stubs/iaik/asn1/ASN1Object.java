// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

/**
 * An ASN.1 value. Objects that other parts of the stand-in build (EnvelopedData,
 * SignedData, times) give their Bouncy Castle value through <code>getValue()</code>,
 * and DerCoder encodes that value.
 */
public abstract class ASN1Object {

	/**
	 * Returns the value of this object.
	 */
	public abstract Object getValue();

	/**
	 * Returns the component at the given index of a constructed type.
	 * 
	 * @exception CodingException
	 *                this object is not constructed or has no such component
	 */
	public ASN1Object getComponentAt(int index) throws CodingException {
		throw new CodingException("Not a constructed type!");
	}
}
