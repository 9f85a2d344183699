// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

/**
 * Thrown for an error that should never happen, wrapping its cause.
 */
public class InternalErrorException extends RuntimeException {

	public InternalErrorException(Throwable cause) {
		super(cause);
	}
}
