// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509;

/**
 * The common type of the certificate extensions that
 * <code>X509Certificate.getExtension</code> gives.
 */
public abstract class V3Extension {

	protected V3Extension() {
	}
}
