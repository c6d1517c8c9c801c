/*
 * Sends a "login" request with the account and password. On a normal result with a non-empty
 * "resp" object, it stores that object's "uid" and "num" in AppPreference as the user id and the
 * user's own number. Any other result code leaves the stored values as they were.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest{

	String mAccount = null;
	String mPwd = null;
	public LoginRequest(Context context,String account,String pwd) {
		super(context);
		this.mAccount = account;
		this.mPwd = pwd;
	}

	@Override
	protected void onParseRequest(JSONObject json) {
		try{
			// On JSONException the error is printed and the body goes out without "req".
			json.put("req", setReqValue());
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private Object setReqValue() throws JSONException
	{
		JSONObject reqValue = new JSONObject();
		
		reqValue.put("t", "login");
		reqValue.put("account", this.mAccount);
		reqValue.put("pwd", this.mPwd);
	
		return reqValue;
	}

	@Override
	protected void onParseResponse(JSONObject json) {
		JSONObject resp = json.optJSONObject("resp");
		
		if(getResultCode() == NORMAL_STATUS && null != resp && resp.length() > 0 
				&& !"".equals(resp))
		{
				// Missing keys give empty strings, and these are stored as they are.
				String num = resp.optString("num");
				String uid = resp.optString("uid");
				
				AppPreference.putUserId(uid);
				AppPreference.putMyNum(num);
		}
	}

}
