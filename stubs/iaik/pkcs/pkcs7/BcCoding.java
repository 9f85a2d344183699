// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Conversions between the stand-in's ASN.1 objects and Bouncy Castle's.
 */
class BcCoding {

	static ASN1Object wrap(final ASN1Encodable value) {
		return new ASN1Object() {
			public Object getValue() {
				return value;
			}
		};
	}

	static ASN1Primitive toPrimitive(ASN1Object obj) throws IOException {
		return ASN1Primitive.fromByteArray(DerCoder.encode(obj));
	}

	static AlgorithmIdentifier toIdentifier(AlgorithmID alg) throws IOException {
		ASN1Object parameter = alg.getParameter();
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier((String) alg.getAlgorithm().getValue()),
				(parameter == null) ? DERNull.INSTANCE : toPrimitive(parameter));
	}

	static AlgorithmID toAlgorithmID(AlgorithmIdentifier identifier) {
		AlgorithmID alg = new AlgorithmID(new ObjectID(identifier.getAlgorithm().getId()));
		ASN1Encodable parameter = identifier.getParameters();
		if (parameter != null && !(parameter instanceof ASN1Null))
			alg.setParameter(toASN1Object(parameter));
		return alg;
	}

	private static ASN1Object toASN1Object(ASN1Encodable value) {
		if (value instanceof ASN1OctetString)
			return new OCTET_STRING(((ASN1OctetString) value).getOctets());
		if (value instanceof ASN1Integer)
			return new INTEGER(((ASN1Integer) value).intValueExact());
		if (value instanceof ASN1Sequence) {
			SEQUENCE sequence = new SEQUENCE();
			for (ASN1Encodable component : (ASN1Sequence) value)
				sequence.addComponent(toASN1Object(component));
			return sequence;
		}
		return wrap(value);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
