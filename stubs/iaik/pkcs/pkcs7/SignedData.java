// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

/**
 * A PKCS#7 SignedData.
 */
public class SignedData extends SignedDataStream {
}
