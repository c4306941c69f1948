/*
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): POSTs the envelope to the service over HTTP.
 * Like a device, it refuses the network on the main thread (NetworkOnMainThreadException).
 */
package org.ksoap2.transport;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		// A null soapAction becomes the namespace plus the method name here, unlike ksoap2, which
		// sends an empty quoted action instead.
		if (soapAction == null) {
			SoapObject method = (SoapObject) envelope.bodyOut;
			soapAction = method.getNamespace() + method.getName();
		}
		byte[] request = envelope.toXml().getBytes("utf-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		try {
			envelope.parse(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
