/*
 * Sends one SOAP 1.1 call through ksoap2 to the endpoint in the webservice string resource, using
 * the tempuri namespace and a SOAP action formed as namespace plus method name. Each PropertyInfo
 * becomes a request parameter in array order.
 */
package lanlemex.lance.angela.parent.utils;

import android.content.Context;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import lanlemex.lance.angela.parent.R;

public class WebserviceUtil {
	/**
	 * 调用学校 WebService 的 method 方法，返回结果文本；出错时返回 "0"（服务器繁忙）。
	 */
	public static String Post(Context context, String method, PropertyInfo[] props) {
		SoapObject request = new SoapObject("http://tempuri.org/", method);
		for (PropertyInfo p : props) {
			request.addProperty(p);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// dotNet switches ksoap2 to the encoding style that .NET services expect.
		envelope.dotNet = true;
		HttpTransportSE ht = new HttpTransportSE(context.getResources().getString(R.string.webservice));
		try {
			ht.call("http://tempuri.org/" + method, envelope);
			// A null response becomes the text null.
			return String.valueOf(envelope.getResponse());
		} catch (Exception e) {
			Log.v("err", "" + e.getMessage());
			return "0";
		}
	}
}
