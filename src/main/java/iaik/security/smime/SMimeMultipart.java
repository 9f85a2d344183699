package iaik.security.smime;

import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Special <code>MimeMultipart</code> for S/MIME messages that only allows
 * to add <code>SMimeBodyParts</code>.
 * For describtion of the superclass' methods please consult the documentation
 * for <code>MimeMultipart</code> in the JavaMail API.
 * 
 * @see SMimeBodyPart
 * @see javax.mail.Multipart
 */


public class SMimeMultipart extends MimeMultipart {

	
	protected void updateHeaders() throws MessagingException {
		super.updateHeaders();
	}
	
	// throws if any body part is not a SMimeBodyPart
	void checkBodyPartTypes() throws MessagingException {
		for (Enumeration parts = super.parts.elements(); parts
				.hasMoreElements();)
			if (! ((MimeBodyPart) parts.nextElement() instanceof SMimeBodyPart))
				throw new MessagingException("Please use SMimeBodyPart"
						+ " instead of MimeBodyPart!");
	}
	
	/**
	 * boilerplate for description see <code>MimeMultipart</code>
	 */
	public SMimeMultipart(DataSource dataSource) throws MessagingException {
		super(dataSource);
	}


	/**
	 * boilerplate for description see <code>MimeMultipart</code>
	 */
	public SMimeMultipart(String subtype) {
		super(subtype);
	}


	/**
	 * boilerplate for description see <code>MimeMultipart</code>
	 */
	public SMimeMultipart() {
		// default subtype for SMIME is done by MimeMultipart
	}
}
