/*
 * Sends user feedback as a "feedback" request that carries the stored user id, the contact address
 * and the suggestion text. On a normal-status reply it only prints the "resp" object.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class FeedBackRequest extends BaseRequest {

	String mEmail;// 用户联系方式
	String mSuggestion;// 用户建议

	public FeedBackRequest(Context cxt, String email, String suggestion) {
		super(cxt);
		mEmail = email;
		mSuggestion = suggestion;
	}

	@Override
	protected void onParseRequest(JSONObject request) {
		try {
			// A JSON error is only printed, and the request then goes out without "req".
			request.put("req", setReqValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Object setReqValue()throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("t", "feedback");
		// The user id is read from AppPreference when the request is built, not when the object is
		// constructed.
		obj.put("uid", AppPreference.getUserId());
		obj.put("mail", mEmail);
		obj.put("text", mSuggestion);
		return obj;
	}
	
	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		// The reply is printed only when the base result code is NORMAL_STATUS and "resp" is
		// non-empty.
		if (getResultCode() == NORMAL_STATUS && resp != null && resp.length() > 0 && !"".equals(resp)) {
			System.out.println("用户意见反馈：--》" + resp);
		}
	}

}
