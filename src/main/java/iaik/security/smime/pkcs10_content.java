package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.mail.MessagingException;

/**
 *	The <i>pkcs10-content</i> class is a data content handler
 *	for the "application/pkcs10" MIME type, i.e. for S/MIME
 *	PKCS#10 requests.
 */
public class pkcs10_content implements DataContentHandler {
  private ActivationDataFlavor dataFlavor = 
    new ActivationDataFlavor(String.class,
			     "application/pkcs10", "PKCS10 CertificateRequest"); 

  /**
    *	Writes the data object to the given OutputStream.
    *	The method is called by the <code>setContent()</code> method
    *	of the underlying <code>javax.mail.internet.MimeBodyPart</code> class.
    *	The data object must be an instance of <code>PKCS10Content</code> for
    *	this method to work.
    *	@param o Object to be converted
    *	@param type MIME type
    *	@param os OutputStream to be written to
    *	@exception IOException
    */
  public void writeTo(Object o, String type, OutputStream os) throws IOException
  {
    try {
      if(o instanceof PKCS10Content) ((PKCS10Content) o).writeTo(os);
      else
        throw new MessagingException("This data content handler only can process instances"
				     + " of PKCS10Content!");
    }
    catch(MessagingException e) {
      throw new IOException(e.toString());
    }
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return(new DataFlavor[] { dataFlavor });
  }
  
  public Object getTransferData(DataFlavor df, javax.activation.DataSource ds)
    throws IOException
  {
    if(dataFlavor.equals(df) == false) return(null);
    return(getContent(ds));
  }
  
  public Object getContent(javax.activation.DataSource ds)
    throws IOException
  {
    if(ds == null) throw new IOException("Cannot get content form null dataSource!");
    return(new PKCS10Content(ds));
  }

}
