package iaik.security.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.utils.Base64InputStream;
import iaik.utils.InternalErrorException;
import iaik.utils.LineInputStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * This class encapsulates a signed S/MIME message.
 */
public class SignedContent extends MimeMultipart
{

  /**	
   *	Debug switch; currently unused. 
   */
  private final static boolean debug = false;
  
  /**
   -	Type of this S/MIME message.
   -	@see #CERTS_ONLY
   -	@see #SIGNED_DATA
   -	@see #getSMimeType
   */
  String smimeType;
  
  /**
   * 	Constant for smime-type parameter value for organizing
   *	certificates or certificate revocation lists (CRLs).
   */
  public final static String CERTS_ONLY = "certs-only";
  
  /**
   *	Constant for smime-type parameter value for
   -	signing a PKCS7 SignedData structure using S/MIME.
   */
  public final static String SIGNED_DATA = "signed-data";
  
  /**	true, if opaque S/MIME message, false, if cleartext S/MIME. */
  boolean opaque = true;
  
  /** 
   -	Only set when new message is created and destination is <i>opaque</i>.
   -	If a data object is set this implementation parses the content of the
   -	data handler to get the mime header and content fields to build up
   -	the PKCS7 signedData object.
   -	If we are parsing an existing message, this object is
   -	built too reflect the headers from the parsed message.
   */
  MimeMessage mimeMessage;

  /** For PKCS7 signedData object if we are in opaque mode. */
  SMimeSigned signed;
  
  /** Certificates to be stored in the message. */
  X509Certificate[] certificates;
  
  /** CRLs to be stored in the message. */
  X509CRL[] crls;
  
  /** Content transfer encoding used. */
  String contentTransferEncoding;
  
  /** DataHandler to be read from. */
  DataHandler dataHandler;
  
  /** True, if this object was parsed from an input source. */
  boolean parsed;

  /**
   -	Constructor for a new opaque or cleartext S/MIME outgoing message.
   -	<p>
   -	For a cleartext signed message use a Multipart object as content as
   -	shown in the following example:
   -	<pre>
   -	    ...
   -	    MimeBodyPart body = new MimeBodyPart();
   -	    body.attachFile(file);
   -            MimeMultipart msg = new MimeMultipart();
   -            msg.addBodyPart(body);
   -	    signedContent.setContent(msg);
   -	    ...
   -	</pre>
   -	@param opaque true, if opaque S/MIME message, false if cleartext 
   -	(default: true)
   -	@param smimeType The MIME Type Parameter for an opaque S/MIME message.
   -	Can be null. Otherwise set to 
   -	<code>certs-only</code> or
   -	<code>signed-data</code>.
   -	If the parameter is set to <code>certs-only</code>, the message
   -	must contain certificates and/or CRLs.
   */
  public SignedContent(boolean opaque, String smimeType) {
    super("signed");
    parsed = false;
    this.opaque = opaque;
    if(opaque) {
      ContentType ct = new ContentType("application", SMimeParameters.pkcs7ContentType, null);
      ct.setParameter("name", "smime.p7m");
      if(smimeType != null) { 
	this.smimeType = smimeType.trim();
	if(this.smimeType.length() > 0) {
	  ct.setParameter("smime-type", this.smimeType);
	  if(CERTS_ONLY.equals(this.smimeType)) ct.setParameter("name", "smime.p7c");
	}
      }
      // Initialize contentType in Multipart superclass.
      contentType = ct.toString();
    }
    else {
      ContentType ct;
      try {
	ct = new ContentType(contentType);
	ct.setParameter("protocol", SMimeParameters.signatureContentType);
	ct.setParameter("micalg", "SHA-1");
	contentType = ct.toString();
      }
      catch(javax.mail.internet.ParseException e) {
	throw new InternalErrorException(e);
      }
    }
  }

  /**
   -	Constructor for a new opaque or cleartext S/MIME outgoing message.
   -	<p>
   -	For a cleartext signed message use a Multipart object as content as
   -	shown in the following example:
   -	<pre>
   -	    ...
   -	    MimeBodyPart body = new MimeBodyPart();
   -	    body.attachFile(file);
   -            MimeMultipart msg = new MimeMultipart();
   -            msg.addBodyPart(body);
   -	    signedContent.setContent(msg);
   -	    ...
   -	</pre>
   -	@param opaque true, if opaque S/MIME message, false if cleartext
   */
  public SignedContent(boolean opaque) {
    this(opaque, null);
  }
  
  /**
   -	Constructor for a new incoming S/MIME message. The type of the
   -	message is determined from the input data. The object may be
   -	verified after creation.
   -	@param ds The data source containing the message data.
   -	@exception IOException
   */
  public SignedContent(javax.activation.DataSource ds) throws IOException {
    parsed = false;
    
    try {
      super.ds = ds;
      ContentType ct = new ContentType(ds.getContentType());
      contentType = ct.toString();
      smimeType = ct.getParameter("smime-type");
      if(smimeType == null) {
	smimeType = SIGNED_DATA;
      }

      if(ct.match("multipart/signed")) {
	opaque = false;
	
	// Read boundary and micalg parameter
	String boundary = ct.getParameter("boundary");
	String micalg = ct.getParameter("micalg");
	if(micalg == null) throw new IOException("No MIC algorithm given!");
	AlgorithmID algorithm = null;
	if(micalg.equalsIgnoreCase("SHA") || 
	   micalg.equalsIgnoreCase("SHA-1") || 
	   micalg.equalsIgnoreCase("SHA1") ||
	   micalg.equalsIgnoreCase("RSA-SHA1")) {
	  algorithm = AlgorithmID.sha1;
	} 
	else if(micalg.equalsIgnoreCase("MD5") ||
		micalg.equalsIgnoreCase("RSA-MD5")) {
	  algorithm = AlgorithmID.md5;
	}
	else throw new IOException("Unknown MIC algorithm: " + micalg);
	  
	// Prepare input stream for reading
	LineInputStream lis = new LineInputStream(ds.getInputStream());

	// Skip to next boundary
	SMimeUtil.skipToNextBoundary(lis, boundary);

	// The signed content is read through a canonicalizing stream up to the boundary
	signed = new SMimeSigned(SMimeParameters.canonicalizer.canonicalizeInputStream(lis, boundary),
				 new AlgorithmID[] { algorithm });

	// Parse message body and build a MimeMessage.
	mimeMessage = new MimeMessage(null, signed.getInputStream());
	dataHandler = mimeMessage.getDataHandler();
	 
	parsed = false;

	// Read the headers of the signature part
	String line;
	String transferEncoding = "7bit";
	do {
	  line = lis.readLine();
	  if(line == null) throw new IOException("Signature part not found!");
	  String lowerCaseLine = line.toLowerCase();
	  if(lowerCaseLine.indexOf("content-transfer-encoding") != -1) {
	    if(lowerCaseLine.indexOf("binary") != -1) transferEncoding = "binary";
	    else if(lowerCaseLine.indexOf("base64") != -1) transferEncoding =  "base64";
	    else if(lowerCaseLine.indexOf("8bit") != -1) transferEncoding =  "8bit";
	    else if(lowerCaseLine.indexOf("quoted-printable") != -1)
	      transferEncoding =  "quoted-printable";
	  }
	} while (line.length() > 0);

	if(transferEncoding.equals("base64")) signed.decode(new Base64InputStream(lis));
	else signed.decode(MimeUtility.decode(lis, transferEncoding));
	return;
      }


      if(ct.match("application/x-pkcs7-mime") ||
	 ct.match("application/pkcs7-mime")) {
	signed = new SMimeSigned(ds.getInputStream());
	if(smimeType.equals(CERTS_ONLY)) {
	  dataHandler = null;
	}
	else {
	  // Parse message body and build a MimeMessage.
	  mimeMessage = new MimeMessage(null, signed.getInputStream());
	  dataHandler = mimeMessage.getDataHandler();
	}

	parsed = true;
	return;
      }
    }
    catch (MessagingException e) {
      throw new IOException("Error reading message content.");
    }
    throw new IOException("Unknown mime type: " + contentType);
  }

  /**
   -	Writes this object into the given OutputStream to
   -	prepare it for sending.
   -	@param os The OutputStream to write to.
   -	@exception MessagingException
   -	@exception IOException
   */
  public void writeTo(OutputStream os)
    throws MessagingException, IOException
  {
    if(opaque) {
      InputStream is = null;
      try {
	// CERTS_ONLY ?
	if(CERTS_ONLY.equals(smimeType)) {
	  if ((certificates == null) && (crls == null)) {
	    throw new IOException("Whether certificates nor crls are specified " +
				  "for certs-only message!");
	  }
	  // Create SignedData object
	  signed = new SMimeSigned((InputStream) null, 1); // Only cert chain, no signer info

	  // Set certificates if given.
	  if(certificates != null) signed.setCertificates(certificates);

	  // Set CRLs if given.
	  if(crls != null) signed.setCRLs(crls);
	}
	else {
	  if(dataHandler == null) throw new MessagingException(
	    "Cannot send message! No data handler available!");

	  String mimeType = dataHandler.getContentType();
	  boolean mimeMessageReady = false;

	  if(mimeType.startsWith("message")) {
	    Object messageObject = dataHandler.getContent();
	    if(messageObject instanceof MimeMessage) {
	      mimeMessage = (MimeMessage) messageObject;
	      mimeMessage.saveChanges();
	      mimeMessageReady = true;
	    }
	  }
	  if(!mimeMessageReady) {
	    mimeMessage = new MimeMessage((Session) null);

	    // Now set new data handler.
	    mimeMessage.setDataHandler(dataHandler);
      
	    // set content-transfer-encoding.
	    if(contentTransferEncoding != null &&
	       (!mimeType.startsWith("message")) &&
	       (!mimeType.startsWith("multipart"))) {
	      mimeMessage.setHeader("Content-Transfer-Encoding", contentTransferEncoding);
	    }

	    mimeMessage.saveChanges();
	    mimeMessage.removeHeader("Message-ID");
	    mimeMessage.removeHeader("Mime-Version");

	  }
      
	  // Create pipe to be used to pass data from the MimeMessage to the
	  // PKCS7 object.
	  java.io.PipedOutputStream pos = new java.io.PipedOutputStream();
	  is = new java.io.PipedInputStream(pos);
      
	  // Start MimeMessage Feeder thread.
	  new MessagePipe(mimeMessage, pos).start();

	  // Set PipedInputStream as InputStream for signed object
	  signed.setInputStream(is);
	}
	signed.writeTo(os);
      }
      catch(Exception e) {
	throw new MessagingException(e.toString());
      }
      finally { 
	if(is != null) is.close(); 
      }
    }
    else { 
      // Cleartext S/MIME message
      // Ensure that headers are up to date
      updateHeaders();

      // Pass stream up to superclass.
      super.writeTo(os);
    }
  }
  
  /**
   -	Verify and decode the signature. This will throw a SignatureException
   -	if the signature is invalid or no public key for the given issuer and
   -	serial number can be found. Call this function after creation
   -	of the object. It reads all <code>SignerInfo</code>
   -	and calls <code>SignerInfo.decode</code> on each of them. 
   -	Note that this function will only work for incoming
   -	S/MIME signed messages.
   -	@param key The public key for the signer of the message.
   -	@exception SignatureException
   -	@see SignerInfo
   */
  public void verify(java.security.PublicKey key) throws SignatureException
  {
    if(smimeType.equals(CERTS_ONLY))
      throw new SignatureException("S/MIME message contains only certificates!");
    signed.verify(key);
  }
  

  /**
   -	Verify and decode the signature. This method is used on the
   -	server side for S/MIME signed messages.
   -	<p> 
   -	This will throw a
   -	SignatureException if the signature is invalid or no public key for the 
   -	given issuer and serial number can be found. Call this method after 
   -	creation of the object. It reads all SignerInfo and calls 
   -	<code>SignerInfo.decode</code> on each of them. 
   -	Note that this function will only work for incoming S/MIME signed
   -	messages. It will try to verify the signature of the message with certificates
   -	stored in the message itself.
   -	@return The verifier certificate path.
   -	@see SignerInfo
   -	@exception SignatureException If signature could not be verified.
   */
  public X509Certificate verify() throws SignatureException
  {
    if(smimeType.equals(CERTS_ONLY))
      throw new SignatureException("S/MIME message contains only certificates!");
    return signed.verify();
  }
  
  
  
  /* ---------------- METHODS TO SET HEADERS AND MESSAGE CONTENT --------------- */
  /**
   * Set the text of this signed S/MIME message. The text is
   * set as <code>text/plain</code> content.
   * @param text Plain text as a string with "\n" as line separators.
   */
  public void setText(String text)
  {
    setDataHandler(new DataHandler(text, "text/plain"));
  }
  
  /**
   -	Set the signer with the specified private key and certificate.
   -	<p>
   -	This method should be called before sending a message S/MIME
   -	@param signerKey 	RSA private key that is used to generate the 
   -				signed digest.
   -	@param cert 		The signer's certificate
   -	@exception SignatureException
   -	@exception InvalidKeyException
   */
  public void setSigner(RSAPrivateKey signerKey, X509Certificate cert)
    throws SignatureException, InvalidKeyException {
    // Eigentliches Signieren des Bodys.
    try {
      if(opaque) {
	signed = new SMimeSigned((InputStream) null, 1);
      }
      else {
	signed = new JMailSMimeSigned((InputStream) null, 2);

	// Corresponding signature part.
	MimeBodyPart signature = new MimeBodyPart();
	ContentType ct = new ContentType(SMimeParameters.signatureContentType);
	ct.setParameter("name", "smime.p7s");
	signature.setDisposition("attachment");
	signature.setFileName("smime.p7s");
	signature.setContent(signed, ct.toString());

	// Create a SMimeBodyPart to be passed to SMimeSigned PKCS7 object.
	SMimeBodyPart signedBody = new SMimeBodyPart(dataHandler, (JMailSMimeSigned) signed);

	// Set content-transfer-encoding.
	String mimeType = dataHandler.getContentType();
	if(mimeType.startsWith("multipart") == false) {
	  if(!mimeType.startsWith("message") &&
	     contentTransferEncoding != null)
	    signedBody.setHeader("Content-Transfer-Encoding",
				 contentTransferEncoding);
	}
	else if(mimeType.startsWith("multipart/signed") ==
		false) {
	  Object messageObject = dataHandler.getContent();
	  if(messageObject instanceof SMimeMultipart)
	    ((SMimeMultipart) messageObject).checkBodyPartTypes();
	  else
	    throw new MessagingException("Please use SMimeMultipart instead of " +
					 "MimeMultipart!");
	}
    
	((JMailSMimeSigned) signed).bodyPart = signedBody;
	
	super.addBodyPart(signedBody, 0);
	super.addBodyPart(signature, 1);
      }
      signed.setCertificates(certificates);
      signed.setCRLs(crls);
      signed.addSigner(signerKey, new IssuerAndSerialNumber(cert));
    } 
    catch(java.security.NoSuchAlgorithmException ex) {
      throw new SignatureException(ex.toString());
    }
    catch(IOException ex) {
      throw new SignatureException(ex.toString());
    }
    catch(MessagingException ex) {
      throw new SignatureException(ex.toString());
    }
  }

  /**
   -	Set the content of the message headers that have to be
   -	set in order to be able to send this message.
   -	The code sets the <code>Content-Disposition</code> header field and the
   -	file name according to the type of the S/MIME signed message.
   -	@param message An object implementing the <code>javax.mail.Message</code>
   -	interface that is going to represent the signed S/MIME message.
   */
  public void setHeaders(javax.mail.Message message) {
    try {
      if(!opaque) return;
      message.setDisposition("attachment");
      if(CERTS_ONLY.equals(smimeType)) message.setFileName("smime.p7c");
      else message.setFileName("smime.p7m");
    }
    catch(MessagingException e) {
      // throw exception
      throw new InternalErrorException(e);
    }
  }
  
  /**
   -	Set the DataHandler object for the content.
   -	@param dataHandler The DataHandler to be set.
   */
  public void setDataHandler(DataHandler dataHandler) {
    this.dataHandler = dataHandler;
  }
  
  /**
   -	Set the content transfer encoding to be used for setting the
   -	message part.
   -	@param contentTransferEncoding Message's content transfer encoding
   -	to be used.
   */
  public void setContentContentTransferEncoding(String contentTransferEncoding) {
    this.contentTransferEncoding = contentTransferEncoding;
  }
  
  /* ---------- End methods which passes data to encoding method --------------- */

 /**
  *	Set the data handler for the message to emit the given multipart
  *	content, using the content type of the multipart.
  *	@param content The Multipart to be set.
  */
  public void setContent(Multipart content) {
    setDataHandler(new DataHandler(content, content.getContentType()));
  }

  /**
  *	Set the data handler for the message to emit the given content
  *	object, of the given type.
  *	@param content The Object to be set.
  *	@param type A MIME Type for the content.
  */
  public void setContent(Object content, String type) {
    setDataHandler(new DataHandler(content, type));
  }

  
  /**
   -	Set certificates chain - necessary for generate signed-data message type
   -	or certificates-only message type.
   -	This function should also be called for S/MIME signed-data. The certs
   -	might be used by the recipient to verify the signature of the message. 
   -	However, they might also not be present if the recipient knows the
   -	certificate of the sender in another way.
   -	@param certificates The certificates to be added. Can be null.
   */
    public void setCertificates(X509Certificate[] certificates) {
	this.certificates = certificates;
    }
  
    /**
     -	Set Certificate Revocation Lists
     -	<p>
     -	This parameter can be used to send CRLs with this message. If
     -	used for certificate storage (certs-only), the message 
     -	must contain at least CRLs or certificates.
     */
    public void setCRLs(X509CRL[] crls) {
	this.crls = crls;
    }
  
    /**
     -	Get list of signer infos associated with this message.
     -	Only for incoming S/MIME signed messages.
     -	@return array of SignerInfos.
     */
    public SignerInfo[] getSignerInfos() {
	return(signed.getSignerInfos());
    }

    /**
     -	Get the S/MIME type for an incoming message.
     -	@return <code>signed-data</code> or <code>certs-only</code>
     */
  public String getSMimeType() {
    return(smimeType);
  }
  
  /**
   -	Get an <code>InputStream</code>
   -	to the message content. The data in this 
   -	<code>InputStream</code> will be decoded according to the
   -	specified Content-Transfer-Encoding.
   -	@return InputStream representing the decoded content.
   -	@exception MessagingException
   -	@exception IOException
   */
  public InputStream getInputStream() throws MessagingException, IOException {
    return getDataHandler().getInputStream();
  }
  
  /**
   -	Return a DataHandler for this message. Can only be used
   -	for incoming messages.
   -	@exception MessagingException
   */
  public DataHandler getDataHandler() throws MessagingException {
    if(dataHandler == null) {
      // Parse message body and build a MimeMessage.
      mimeMessage = new MimeMessage(null, 
				    signed.getInputStream());
      dataHandler = mimeMessage.getDataHandler();
    }
    return(dataHandler);
  }
  
  /**
   -	Get an <code>InputStream</code>
   -	to the message content, including its MIME headers.
   -	@return InputStream representing the message.
   -	@exception IOException
   */
  public InputStream getContentInputStream() throws IOException
  {
    try {
      if(dataHandler == null) dataHandler = getDataHandler();

      if(mimeMessage == null) throw new IOException("No message to read!");
  	  
      // Create pipe to be used to pass data from the MimeMessage to the caller.
      java.io.PipedOutputStream pos = new java.io.PipedOutputStream();
      java.io.PipedInputStream pis = new java.io.PipedInputStream(pos);
  	    
      // Start MimeMessage Feeder thread.
      new MessagePipe(mimeMessage, pos).start();
      return(pis);
    } catch (Exception e) { throw new IOException(e.getMessage()); }
  }
  
  /**
   -	Return the content of the message.
   -	@return Object
   -	@exception MessagingException
   -	@exception IOException
   */
  public Object getContent() throws MessagingException, IOException {
    return getDataHandler().getContent();
  }
  
  /**
   -	Returns the certificates stored in an incoming message.
   -	@return An array of X509Certificates.
   */
  public X509Certificate[] getCertificates() {
    return(signed.getCertificates());
  }
  
  /**
   -	Returns the CRLs stored in an incoming message.
   -	@return An array of X509CRLs.
   */
  public X509CRL[] getCRLs() {
    return(signed.getCRLs());
  } 

  /**
  * No more body parts can be added. Always throws a <code>MessagingException</code>.
  * @see javax.mail.internet.MimeMultipart#addBodyPart(BodyPart)
  */
  public void addBodyPart(BodyPart part, int index) throws MessagingException
  {
    throw new MessagingException("No supported for SignedContent!");
  }
  
    /**
     * No more body parts can be added. Always throws a <code>MessagingException</code>.
     * @see MimeMultipart#addBodyPart(BodyPart)
     */
  public void addBodyPart(BodyPart part) throws MessagingException
  {
    throw new MessagingException("No supported for SignedContent!");
  }

} /* end class SignedContent */
