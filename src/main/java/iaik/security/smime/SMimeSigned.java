package iaik.security.smime;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Special SignedData that can work together with a SMimeBodyPart.
 */


public class SMimeSigned extends SignedDataStream {

  int verifyMode;
  AlgorithmID digestAlgorithm = AlgorithmID.sha;

  public void writeTo(OutputStream out,int block_size)throws IOException{
    this.block_size = block_size;
    try{
      DerCoder.encodeTo(new ContentInfoStream(this).toASN1Object(),
			out);
    }catch(Exception ex){
      throw new IOException (ex.toString());
    }

  }

  public void writeTo(OutputStream out)throws IOException{
    writeTo(out,2048);
  }

  /**
   * Determines if the signature on this signed data packet is valid
   * @param key Key used to verify the signature
   * @exception SignatureException verification of the signature failed
   */
  public void verify(PublicKey key) throws SignatureException {
      verify(key, verifyMode);
  }

  /**
   * In explicit verify mode this method can be used to verify the signature.
   * The certificate for the public key must be available in the certificate
   * chain and accessible from the end entity certificate.
   * @exception SignatureException verification of the signature failed or the
   * certificate chain is not recognized as related to the signer information
   */
  public X509Certificate verify() throws SignatureException {
      return verify(verifyMode);
  }

  /**
   * Output a reasonable string representation corresponding to the current stage
   * of parsing. Useul for debugging purposes or for user information.
   */
  public String toString(){
    StringBuffer buffer = new StringBuffer();
    buffer.append("mode: ");
    // mode 1 is the implicit mode
    if (mode == 1)
      buffer.append("implicit\n");
    else
      buffer.append("explicit\n");
    buffer.append(super.toString()+"\n\n");
    return buffer.toString();
  }

  public byte[] toByteArray()throws PKCSException{
    return DerCoder.encode(new ContentInfoStream(this).toASN1Object());

  }

  public ASN1Object toASN1Object()throws PKCSException{
    if(block_size < 0)block_size=2048;
    return super.toASN1Object(block_size);
  }

  public int  getMode(){
    return mode;
  }

  /**
   * Reads a BER encoded signatureData. The current version of this method is not
   * really 'lazy'. It tries to decode everything there is decoded to use the
   * <tt>read()</tt> method.
   * @exception IOException When a problem occured reading or parsing the content.
   */
  public void decode(InputStream in)throws IOException{
    if(!(in instanceof DerInputStream))
      in =new DerInputStream(in);
    DerInputStream der = ((DerInputStream)in).readSequence();

    //test for correct object type
    ObjectID type = der.readObjectID();
    if(!type.equals(ObjectID.pkcs7_signedData))
      throw new IOException ("Content type not SignedData!");

    //content
    der = der.readContextSpecific();
    try {
      super.decode(der);
    }catch(PKCSParsingException ex){
      throw new IOException("Unable to parse SignedData!");
    }
  }

/**
 * Adds a signer with the content type, signing time and S/MIME capabilities
 * as authenticated attributes.
 */
  public void addSigner(PrivateKey signerKey, IssuerAndSerialNumber signer)
      throws NoSuchAlgorithmException,
             SignatureException,
             InvalidKeyException
  {
    Attribute[] authAttributes = new Attribute[3];
    authAttributes[0] = new Attribute(ObjectID.contentType,new
       ASN1Object[]{ObjectID.pkcs7_data});

    authAttributes[1] = new Attribute(ObjectID.signingTime, new
       ASN1Object[]{(new ChoiceOfTime()).toASN1Object()});

    // ASN1-Encode the Capabilities

    SEQUENCE allCaps = new  SEQUENCE(); // SMimeCapabilities

    SEQUENCE c1 = new SEQUENCE();// first (prefered) smimecap: triple DES CBC
    c1.addComponent(AlgorithmID.des_EDE3_CBC
      .getAlgorithm());
    allCaps.addComponent(c1);

    SEQUENCE c2 = new SEQUENCE(); // RC2 128 bit
    c2.addComponent(AlgorithmID.rc2_CBC
      .getAlgorithm());
    c2.addComponent(new INTEGER(128));
    allCaps.addComponent(c2);

    SEQUENCE c3 = new SEQUENCE(); // RC2 64 bit
    c3.addComponent(AlgorithmID.rc2_CBC
      .getAlgorithm());
    c3.addComponent(new INTEGER(64));
    allCaps.addComponent(c3);

    SEQUENCE c4 = new SEQUENCE(); // RC2 40 bit
    c4.addComponent(AlgorithmID.rc2_CBC
      .getAlgorithm());
    c4.addComponent(new INTEGER(40));
    allCaps.addComponent(c4);

    SEQUENCE c5 = new SEQUENCE(); // DES CBC
    c5.addComponent(AlgorithmID.des_CBC
      .getAlgorithm());
    allCaps.addComponent(c5);

    authAttributes[2] = new Attribute(ObjectID.symmetricCapabilities,
      new ASN1Object[] {allCaps});

    SignerInfo si = new SignerInfo(signer, digestAlgorithm, signerKey);
    si.setAuthenticatedAttributes(authAttributes);

    super.addSignerInfo(si);
  }

  /**
   * Constructor to be used when creating signed datastructures.
   */

  public SMimeSigned(InputStream in,int mode)throws IOException{
    super(in,mode);
  }


  public SMimeSigned(InputStream in, AlgorithmID[] algorithms)throws IOException{
    super(in, algorithms);
  }

  public SMimeSigned(byte[] content,int mode)throws IOException{
    this((InputStream)null,mode);
    if (content != null)
      super.setInputStream(new ByteArrayInputStream(content));
  }


  /**
   * Constructor to be used when parsing a BER encoded SignedData structure.
   * Use <tt>verify()</tt> to check the signature.
   * @param in InputStream to read from.
   * @exception IOException When the given stream could not be parsed correctly
   */
  public SMimeSigned(InputStream in)throws IOException{
    decode(in);
  }
}
