package iaik.security.smime;

import iaik.pkcs.pkcs10.CertificateRequest;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * This class encapsulates a PKCS#10 certificate request sent with S/MIME.
 */
public class PKCS10Content
{

  /** The certificate request. */
  CertificateRequest certRequest;

  /**
   -	Constructor for a new outgoing certificate request message.
   -	@param certRequest The certificate request to be sent.
   */
  public PKCS10Content(CertificateRequest certRequest) {
    this.certRequest = certRequest;
  }

  /**
   -	Constructor for an incoming certificate request message.
   -	@param ds The data source containing the DER encoded request.
   -	@exception IOException
   */
  public PKCS10Content(DataSource ds) throws IOException {
    certRequest = new CertificateRequest(ds.getInputStream());
  }

  /**
   -	Returns the certificate request.
   -	@return The certificate request.
   */
  public CertificateRequest getCertRequest() {
    return(certRequest);
  }

  /**
   -	Returns the content type of this message.
   -	@return The MIME type of a PKCS#10 request.
   */
  public String getContentType() {
    return("application/" + SMimeParameters.pkcs10ContentType + "; name=smime.p10");
  }

  /**
   -	Writes the DER encoded request into the given OutputStream.
   -	@param os The OutputStream to write to.
   -	@exception IOException
   */
  public void writeTo(OutputStream os) throws IOException {
    os.write(certRequest.toByteArray());
  }
}
