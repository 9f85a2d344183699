// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509;

/**
 * Thrown when a certificate extension is present but cannot be parsed.
 */
public class X509ExtensionInitException extends Exception {

	public X509ExtensionInitException(String msg) {
		super(msg);
	}
}
