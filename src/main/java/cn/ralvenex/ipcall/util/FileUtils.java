/*
 * Reports whether external storage is currently mounted for reading and writing.
 */
package cn.ralvenex.ipcall.util;

import android.os.Environment;

public class FileUtils {

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
