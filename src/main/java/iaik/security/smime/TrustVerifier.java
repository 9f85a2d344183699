package iaik.security.smime;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.SubjectAltName;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	Provides methods to check the trusted certificates for an <code>EncryptedContent</code>
 *	object, and to verify the certificate chain of an X509Certificate
 *	object.
 */
public class TrustVerifier
{

  /**	
   *	Debug switch; currently unused. 
   */
  private final static boolean debug = false;
  
  /**
   *	Hashtable of trusted certificates.<br>
   *	Root certificates as well as self signed certificates are also
   *	stored in this table.
   */
  protected Hashtable trusted;
  
  /**
   *	Constructs a new <code>TrustVerifier</code> object.
   */
  public TrustVerifier()
  {
    trusted = new Hashtable();
  }
    
  /**
    *	Verifies an X509Certificate chain for correctness.
    *	@param certs An array containing the X509Certificates forming
    *	the certificate chain (in their logical order as produced by
    *	<code>X509Certificate.getCertificateChain()</code>).
    *	@return true, if the certificate chain can be followed to a
    *	trusted certificate, false, otherwise.<br>
    *	The verification process may be affected by the certificate
    *	validity period.<br> To achieve maximum security, we recommend
    *	to check the validity period yourself whenever checking the
    *	validity of a certificate chain.
    *	@see X509Certificate#getCertificateChain
    *	@see X509Certificate#checkValidity
    */
  public boolean verifyChain(X509Certificate[] certs)
  {
    if(certs == null) {
      throw new NullPointerException("Cannot verify null cert chain!");
    }
    try {
      //check all links, leaf and tail excepted
      int chainLength = certs.length;
      for(int i = 0; i < (chainLength - 1); i++) {
	if(verifyLink(certs[i], certs[i + 1])) return (true);
      }
      //now check leaf & tail resp.
      X509Certificate certsTail = certs[chainLength - 1];
      if(certsTail.getSubjectDN().equals(certsTail.getIssuerDN())) {
	//self signed certificate - also in store of trusted certificates
	//since user shall be able to stop trusting
	if(verifyLink(certsTail, certsTail)) return (true);
      } else {
	X509Certificate trustedIssuerCert = getTrustedIssuerCert(certsTail);
	if(verifyLink(certsTail, trustedIssuerCert)) return (true);
	else if(trustedIssuerCert != null && isTrustedCertificate(trustedIssuerCert)) return (true);
      }
    } catch(Exception e) {
      return (false); //signature not valid
    }
    return (false);
  }
  
  /**
   *	Verify link (which is if first certificate is signed by second).
   *	@param leaf end-entity-certificate
   *	@param tail possible issuer
   *	@exception Exception on any failure.
   *	@see #verifyChain
   */
  private boolean verifyLink(X509Certificate leaf, X509Certificate tail) throws Exception
  {
    if(isTrustedCertificate(leaf)) {
      return (true); //we trust the issuer (not necessarily the signature)
    } else {
      //check expiration dates
      leaf.checkValidity();
      //check signature of leaf-cert
      if(tail != null) leaf.verify(tail.getPublicKey());
      return (false);
    }
  }
  
  /**	
   *	Gets the number of certificates.
   *	@return The number of certificates in the TrustVerifier's Hashtable.
   */
  public int size()
  {
    return(trusted.size());
  }
  
  
  /**
   *	Removes the trusted certificate specified.
   *	@param cert The certificate to be removed.
   *	@return true, if certificate was removed, false, otherwise.
   */
  public boolean removeTrustedCertificate(X509Certificate cert)
  {
    if(cert == null) return(false);

    try {
      if((trusted.remove(cert.getSubjectDN())) != null)
	return (true);
      if((trusted.remove(new IssuerAndSerialNumber(cert))) != null)
	return (true);
      return (false);
    } catch(Exception e) {
      // removal failed, report as not removed
    }
    return (false);
  }

  /**
   *	Checks, if a certificate is trusted (i.e. is stored in the HashTable 
   *	of trusted certificates).
   *	@param cert The certificate to be checked for being trusted.
   *	@return true, if certificate is trusted, false, otherwise.
   */
  public boolean isTrustedCertificate(X509Certificate cert)
  {
    if(cert == null) {
      throw new NullPointerException("Cannot check null certificate!");
    }
      
    X509Certificate cert_result = (X509Certificate) trusted.get(cert.getSubjectDN());
    
    if(cert_result != null) {
      if(cert_result.equals(cert)) return (true);
      else return (false);
    }
    
    cert_result = (X509Certificate)
      trusted.get(new IssuerAndSerialNumber(cert));
    if(cert_result == null)
      return (false);
    if(cert_result.equals(cert))
      return (true);

    return (false);
  }  
  
  /**
  *	Checks, if this certificate is a trust anchor.
  *	@param cert Certificate to be checked
  *	@return True, if this certificate is a trust anchor.
  */
  private boolean isTrustAnchor(X509Certificate cert)
  {
    // check if certificate is a trust anchor
    try {
      BasicConstraints bc
	= (BasicConstraints)cert.getExtension(BasicConstraints.oid);
      if((bc != null) && (bc.ca())) return(true);
    }
    catch (X509ExtensionInitException eie) { /* must go on, certificate is no CA */ }

    // Also check whether a self signed certificate is valid. 
    if(cert.getSubjectDN().equals(cert.getIssuerDN())) {
      try {
	cert.verify();
	return(true);
      }
      catch(Exception ex) {
	return(false);
      }
    }
    return(false);
  }
    
  /**
    *	Retrieves issuer certificate of the passed certificate from the
    *	store of trusted certificates.
    *	@param cert The certificate for which it's issuer should be found.
    *	@return The issuer certificate, or null, if this certificate's
    *	issuer is not stored in the store of trusted certificates.
    */
  public X509Certificate getTrustedIssuerCert(X509Certificate cert)
  {
    return (X509Certificate)trusted.get (cert.getIssuerDN ());
  }

  /**
   *	Retrieves an Enumeration of all trusted certificates.
   *	@return An iterative Enumeration object for all trusted
   *	certificates.
   */
  public Enumeration getTrustedCertificates()
  {
    return(trusted.elements());
  }
  
  /**
   *	Verifies that believed address is the address, the end-entity-cert
   *	is issued for.
   *	Do this only with trusted certificates (or after verifying a trusted
   *	chain).
   *	@param address The email address that is checked.
   *	@param cert  The certificate that shall be checked.
   *	@return true, if the address matches the certificate, false, otherwise.
   */
  public boolean checkEMail(String address, X509Certificate cert)
  {
    boolean correct = false;
    String string;
    if((string = cert.getSubjectDN().getRDN(ObjectID.emailAddress)) != null) {
      //check certificate
      if(address.equals(string)) {
	return (true);
      } else return (false);
    }
    String stringSAN = null;
    SubjectAltName san = null;
    try {
      san = (SubjectAltName) cert.getExtension(SubjectAltName.oid);
    } catch(Exception e) {
      // no usable SubjectAltName extension
    }
    if(san != null) {
      GeneralNames names = san.getGeneralNames();
      if(names != null) {
        Enumeration nameEnum = names.getNames();
        while(nameEnum.hasMoreElements()) {
          GeneralName gn = (GeneralName) nameEnum.nextElement();
          if(gn.getType() == GeneralName.rfc822Name) {
            stringSAN = (String) gn.getName();
            if(address.equals(stringSAN)) {
              System.out.println("Email addresses correct!");
              correct = true;
              break;
        }
      }
        }
      }
    }
    if(correct) return (true);
    return (false);
  } 
  
  /**
   *	Adds certificate to the store of trusted certificates.
   *	@param cert The certificate to be added.
   */
  public void addTrustedCertificate(X509Certificate cert)
  {
    if(cert == null) 
      throw new NullPointerException("Cannot add a null certificate!");
    if(isTrustAnchor(cert)) {
      trusted.put(cert.getSubjectDN(), cert);
    }
    else {
      trusted.put(new IssuerAndSerialNumber(cert), cert);
    }
  }

} /* end class TrustVerifier */
