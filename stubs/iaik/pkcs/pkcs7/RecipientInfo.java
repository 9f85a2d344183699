// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;

/**
 * A PKCS#7 RecipientInfo: the content encryption key, encrypted with the
 * recipient's public key.
 */
public class RecipientInfo {

	private final IssuerAndSerialNumber issuerAndSerialNumber;

	private final AlgorithmID keyEncryptionAlgorithm;

	private PublicKey publicKey;

	byte[] encryptedKey;

	public RecipientInfo(X509Certificate cert, AlgorithmID keyEncryptionAlgorithm) throws NoSuchAlgorithmException {
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		cipher();
		issuerAndSerialNumber = new IssuerAndSerialNumber(cert);
		publicKey = cert.getPublicKey();
	}

	RecipientInfo(KeyTransRecipientInfo parsed) {
		issuerAndSerialNumber = new IssuerAndSerialNumber(
				org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(parsed.getRecipientIdentifier().getId()));
		keyEncryptionAlgorithm = BcCoding.toAlgorithmID(parsed.getKeyEncryptionAlgorithm());
		encryptedKey = parsed.getEncryptedKey().getOctets();
	}

	public void encryptKey(SecretKey key) throws PKCSException {
		try {
			Cipher cipher = cipher();
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedKey = cipher.doFinal(key.getEncoded());
		} catch (GeneralSecurityException ex) {
			throw new PKCSException(ex.toString());
		}
	}

	/**
	 * Decrypts the content encryption key; its <code>getEncoded()</code> is the
	 * raw key.
	 */
	public Key decryptKey(PrivateKey key) throws InvalidKeyException, PKCSException {
		try {
			Cipher cipher = cipher();
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new SecretKeySpec(cipher.doFinal(encryptedKey), "RAW");
		} catch (InvalidKeyException ex) {
			throw ex;
		} catch (GeneralSecurityException ex) {
			throw new PKCSException(ex.toString());
		}
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	KeyTransRecipientInfo toKeyTransRecipientInfo() throws IOException {
		return new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerialNumber),
				BcCoding.toIdentifier(keyEncryptionAlgorithm), new DEROctetString(encryptedKey));
	}

	private Cipher cipher() throws NoSuchAlgorithmException {
		try {
			return Cipher.getInstance(keyEncryptionAlgorithm.getImplementationName());
		} catch (NoSuchPaddingException ex) {
			throw new NoSuchAlgorithmException(ex.getMessage());
		}
	}
}
