/*
 * Tests SMimeEncrypted directly on DER bytes, without MIME. encrypt builds enveloped data for
 * Alice and Bob; decrypt parses it, finds the caller's recipient entry, checks the reported key
 * length and reads the plain text. Carol has keys but is never listed, so she acts as the
 * outsider.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SMimeEncryptedTest {

	static TestIdentity alice, bob, carol;

	@BeforeAll
	static void identities() throws Exception {
		alice = new TestIdentity("Alice");
		bob = new TestIdentity("Bob");
		carol = new TestIdentity("Carol");
	}

	static byte[] encrypt(String text, AlgorithmID alg, int keyLength) throws Exception {
		SMimeEncrypted encrypted = new SMimeEncrypted(text.getBytes("US-ASCII"), alg, keyLength);
		encrypted.addRecipient(alice.cert, AlgorithmID.rsaEncryption);
		encrypted.addRecipient(bob.cert, AlgorithmID.rsaEncryption);
		return encrypted.toByteArray();
	}

	static String decrypt(byte[] der, TestIdentity recipient, int keyLength) throws Exception {
		SMimeEncrypted received = new SMimeEncrypted(new ByteArrayInputStream(der));
		// An unlisted certificate gives -1 here, as the first test checks for Carol.
		int index = received.getRecipientInfoIndex(recipient.cert);
		assertEquals(keyLength, received.decryptSymmetricKey(recipient.keys.getPrivate(), index));
		return new String(received.getInputStream().readAllBytes(), "US-ASCII");
	}

	@Test
	void everyRecipientReadsTheText() throws Exception {
		byte[] der = encrypt("Meet me at noon.", AlgorithmID.des_EDE3_CBC, 168);
		assertEquals("Meet me at noon.", decrypt(der, alice, 168));
		assertEquals("Meet me at noon.", decrypt(der, bob, 168));
		assertEquals(-1, new SMimeEncrypted(new ByteArrayInputStream(der)).getRecipientInfoIndex(carol.cert));
	}

	@Test
	void rc2With40BitsComesBack() throws Exception {
		// RC2 with a 40-bit key must also round-trip and report 40.
		assertEquals("weak but legal", decrypt(encrypt("weak but legal", AlgorithmID.rc2_CBC, 40), bob, 40));
	}

	@Test
	void wrongKeyAndWrongContentTypeFail() throws Exception {
		SMimeEncrypted received = new SMimeEncrypted(
				new ByteArrayInputStream(encrypt("secret", AlgorithmID.des_EDE3_CBC, 168)));
		// Carol's key applied to Alice's entry must fail either when the key is decrypted or, at
		// the latest, when the content is read; any exception passes.
		assertThrows(Exception.class, () -> {
			received.decryptSymmetricKey(carol.keys.getPrivate(), received.getRecipientInfoIndex(alice.cert));
			received.getInputStream().readAllBytes();
		});
		// Signed data is valid PKCS#7 but not enveloped data, so the parsing constructor rejects
		// it with exactly this message.
		byte[] signedData = new SMimeSigned("not enveloped".getBytes("US-ASCII"), 1).toByteArray();
		IOException e = assertThrows(IOException.class,
				() -> new SMimeEncrypted(new ByteArrayInputStream(signedData)));
		assertEquals("Content type not EnvelopedData!", e.getMessage());
	}
}
