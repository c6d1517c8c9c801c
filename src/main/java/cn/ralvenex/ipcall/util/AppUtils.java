/*
 * Checks whether other apps are installed through the PackageManager, and opens the system
 * uninstall screen for them.
 */
package cn.ralvenex.ipcall.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

	public static boolean isAppExist(Context context, String pkg) {
		try {
			// Flags 0 asks for basic info only; NameNotFoundException is the not-installed answer.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the system uninstall of pkg. */
	public static void deletePackage(Context context, String pkg) {
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
	}
}
