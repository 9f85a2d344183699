// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

import java.util.Base64;
import java.util.HexFormat;

/**
 * Base64 and hex encoding helpers.
 */
public class Util {

	/**
	 * Encodes the bytes in base64, in lines of 76 characters with CRLF between
	 * them.
	 */
	public static byte[] Base64Encode(byte[] data) {
		return Base64.getMimeEncoder().encode(data);
	}

	/**
	 * Returns the bytes as a hex string.
	 */
	public static String toString(byte[] data) {
		return HexFormat.of().formatHex(data);
	}
}
