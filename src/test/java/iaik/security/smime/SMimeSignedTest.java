/*
 * Signs bytes as Alice with SMimeSigned and checks both modes used here. With mode 1 the content
 * travels inside the DER and comes back from getInputStream; with mode 2 the content is supplied
 * separately and only the signature is decoded. Verifying with the public key and with the carried
 * certificate both succeed, and one flipped bit fails.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.SignatureException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SMimeSignedTest {

	static TestIdentity alice;

	@BeforeAll
	static void identities() throws Exception {
		alice = new TestIdentity("Alice");
	}

	static byte[] sign(byte[] content, int mode) throws Exception {
		SMimeSigned signed = new SMimeSigned(content, mode);
		signed.setCertificates(new X509Certificate[] { alice.cert });
		signed.addSigner(alice.keys.getPrivate(), new IssuerAndSerialNumber(alice.cert));
		return signed.toByteArray();
	}

	@Test
	void contentInsideVerifiesWithKeyAndCertificates() throws Exception {
		SMimeSigned received = new SMimeSigned(new ByteArrayInputStream(sign("signed text".getBytes(), 1)));
		assertEquals("signed text", new String(received.getInputStream().readAllBytes()));
		received.verify(alice.cert.getPublicKey());
		// verify() without a key returns the matching certificate from those carried in the
		// message.
		assertEquals(alice.cert, received.verify());
	}

	@Test
	void detachedSignatureVerifiesOnlyTheSignedContent() throws Exception {
		byte[] content = "detached content".getBytes();
		byte[] signature = sign(content, 2);
		SMimeSigned received = new SMimeSigned(new ByteArrayInputStream(content),
				new AlgorithmID[] { AlgorithmID.sha1 });
		// The content stream is read to its end before the signature is decoded, with SHA-1 named
		// in advance as the digest to compute over it.
		received.getInputStream().readAllBytes();
		received.decode(new ByteArrayInputStream(signature));
		received.verify(alice.cert.getPublicKey());

		// Flipping the low bit of the first byte changes one character of the content.
		content[0] ^= 1;
		SMimeSigned changed = new SMimeSigned(new ByteArrayInputStream(content),
				new AlgorithmID[] { AlgorithmID.sha1 });
		changed.getInputStream().readAllBytes();
		changed.decode(new ByteArrayInputStream(signature));
		assertThrows(SignatureException.class, () -> changed.verify(alice.cert.getPublicKey()));
	}
}
