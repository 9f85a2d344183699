// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

/**
 * Thrown when a mail cannot be sent: an unexpected reply of the SMTP server or
 * an I/O error.
 */
public class SmtpException extends Exception {

	public SmtpException(String message) {
		super(message);
	}
}
