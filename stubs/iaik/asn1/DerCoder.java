// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * Encodes ASN.1 objects in DER.
 */
public class DerCoder {

	public static byte[] encode(ASN1Object obj) {
		try {
			return toEncodable(obj).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException ex) {
			throw new InternalErrorException(ex);
		}
	}

	public static void encodeTo(ASN1Object obj, OutputStream os) throws IOException {
		os.write(encode(obj));
	}

	private static ASN1Encodable toEncodable(ASN1Object obj) {
		Object value = obj.getValue();
		if (obj instanceof ObjectID)
			return new ASN1ObjectIdentifier((String) value);
		if (obj instanceof INTEGER)
			return new ASN1Integer((BigInteger) value);
		if (obj instanceof OCTET_STRING)
			return new DEROctetString((byte[]) value);
		if (obj instanceof SEQUENCE) {
			ASN1EncodableVector components = new ASN1EncodableVector();
			for (ASN1Object component : (ASN1Object[]) value)
				components.add(toEncodable(component));
			return new DERSequence(components);
		}
		// In this stub, ASN.1 types other than the four above are encoded only when getValue()
		// already returns a Bouncy Castle ASN1Encodable; IAIK's DerCoder encodes its own ASN.1
		// types directly.
		return (ASN1Encodable) value;
	}
}
