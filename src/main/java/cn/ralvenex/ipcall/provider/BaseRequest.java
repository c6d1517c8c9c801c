/*
 * Runs one JSON request and response exchange with the server on behalf of a subclass. post builds
 * a ctx block from stored credentials and device data, lets the subclass add its req block, sends
 * the request through HttpManager and then parses the reply. The ctx part of the reply sets the
 * result code, reason, update url and message version, and resp may refresh the stored uid and
 * password. The subclass then reads its own fields, and a broadcast announces completion. Result
 * code and reason stay readable through the getters afterwards.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.content.Intent;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.HttpManager;
import cn.ralvenex.ipcall.util.NetworkFailException;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

	/**
	 * 正常登陆状态
	 */
	public static final int NORMAL_STATUS = 0;

	/**
	 * 需要重新输入号码状态
	 */
	public static final int NEED_INPUT_NUM_STATUS = 1;

	/**
	 * 账户异常状态
	 */
	public static final int ACCOUNT_EXCEPTION_STATUS = 2;

	/**
	 * 其他错误
	 */
	public static final int OTHER_ERR_STATUS = 3;

	/**
	 * 更新提示
	 */
	public static final int UPDATE_FORCE = 4;

	/**
	 * Default result code, kept when the network call fails or the reply is not valid JSON.
	 */
	public static final int NETWORK_EXCEPTION = 100;

	public static interface RequestListener {
		public void onRequestProcessInfo(String info);
	}

	/**
	 * Because the code starts as NETWORK_EXCEPTION, a reply without a usable ctx block leaves the
	 * request reported as failed.
	 */
	private int mResultCode = NETWORK_EXCEPTION;

	private String mReason = null;

	private RequestListener mListener = null;

	private final Context mContext;

	public BaseRequest(Context context) {
		mContext = context;
	}

	/**
	 * Returns true when no NetworkFailException occurred, which does not mean the server reported
	 * success; callers check getResultCode for that. IllegalStateException from an empty request
	 * or response is not caught here. The listener is held only for the duration of this call.
	 */
	public boolean post(RequestListener listener) {
		registerRequestListener(listener);
		boolean result = false;
		try {
			tryPost();
			result = true;
		} catch (NetworkFailException e) {
			setResult(NETWORK_EXCEPTION);
			setReason(mContext.getString(R.string.network_exception));
		} finally {
			unRegisterRequestListener();
		}
		return result;
	}

	private void tryPost() throws NetworkFailException {
		final String request = createRequest();

		if (request == null || request.length() <= 0) {
			throw new IllegalStateException("createRequest fail");
		}

		final String response = postAndGetResponse(request);
		if (response == null || response.length() <= 0) {
			throw new IllegalStateException("postAndGetResponse fail");
		}

		parseResponse(response);
	}

	/*********************************************************************
	 * create request begin
	 ********************************************************************/
	private String createRequest() {
		try {
			return tryCreateRequest();
		} catch (JSONException e) {
			throw new IllegalStateException();
		}

	}

	private String tryCreateRequest() throws JSONException {

		JSONObject jsonSend = new JSONObject();
		Ctx ctx = new Ctx();

		ctx.setVer(AppPreference.getVersion());

		ctx.setOs("android");

		ctx.setUid(AppPreference.getUserId());

		ctx.setPwd(AppPreference.getPassword());

		ctx.setPhone(AppPreference.getPhoneModel());

		ctx.setImei(AppPreference.getImei());

		ctx.setImsi(AppPreference.getImsi());

		// 获取渠道
		ctx.setChan(AppPreference.getChannel());

		ctx.setMver(AppPreference.getMver());

		// 产生六位随机数
		ctx.setSerial(generateSerial() + "");

		// ctx must be in place before onParseRequest, which adds the req key beside it.
		jsonSend.put("ctx", setCtxValue(ctx));

		onParseRequest(jsonSend);

		return jsonSend.toString();
	}

	// 产生六位随机数
	private int generateSerial() {
		int[] a = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		Random r = new Random();
		// 打乱数字顺序
		for (int n = 10; n > 1; n--) {
			// Each pass swaps a random slot among the first n with slot n-1, a Fisher-Yates
			// shuffle, so all ten digits stay present and distinct.
			int ran1 = r.nextInt(n);
			int tmp = a[ran1];
			a[ran1] = a[n - 1];
			a[n - 1] = tmp;
		}
		int rs = 0;
		// The first six shuffled digits form the number, and a leading 0 drops out: digits
		// 0,3,7,1,9,4 give 37194.
		for (int k = 0; k < 6; k++) {
			rs = rs * 10 + a[k];
		}
		System.out.println(rs);
		return rs;
	}

	private Object setCtxValue(Ctx ctx) throws JSONException {

		JSONObject json = new JSONObject();
		json.put("ver", ctx.getVer());
		json.put("os", ctx.getOs());
		json.put("uid", ctx.getUid());
		json.put("pwd", ctx.getPwd());
		json.put("phone", ctx.getPhone());
		json.put("imei", ctx.getImei());
		json.put("imsi", ctx.getImsi());
		json.put("chan", ctx.getChan());
		json.put("mver", ctx.getMver());
		json.put("serial", ctx.getSerial());
		return json;

	}

	protected abstract void onParseRequest(JSONObject jsonSend);

	private String postAndGetResponse(String request)
			throws NetworkFailException {
		return HttpManager.postAndGetResponse(request);
	}

	private void parseResponse(String response) {
		try {
			tryParseResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			setResult(NETWORK_EXCEPTION);
			setReason("Network Fail");
		}

	}

	private void tryParseResponse(String response) throws JSONException {
		final JSONObject resp = new JSONObject(response);
		final JSONObject ctx = resp.optJSONObject("ctx");

		if (ctx != null && ctx.length() > 0 && !"".equals(ctx)) {
			// optInt gives 0, which is NORMAL_STATUS, when err is missing.
			setResult(ctx.optInt("err"));

			String reason = ctx.optString("reason");

			if (reason != null && reason.length() > 0 && !"".equals(reason)) {
				setReason(reason);
			}

			// 提取url里面的字符串
			String url = ctx.optString("url");
			if (url != null && url.length() > 0 && !"".equals(url)) {
				// Without the "|" the whole value is the url and there is no message.
				String msg = url.substring(0, Math.max(0, url.indexOf("|")));

				if (msg.length() > 0) {
					AppPreference.putNewVersionMsg(msg);
				}

				// For "note|path", msg is "note" and newUrl is "path"; without a bar, indexOf is
				// -1, so newUrl is the full value.
				String newUrl = url.substring(url.indexOf("|") + 1, url
						.length());

				if (newUrl.length() > 0) {
					AppPreference.putNewVersionUrl(newUrl);
				}
			}
			// 提取mver
			int mver = ctx.optInt("mver");
			System.out.println("服务器返回的消息版本---》》"+mver);
			System.out.println("本地保存的消息版本---#####"+AppPreference.getMver());
			// A higher server mver marks a new message and stores the msg text, while an equal or
			// lower one leaves stored state alone; a missing mver reads as 0.
			if (mver > AppPreference.getMver()) {
				AppPreference.putMver(mver);
				AppPreference.setNewMsg(true);
				String msg = ctx.optString("msg");
				if (msg != null && msg.length() > 0
						&& !"".equals(msg)) {
					AppPreference.putMoneySaveSecret(msg);
			
				
				}
			}

		}

		// If resp is absent, jsonResp is null and getString throws, which the empty catch blocks
		// absorb, so uid and password change only when the reply supplies non-empty values.
		JSONObject jsonResp = resp.optJSONObject("resp");
		try {
			String uid = jsonResp.getString("uid");
			if (uid != null && uid.length() > 0) {
				AppPreference.putUserId(uid);
			}
		} catch (Exception e) {
		}

		try {
			String pwd = jsonResp.getString("pwd");
			if (pwd != null && pwd.length() > 0) {
				AppPreference.putPassword(pwd);
			}
		} catch (Exception e) {
		}
		// Subclasses get the whole reply and extract resp themselves; getResultCode already holds
		// the server's err at this point.
		onParseResponse(resp);

		// 发送广播
		Intent intent = new Intent("cn.ralvenex.ipcall.xml.resolve");
		intent.putExtra("msg", "balance");
		mContext.sendBroadcast(intent);
	}

	private void setResult(int resultCode) {
		mResultCode = resultCode;
	}

	private void setReason(String reason) {
		mReason = reason;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getReason() {
		return mReason;
	}

	protected abstract void onParseResponse(JSONObject jsonReceive);

	/**
	 * Only one listener is held, and registering clears any previous one first.
	 */
	private void registerRequestListener(RequestListener listener) {
		unRegisterRequestListener();
		mListener = listener;
	}

	private void unRegisterRequestListener() {
		mListener = null;
	}

	/**
	 * Progress text reaches a listener only while post is running.
	 */
	protected void notifyListener(String result) {
		if (mListener != null) {
			mListener.onRequestProcessInfo(result);
		}
	}
}
