package iaik.security.smime;

import iaik.utils.LineInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The canonicalizer used unless another one is set: gives the lines of the
 * signed part joined with CRLF. The CRLF before the boundary belongs to the
 * boundary (RFC 1847) and is not part of the signed content.
 * 
 * @see SMimeParameters#setCanonicalizer
 */
public class DefaultCanonicalizer implements Canonicalizer {

	public InputStream canonicalizeInputStream(LineInputStream in,
			String boundary) throws IOException {
		String delimiter = "--" + SMimeUtil.removeTrailingSpaces(boundary);
		StringBuffer content = new StringBuffer();
		String separator = "";
		for (String line = in.readLine(); !delimiter.equals(SMimeUtil
				.removeTrailingSpaces(line)); line = in.readLine()) {
			if (line == null)
				throw new IOException("Boundary " + delimiter + " not found!");
			content.append(separator).append(line);
			separator = "\r\n";
		}
		return new ByteArrayInputStream(content.toString().getBytes("ISO-8859-1"));
	}
}
