/*
 * Sends a "setpwd" request with the old and new password. On a normal result with a non-empty
 * "resp" object it only prints the response and stores nothing. Callers learn the outcome from the
 * result code.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdRequest extends BaseRequest {

	String mOldPwd;
	String mNewPwd;

	public ModifyPwdRequest(Context cxt, String oldPwd, String newPwd) {
		super(cxt);
		this.mOldPwd = oldPwd;
		this.mNewPwd = newPwd;
	}

	@Override
	protected void onParseRequest(JSONObject json) {

		try {
			// A JSONException is printed and the body goes out without "req".
			json.put("req", setReqValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Object setReqValue() throws JSONException {
		JSONObject reqValue = new JSONObject();
		reqValue.put("t", "setpwd");
		reqValue.put("old", mOldPwd);
		reqValue.put("new", mNewPwd);

		return reqValue;
	}

	@Override
	protected void onParseResponse(JSONObject json) {
		JSONObject jo = json.optJSONObject("resp");

		if (getResultCode() == NORMAL_STATUS && null != jo && jo.length() > 0 && !"".equals(jo)) {

			System.out.println("修改密码的响应：--》" + jo);

		}

	}
}
