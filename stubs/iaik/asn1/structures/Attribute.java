// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.utils.InternalErrorException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;

/**
 * An attribute (type and values), as Bouncy Castle's CMS attribute.
 */
public class Attribute extends org.bouncycastle.asn1.cms.Attribute {

	public Attribute(ObjectID type, ASN1Object[] values) {
		super(new ASN1ObjectIdentifier((String) type.getValue()), toSet(values));
	}

	private static DERSet toSet(ASN1Object[] values) {
		ASN1EncodableVector set = new ASN1EncodableVector();
		try {
			for (ASN1Object value : values)
				set.add(ASN1Primitive.fromByteArray(DerCoder.encode(value)));
		} catch (IOException ex) {
			throw new InternalErrorException(ex);
		}
		return new DERSet(set);
	}
}
