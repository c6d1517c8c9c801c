/*
 * Asks the server to set up a call between two numbers. The req block carries t "call" plus the
 * caller and called numbers from the constructor, and the reply's resp t value is only printed.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequest extends BaseRequest {

	private String mCalledNumber = null;
	private String mCallerNumber = null;

	/**
	 * The constructor takes the called number before the caller number, the reverse of their order
	 * in the req block.
	 */
	public CallRequest(Context context, String calledNumber, String callerNumber) {
		super(context);

		mCalledNumber = calledNumber;
		mCallerNumber = callerNumber;
	}

	@Override
	protected void onParseRequest(JSONObject jsonSend) {
		Req req = new Req();

		req.setT("call");
		req.setCaller(mCallerNumber);
		req.setCalled(mCalledNumber);

		try {
			// If JSON encoding fails, the exception is printed and the request goes out with only
			// the ctx block.
			jsonSend.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object setReqValue(Req req) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("t", req.getT());
		json.put("caller", req.getCaller());
		json.put("called", req.getCalled());
		return json;
	}

	@Override
	protected void onParseResponse(JSONObject jsonReceive) {
		JSONObject resp = jsonReceive.optJSONObject("resp");
		if (resp != null && resp.length() > 0 && !"".equals(resp)) {
			final String t = resp.optString("t");
			System.out.println("t: " + t);
		}
	}

}
