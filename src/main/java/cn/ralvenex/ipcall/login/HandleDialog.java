/*
 * Shows an error dialog with a title, the given reason and an OK button, keeping it in a static
 * field so that OK, Back or Search can close it. handleFailResult builds the dialog and shows it,
 * and dismissProgressSuc closes it and clears the field.
 */
package cn.ralvenex.ipcall.login;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.util.DialogUtil;

public class HandleDialog {

	static DialogUtil mDialog = null;

	public static void handleFailResult(Context context, String reason) {

		mDialog = new DialogUtil.Builder(context)
				.setTitle(R.string.exception)
				.setMessage(reason)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dismissProgressSuc();
							}
						}).create();
		showDefineDialog();

	}

	static void dismissProgressSuc() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	static void showDefineDialog() {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handle = false;
				// Repeat count 0 reacts only to the first Back event of a held key; Search closes
				// the dialog on any event.
				if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgressSuc();
					handle = true;
				}
				// Other keys return false, so the dialog handles them as usual.
				return handle;
			}
		});
		mDialog.show();
	}
}
