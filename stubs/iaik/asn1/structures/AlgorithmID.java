// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * An algorithm identifier: object identifier and optional parameters, with the
 * name of the JCE implementation for the algorithms this project uses.
 */
public class AlgorithmID {

	public static final AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2-CBC", "RC2/CBC/PKCS5Padding");

	public static final AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES-CBC", "DES/CBC/PKCS5Padding");

	public static final AlgorithmID des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");

	public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption", "RSA/ECB/PKCS1Padding");

	public static final AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA-1");

	public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1", "SHA-1");

	public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");

	private static final AlgorithmID[] known = { rc2_CBC, des_CBC, des_EDE3_CBC, rsaEncryption, sha1, md5 };

	private final ObjectID algorithm;

	private final String name;

	private final String implementationName;

	private ASN1Object parameter;

	private AlgorithmID(String oid, String name, String implementationName) {
		this.algorithm = new ObjectID(oid);
		this.name = name;
		this.implementationName = implementationName;
	}

	/**
	 * Creates an algorithm identifier, e.g. one that was parsed; its names are
	 * those of the known algorithm with this object identifier, else the
	 * dotted identifier.
	 */
	public AlgorithmID(ObjectID algorithm) {
		AlgorithmID match = null;
		for (AlgorithmID alg : known)
			if (alg.algorithm.equals(algorithm))
				match = alg;
		this.algorithm = algorithm;
		this.name = (match == null) ? algorithm.toString() : match.name;
		this.implementationName = (match == null) ? algorithm.toString() : match.implementationName;
	}

	public String getName() {
		return name;
	}

	public String getImplementationName() {
		return implementationName;
	}

	public ObjectID getAlgorithm() {
		return algorithm;
	}

	public void setParameter(ASN1Object parameter) {
		this.parameter = parameter;
	}

	public ASN1Object getParameter() {
		return parameter;
	}

	public boolean equals(Object obj) {
		return (obj instanceof AlgorithmID) && algorithm.equals(((AlgorithmID) obj).algorithm);
	}

	public int hashCode() {
		return algorithm.hashCode();
	}
}
