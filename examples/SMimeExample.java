/*
 * Creates two self-signed RSA identities, builds a cleartext signed message from Alice and a
 * message encrypted for both Bob and Alice, and saves each as a .eml file in the chosen folder.
 * Both files are then parsed back through the shared session. The signed one is verified against
 * the certificate it carries, and the encrypted one is opened with Bob's private key. Messages are
 * assembled by message, saved by write and loaded by read.
 */
import iaik.asn1.structures.AlgorithmID;
import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Writes a signed and an encrypted S/MIME message into the folder given as
 * argument, then reads both back, verifies the one and decrypts the other.
 */
public class SMimeExample {

	/**
	 * Session with empty properties; no transport settings are needed because messages only go to
	 * and come from files.
	 */
	static Session session = Session.getInstance(new Properties());

	public static void main(String[] args) throws Exception {
		// Without an argument, the files go to example-mail under the working directory; mkdirs
		// also creates missing parents, and its result is ignored, so an existing folder is fine.
		File folder = new File(args.length > 0 ? args[0] : "example-mail");
		folder.mkdirs();
		KeyPair aliceKeys = keyPair(), bobKeys = keyPair();
		X509Certificate alice = certificate("CN=Alice", aliceKeys, 1);
		X509Certificate bob = certificate("CN=Bob", bobKeys, 2);

		// Alice signs a message (cleartext, multipart/signed) ...
		SignedContent signed = new SignedContent(false);
		signed.setText("Hello Bob,\nthis message is signed.");
		signed.setCertificates(new X509Certificate[] { alice });
		// Alice's certificate is also carried in the message, so verify() on the receiving side
		// can find the signer there.
		signed.setSigner((RSAPrivateKey) aliceKeys.getPrivate(), alice);
		File signedFile = write(message("Signed", signed, signed.getContentType()), folder, "signed.eml");

		// ... and encrypts one for Bob and herself.
		EncryptedContent encrypted = new EncryptedContent();
		encrypted.setText("Hello Bob,\nonly you and I can read this.");
		// 168 is the effective key length of three-key DES-EDE3; decryptSymmetricKey reports this
		// number back when the message is read.
		encrypted.setEncryptionAlgorithm(AlgorithmID.des_EDE3_CBC, 168);
		encrypted.addRecipient(bob, AlgorithmID.rsaEncryption);
		// Alice is listed as a recipient too, so her own private key can also open the message.
		encrypted.addRecipient(alice, AlgorithmID.rsaEncryption);
		File encryptedFile = write(message("Encrypted", encrypted, encrypted.getContentType()), folder, "encrypted.eml");

		// Bob reads both.
		SignedContent receivedSigned = (SignedContent) read(signedFile).getContent();
		System.out.println(signedFile + ": signed by " + receivedSigned.verify().getSubjectDN());
		System.out.println(receivedSigned.getContent());
		EncryptedContent receivedEncrypted = (EncryptedContent) read(encryptedFile).getContent();
		// Bob's certificate selects his recipient entry; the call throws if it is not listed, and
		// it must come before getContent.
		int keyLength = receivedEncrypted.decryptSymmetricKey(bobKeys.getPrivate(), bob);
		System.out.println(encryptedFile + ": decrypted with a " + keyLength + " bit key");
		System.out.println(receivedEncrypted.getContent());
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Builds a self-signed certificate: subject and issuer are the same name, the pair's own
	 * private key signs it with SHA256withRSA, and it is valid from now for 86400000 ms, one day.
	 * The BouncyCastle certificate becomes the IAIK type through its DER encoding.
	 */
	static X509Certificate certificate(String name, KeyPair keys, long serial) throws Exception {
		Date now = new Date();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(name),
				BigInteger.valueOf(serial), now, new Date(now.getTime() + 86400000L), new X500Name(name),
				keys.getPublic());
		return new X509Certificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
	}

	/**
	 * saveChanges fills in headers derived from the content, such as Content-Type, before the
	 * message is written.
	 */
	static MimeMessage message(String subject, Object content, String type) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress("alice@example.org"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("bob@example.org"));
		message.setSubject(subject);
		message.setContent(content, type);
		message.saveChanges();
		return message;
	}

	static File write(MimeMessage message, File folder, String name) throws Exception {
		File file = new File(folder, name);
		try (OutputStream out = new FileOutputStream(file)) {
			message.writeTo(out);
		}
		return file;
	}

	/**
	 * The MimeMessage constructor reads the whole stream, so the message stays usable after the
	 * file is closed.
	 */
	static MimeMessage read(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return new MimeMessage(session, in);
		}
	}
}
