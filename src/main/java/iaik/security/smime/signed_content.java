package iaik.security.smime;

import iaik.asn1.DerCoder;
import iaik.pkcs.pkcs7.ContentInfo;
import iaik.pkcs.pkcs7.SignedData;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.mail.MessagingException;

/**
 *	The <code>signed_content</code> class is a data content handler
 *	for the "multipart/signed" MIME type, i.e. for S/MIME cleartext
 *	signed content.
 */
public class signed_content implements DataContentHandler
{
  private ActivationDataFlavor dataFlavor = new ActivationDataFlavor(String.class,
          "multipart/signed", "Multipart");

  /**
   * Writes the data object to the given OutputStream.
   * <p>
   * This method is called by the <code>setContent()</code> method of the
   * underlying <code>javax.mail.MimeBodyPart</code> class.
   * </p>
   * <p>
   * The data object must be an instance of
   * <code>iaik.security.smime.JMailSMimeSigned</code>,
   * <code>iaik.security.smime.SignedContent</code> or
   * <code>iaik.pkcs.pkcs7.SignedData</code> for this method to work.
   * </p>
   * 
   * @param o Object to be converted
   * @param type MIME type
   * @param os OutputStream to be written to
   * @exception IOException
   */
  public void writeTo(Object o, String type, OutputStream os)
          throws IOException
  {
    if (o instanceof JMailSMimeSigned) {
      try {
        ((JMailSMimeSigned) o).writeTo(os);
      } catch (Exception e) {
        throw new IOException(e.toString());
      }
    } else if (o instanceof SignedContent) {
      try {
        ((SignedContent) o).writeTo(os);
      } catch (MessagingException e) {
        throw new IOException(e.toString());
      }
    } else if (o instanceof SignedData) {
      try {
        DerCoder.encodeTo(new ContentInfo((SignedData) o).toASN1Object(), os);
      } catch (Exception e) {
        throw new IOException(e.toString());
      }
    } else {
      throw new IOException(
              "Cannot write this object. It has to be an instance of "
                      + "iaik.security.smime.JMailSMimeSigned or iaik.security.smime.SignedContent!");
    }
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return (new DataFlavor[] { dataFlavor });
  }

  public Object getTransferData(DataFlavor df, javax.activation.DataSource ds)
          throws IOException
  {
    if (dataFlavor.equals(df) == false)
      return (null);
    return (getContent(ds));
  }

  public Object getContent(javax.activation.DataSource ds) throws IOException
  {
    return (new SignedContent(ds));
  }
}
