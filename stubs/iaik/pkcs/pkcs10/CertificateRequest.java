// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.Name;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;

/**
 * A PKCS#10 certificate request, parsed by Bouncy Castle.
 */
public class CertificateRequest {

	private final PKCS10CertificationRequest request;

	/**
	 * Reads a DER encoded certificate request from the stream.
	 * 
	 * @exception IOException
	 *                the request cannot be read or parsed
	 */
	public CertificateRequest(InputStream is) throws IOException {
		ASN1Primitive obj = new ASN1InputStream(is).readObject();
		if (obj == null)
			throw new EOFException("No certificate request!");
		request = new PKCS10CertificationRequest(obj.getEncoded());
	}

	/**
	 * Returns the DER encoding of this request.
	 */
	public byte[] toByteArray() {
		try {
			return request.getEncoded();
		} catch (IOException ex) {
			throw new iaik.utils.InternalErrorException(ex);
		}
	}

	public Name getSubject() {
		return new Name(request.getSubject());
	}

	/**
	 * Verifies the signature of the request with the public key it holds.
	 * 
	 * @return true if the signature is right, false otherwise
	 */
	public boolean verify() {
		try {
			return request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request
					.getSubjectPublicKeyInfo()));
		} catch (OperatorCreationException | PKCSException ex) {
			return false;
		}
	}
}
