/*
 * Exercises TrustVerifier's certificate store, its chain check and its e-mail check against
 * certificates built once before all tests. One test CA signs Carl, whose address is an rfc822Name
 * SubjectAltName, and Dora, whose address is only an E= attribute in her subject. Mallory's
 * certificate names the CA as issuer but is signed by an unrelated key, and Eve's is self-signed.
 * Each test makes its own TrustVerifier, so trust added in one test does not carry into another,
 * while the certificates are shared static state.
 */
package iaik.security.smime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.security.KeyPair;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrustVerifierTest {

	static X509Certificate ca, carl, dora, forged;

	static TestIdentity eve;

	@BeforeAll
	static void certificates() throws Exception {
		KeyPair caKeys = TestIdentity.keyPair();
		// The CA signs its own certificate and is the only one built with BasicConstraints cA set.
		ca = TestIdentity.certificate("CN=Test CA", caKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), true, null);
		carl = TestIdentity.certificate("CN=Carl", TestIdentity.keyPair().getPublic(), "CN=Test CA",
				caKeys.getPrivate(), false, "carl@example.org");
		dora = TestIdentity.certificate("CN=Dora,E=dora@example.org", TestIdentity.keyPair().getPublic(),
				"CN=Test CA", caKeys.getPrivate(), false, null);
		// The issuer name matches the CA, but the signature comes from a fresh key, so an issuer
		// lookup by name succeeds while the signature check fails.
		forged = TestIdentity.certificate("CN=Mallory", TestIdentity.keyPair().getPublic(), "CN=Test CA",
				TestIdentity.keyPair().getPrivate(), false, null);
		eve = new TestIdentity("Eve");
	}

	/**
	 * The leaf comes first and its issuer follows it.
	 */
	static X509Certificate[] chain(X509Certificate leaf) {
		return new X509Certificate[] { leaf, ca };
	}

	@Test
	void storeKeepsAnchorsUnderSubjectAndLeavesUnderIssuerAndSerial() throws Exception {
		TrustVerifier verifier = new TrustVerifier();
		verifier.addTrustedCertificate(ca);
		verifier.addTrustedCertificate(carl);
		verifier.addTrustedCertificate(eve.cert);
		assertEquals(3, verifier.size());
		// The CA and the self-signed Eve certificate are found under their subject name, while the
		// leaf Carl is found under issuer and serial number.
		assertSame(ca, verifier.trusted.get(ca.getSubjectDN()));
		assertSame(carl, verifier.trusted.get(new IssuerAndSerialNumber(carl)));
		assertSame(eve.cert, verifier.trusted.get(eve.cert.getSubjectDN()));
		assertTrue(verifier.isTrustedCertificate(ca));
		assertTrue(verifier.isTrustedCertificate(carl));
		assertFalse(verifier.isTrustedCertificate(dora));
		assertEquals(Set.of(ca, carl, eve.cert), new HashSet<>(Collections.list(verifier.getTrustedCertificates())));
		// Dora is not in the store, yet her issuer is found through the CA stored under her
		// issuer's name.
		assertSame(ca, verifier.getTrustedIssuerCert(dora));
		// A self-signed certificate is its own trusted issuer.
		assertSame(eve.cert, verifier.getTrustedIssuerCert(eve.cert));

		assertTrue(verifier.removeTrustedCertificate(carl));
		// Removing a certificate that is already gone returns false.
		assertFalse(verifier.removeTrustedCertificate(carl));
		assertFalse(verifier.isTrustedCertificate(carl));
		assertTrue(verifier.removeTrustedCertificate(ca));
		assertFalse(verifier.isTrustedCertificate(ca));
		// With the CA gone, nothing is found under Carl's issuer name.
		assertNull(verifier.getTrustedIssuerCert(carl));
		// Three certificates were added and Carl and the CA were removed, which leaves Eve alone.
		assertEquals(1, verifier.size());
	}

	@Test
	void chainIsFollowedToATrustedCa() throws Exception {
		TrustVerifier verifier = new TrustVerifier();
		assertFalse(verifier.verifyChain(chain(carl)));
		// A null chain throws rather than returning false.
		assertThrows(NullPointerException.class, () -> verifier.verifyChain(null));
		verifier.addTrustedCertificate(eve.cert);
		// A trusted certificate that did not issue the chain does not make the chain trusted.
		assertFalse(verifier.verifyChain(chain(carl)));
		verifier.addTrustedCertificate(ca);
		assertTrue(verifier.verifyChain(chain(carl)));
		assertFalse(verifier.verifyChain(chain(forged)));
	}

	@Test
	void addressMatchesSubjectAltNameOrSubjectEmailAddress() throws Exception {
		TrustVerifier verifier = new TrustVerifier();
		assertTrue(verifier.checkEMail("carl@example.org", carl));
		assertFalse(verifier.checkEMail("mallory@example.org", carl));
		assertTrue(verifier.checkEMail("dora@example.org", dora));
		assertFalse(verifier.checkEMail("carl@example.org", dora));
		// The CA certificate has neither a SubjectAltName nor an e-mail attribute, so no address
		// matches it.
		assertFalse(verifier.checkEMail("carl@example.org", ca));
	}
}
