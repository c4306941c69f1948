/* Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): the envelope whose result the callers read. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The text of the result element. */
	public Object getResponse() {
		return bodyIn;
	}
}
