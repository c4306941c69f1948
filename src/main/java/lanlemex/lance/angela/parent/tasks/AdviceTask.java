/*
 * Submits a parent's feedback text through one SOAP Advice call on a background thread and reports
 * the outcome with toasts. Empty content is rejected before any network use. The activity is
 * finished only when the call yields result 1.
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

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;

public class AdviceTask extends AsyncTask<String, Integer, Integer> {
	String m_mobile;
	String m_content;
	String url;
	private BaseActivity activitySupport;
    public AdviceTask(BaseActivity activitySupport,String mobile,String content) {
        this.activitySupport = activitySupport;
        m_mobile=mobile;
        m_content=content;
    }

    @Override
    protected Integer doInBackground(String... params) {
         return submitAdvice();
    }

    /**
     * Maps the service reply to a result. Empty content gives -1. A reply of 0, or a thrown
     * IOException or XmlPullParserException, gives 0. Any other reply gives 1; for example, a
     * reply of ok gives 1.
     */
    private Integer submitAdvice() {
    	// m_content must not be null; an empty string stops here without sending a request.
    	if(m_content.length()==0)
    	{
    		return -1;
    	}
    	SoapObject request = new SoapObject("http://tempuri.org/", "Advice");
    	request.addProperty("mobile", m_mobile);
    	request.addProperty("content", m_content);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = request;
         envelope.dotNet = true;
         HttpTransportSE se = new HttpTransportSE(
                 activitySupport.getResources().getString(R.string.webservice));
         try {
             // A null SOAP action is passed, so only the request body identifies the Advice
             // method.
             se.call(null, envelope);
            String response = envelope.getResponse().toString();
            if (response.equals("0")) {
                return 0;
            } else {
            	return 1;
            }
            

         } catch (IOException e) {
             Log.e("err", "" + e.getMessage());
         } catch (XmlPullParserException e) {
        	 Log.e("err", "" + e.getMessage());
         }
         return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
    	ProgressDialogUtil.dismiss();
    	// Result 0 falls to the default branch and shows the failure toast; result 1 shows thanks
    	// and closes the screen.
    	switch(result)
        {
        case -1:
            Toast.makeText(activitySupport, "意见和建议不能为空！", Toast.LENGTH_SHORT).show();
            break;
        case 1:
        	Toast.makeText(activitySupport, "提交成功，感谢您的支持！", Toast.LENGTH_SHORT).show();
        	activitySupport.finish();
            break;
  
        default:
        	 Toast.makeText(activitySupport, "提交失败，请稍后再试，感谢您的支持！", Toast.LENGTH_SHORT).show();
        }
       
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
    	ProgressDialogUtil.showProgress(activitySupport, "正在提交意见和建议...");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

}
