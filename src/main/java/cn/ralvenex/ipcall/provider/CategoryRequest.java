/*
 * Fetches a photo list sized for this screen. The req block carries t "photo" with the stored
 * screen width and height, and the photos array of a normal reply is handed to
 * MettleInfo.composeData.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import cn.ralvenex.ipcall.application.AppPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends BaseRequest {

	public CategoryRequest(Context context) {
		super(context);
	}

	@Override
	protected void onParseRequest(JSONObject jsonSend) {

		try {
			jsonSend.put("req", setReqValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	};

	private Object setReqValue() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("t", "photo");

		json.put("width", AppPreference.getScreenWidth());

		json.put("height", AppPreference.getScreenHeight());

		return json;
	}

	@Override
	protected void onParseResponse(JSONObject jsonReceive) {

		final JSONObject resp = jsonReceive.optJSONObject("resp");

		// Photos are processed only when BaseRequest read err as NORMAL_STATUS; any other code
		// leaves them untouched.
		if (getResultCode() == NORMAL_STATUS) {
			if (resp != null && resp.length() > 0 && !"".equals(resp)) {
				String t = resp.optString("t");
				System.out.println("t: " + t);

				JSONArray jsonArray = resp.optJSONArray("photos");
				// A missing photos array is skipped, but an empty array is still passed on.
				if (jsonArray != null) {
					System.out.println("photolist 美图秀秀: " + jsonArray);
					MettleInfo.composeData(jsonArray);
				}
			}
		}

	}
}
