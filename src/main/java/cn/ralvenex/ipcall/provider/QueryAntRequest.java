/*
 * Builds the request body {"req": {"t": "corpsmembers"}} into the object that BaseRequest
 * supplies. On a normal result, it stores the returned "members" text through
 * AppPreference.putCorpMsg after turning each "|" into a line break.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAntRequest extends BaseRequest{

	public QueryAntRequest(Context context) {
		super(context);
	}

	@Override
	protected void onParseRequest(JSONObject object) {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", "corpsmembers");	
			object.put("req", obj);	

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	
	}

	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		
		if ( getResultCode() == NORMAL_STATUS && (resp != null) && (resp.length() > 0) && !"".equals(resp) ) {
			System.out.println("现在返回的数据：--》"+resp);
			// If "members" fails isValid, no replacement is done and the text is stored unchanged.
			String response = resp.optString("members");
			if(isValid(response)){
				response = response.replace("|", "\n");
			}
			AppPreference.putCorpMsg(response);
		}
	}
	
	boolean isValid(String str) {
		return ((str != null) && (str.length() > 0) && !"".equals(str));
	}
}
