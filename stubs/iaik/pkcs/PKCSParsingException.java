// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs;

/**
 * Thrown when a PKCS structure cannot be parsed.
 */
public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String msg) {
		super(msg);
	}
}
