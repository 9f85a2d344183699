package iaik.security.smime;

import iaik.utils.LineInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Brings the signed part of a received cleartext signed message into the
 * canonical form its signature was computed on.
 * 
 * @see SMimeParameters#setCanonicalizer
 * @see DefaultCanonicalizer
 */
public interface Canonicalizer {

	/**
	 * Reads the signed part from the given stream, up to and including the line
	 * of the given boundary.
	 * 
	 * @param in
	 *            the stream, positioned at the start of the signed part
	 * @param boundary
	 *            the boundary of the multipart/signed message
	 * @return a stream of the signed part in canonical form
	 */
	InputStream canonicalizeInputStream(LineInputStream in, String boundary)
			throws IOException;
}
