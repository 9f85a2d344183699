/*
 * Round-trips an EncryptedContent and a PKCS10Content through a MimeMessage that is written to
 * bytes and parsed again. It checks that what getContent returns is usable: each listed recipient
 * decrypts the text, an outsider is refused, and a certificate request keeps its bytes and
 * signature under both content type settings.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs10.CertificateRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

class EncryptedContentTest {

	static Session session = Session.getInstance(new Properties());

	/**
	 * The callers cast what getContent of the parsed message returns straight to the S/MIME
	 * content class, so the parse must yield that object for the given type.
	 */
	static MimeMessage sendAndReceive(Object content, String type) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setContent(content, type);
		message.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return new MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	void everyRecipientDecryptsTheText() throws Exception {
		TestIdentity alice = new TestIdentity("Alice"), bob = new TestIdentity("Bob");
		EncryptedContent content = new EncryptedContent();
		content.setText("for your eyes only");
		// RC2 at 128 bits instead of the default; decryptSymmetricKey must report this same 128
		// for every recipient.
		content.setEncryptionAlgorithm(AlgorithmID.rc2_CBC, 128);
		content.addRecipient(alice.cert, AlgorithmID.rsaEncryption);
		content.addRecipient(bob.cert, AlgorithmID.rsaEncryption);
		MimeMessage message = sendAndReceive(content, content.getContentType());

		for (TestIdentity recipient : new TestIdentity[] { alice, bob }) {
			EncryptedContent received = (EncryptedContent) message.getContent();
			assertEquals(128, received.decryptSymmetricKey(recipient.keys.getPrivate(), recipient.cert));
			assertEquals("for your eyes only", received.getContent());
		}
		// Carol's certificate has no recipient entry, so decryptSymmetricKey gets index -1 and
		// throws SMimeException.
		TestIdentity carol = new TestIdentity("Carol");
		EncryptedContent received = (EncryptedContent) message.getContent();
		assertThrows(SMimeException.class, () -> received.decryptSymmetricKey(carol.keys.getPrivate(), carol.cert));
	}

	@Test
	void certificateRequestComesBackWithOldAndNewContentTypes() throws Exception {
		KeyPair keys = TestIdentity.keyPair();
		byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=Requester"), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
		try {
			for (boolean newTypes : new boolean[] { false, true }) {
				// useNewContentTypes is process-wide state read when getContentType builds the
				// type, so the finally block restores the default false for the tests that follow.
				SMimeParameters.useNewContentTypes(newTypes);
				PKCS10Content content = new PKCS10Content(new CertificateRequest(new ByteArrayInputStream(der)));
				MimeMessage message = sendAndReceive(content, content.getContentType());
				assertTrue(message.getContentType().startsWith(newTypes ? "application/pkcs10" : "application/x-pkcs10"));
				CertificateRequest received = ((PKCS10Content) message.getContent()).getCertRequest();
				assertTrue(received.verify());
				// The request must come back byte for byte, and verify checks its own signature.
				assertArrayEquals(der, received.toByteArray());
			}
		} finally {
			SMimeParameters.useNewContentTypes(false);
		}
	}
}
