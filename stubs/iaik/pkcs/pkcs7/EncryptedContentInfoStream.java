// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * A PKCS#7 EncryptedContentInfo: the content and the cipher that encrypts or
 * decrypts it.
 */
public class EncryptedContentInfoStream {

	private final ObjectID contentType;

	private InputStream content;

	private byte[] encryptedContent;

	private AlgorithmID algorithm;

	private Cipher cipher;

	public EncryptedContentInfoStream(ObjectID contentType, InputStream content) {
		this.contentType = contentType;
		this.content = content;
	}

	EncryptedContentInfoStream(EncryptedContentInfo parsed) {
		contentType = new ObjectID(parsed.getContentType().getId());
		algorithm = BcCoding.toAlgorithmID(parsed.getContentEncryptionAlgorithm());
		encryptedContent = parsed.getEncryptedContent().getOctets();
	}

	/**
	 * Sets up the cipher to encrypt the content; a copy of the algorithm with
	 * its parameters of this moment is kept.
	 */
	public void setupCipher(AlgorithmID alg, Key key, AlgorithmParameterSpec params)
			throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		algorithm = new AlgorithmID(alg.getAlgorithm());
		algorithm.setParameter(alg.getParameter());
		cipher = createCipher(Cipher.ENCRYPT_MODE, key, params);
	}

	/**
	 * Sets up the cipher to decrypt the content with the parsed algorithm.
	 */
	public void setupCipher(Key key, AlgorithmParameterSpec params)
			throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		cipher = createCipher(Cipher.DECRYPT_MODE, key, params);
	}

	public AlgorithmID getContentEncryptionAlgorithm() {
		return algorithm;
	}

	EncryptedContentInfo toEncryptedContentInfo() throws GeneralSecurityException, IOException {
		byte[] encrypted = cipher.doFinal(BcCoding.readAll(content));
		return new EncryptedContentInfo(new ASN1ObjectIdentifier(contentType.toString()),
				BcCoding.toIdentifier(algorithm), new DEROctetString(encrypted));
	}

	InputStream getInputStream() {
		return new CipherInputStream(new ByteArrayInputStream(encryptedContent), cipher);
	}

	private Cipher createCipher(int mode, Key key, AlgorithmParameterSpec params)
			throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		String name = algorithm.getImplementationName();
		try {
			Cipher c = Cipher.getInstance(name);
			c.init(mode, new SecretKeySpec(key.getEncoded(), name.substring(0, name.indexOf('/'))), params);
			return c;
		} catch (NoSuchPaddingException ex) {
			throw new NoSuchAlgorithmException(ex.getMessage());
		}
	}
}
