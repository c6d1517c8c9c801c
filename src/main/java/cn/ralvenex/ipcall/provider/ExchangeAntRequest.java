/*
 * Builds a "buymembers" request carrying the amount as "nums", and on a normal-status reply prints
 * the reply's "t" field.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAntRequest extends BaseRequest {
	
	String mAmount;

	public ExchangeAntRequest(String amount, Context cxt) {
		super(cxt);
		mAmount = amount;
	}

	@Override
	protected void onParseRequest(JSONObject request) {
		Req req = new Req();
		req.setT("buymembers");
		req.setNums(mAmount);
		try {
			request.put("req", setReqValue(req));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Object setReqValue(Req req)throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("t", req.getT());
		// putOpt skips a null value, so a null amount leaves "nums" out of the request entirely.
		obj.putOpt("nums", req.getNums());
		return obj;
	}


	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		// The reply is read only when the base result code is NORMAL_STATUS.
		if (getResultCode() == NORMAL_STATUS && resp != null && resp.length() > 0 && !"".equals(resp)) {
			String t = resp.optString("t");
			System.out.println("t: " + t);
		}
	}

}
