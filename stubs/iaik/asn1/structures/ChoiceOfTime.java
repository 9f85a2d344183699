// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

import java.util.Date;

import org.bouncycastle.asn1.x509.Time;

/**
 * A UTCTime or GeneralizedTime, as X.509 chooses them.
 */
public class ChoiceOfTime {

	private final Date date;

	/**
	 * Creates the time of the moment.
	 */
	public ChoiceOfTime() {
		date = new Date();
	}

	public ASN1Object toASN1Object() {
		final Time time = new Time(date);
		return new ASN1Object() {
			public Object getValue() {
				return time;
			}
		};
	}
}
