package iaik.security.smime;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * This class encapsulates an encrypted S/MIME message.
 */
public class EncryptedContent
{

  /** Content encryption algorithm for a new message. */
  AlgorithmID encryptionAlgorithm = AlgorithmID.des_EDE3_CBC;

  /** Length of the content encryption key in bits. */
  int keyLength = 168;

  /** Certificates of the recipients of a new message. */
  Vector recipients = new Vector();

  /** Key encryption algorithm for each recipient. */
  Vector keyEncryptionAlgorithms = new Vector();

  /** DataHandler to be read from. */
  DataHandler dataHandler;

  /** For PKCS7 envelopedData object of an incoming message. */
  SMimeEncrypted encrypted;

  /** The decrypted message of an incoming message. */
  MimeMessage mimeMessage;

  /**
   -	Constructor for a new outgoing S/MIME encrypted message.
   */
  public EncryptedContent() {
  }

  /**
   -	Constructor for a new incoming S/MIME encrypted message. Call
   -	<code>decryptSymmetricKey</code> before reading the content.
   -	@param ds The data source containing the message data.
   -	@exception IOException
   */
  public EncryptedContent(javax.activation.DataSource ds) throws IOException {
    encrypted = new SMimeEncrypted(ds.getInputStream());
  }

  /**
   * Set the text of this encrypted S/MIME message. The text is
   * set as <code>text/plain</code> content.
   * @param text Plain text as a string with "\n" as line separators.
   */
  public void setText(String text)
  {
    dataHandler = new DataHandler(text, "text/plain");
  }

  /**
  *	Set the data handler for the message to emit the given content
  *	object, of the given type.
  *	@param content The Object to be set.
  *	@param type A MIME Type for the content.
  */
  public void setContent(Object content, String type) {
    dataHandler = new DataHandler(content, type);
  }

  /**
   -	Set the content encryption algorithm (default: DES-EDE3-CBC, 168 bits).
   -	@param algorithm The content encryption algorithm.
   -	@param keyLength The length of the content encryption key in bits.
   */
  public void setEncryptionAlgorithm(AlgorithmID algorithm, int keyLength) {
    encryptionAlgorithm = algorithm;
    this.keyLength = keyLength;
  }

  /**
   -	Add a recipient of a new message.
   -	@param cert The certificate of the recipient.
   -	@param algorithm The algorithm used to encrypt the content encryption
   -	key for the recipient.
   */
  public void addRecipient(X509Certificate cert, AlgorithmID algorithm) {
    recipients.addElement(cert);
    keyEncryptionAlgorithms.addElement(algorithm);
  }

  /**
   -	Returns the content type of this message.
   -	@return The MIME type of an S/MIME enveloped-data message.
   */
  public String getContentType() {
    return("application/" + SMimeParameters.pkcs7ContentType +
	   "; smime-type=enveloped-data; name=smime.p7m");
  }

  /**
   -	Writes this object into the given OutputStream to
   -	prepare it for sending: the content as a MIME entity, encrypted
   -	for every recipient.
   -	@param os The OutputStream to write to.
   -	@exception MessagingException
   -	@exception IOException
   */
  public void writeTo(OutputStream os)
    throws MessagingException, IOException
  {
    if(dataHandler == null) throw new MessagingException(
      "Cannot send message! No data handler available!");

    MimeMessage mimeMessage = new MimeMessage((Session) null);
    mimeMessage.setDataHandler(dataHandler);
    mimeMessage.saveChanges();
    mimeMessage.removeHeader("Message-ID");
    mimeMessage.removeHeader("Mime-Version");
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    mimeMessage.writeTo(content);

    try {
      SMimeEncrypted encrypted = new SMimeEncrypted(content.toByteArray(),
						    encryptionAlgorithm, keyLength);
      for(int i = 0; i < recipients.size(); i++)
	encrypted.addRecipient((X509Certificate) recipients.elementAt(i),
			       (AlgorithmID) keyEncryptionAlgorithms.elementAt(i));
      encrypted.writeTo(os);
    }
    catch(NoSuchAlgorithmException e) {
      throw new MessagingException(e.toString());
    }
    catch(SMimeException e) {
      throw new MessagingException(e.toString());
    }
  }

  /**
   -	Decrypt the content encryption key of an incoming message with
   -	the private key of a recipient.
   -	@param key The private key of the recipient.
   -	@param cert The certificate of the recipient.
   -	@return The length of the content encryption key in bits.
   -	@exception InvalidKeyException
   -	@exception SMimeException If the certificate is not among the recipients
   -	or the key cannot be decrypted.
   */
  public int decryptSymmetricKey(PrivateKey key, X509Certificate cert)
    throws InvalidKeyException, SMimeException
  {
    int index = encrypted.getRecipientInfoIndex(cert);
    if(index == -1)
      throw new SMimeException("Certificate is not among the recipients!");
    return(encrypted.decryptSymmetricKey(key, index));
  }

  /**
   -	Return the content of the decrypted message.
   -	@return Object
   -	@exception MessagingException
   -	@exception IOException
   */
  public Object getContent() throws MessagingException, IOException {
    if(mimeMessage == null)
      mimeMessage = new MimeMessage(null, encrypted.getInputStream());
    return mimeMessage.getDataHandler().getContent();
  }
}
