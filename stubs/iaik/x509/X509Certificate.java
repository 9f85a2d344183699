// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * An X.509 certificate, parsed by the JDK, to which it hands on all the
 * work. Subject and issuer are given as <code>Name</code>s; the
 * BasicConstraints and SubjectAltName extensions can be had as objects.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private final java.security.cert.X509Certificate cert;

	private final Name subject;

	private final Name issuer;

	/**
	 * Parses a DER encoded certificate.
	 * 
	 * @exception CertificateException
	 *                the encoding is not a valid certificate
	 */
	public X509Certificate(byte[] encoded) throws CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		cert = (java.security.cert.X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
		subject = new Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
		issuer = new Name(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
	}

	/**
	 * Verifies the signature of this certificate with its own public key
	 * (for a self-signed certificate).
	 */
	public void verify() throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(cert.getPublicKey());
	}

	/**
	 * Returns the extension with the given object identifier, or null if the
	 * certificate has none. BasicConstraints and SubjectAltName are known.
	 * 
	 * @exception X509ExtensionInitException
	 *                the extension is present but cannot be parsed, or is
	 *                not known
	 */
	public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
		byte[] value = cert.getExtensionValue((String) oid.getValue());
		if (value == null)
			return null;
		byte[] extnValue;
		try {
			extnValue = ASN1OctetString.getInstance(value).getOctets();
		} catch (IllegalArgumentException ex) {
			throw new X509ExtensionInitException("Cannot parse extension " + oid + ": " + ex.getMessage());
		}
		if (oid.equals(BasicConstraints.oid))
			return new BasicConstraints(extnValue);
		if (oid.equals(SubjectAltName.oid))
			return new SubjectAltName(extnValue);
		throw new X509ExtensionInitException("Extension " + oid + " not supported!");
	}

	public Name getSubjectDN() {
		return subject;
	}

	public Name getIssuerDN() {
		return issuer;
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
