/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (the served jars
 * lack onEventBegin/onEventEnd). It has the five static methods the app calls and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
