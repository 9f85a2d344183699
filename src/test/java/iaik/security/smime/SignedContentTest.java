/*
 * Sends SignedContent in a MimeMessage serialized to bytes and parses it back through getContent,
 * covering cleartext multipart/signed, opaque and certificates-only messages. send copies the
 * content's own headers onto the message before saving, signAndSend adds Alice's certificate and
 * key, and receive casts the parsed content. The last test changes the process-wide content type
 * and canonicalizer settings and restores them afterwards.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.utils.LineInputStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignedContentTest {

	static Session session = Session.getInstance(new Properties());

	static TestIdentity alice;

	@BeforeAll
	static void identities() throws Exception {
		alice = new TestIdentity("Alice");
	}

	static byte[] send(SignedContent content) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setContent(content, content.getContentType());
		// setHeaders runs after setContent, so the headers the content supplies are on the outer
		// message before saveChanges and writing.
		content.setHeaders(message);
		message.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return out.toByteArray();
	}

	static byte[] signAndSend(SignedContent content) throws Exception {
		content.setCertificates(new X509Certificate[] { alice.cert });
		content.setSigner((RSAPrivateKey) alice.keys.getPrivate(), alice.cert);
		return send(content);
	}

	static SignedContent receive(byte[] message) throws Exception {
		return (SignedContent) new MimeMessage(session, new ByteArrayInputStream(message)).getContent();
	}

	@Test
	void cleartextMessageVerifiesUntilItsTextChanges() throws Exception {
		SignedContent content = new SignedContent(false);
		content.setText("line one\nline two");
		// ISO-8859-1 maps each byte to one char and back, so the message can be edited as a string
		// without altering any other byte.
		String message = new String(signAndSend(content), "ISO-8859-1");
		assertTrue(message.contains("multipart/signed"));

		SignedContent received = receive(message.getBytes("ISO-8859-1"));
		assertEquals(alice.cert, received.verify());
		received.verify(alice.cert.getPublicKey());
		// The \n in the text comes back as CRLF, the canonical form the signature covers.
		assertEquals("line one\r\nline two", received.getContent());

		// Changing one character inside the signed part must break the signature.
		SignedContent changed = receive(message.replace("line two", "line tw0").getBytes("ISO-8859-1"));
		assertThrows(SignatureException.class, () -> changed.verify());

		// Keeps the outer headers up to the first blank line plus one body line, so no boundary
		// follows, and parsing fails with IOException.
		String truncated = message.substring(0, message.indexOf("\r\n\r\n") + 4) + "line one\r\n";
		assertThrows(IOException.class, () -> receive(truncated.getBytes("ISO-8859-1")));
	}

	@Test
	void cleartextMultipartNeedsSMimeBodyParts() throws Exception {
		SMimeMultipart parts = new SMimeMultipart();
		for (String text : new String[] { "first part", "second part" }) {
			SMimeBodyPart part = new SMimeBodyPart();
			part.setText(text);
			parts.addBodyPart(part);
		}
		SignedContent content = new SignedContent(false);
		// The parts are SMimeBodyParts, which write themselves with CRLF line endings.
		content.setContent(parts);
		SignedContent received = receive(signAndSend(content));
		received.verify();
		assertEquals("second part", ((Multipart) received.getContent()).getBodyPart(1).getContent());

		MimeMultipart plain = new MimeMultipart();
		plain.addBodyPart(new MimeBodyPart());
		SignedContent wrong = new SignedContent(false);
		wrong.setContent(plain);
		// A plain MimeMultipart is refused when the signer is set, before anything is written.
		SignatureException e = assertThrows(SignatureException.class,
				() -> wrong.setSigner((RSAPrivateKey) alice.keys.getPrivate(), alice.cert));
		assertTrue(e.getMessage().contains("Please use SMimeMultipart"));
	}

	@Test
	void opaqueMessageVerifiesAndGivesItsText() throws Exception {
		SignedContent content = new SignedContent(true);
		content.setText("opaque text");
		MimeMessage message = new MimeMessage(session, new ByteArrayInputStream(signAndSend(content)));
		// With the default old content types, an opaque message is application/x-pkcs7-mime and is
		// named smime.p7m.
		assertTrue(message.getContentType().startsWith("application/x-pkcs7-mime"));
		assertEquals("smime.p7m", message.getFileName());

		SignedContent received = (SignedContent) message.getContent();
		assertEquals(SignedContent.SIGNED_DATA, received.getSMimeType());
		assertEquals(alice.cert, received.verify());
		assertEquals("opaque text", received.getContent());
	}

	@Test
	void certificatesOnlyMessageCarriesCertificatesAndCRLs() throws Exception {
		// The CRL, issued under Alice's name and signed with her key, is built with BouncyCastle
		// and carried over to the IAIK type through its encoding.
		X509CRL crl = new X509CRL(new X509v2CRLBuilder(new X500Name("CN=Alice"), new Date())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(alice.keys.getPrivate())).getEncoded());
		SignedContent content = new SignedContent(true, SignedContent.CERTS_ONLY);
		content.setCertificates(new X509Certificate[] { alice.cert });
		content.setCRLs(new X509CRL[] { crl });
		SignedContent received = receive(send(content));
		assertEquals(SignedContent.CERTS_ONLY, received.getSMimeType());
		assertEquals(alice.cert, received.getCertificates()[0]);
		assertArrayEquals(crl.getEncoded(), received.getCRLs()[0].getEncoded());
		// A certificates-only message has no signer, so verify fails with SignatureException.
		assertThrows(SignatureException.class, () -> received.verify());

		SignedContent empty = new SignedContent(true, SignedContent.CERTS_ONLY);
		// A certificates-only message with neither certificates nor CRLs cannot be written.
		assertThrows(javax.mail.MessagingException.class, () -> empty.writeTo(new ByteArrayOutputStream()));
	}

	@Test
	void newContentTypesAndOwnCanonicalizerAreUsed() throws Exception {
		// A one-element array lets the anonymous canonicalizer count its calls, since a captured
		// local int could not be changed.
		int[] calls = new int[1];
		SMimeParameters.useNewContentTypes(true);
		SMimeParameters.setCanonicalizer(new Canonicalizer() {
			public InputStream canonicalizeInputStream(LineInputStream in, String boundary)
					throws java.io.IOException {
				calls[0]++;
				return new DefaultCanonicalizer().canonicalizeInputStream(in, boundary);
			}
		});
		try {
			SignedContent cleartext = new SignedContent(false);
			cleartext.setText("new types");
			assertTrue(cleartext.getContentType().contains("application/pkcs7-signature"));
			assertEquals(alice.cert, receive(signAndSend(cleartext)).verify());
			// Exactly one call: the canonicalizer ran once while the cleartext message was
			// received and verified.
			assertEquals(1, calls[0]);

			SignedContent opaque = new SignedContent(true);
			opaque.setText("new types");
			assertTrue(opaque.getContentType().startsWith("application/pkcs7-mime"));
			// The opaque case checks only the content type and the content; the call counter is
			// not asserted again.
			assertEquals("new types", receive(signAndSend(opaque)).getContent());
		} finally {
			SMimeParameters.useNewContentTypes(false);
			SMimeParameters.setCanonicalizer(new DefaultCanonicalizer());
		}
	}
}
