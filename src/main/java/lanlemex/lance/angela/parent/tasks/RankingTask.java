/*
 * Submits a rating for a teacher through a SOAP SetRanking call in the background and shows a
 * toast for the outcome. The constructor fixes the teacher id, the rater's mobile number and the
 * score; the params passed to execute are ignored.
 */
package lanlemex.lance.angela.parent.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;

public class RankingTask extends AsyncTask<String, Integer, Integer> {
    String username;
    private Context context;
    double ranking;
    String tid;
    public RankingTask(Context context,String tid,String username,double ranking) {
        this.context = context;
        this.username=username;
        this.tid=tid;
        this.ranking=ranking;
    }

    @Override
    protected Integer doInBackground(String... params) {
         return submitRanking();
    }

    /**
     * Maps the reply text: notteacher gives -1, already gives 2, and success gives 1. Any other
     * reply, or a thrown IOException or XmlPullParserException, gives 0.
     */
    private Integer submitRanking() {
        SoapObject request = new SoapObject("http://tempuri.org/", "SetRanking");
        request.addProperty("tid", tid);
        // The score is sent as its String.valueOf text, so 4.5 goes as 4.5 and 4 goes as 4.0.
        request.addProperty("rank", String.valueOf(ranking));
        request.addProperty("mobile", username);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = request;
         envelope.dotNet = true;
         HttpTransportSE se = new HttpTransportSE(
                 context.getResources().getString(R.string.webservice));
         try {
             // A null SOAP action is passed, so the request body alone names SetRanking.
             se.call(null, envelope);
            String response = envelope.getResponse().toString();
            if (response.equals("notteacher")) {
                return -1;
            }
            else if(response.equals("already"))
            {
            	return 2;
            }
            else
            {
            	if(response.equals("success"))
            	{
            		return 1;
            	}
            	else
            	{
            		return 0;
            	}
            	 
            }
            

         } catch (IOException e) {
             
         } catch (XmlPullParserException e) {
        	 
         }
         // Reached only after a caught exception, so network and parse failures show the busy
         // message.
         return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
    	ProgressDialogUtil.dismiss();
    	// Result 0 hits the default branch. Result 2 tells the user that this teacher was already
    	// rated today, as reported by the server.
    	switch(result)
        {
        case -1:
            Toast.makeText(context, "您选择的好友不是教师!", Toast.LENGTH_SHORT).show();
            break;
        case 1:
        		Toast.makeText(context, "评分成功，谢谢您的参与!", Toast.LENGTH_SHORT).show();
            break;
        case 2:
        	 Toast.makeText(context, "今天您已经为该教师评过分了!", Toast.LENGTH_SHORT).show();
            break;
        default:
        	 Toast.makeText(context, "系统忙，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
       
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogUtil.showProgress(context, "正在连接评分系统...");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

}
