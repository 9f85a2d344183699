package iaik.security.smime;

import iaik.pkcs.PKCSException;

/**
 * A SMimeException is generated if an error occured while parsing or
 * transferring a S/MIME file.
 */

public class SMimeException extends PKCSException {

	/**
	 * Constructs a SMimeException with the specified detail message
	 * 
	 * @param msg
	 *            the detailed message
	 */
	public SMimeException(String msg) {
		super(msg);
	}


	/**
	 * Construct SMimeException without a message.
	 */
	public SMimeException() {
	}
}
