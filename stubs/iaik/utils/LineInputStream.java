// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that also reads lines. Lines are read byte by byte, so
 * <code>read()</code> goes on right after the last line read.
 */
public class LineInputStream extends FilterInputStream {

	public LineInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads a line ending with LF or CRLF and returns it without the line end,
	 * the bytes taken as ISO-8859-1; returns null at the end of the input.
	 */
	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			line.write(b);
		if (b == -1 && line.size() == 0)
			return null;
		byte[] bytes = line.toByteArray();
		int len = bytes.length;
		if (len > 0 && bytes[len - 1] == '\r')
			len--;
		return new String(bytes, 0, len, "ISO-8859-1");
	}
}
