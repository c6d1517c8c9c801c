/*
 * Builds the request body {"req": {"t": "corpslog"}} into the object that BaseRequest supplies. On
 * a normal result, it stores the returned "log" text in AppPreference with each "|" turned into a
 * line break, so "a|b" is saved as "a\nb".
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAntLogsRequest extends BaseRequest{

	public QueryAntLogsRequest(Context cxt) {
		super(cxt);
	}

	@Override
	protected void onParseRequest(JSONObject object) {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", "corpslog");	
			object.put("req", obj);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		if ( getResultCode() == NORMAL_STATUS && (resp != null) && (resp.length() > 0) && !"".equals(resp) ) {
			System.out.println("查询兵团记录的数据：--》"+resp);
			String response = resp.optString("log");
			if(isValid(response)){
				response = response.replace("|", "\n");
			}
	    	AppPreference.putCorpLogs(response);
		}
	}

	/**
	 * True for any non-null string with at least one character.
	 */
	boolean isValid(String str) {
		return ((str != null) && (str.length() > 0) && !"".equals(str));
	}
}
