/*
 * Sends the request body {"req": {"t": "update"}} built through a Req object. When "resp" is a
 * non-empty object, it only prints that object's "t" field and stores nothing.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends BaseRequest{

	public UpdateRequest(Context context) {
		super(context);
	}

	@Override
	protected void onParseRequest(JSONObject object) {
		Req req = new Req();
		req.setT("update");
		
		try {
			object.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}		

	}
	
	private Object setReqValue(Req req) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("t", req.getT());
		return object;
	}

	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");	
			
		// Unlike the other requests here, this check does not require NORMAL_STATUS, so the field
		// is printed for any result code.
		if ( (resp != null) && (resp.length() > 0) && !"".equals(resp) ) {
			String t = resp.optString("t");
			System.out.println("t: "+t);
		}	
	}
}
