/*
 * Asks the server for the account balance: the request gets a req object with t set to "balance",
 * and a normal reply's balance string is stored in preferences.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequest extends BaseRequest {

	public BalanceRequest(Context context) {
		super(context);
	}

	@Override
	protected void onParseRequest(JSONObject jsonSend) {
		Req req = new Req();


		req.setT("balance");

		try {
			jsonSend.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	};

	private Object setReqValue(Req req) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("t", req.getT());
		return json;
	}

	@Override
	protected void onParseResponse(JSONObject jsonReceive) {

		final JSONObject resp = jsonReceive.optJSONObject("resp");

		// The result code is the err value that BaseRequest read from ctx before it called this
		// hook.
		if (getResultCode() == NORMAL_STATUS) {
			if (resp != null && resp.length() > 0
					&& !"".equals(resp)) {
				String t = resp.optString("t");
				System.out.println("t: " + t);
				String balance = resp.optString("balance");
				// optString returns an empty string, never null, so a missing balance key is
				// stored as an empty value.
				if (balance!=null) {
					AppPreference.putUserBalance(balance);
				}
			}
		} 

	}

}
