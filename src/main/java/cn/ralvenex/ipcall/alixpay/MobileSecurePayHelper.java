package cn.ralvenex.ipcall.alixpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.util.DialogUtil;

import stub.alipay.SecurePayService;

/**
 * Checks that the Alipay secure-pay service is installed on the phone.
 */
public class MobileSecurePayHelper {
	Context mContext;
	DialogUtil mDialog;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * True when the package manager knows the service; otherwise tells the user to install it first
	 * and returns false.
	 */
	public boolean detectMobile_sp() {
		if (isInstalled()) {
			return true;
		}
		mDialog = new DialogUtil.Builder(mContext).setTitle(R.string.confirm_install)
				.setMessage(R.string.confirm_install_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		mDialog.show();
		return false;
	}

	boolean isInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(SecurePayService.PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
