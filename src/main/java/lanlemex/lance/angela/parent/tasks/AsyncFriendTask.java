/*
 * Asks the web service to synchronise the user's relationships and then the groups, then refreshes
 * the contacts fragment's friend list. params[0] carries the account name for both calls. Each
 * call wraps any failure in a RuntimeException, so doInBackground stops at the first failure and
 * returns 0; if relationships fail, the groups call is skipped. Only when both calls succeed does
 * it return 1.
 */
package lanlemex.lance.angela.parent.tasks;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.fragment.ContactsFragment;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class AsyncFriendTask extends AsyncTask<String, Integer, Integer> {
	ContactsFragment m_contactsFragment;

	public AsyncFriendTask(ContactsFragment cf) {
		m_contactsFragment = cf;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			SyncRelationships(params);
			SyncGroups(params);
		} catch (Exception e) {
			Log.e("err", "" + e.getMessage());
			return 0;
		}
		return 1;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The friend list is requested again whatever the result, before the dialog is dismissed
		// and the outcome toast is shown.
		m_contactsFragment.api.reqFriendList();
		ProgressDialogUtil.dismiss();
		ToastUtil.show(m_contactsFragment.getActivity(), result == 1 ? "同步完成" : "同步失败");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressDialogUtil.showProgress(m_contactsFragment.getActivity(), "正在同步好友...");
	}

	/**
	 * Sends the account with type 1. The reply is not read, so success means only that the call
	 * did not throw.
	 */
	private void SyncGroups(String... params) {
		String username = params[0];
		SoapObject request = new SoapObject(
				"http://tempuri.org/",
				"SyncGroups");
		request.addProperty("account", username);
		request.addProperty("type", 1);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(
				m_contactsFragment.getResources().getString(R.string.webservice));

		// Call failures are logged and passed on, so doInBackground returns 0.
		try {
			se.call("http://tempuri.org/SyncGroups", envelope);
		} catch (Exception e) {
			Log.e("err", "" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * params must hold at least one element. Otherwise params[0] throws before the request is
	 * built, which doInBackground also reports as 0.
	 */
	private void SyncRelationships(String... params) {
		String username = params[0];
		SoapObject request = new SoapObject(
				"http://tempuri.org/",
				"SyncRelationParents");
		request.addProperty("account", username);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(
				m_contactsFragment.getResources().getString(R.string.webservice));

		try {

			se.call("http://tempuri.org/SyncRelationParents", envelope);
		} catch (Exception e) {
			Log.e("err", "" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

}
