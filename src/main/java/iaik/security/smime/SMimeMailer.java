package iaik.security.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.security.random.SecRandom;
import iaik.utils.SmtpException;
import iaik.utils.SmtpMailer;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * An extension to the <code>iaik.utils.SmtpMailer</code> that support
 * sending of S/MIME messages.
 * This class is completely independent from the way the actual sending of SMTP
 * message is accomplished. You only need to take care about the mail sending
 * and encryption options. All the rest is taken
 * from <code>iaik.utils.SmtpMailer</code>. Usage is comfortable and similar
 * to <code>iaik.utils.SmtpMailer</code> with the exception that
 * recipients are given in
 * <code>setFrom</code>, <code>addTo</code>, <code>addCc</code> or <code>addBcc</code>
 * with aditional certificate information.
 * <p>
 * <H2>S/MIME mail types</H2>
 * <p>
 * At this time only ENCRYPTED is implemented.
 * 
 * @see iaik.utils.SmtpMailer
 */

public class SMimeMailer extends SmtpMailer {

	// the secure random used to create the message id
	SecureRandom random;
	// ENCRYPTED | SIGNED | SIGNED_AND_ENCRYPTED
	int mailType;
	// key length of the content encryption key in bits
	int keyLength;
	// content encryption algorithm
	AlgorithmID encryptionAlgorithm;
	// RecipientInfo objects of all recipients
	Vector recipientInfos;
	// header fields written into the encrypted content
	Vector additionalFields = new Vector();

	/**
	 * Sign and encrypt message
	 */
	public final static int SIGNED_AND_ENCRYPTED = 3;
	/**
	 * Sign message
	 */
	public final static int SIGNED = 2;
	/**
	 * Encrypt message so that only the recipients listed in RECIPIENT_INFOS can
	 * read this message. Only this is supproted at this time. Using this it is
	 * possible to send S/MIME structured eMail with all the parameters
	 * necessary to read them. Please make sure the right Cryptoprovider is
	 * installed to support the encryption algorithms you need.
	 */
	public final static int ENCRYPTED = 1;


	/**
	 * Returns a nice printable representation of this mailer object. You may
	 * call this method in the catch block when catching a SMTP Exception to
	 * inspect how your mail has been constructed.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("S/MIME EMail type: ");
		switch (mailType) {
			case ENCRYPTED:
				buffer.append("ENCRYPTED\n");
				break;
			case SIGNED:
				buffer.append("SIGNED\n");
				break;
			case SIGNED_AND_ENCRYPTED:
				buffer.append("SIGNED_AND_ENCRYPTED\n");
				break;
			default:
				buffer.append("undefined\n");
		}
		buffer.append("Content encryption algorithm: ");
		buffer.append((encryptionAlgorithm == null ? "undefined" : encryptionAlgorithm
				.getName()) + "\n");
		buffer.append("Key length [bits]: " + keyLength + "\n\n");
		buffer.append(super.toString());
		return buffer.toString();
	}


	/**
	 * Sets the source of randomness used to create the message id. If you do
	 * not set a special <code>SecureRandom</code> the
	 * default (see <code>SecRandom</code> for details) will be used.
	 */
	public void setSecureRandom(SecureRandom sr) {
		this.random = sr;
	}


	/**
	 * Sets who this mail is from.
	 * 
	 * @param emailAddress
	 *            The mail address who is sending this mail.
	 * @param name
	 *            The (optional) name of who is sending this mail.
	 */
	public void setFrom(String emailAddress, String name, X509Certificate cert,
			AlgorithmID algorithm) throws NoSuchAlgorithmException {
		super.setFrom(emailAddress, name);
		recipientInfos.addElement(new RecipientInfo(cert, algorithm));
	}


	/**
	 * Sets the content encryption algorithm and the key length in bits.
	 */
	public void setEncryption(AlgorithmID alg, int keyLength) {
		encryptionAlgorithm = alg;
		this.keyLength = keyLength;
	}


	/**
	 * Send the mail after once you call this method the behaviour is
	 * undefinied.
	 * 
	 * @exception SmtpException
	 *                A protocol error occurred talking with the SMTP server
	 *                or the message could not be encrypted.
	 */
	public boolean sendMail() throws SmtpException {
		try {
			if (mailType == ENCRYPTED) {
				// encrypt
				// write entire message to a ByteArrayOutputStream
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				PrintWriter pout = new PrintWriter(out, true);
				writeHeaders(pout);
				//write nessesary mime headers
				for (int i = 0; i < additionalFields.size(); i++)
					pout.println(additionalFields.elementAt(i));
				writeBody(pout);
				// now wrap into SMimeEncrypted
				SMimeEncrypted encrypted = new SMimeEncrypted(out
						.toByteArray(), encryptionAlgorithm, keyLength);
				RecipientInfo[] reps = new RecipientInfo[recipientInfos.size()];
				recipientInfos.copyInto(reps);
				encrypted.setRecipientInfos(reps);
				if (random == null)
					random = SecRandom.getDefault();
				byte[] rawtext = Util.Base64Encode(encrypted.toByteArray());
				// overwrite the text eventually set by the user
				this.setText(new String(rawtext));
				{
					// now build the additional header information for the
					// S/MIME
					byte[] randomBytes = new byte[10];
					random.nextBytes(randomBytes);
					String randomString = Util.toString(randomBytes);
					super.addAdditionalField("Message-ID: <" + randomString
							+ ">");
				}
				super.addAdditionalField("MIME-Version: 1.0");
				super
						.addAdditionalField("Content-Type: application/x-pkcs7-mime;");
				super.addAdditionalField("\tname=\"smime.p7m\"");
				super.addAdditionalField("Content-Transfer-Encoding: base64");
				super.addAdditionalField("Content-Disposition: attachment;");
				super.addAdditionalField("\tfilename=\"smime.p7m\"");
				return super.sendMail();
			} else
				throw new SmtpException(
						"At this time only SMIME_ENCRYPTED is implemented.");
		} catch (NoSuchAlgorithmException ex) {
			throw new SmtpException("Encryption Error: " + ex.getMessage());
		} catch (SMimeException ex) {
			throw new SmtpException("Encryption Error: " + ex.getMessage());
		}
	}


	/**
	 * Add a recepient of the mail with additional certificate information for
	 * the recipient. Use this method when constuction for SIGNED_ENCRYPTED.
	 * 
	 * @param emailAddress
	 *            The mail address to send a copy to.
	 * @param name
	 *            The (optional) name of addressed person.
	 */
	public void addTo(String emailAddress, String name, X509Certificate cert,
			AlgorithmID algorithm) throws NoSuchAlgorithmException {
		super.addTo(emailAddress, name);
		recipientInfos.addElement(new RecipientInfo(cert, algorithm));
	}


	/**
	 * Give a date the mail will be dated to.
	 */
	public void addDate(Date date) {
		StringBuffer dateString = new StringBuffer();
		dateString.append("Date: ");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss Z");
		dateString.append(dateFormat.format(date));
		addAdditionalField(dateString.toString());
	}


	/**
	 * creates the Date header field with the date of the moment.
	 */
	public void addDate() {
		addDate(new Date());
	}


	/**
	 * Add a recepient of a carbon copy mail with additional certificate
	 * information for the recipient. Use this method when constuction for
	 * SIGNED_ENCRYPTED.
	 * 
	 * @param emailAddress
	 *            The mail address to send a copy to.
	 * @param name
	 *            The (optional) name of addressed person.
	 */
	public void addCc(String emailAddress, String name, X509Certificate cert,
			AlgorithmID algorithm) throws NoSuchAlgorithmException {
		super.addCc(emailAddress, name);
		recipientInfos.addElement(new RecipientInfo(cert, algorithm));
	}


	/**
	 * Add a recepient of a blind carbon copy mail with additional certificate
	 * information for the recipient. Use this method when constuction for
	 * SIGNED_ENCRYPTED.
	 * 
	 * @param emailAddress
	 *            The mail address to send a copy to.
	 * @param name
	 *            The (optional) name of addressed person.
	 */
	public void addBcc(String emailAddress, String name, X509Certificate cert,
			AlgorithmID algorithm) throws NoSuchAlgorithmException {
		super.addBcc(emailAddress, name);
		recipientInfos.addElement(new RecipientInfo(cert, algorithm));
	}


	/**
	 * Add an aditional header field. It is written into the content to be
	 * encrypted. The header field is just inserted here without further checks.
	 * 
	 * @param headerField
	 *            The complete header line.
	 */
	public void addAdditionalField(String headerField) {
		additionalFields.addElement(headerField);
	}


	/**
	 * Construct a tool that sends S/MIME mails. Test weither the
	 * CryptoProvider supports the used algorithms will <b>not </b> be
	 * performed and must be considered by yourself. Only the
	 * <code>mailType</code> <code>ENCRYPTED</code> can be sent at this time.
	 * 
	 * @param smtpServer
	 *            Smtp server running on given host.
	 * @param mailType
	 *            <i>ENCRYPTED</i>, <i>SIGNED</i> or <i>SIGNED_AND_ENCRYPTED</i>
	 */
	public SMimeMailer(String smtpServer, int mailType) {
		super(smtpServer);
		this.mailType = mailType;
		recipientInfos = new Vector();
	}
}
