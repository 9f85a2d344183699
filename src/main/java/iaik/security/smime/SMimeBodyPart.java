package iaik.security.smime;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import com.sun.mail.util.CRLFOutputStream;

/**
 * Special <code>MimeBodyPart</code> for S/MIME messages: it is written in
 * canonical form (every line ending in CRLF), so that the bytes sent are the
 * bytes signed. Use it for the parts of a <code>SMimeMultipart</code>.
 * 
 * @see SMimeMultipart
 */
public class SMimeBodyPart extends MimeBodyPart {

	/**
	 * boilerplate for description see <code>MimeBodyPart</code>
	 */
	public SMimeBodyPart() {
	}

	/**
	 * Creates the signed part of a cleartext signed message.
	 * 
	 * @param dataHandler
	 *            the content of the part
	 * @param signed
	 *            the signature that covers this part
	 */
	SMimeBodyPart(DataHandler dataHandler, JMailSMimeSigned signed)
			throws MessagingException {
		setDataHandler(dataHandler);
	}

	/**
	 * Writes this part in canonical form.
	 */
	public void writeTo(OutputStream os) throws IOException, MessagingException {
		CRLFOutputStream out = new CRLFOutputStream(os);
		super.writeTo(out);
		out.flush();
	}
}
