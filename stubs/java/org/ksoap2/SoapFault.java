/* Stand-in for ksoap2 (see SoapEnvelope): a fault the server answered. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
