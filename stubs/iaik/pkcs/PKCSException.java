// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs;

/**
 * Thrown when a PKCS structure cannot be built, encoded or processed.
 */
public class PKCSException extends Exception {

	public PKCSException() {
	}

	public PKCSException(String msg) {
		super(msg);
	}
}
