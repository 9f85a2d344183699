package iaik.security.smime;

import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * An RSA key pair with a self-signed certificate, and certificates made with
 * Bouncy Castle for the tests.
 */
class TestIdentity {

	private static long serial = 1;

	final KeyPair keys;

	final X509Certificate cert;

	TestIdentity(String name) throws Exception {
		keys = keyPair();
		cert = certificate("CN=" + name, keys.getPublic(), "CN=" + name, keys.getPrivate(), false, null);
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/**
	 * A certificate for the subject's key, issued under the issuer name with
	 * the signer key; with BasicConstraints cA and an rfc822Name
	 * SubjectAltName where asked.
	 */
	static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer, boolean ca,
			String rfc822Name) throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(serial++), new Date(now - 3600000L), new Date(now + 86400000L),
				new X500Name(subject), key);
		if (ca)
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		if (rfc822Name != null)
			builder.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.rfc822Name, rfc822Name)));
		return new X509Certificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded());
	}
}
