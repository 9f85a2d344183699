// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.security.random;

import java.security.SecureRandom;

/**
 * Gives the default source of randomness.
 */
public class SecRandom {

	private static final SecureRandom DEFAULT = new SecureRandom();

	/**
	 * Returns a shared <code>SecureRandom</code> of the JDK.
	 */
	public static SecureRandom getDefault() {
		return DEFAULT;
	}
}
