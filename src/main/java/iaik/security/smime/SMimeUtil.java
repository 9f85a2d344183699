package iaik.security.smime;

import iaik.utils.LineInputStream;

import java.io.IOException;

/** 
 * Helper methods for parsing MIME content.
 */
class SMimeUtil {

	/**
	 * flag for the static initialization of this class
	 */
	private static boolean initialized;

	
	static synchronized void init() {

	}
	
	
	/**
	 * removes spaces and horizontal tabs at the end of the given string. The
	 * unchanged input string will be returned when there is nothing to remove.
	 * For input <b>null </b> this method will also return null
	 * 
	 * @param sentence
	 *            string to process
	 * @return input string with trailing spaces omitted
	 */
	public static String removeTrailingSpaces(String sentence) {
		if (sentence == null)
			return null;
		for (;;) {
			int length = sentence.length();
			if (length == 0)
				return sentence;
			char test = sentence.charAt(length - 1);
			if ((test == ' ') || (test == '\t'))
				sentence = sentence.substring(0, length - 1);
			else
				return sentence;
		}
	}

	
	/**
	 * this method consumes data from an MIME multi part message until it finds
	 * a delimiter
	 */
	public static void skipToNextBoundary(LineInputStream in, String boundary)
			throws IOException {
		boundary = "--" + removeTrailingSpaces(boundary);
		String line;
		while (!boundary.equals(removeTrailingSpaces(line = in.readLine())))
			if (line == null)
				throw new IOException("Boundary " + boundary + " not found!");
	}

}
