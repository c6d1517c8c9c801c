/*
 * Sends JSON requests to the server address stored in AppPreference and checks connectivity.
 * postAndGetResponse turns I/O failures and non-200 statuses into NetworkFailException, so callers
 * handle one exception type.
 */
package cn.ralvenex.ipcall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralvenex.ipcall.application.AppPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	/**
	 * In milliseconds: 20 seconds each for connecting and for reading.
	 */
	private static final int TIMEOUT = 20000;

	/** POSTs the JSON request to the server set in AppPreference and returns the reply body. */
	public static String postAndGetResponse(String json) throws NetworkFailException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AppPreference.getServerUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Reading the status completes the exchange; any code but 200 throws before the body
			// is read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new NetworkFailException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, matching the charset declared for the request.
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new NetworkFailException(e);
		} finally {
			// Runs on success and on both exception paths, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
