package iaik.security.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;

/**
 * The detached signature of a cleartext signed message, written as the
 * content of its signature part.
 */
public class JMailSMimeSigned extends SMimeSigned {

  /** The part that is signed. */
  SMimeBodyPart bodyPart;

  public JMailSMimeSigned(InputStream in, int mode) throws IOException {
    super(in, mode);
  }

  /**
   * Signs the canonical bytes of the body part and writes the detached
   * SignedData. JavaMail may write a part more than once: every call signs
   * anew.
   */
  public void writeTo(OutputStream out) throws IOException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    try {
      bodyPart.writeTo(content);
    } catch (MessagingException ex) {
      throw new IOException(ex.toString());
    }
    setInputStream(new ByteArrayInputStream(content.toByteArray()));
    super.writeTo(out);
  }
}
