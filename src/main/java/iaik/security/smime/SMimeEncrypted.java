package iaik.security.smime;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.EncryptedContentInfoStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.security.random.SecRandom;
import iaik.utils.InternalErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Special PKCS/#7 EnvelopedDataStream. This class is specially tuned to work
 * together with the <code>SMimeMailer</code> or the <code>SMimeBodyPart</code>.
 * 
 * @see SMimeMailer
 * @see SMimeBodyPart
 */


public class SMimeEncrypted extends EnvelopedDataStream {


	/**
	 * Writes the contents of this object to an <code>OutputStream</code>. You
	 * should not call this method unless you really know what you are doing and
	 * have relly good reasons.
	 * 
	 * @param out
	 *            The stream to write the DER encoded object to.
	 * @param block_size
	 *            Block size for the coder. Higher value means higher speed but
	 *            also higher memory usage.
	 * @exception IOException
	 *                When a problem occured encoding or writing the content.
	 * @see DerCoder
	 */
	public void writeTo(OutputStream out, int block_size) throws IOException {
		this.block_size = block_size;
		try {
			DerCoder.encodeTo(new ContentInfoStream(this).toASN1Object(),
					out);
		} catch (PKCSException ex) {
			throw new IOException(ex.toString());
		}
	}


	/**
	 * Writes the contents of this object to an <code>OutputStream</code>. You
	 * should not call this method unless you really know what you are doing and
	 * have relly good reasons.
	 * 
	 * @param out
	 *            The stream to write the DER encoded object to.
	 * @exception IOException
	 *                When a problem occured encoding or writing the content.
	 * @see DerCoder
	 */
	public void writeTo(OutputStream out) throws IOException {
		writeTo(out, 2048);
	}


	/**
	 * returns a DER encoded ByteArray representation of this object. You should
	 * not call this method unless you really know what you are doing and have
	 * relly good reasons.
	 * 
	 * @return a DER encoded ByteArray representation of this object.
	 */
	public byte[] toByteArray() throws SMimeException {
		try {
			return DerCoder.encode(new ContentInfoStream(this).toASN1Object());
		} catch (PKCSException ex) {
			throw new SMimeException(ex.toString());
		}
	}


	/**
	 * Get the ASN1 representation of the enveloped data. You should not need to
	 * call this method unless you really know what you are doing and have relly
	 * good reasons for.
	 * 
	 * @return An ASN1 object corresponding to this object.
	 */
	public ASN1Object toASN1Object() throws PKCSException {
		if (block_size < 0)
			block_size = 2048;
		return super.toASN1Object(block_size);
	}


	/**
	 * Create a content cipher. This method uses the
	 * <code>SecRandom.getDefault()</code> method to acquire a default
	 * source of rendom numbers to generate a key or initial vectors.
	 */
	private void initContentCipher(AlgorithmID alg, int keySize)
			throws NoSuchAlgorithmException {
		AlgorithmParameterSpec iv = null;
		SecureRandom random = SecRandom.getDefault();
		// now generate a random key
		String imp = alg.getImplementationName();
		KeyGenerator keyGen = KeyGenerator.getInstance(imp.substring(0, imp
				.indexOf('/')));
		int rc2ParameterVersion = 58;
		// map the RC2 key size to the rc2ParameterVersion;
		// unsupported key sizes fall back to 128 bit
		if (alg.equals(AlgorithmID.rc2_CBC))
			switch (keySize) {
				case 40:
					rc2ParameterVersion = 160;
					break;
				case 64:
					rc2ParameterVersion = 120;
					break;
				default:
					rc2ParameterVersion = 58;
					keySize = 128;
			}
		keyGen.init(keySize);
		symmetric_key = keyGen.generateKey();
		// generate a random initialisation vector
		byte[] initVect = new byte[8];
		random.nextBytes(initVect);
		if (alg.equals(AlgorithmID.rc2_CBC)) {
			// RC2 needs a RC2ParameterSpec
			ConstructedType params = new SEQUENCE();
			params.addComponent(new INTEGER(rc2ParameterVersion));
			params.addComponent(new OCTET_STRING(initVect));
			alg.setParameter(params);
			iv = new RC2ParameterSpec(keySize, initVect);
		} else if (alg.equals(AlgorithmID.des_EDE3_CBC)
				|| alg.equals(AlgorithmID.des_CBC)) {
			// all other use the InitialVectorSpec
			alg.setParameter(new OCTET_STRING(initVect));
			iv = new IvParameterSpec(initVect);
		} else
			throw new NoSuchAlgorithmException("No implementation for: "
					+ alg.getName());
		// create and init the cipher
		try {
			encrypted_content_info.setupCipher(alg, symmetric_key, iv);
		} catch (InvalidKeyException ex) {
			throw new InternalErrorException(ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new InternalErrorException(ex);
		}
	}


	/**
	 * Looks up the index of the <code>RecipientInfo</code> corresponding to a
	 * recipients certificate. This method will tipically be used, to determine
	 * whether the user own certificate is among the recipients in this object.
	 * Because a user tipically has a set of trusted certificates of the issuer
	 * this method doesn't use the public key to find the corresponding
	 * certificate but rather uses the issuer name and serial number. When a
	 * <code>RecipientInfo</code> has been found it's index is returned.
	 * 
	 * @param cert
	 *            The recipient certificate.
	 * @return The index which can be used to access the corresponding
	 *         <code>RecipientInfo</code> or -1 if no such <code>RecipientInfo</code>
	 *         can be found.
	 */
	public int getRecipientInfoIndex(X509Certificate cert) {
		Enumeration ris = super.recipient_infos.elements();
		RecipientInfo ri;
		int index = -1;
		while (ris.hasMoreElements()) {
			index++;
			ri = (RecipientInfo) ris.nextElement();
			IssuerAndSerialNumber iasn = ri.getIssuerAndSerialNumber();
			if ((iasn != null) && iasn.isIssuerOf(cert))
				return index;
		}
		return -1;
	}


	/**
	 * returns the algorithm used to encrypt the content.
	 * 
	 * @return The content encryption algorithm.
	 */
	public AlgorithmID getEncryptionAlgorithm() {
		return super.encrypted_content_info.getContentEncryptionAlgorithm();
	}


	/**
	 * Decrypts content encryption key. This will be called to decrypt the
	 * symmetric content encryption key and to initialize the internal cipher
	 * associated with the rest of the EnevelopedData structure.
	 * 
	 * @param privateKey
	 *            The private key of the recipient.
	 * @param index
	 *            The index of the <code>RecipientInfo</code> corresponding
	 *            to the public key of the private key.
	 * @return The length of the content encryption key in bits.
	 * @exception InvalidKeyException
	 *                The key cipher complained about the key
	 * @exception SMimeException
	 *                The symmetric key could not be decrypted or the content
	 *                encryption algorithm or its parameters are not supported.
	 * @see iaik.security.smime.SMimeEncrypted#decode(InputStream in)
	 */
	public int decryptSymmetricKey(PrivateKey privateKey, int index)
			throws InvalidKeyException, SMimeException {
		try {
			// first decrypt the symmetric key
			Key secKey = ((RecipientInfo) (super.recipient_infos
					.elementAt(index))).decryptKey(privateKey);
			//construct the cipher parameters
			AlgorithmID alg = super.encrypted_content_info
					.getContentEncryptionAlgorithm();
			AlgorithmParameterSpec ps = null;
			int keySize = 0;
			if (alg.equals(AlgorithmID.rc2_CBC)) {
				// RC2 needs a RC2ParameterSpec
				keySize = secKey.getEncoded().length * 8;
				ASN1Object params = alg.getParameter();
				try {
					int rc2ParameterVersion = ((BigInteger) params.getComponentAt(
							0).getValue()).intValue();
					int rc2KeySize;
					switch (rc2ParameterVersion) {
						case 160:
							rc2KeySize = 40;
							break;
						case 120:
							rc2KeySize = 64;
							break;
						case 58:
							rc2KeySize = 128;
							break;
						default:
							throw new SMimeException(
									"Invalid rc2ParameterVersion "
											+ rc2ParameterVersion + " for S/Mime!");
					}
					ps = new RC2ParameterSpec(rc2KeySize,
							(byte[]) params.getComponentAt(1).getValue());
				} catch (CodingException ex) {
					throw new SMimeException(
							"Unable to parse algorithm parameters!");
				}
			} else if (alg.equals(AlgorithmID.des_EDE3_CBC)) {
				keySize = 168;
				ps = new IvParameterSpec((byte[]) alg.getParameter().getValue());
			} else if (alg.equals(AlgorithmID.des_CBC)) {
				keySize = 56;
				ps = new IvParameterSpec((byte[]) alg.getParameter().getValue());
			} else
				throw new SMimeException("Unknown encryption algorithm: "
						+ alg.getName());
			//initialize the chiper
			super.encrypted_content_info.setupCipher(secKey, ps);
			return keySize;
		} catch (InvalidKeyException e) {
			throw e;
		} catch (Exception ex) {
			throw new SMimeException("Unable to decrypt symmetric key.");
		}
	}


	/**
	 * Reads a BER encoded enveloped data. You must call
	 * <tt>decryptSymmetricKey()</tt> with a valid decryption key before the
	 * content can be read.
	 * 
	 * @param in
	 *            The input stream to read the BER from.
	 * @exception IOException
	 *                When a problem occured reading or parsing the content.
	 */
	public void decode(InputStream in) throws IOException {
		if (!(in instanceof DerInputStream))
			in = new DerInputStream(in);
		DerInputStream der = ((DerInputStream) in).readSequence();
		// test for correct type
		ObjectID type = der.readObjectID();
		if (!type.equals(ObjectID.pkcs7_envelopedData))
			throw new IOException("Content type not EnvelopedData!");
		// content
		der = der.readContextSpecific();
		try {
			super.decode(der);
		} catch (PKCSParsingException ex) {
			throw new IOException("Error parsing enveloped data!");
		}
	}


	/**
	 * Add a recipient.
	 * 
	 * @param cert
	 *            Recipient certificate
	 * @param alg
	 *            Algorithm used to encrypt the symmetric key.
	 * @exception NoSuchAlgorithmException
	 *                A implementation for the used algorithm is not available
	 * @exception SMimeException
	 *                An error occurred encrypting the symmetric key for the new
	 *                <code>RecipientInfo</code>.
	 */
	public void addRecipient(X509Certificate cert, AlgorithmID alg)
			throws NoSuchAlgorithmException, SMimeException {
		RecipientInfo ri = new RecipientInfo(cert, alg);
		try {
			ri.encryptKey(symmetric_key);
		} catch (PKCSException ex) {
			throw new SMimeException("Error encrypting symmetric key!");
		}
		addRecipientInfo(ri);
	}


	/**
	 * Constructor to be used when creating S/MIME Enveloped Datastructures.
	 * Remember that the content type is alwas pkcs7-data and there is no choice
	 * of another content type avaialble.
	 * 
	 * @param content
	 *            The byte array with the contents you want to encrypt.
	 * @param alg
	 *            The encryption algorithm used for the content.
	 * @param keyLength
	 *            The length of the key to use. If the length is not supported
	 *            by the algorithm this will be forwared to the implementation
	 *            which should throw an exeption if it cannot construct the
	 *            cipher.
	 * @exception NoSuchAlgorithmException
	 *                A implementation for the used algorithm is not available
	 * @see iaik.asn1.structures.AlgorithmID
	 */
	public SMimeEncrypted(byte[] content, AlgorithmID alg, int keyLength)
			throws NoSuchAlgorithmException {
		this(new ByteArrayInputStream(content), alg, keyLength);
	}


	/**
	 * Constructor to be used when creating S/MIME Enveloped Datastructures.
	 * Remember that the content type is alwas pkcs7-data and there is no choice
	 * of another content type avaialble.
	 * 
	 * @param in
	 *            An input stream to read the contents you want to encrypt.
	 * @param alg
	 *            The encryption algorithm used for the content.
	 * @param keyLength
	 *            The length of the key to use. If the length is not supported
	 *            by the algorithm this will be forwared to the implementation
	 *            which should throw an exeption if it cannot construct the
	 *            cipher.
	 * @exception NoSuchAlgorithmException
	 *                A implementation for the used algorithm is not available
	 * @see iaik.asn1.structures.AlgorithmID
	 */
	public SMimeEncrypted(InputStream in, AlgorithmID alg, int keyLength)
			throws NoSuchAlgorithmException {
		// first create the partial EnvelopedData
		super.encrypted_content_info = new EncryptedContentInfoStream(
				ObjectID.pkcs7_data, in);
		// create the content encryption cipher
		initContentCipher(alg, keyLength);
	}


	/**
	 * Constructor to be used when parsing a BER encoded EnvelopedData structure.
	 * Call <tt>decryptSymmetricKey()</tt> with the recipient's private key
	 * before reading the content.
	 * 
	 * @param in
	 *            InputStream to read from.
	 * @exception IOException
	 *                When the given stream could not be parsed correctly
	 */
	public SMimeEncrypted(InputStream in) throws IOException {
		decode(in);
	}

}
