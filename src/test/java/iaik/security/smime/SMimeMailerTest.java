/*
 * Sends mail through SMimeMailer to an in-process GreenMail SMTP server, started fresh for each
 * test on a free loopback port. Four identities, named by their mail addresses, fill the From, To,
 * Cc and Bcc roles. The tests check delivery and decryption by the To and Bcc recipients,
 * rejection of a digest algorithm when any address is added, and that signed mail raises
 * SmtpException with nothing delivered.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import iaik.asn1.structures.AlgorithmID;
import iaik.utils.SmtpException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SMimeMailerTest {

	static final String[] MAIL = { "alice@example.org", "bob@example.org", "carol@example.net", "dave@example.com" };

	static TestIdentity[] ids = new TestIdentity[4];
	GreenMail server;
	String address;

	@BeforeAll
	static void identities() throws Exception {
		for (int i = 0; i < 4; i++)
			ids[i] = new TestIdentity(MAIL[i]);
	}

	@BeforeEach
	void start() throws Exception {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed again before
		// GreenMail binds that same port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server = new GreenMail(new ServerSetup(port, host, ServerSetup.PROTOCOL_SMTP));
		server.start();
		address = host + ":" + port;
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	SMimeMailer mailer(int type) throws Exception {
		SMimeMailer mailer = new SMimeMailer(address, type);
		mailer.setFrom(MAIL[0], "Alice", ids[0].cert, AlgorithmID.rsaEncryption);
		mailer.addTo(MAIL[1], "Bob", ids[1].cert, AlgorithmID.rsaEncryption);
		// Carol is added with no display name, which addCc accepts.
		mailer.addCc(MAIL[2], null, ids[2].cert, AlgorithmID.rsaEncryption);
		mailer.addBcc(MAIL[3], "Dave", ids[3].cert, AlgorithmID.rsaEncryption);
		mailer.setEncryption(AlgorithmID.des_EDE3_CBC, 168);
		return mailer;
	}

	List<StoredMessage> inbox(String mail) throws Exception {
		return server.getManagers().getImapHostManager().getInbox(server.getUserManager().getUserByEmail(mail))
				.getMessages();
	}

	@Test
	void encryptedMailReachesEveryRecipient() throws Exception {
		SMimeMailer mailer = mailer(SMimeMailer.ENCRYPTED);
		mailer.addDate();
		mailer.addAdditionalField("Subject: Lunch");
		mailer.setText("Meet me at noon.");
		assertTrue(mailer.sendMail());
		// Three messages: one each for Bob, Carol and Dave; the sender Alice receives none.
		assertEquals(3, server.getReceivedMessages().length);
		for (int i = 1; i < 4; i++)
			assertEquals(1, inbox(MAIL[i]).size());
		// Bob as a To recipient and Dave as a Bcc recipient each decrypt their own copy, so the
		// Bcc recipient also has a recipient entry.
		for (int i : new int[] { 1, 3 }) {
			MimeMessage message = inbox(MAIL[i]).get(0).getMimeMessage();
			EncryptedContent content = (EncryptedContent) message.getContent();
			content.decryptSymmetricKey(ids[i].keys.getPrivate(), ids[i].cert);
			assertEquals("Meet me at noon.", content.getContent().toString().strip());
			// The same body is decrypted a second time at a lower level to reach the inner
			// message: the Date and Subject added on the mailer travel inside the encrypted part.
			SMimeEncrypted encrypted = new SMimeEncrypted(message.getInputStream());
			encrypted.decryptSymmetricKey(ids[i].keys.getPrivate(), encrypted.getRecipientInfoIndex(ids[i].cert));
			MimeMessage inner = new MimeMessage(null, encrypted.getInputStream());
			assertNotNull(inner.getSentDate());
			assertEquals("Lunch", inner.getSubject());
		}
	}

	@Test
	void recipientWithUnavailableKeyEncryptionAlgorithmIsReported() {
		SMimeMailer mailer = new SMimeMailer(address, SMimeMailer.ENCRYPTED);
		// SHA-1 is a digest, not a key encryption algorithm, so each of the four ways of adding an
		// address throws NoSuchAlgorithmException immediately instead of when sending.
		assertThrows(NoSuchAlgorithmException.class, () -> mailer.setFrom(MAIL[0], null, ids[0].cert, AlgorithmID.sha1));
		assertThrows(NoSuchAlgorithmException.class, () -> mailer.addTo(MAIL[1], null, ids[1].cert, AlgorithmID.sha1));
		assertThrows(NoSuchAlgorithmException.class, () -> mailer.addCc(MAIL[2], null, ids[2].cert, AlgorithmID.sha1));
		assertThrows(NoSuchAlgorithmException.class, () -> mailer.addBcc(MAIL[3], null, ids[3].cert, AlgorithmID.sha1));
	}

	@Test
	void signedMailIsRefused() throws Exception {
		assertThrows(SmtpException.class, mailer(SMimeMailer.SIGNED)::sendMail);
		assertEquals(0, server.getReceivedMessages().length);
	}
}
