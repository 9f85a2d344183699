// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

/**
 * A PKCS#7 ContentInfo for a SignedData.
 */
public class ContentInfo extends ContentInfoStream {

	public ContentInfo(SignedData content) {
		super(content);
	}
}
