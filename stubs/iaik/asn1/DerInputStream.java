// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Reads BER encoded (definite or indefinite length) ASN.1 objects one at a
 * time, never reading past the object asked for.
 */
public class DerInputStream extends InputStream {

	private final InputStream in;

	public DerInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	/**
	 * Reads a SEQUENCE and returns a stream over its components.
	 */
	public DerInputStream readSequence() throws IOException {
		ASN1Primitive obj = readObject();
		if (!(obj instanceof ASN1Sequence))
			throw new IOException("SEQUENCE expected!");
		ByteArrayOutputStream components = new ByteArrayOutputStream();
		for (ASN1Encodable component : (ASN1Sequence) obj)
			components.write(component.toASN1Primitive().getEncoded());
		return new DerInputStream(new ByteArrayInputStream(components.toByteArray()));
	}

	public ObjectID readObjectID() throws IOException {
		ASN1Primitive obj = readObject();
		if (!(obj instanceof ASN1ObjectIdentifier))
			throw new IOException("OBJECT IDENTIFIER expected!");
		return new ObjectID(((ASN1ObjectIdentifier) obj).getId());
	}

	/**
	 * Reads an explicitly tagged object and returns a stream over its content.
	 */
	public DerInputStream readContextSpecific() throws IOException {
		ASN1Primitive obj = readObject();
		if (!(obj instanceof ASN1TaggedObject))
			throw new IOException("Context specific tag expected!");
		byte[] content = ((ASN1TaggedObject) obj).getExplicitBaseObject().toASN1Primitive().getEncoded();
		return new DerInputStream(new ByteArrayInputStream(content));
	}

	private ASN1Primitive readObject() throws IOException {
		ASN1Primitive obj = new ASN1InputStream(in).readObject();
		if (obj == null)
			throw new EOFException("No more ASN.1 objects!");
		return obj;
	}
}
