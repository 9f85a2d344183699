package iaik.security.smime;

import iaik.asn1.DerInputStream;
import iaik.asn1.ObjectID;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.mail.MessagingException;

/**
 *	The <code>encrypted_content</code> class is a data content handler
 *	for the "multipart/encrypted" MIME type, i.e. for S/MIME
 *	encrypted content.
 */
public class encrypted_content implements DataContentHandler{
  private ActivationDataFlavor dataFlavor = 
    new ActivationDataFlavor(String.class,
			     "multipart/encrypted", "S/MIME Encrypted");
  
  /**
    *	Writes the data object to the given OutputStream.
    *	The method is called by the <code>setContent()</code> method
    *	of the underlying <code>javax.mail.internet.MimeBodyPart</code> class.
    *	The data object must be an instance of <code>EncryptedContent</code> or
    *	<code>SignedContent</code> for this method to work.
    *	@param o Object to be converted
    *	@param type MIME type
    *	@param os OutputStream to be written to
    *	@exception IOException
    */
  public void writeTo(Object o, String type, OutputStream os) throws IOException
  {
    try {
      if(o instanceof EncryptedContent) ((EncryptedContent) o).writeTo(os);
      else if(o instanceof SignedContent) ((SignedContent) o).writeTo(os);
      else
        throw new MessagingException("Cannot write this object. It has to be an " +
				     "instance of iaik.security.smime.EncryptedContent " +
				     "or iaik.security.smime.SignedContent!");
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
    InputStream is = ds.getInputStream();
    ObjectID contentType;
    try {
      DerInputStream dis = new DerInputStream(is);
      DerInputStream dv = dis.readSequence();
      contentType = dv.readObjectID();
    }
    finally {
      is.close();
    }
    
    if(contentType.equals(ObjectID.pkcs7_signedData)) return(new SignedContent(ds));
    else if(contentType.equals(ObjectID.pkcs7_envelopedData)) return(new EncryptedContent(ds));
    else throw new IOException("Unsupported PKCS#7 type!");
  }
  
}
