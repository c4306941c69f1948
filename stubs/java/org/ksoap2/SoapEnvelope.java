/*
 * Stand-in for the ksoap2 library (no registry serves it): a small SOAP 1.1 client, only the
 * members this app calls. SoapEnvelope writes the request envelope and reads the result.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public boolean dotNet;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request: the method element in its namespace, one child element per property. */
	public String toXml() {
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
		for (PropertyInfo p : method.getProperties()) {
			sb.append('<').append(p.getName()).append('>');
			if (p.getValue() instanceof Iterable) {
				for (Object item : (Iterable<?>) p.getValue()) {
					sb.append("<string>").append(escape(String.valueOf(item))).append("</string>");
				}
			} else if (p.getValue() != null) {
				sb.append(escape(String.valueOf(p.getValue())));
			}
			sb.append("</").append(p.getName()).append('>');
		}
		sb.append("</").append(method.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads the answer: the text of the first element inside the response element, or a fault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "utf-8");
		int depth = -1;
		String fault = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if ("Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
				depth = parser.getDepth();
			} else if ("Fault".equals(parser.getName())) {
				fault = "";
			} else if (fault != null && "faultstring".equals(parser.getName())) {
				throw new SoapFault(parser.nextText());
			} else if (depth > 0 && parser.getDepth() == depth + 2) {
				bodyIn = parser.nextText();
				return;
			}
		}
		if (fault != null) {
			throw new SoapFault("SOAP fault");
		}
		if (depth < 0) {
			throw new XmlPullParserException("no SOAP body in the answer");
		}
		bodyIn = null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
