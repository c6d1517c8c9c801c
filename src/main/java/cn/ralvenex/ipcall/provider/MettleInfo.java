/*
 * Holds static, process-wide collections built from a JSON array of category entries. composeData
 * rebuilds mMettleList as one single-key map per category, in array order, and maps each category
 * name to a list of MettleItem built from that entry's "lists" array. The getters return the
 * collections themselves, so callers also see changes from later composeData calls.
 */
package cn.ralvenex.ipcall.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MettleInfo {

	public static String CATEGORY = "category";
	public static String TITLE = "title";
	public static String URL = "pic_url";
	public static String PICINDEX = "picIndex";

	/**
	 * Keyed by category name; a later entry with the same name replaces the earlier list.
	 */
	static Map<String, List<MettleItem>> mCtgyList = new HashMap<String, List<MettleItem>>();
	/**
	 * Each map holds only the CATEGORY key, in the order of the JSON array.
	 */
	static List<Map<String, String>> mMettleList = new ArrayList<Map<String, String>>();

	public static Map<String, List<MettleItem>> getCtgyList() {
		return mCtgyList;
	}

	public static List<Map<String, String>> getPhotoList() {
		return mMettleList;
	}

	public static void composeData(JSONArray jsonArray) {
		if (!mMettleList.isEmpty()) {
			// Removing the list's own elements empties it before it is rebuilt.
			mMettleList.removeAll(mMettleList);
		}
		for (int i = 0; i < jsonArray.length(); i++) {

			// Each element is cast to JSONObject, and the "category" and "lists" fields are read
			// from it.
			JSONObject subJsonObj = (JSONObject) jsonArray.opt(i);
			String category = subJsonObj
					.optString("category");

			List<MettleItem> subMettleList = new ArrayList<MettleItem>();

			Map<String, String> subMettleInfo = new HashMap<String, String>();
			subMettleInfo.put(CATEGORY, category);

			mMettleList.add(subMettleInfo);

			JSONArray subJsonMettles = subJsonObj
					.optJSONArray("lists");

			for (int j = 0; j < subJsonMettles.length(); j++) {

				MettleItem mettleItem = new MettleItem();
				JSONObject jsonMettle = (JSONObject) subJsonMettles.opt(j);

				// Missing fields become empty strings through optString.
				mettleItem.setId(jsonMettle.optString("id"));
				mettleItem.setTitle(jsonMettle
						.optString("title"));
				mettleItem.setUrl(jsonMettle.optString("url"));
				mettleItem.setPosturl(jsonMettle
						.optString("posturl"));

				subMettleList.add(mettleItem);

			}

			mCtgyList.put(category, subMettleList);

		}

	}

	/**
	 * Plain holder for one item's id, title, url and posturl, filled by composeData.
	 */
	public static class MettleItem {
		String id;
		String title;
		String url;
		String posturl;

		public String getPosturl() {
			return posturl;
		}

		public void setPosturl(String posturl) {
			this.posturl = posturl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

}
