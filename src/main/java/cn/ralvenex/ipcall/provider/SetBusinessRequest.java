/*
 * Builds the request body {"req": {"t": "setbusiness", "m": "1", "s": select}} from the select
 * string given to the constructor. It does nothing with the response body.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBusinessRequest extends BaseRequest{

	String mSwitch = null;
	public SetBusinessRequest(Context context, String select) {
		super(context);
		mSwitch = select;
	}

	@Override
	protected void onParseRequest(JSONObject object) {
		try {
			object.put("req", setReqValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Object setReqValue() throws JSONException {
		JSONObject object = new JSONObject();
		
		object.put("t", "setbusiness");
		object.put("m", "1");
		// With org.json, putting a null value removes the key, so a null select leaves "s" out of
		// the request.
		object.put("s", mSwitch);

		return object;
	}
	
	@Override
	protected void onParseResponse(JSONObject result) {
	}
}
