/*
 * Checks a parent's credentials with a SOAP ParentsLogin call in the background. It then either
 * shows an error toast or passes the account returned by the server to LoginActivity.Connect. The
 * progress dialog from onPreExecute is dismissed when the check ends and, on success, shown again
 * while Connect runs.
 */
package lanlemex.lance.angela.parent.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import lanlemex.lance.angela.parent.LoginActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
    String username;
    String password;
    String account;
    private LoginActivity activitySupport;
    String url;

    public LoginTask(LoginActivity activitySupport,String UserName,String password) {
        this.activitySupport = activitySupport;
        username=UserName;
        this.password=password;
    }

    @Override
    protected Integer doInBackground(String... params) {
         return login();
    }

    /**
     * A reply of 0 means wrong credentials and returns 0. A reply of -1, an IOException or an
     * XmlPullParserException returns -1. Any other reply is taken as the account and returns 1;
     * for example, a reply of abc123 sets account to abc123.
     */
    private Integer login() {
        SoapObject request = new SoapObject("http://tempuri.org/", "ParentsLogin");
        request.addProperty("account", username);
        request.addProperty("password", password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = request;
         envelope.dotNet = true;
         HttpTransportSE se = new HttpTransportSE(
                 activitySupport.getResources().getString(R.string.webservice));
         try {
             // A null SOAP action is passed, so the method is identified by the request body.
             se.call(null, envelope);
            String response = envelope.getResponse().toString();
            if (response.equals("0")) {
                return 0;
            } else {
            	if(response.equals("-1"))
            	{
            		return -1;
            	}
            	else
            	{
            		// account is written on the worker thread and read in onPostExecute, which
            		// AsyncTask runs after doInBackground finishes.
            		account = response;
            		return 1;
            	}
            	
            }
            

         } catch (IOException e) {
             Log.i("err", "" + e.getMessage());
             return -1;
         } catch (XmlPullParserException e) {
        	 Log.i("err", "" + e.getMessage());
        	 return -1;
         }
    }

    @Override
    protected void onPostExecute(Integer result) {
    	ProgressDialogUtil.dismiss();
        if(result==0)
        {
        	ProgressDialogUtil.dismiss();
        	Toast.makeText(activitySupport, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
        }
        else
        {
        	 if(result==-1)
             {
        		    ProgressDialogUtil.dismiss();
        		    Toast.makeText(activitySupport, "服务器繁忙请稍后再试", Toast.LENGTH_SHORT).show();
             }
        	 else
        	 {
        		 // On success a new progress dialog replaces the dismissed one. Connect receives
        		 // the typed username and password plus the account returned by the server.
        		 ProgressDialogUtil.showProgress(activitySupport, "正在登录...");
        		 activitySupport.Connect(username, password, account);
        		 super.onPostExecute(result);
        	 }
        }
         
    }

    @Override
    protected void onPreExecute() {
    	ProgressDialogUtil.showProgress(activitySupport, "正在连接服务器...");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

}
