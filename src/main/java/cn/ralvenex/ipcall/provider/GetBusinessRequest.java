/*
 * Builds a "getbusiness" request body. On a normal result with a non-empty "resp" object, it
 * re-sends that object's "s" and "m" values as extras of a broadcast Intent whose action is also
 * "getbusiness". Receivers get the data through that broadcast, not through a return value.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBusinessRequest extends BaseRequest{
	Context mContext = null;

	public GetBusinessRequest(Context context) {
		super(context);

		this.mContext = context;
	}

	@Override
	protected void onParseRequest(JSONObject json) {

		try {
			// A JSONException is only printed, and the body then goes out without "req".
			json.put("req", setReqValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object setReqValue() throws JSONException {

		JSONObject reqValue = new JSONObject();

		reqValue.put("t", "getbusiness");
		reqValue.put("m", "1");

		return reqValue;
	}

	@Override
	protected void onParseResponse(JSONObject json) {

		JSONObject resp = json.optJSONObject("resp");

		if (getResultCode() == NORMAL_STATUS && null != resp
				&& resp.length() > 0 && !"".equals(resp)) {

			// optString returns an empty string for a missing key, so the broadcast always carries
			// both extras.
			String s = resp.optString("s");
			String msg = resp.optString("m");

			// notify listeners of the business info
			Intent intent = new Intent("getbusiness");
			intent.putExtra("s", s);
			intent.putExtra("m", msg);

			mContext.sendBroadcast(intent);

		}
	}

}
