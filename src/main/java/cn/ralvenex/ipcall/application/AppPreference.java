/*
 * Static store for the app's settings and the device facts that requests send. init must run
 * first: it keeps the application context and opens the private ipcall_prefs file. Every setting
 * accessor then reads or writes that file through mPrefs, falling back to an empty string, false
 * or 0 unless a default is named. The remaining methods read package and device facts (version,
 * model, IMEI, IMSI, channel, screen size, SDK level). They also manage the picture folder: they
 * choose external or internal storage and trim the folder to a size cap by deleting the oldest
 * files.
 */
package cn.ralvenex.ipcall.application;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * The app's settings (one SharedPreferences file) and the device facts the requests send. Set up
 * once by IpCallApplication through init(Context).
 */
public class AppPreference {

	private static final String PREFS_NAME = "ipcall_prefs";

	private static final String KEY_SERVER_URL = "server_url";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_MY_NUM = "my_num";
	private static final String KEY_CURR_DATE = "curr_date";
	private static final String KEY_LOGIN_COUNT = "login_count";
	private static final String KEY_NEW_MSG = "new_msg";
	private static final String KEY_MONEY_SAVE_SECRET = "money_save_secret";
	private static final String KEY_MVER = "mver";
	private static final String KEY_NEW_VERSION_MSG = "new_version_msg";
	private static final String KEY_NEW_VERSION_URL = "new_version_url";
	private static final String KEY_HINT_SHOWN_MSG = "hint_shown_msg";
	private static final String KEY_FORCE_UPDATE = "force_update";
	private static final String KEY_CORP_MSG = "corp_msg";
	private static final String KEY_CORP_LOGS = "corp_logs";
	private static final String KEY_USER_BALANCE = "user_balance";
	private static final String KEY_SYSTEM_FLAG = "system_flag";
	private static final String KEY_SYSTEM_DIAL = "system_dial";
	private static final String KEY_SHAKE_OPT = "shake_opt";
	private static final String KEY_SMS_OPT = "sms_opt";
	private static final String KEY_CALL_LOGS_OPT = "call_logs_opt";
	private static final String KEY_SERVICE_CALL_NUM = "service_call_num";
	private static final String KEY_ABOUT = "about";

	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";
	private static final String DEFAULT_SERVICE_CALL_NUM = "12345678";
	private static final String DEFAULT_CHANNEL = "default";
	private static final String CHANNEL_META = "UMENG_CHANNEL";
	private static final String PICTURE_DIR = "pictures";
	/**
	 * Cap for the picture folder: 10 × 1024 × 1024 = 10,485,760 bytes.
	 */
	private static final long PIC_DIR_MAX_BYTES = 10L * 1024 * 1024;

	/** Pictures saved since the last size check (kept by MettleShowActivity). */
	public static int pages = 0;

	private static Context mContext;
	private static SharedPreferences mPrefs;

	public static void init(Context context) {
		// Holding the application context rather than the caller's keeps this static field from
		// pinning an activity.
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	private static void putString(String key, String value) {
		// apply updates the in-memory values at once and writes the file in the background, so a
		// read right after a put sees the new value.
		mPrefs.edit().putString(key, value).apply();
	}

	private static boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	private static void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public static String getServerUrl() {
		return getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
	}

	public static void putServerUrl(String url) {
		putString(KEY_SERVER_URL, url);
	}

	public static String getUserId() {
		return getString(KEY_USER_ID, "");
	}

	public static void putUserId(String id) {
		putString(KEY_USER_ID, id);
	}

	public static String getPassword() {
		return getString(KEY_PASSWORD, "");
	}

	public static void putPassword(String pwd) {
		putString(KEY_PASSWORD, pwd);
	}

	/** The own ("answer") number. */
	public static String getMyNum() {
		return getString(KEY_MY_NUM, "");
	}

	public static void putMyNum(String num) {
		putString(KEY_MY_NUM, num);
	}

	public static String getCurrDate() {
		return getString(KEY_CURR_DATE, "");
	}

	public static void setCurrDate(String date) {
		putString(KEY_CURR_DATE, date);
	}

	public static int getLoginCount() {
		return mPrefs.getInt(KEY_LOGIN_COUNT, 0);
	}

	public static void setLoginCount(int count) {
		mPrefs.edit().putInt(KEY_LOGIN_COUNT, count).apply();
	}

	public static boolean IsNewMsg() {
		return getBoolean(KEY_NEW_MSG);
	}

	public static void setNewMsg(boolean newMsg) {
		putBoolean(KEY_NEW_MSG, newMsg);
	}

	public static String getMoneySaveSecret() {
		return getString(KEY_MONEY_SAVE_SECRET, "");
	}

	public static void putMoneySaveSecret(String text) {
		putString(KEY_MONEY_SAVE_SECRET, text);
	}

	public static int getMver() {
		return mPrefs.getInt(KEY_MVER, 0);
	}

	public static void putMver(int mver) {
		mPrefs.edit().putInt(KEY_MVER, mver).apply();
	}

	public static String getNewVersionMsg() {
		return getString(KEY_NEW_VERSION_MSG, "");
	}

	public static void putNewVersionMsg(String msg) {
		putString(KEY_NEW_VERSION_MSG, msg);
	}

	public static String getNewVersionUrl() {
		return getString(KEY_NEW_VERSION_URL, "");
	}

	public static void putNewVersionUrl(String url) {
		putString(KEY_NEW_VERSION_URL, url);
	}

	/** True while a new-version message and URL are stored and the hint for that message was not shown. */
	public static boolean checkNeedShowNewVersionHint() {
		// With stored message "v2", a stored URL and hint_shown_msg "v1", this gives true. Once
		// markNeedNotShowNewVersionHint stores "v2", it gives false until a different message
		// arrives. An empty message or URL always gives false.
		String msg = getNewVersionMsg();
		return msg.length() > 0 && getNewVersionUrl().length() > 0
				&& !msg.equals(getString(KEY_HINT_SHOWN_MSG, ""));
	}

	public static void markNeedNotShowNewVersionHint() {
		// Records the message the hint was shown for rather than a flag, so a newer message turns
		// the hint on again.
		putString(KEY_HINT_SHOWN_MSG, getNewVersionMsg());
	}

	public static boolean isForceUpdateMarked() {
		return getBoolean(KEY_FORCE_UPDATE);
	}

	public static void markForceUpdate(boolean force) {
		putBoolean(KEY_FORCE_UPDATE, force);
	}

	public static String getCorpMsg() {
		return getString(KEY_CORP_MSG, "");
	}

	public static void putCorpMsg(String msg) {
		putString(KEY_CORP_MSG, msg);
	}

	public static String getCorpLogs() {
		return getString(KEY_CORP_LOGS, "");
	}

	public static void putCorpLogs(String logs) {
		putString(KEY_CORP_LOGS, logs);
	}

	public static String getUserBalance() {
		return getString(KEY_USER_BALANCE, "");
	}

	public static void putUserBalance(String balance) {
		putString(KEY_USER_BALANCE, balance);
	}

	public static boolean getSystemFlag() {
		return getBoolean(KEY_SYSTEM_FLAG);
	}

	public static void setSystemFlag(boolean flag) {
		putBoolean(KEY_SYSTEM_FLAG, flag);
	}

	public static boolean getSystemDial() {
		return getBoolean(KEY_SYSTEM_DIAL);
	}

	public static void setSystemDial(boolean systemDial) {
		putBoolean(KEY_SYSTEM_DIAL, systemDial);
	}

	public static boolean getShakeOpt() {
		return getBoolean(KEY_SHAKE_OPT);
	}

	public static void setShakeOpt(boolean opt) {
		putBoolean(KEY_SHAKE_OPT, opt);
	}

	public static boolean getSmsOpt() {
		return getBoolean(KEY_SMS_OPT);
	}

	public static void setSmsOpt(boolean opt) {
		putBoolean(KEY_SMS_OPT, opt);
	}

	public static boolean getCallLogsOpt() {
		return getBoolean(KEY_CALL_LOGS_OPT);
	}

	public static void setCallLogsOpt(boolean opt) {
		putBoolean(KEY_CALL_LOGS_OPT, opt);
	}

	/** The customer-service number the user centre dials. */
	public static String getServiceCallNum() {
		return getString(KEY_SERVICE_CALL_NUM, DEFAULT_SERVICE_CALL_NUM);
	}

	public static String getAbout() {
		return getString(KEY_ABOUT, "");
	}

	public static String getVersion() {
		try {
			// versionName can be null when the manifest sets none; both that and a missing package
			// yield an empty string.
			String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException without the phone-state permission. That case, a
		// missing telephony service and a null id all give an empty string.
		try {
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The channel named by the manifest's UMENG_CHANNEL meta-data. */
	public static String getChannel() {
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString yields null when the value is absent or not a string, such as a
			// channel written as a number; then the default channel is returned.
			if (info.metaData != null && info.metaData.getString(CHANNEL_META) != null) {
				return info.metaData.getString(CHANNEL_META);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return DEFAULT_CHANNEL;
	}

	public static int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isEclairOrLater() {
		// ECLAIR is API level 5, the level from which TouchViewParent uses the zooming TouchView.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static class Sdk {
		public static boolean isEclairOrLater() {
			return AppPreference.isEclairOrLater();
		}
	}

	/** The app's pictures folder on external storage, or internal storage when none is writable. */
	public static String pictureSDCardPath() {
		File dir = mContext.getExternalFilesDir(PICTURE_DIR);
		// External storage is used only when the app's external folder exists and the medium is
		// mounted; otherwise pictures go to the app's internal files folder.
		if (dir == null || !isRWStateToSDCard()) {
			return pictureINTSavePath();
		}
		return folderPath(dir);
	}

	public static String pictureINTSavePath() {
		return folderPath(new File(mContext.getFilesDir(), PICTURE_DIR));
	}

	private static String folderPath(File dir) {
		// The folder is created on first use. The returned path ends with a separator so a file
		// name can be appended directly.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean isRWStateToSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Deletes the oldest files of dir while the folder holds more than PIC_DIR_MAX_BYTES. */
	public static void checkPicDirSize(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir is not a folder or cannot be listed; then nothing is
		// deleted.
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Sorted oldest first by modification time, so the loop below removes the oldest files
		// first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletion stops as soon as the running total is at or under the cap. For example, files
		// of 4, 5 and 3 MiB total 12 MiB; deleting the oldest 4 MiB leaves 8 MiB and ends the
		// loop.
		for (int i = 0; i < files.length && total > PIC_DIR_MAX_BYTES; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
