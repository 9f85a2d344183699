// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes base64 from the underlying stream, skipping line breaks and white
 * space, up to the end of the input or the first '-' (a MIME boundary). The
 * input is read and decoded at the first read.
 */
public class Base64InputStream extends InputStream {

	private final InputStream in;
	private InputStream decoded;

	public Base64InputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		if (decoded == null) {
			ByteArrayOutputStream chars = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '-') {
				if (!Character.isWhitespace(b))
					chars.write(b);
			}
			try {
				decoded = new ByteArrayInputStream(Base64.getDecoder().decode(chars.toByteArray()));
			} catch (IllegalArgumentException ex) {
				throw new IOException("Invalid base64 data: " + ex.getMessage());
			}
		}
		return decoded.read();
	}
}
