/*
 * Sends the request body {"req": {"t": "addreferer", "uid": <uid>}} for the uid passed to the
 * constructor, copying the values through a Req object. When the result is normal and "resp" is a
 * non-empty object, it only prints that object's "t" field and stores nothing.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRequest extends BaseRequest{
	
	String mUid;
	
	public RecommendRequest(String uId,Context context){
		super(context);
		this.mUid=uId;
	}

	@Override
	protected void onParseRequest(JSONObject object) {

		Req req = new Req();
		req.setT("addreferer");
		req.setUid(mUid);

		try {
			object.put("req", setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Only t and uid are copied from req into the JSON object.
	 */
	private Object setReqValue(Req req) throws JSONException {
		JSONObject object = new JSONObject();
		
		object.put("t", req.getT());
		object.put("uid", req.getUid());
		
		return object;
	}

	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		
		if ( (getResultCode() == NORMAL_STATUS) && (resp != null) && (resp.length() > 0) && !"".equals(resp) ) {
			String t = resp.optString("t");
			System.out.println("t: "+t);
		}
	}

}
