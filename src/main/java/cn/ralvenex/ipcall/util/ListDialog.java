/*
 * Builds a DialogUtil from the define_list_dialog layout, with a title and one caller-supplied
 * view in its content container. It has no buttons, so it closes by being cancelled or by the
 * caller dismissing it.
 */
package cn.ralvenex.ipcall.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;

/** A DialogUtil that shows a title over a list (or any view), without buttons. */
public class ListDialog {

	public static class Builder {

		private final Context mContext;
		private String mTitle;
		private View mView;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public DialogUtil create() {
			DialogUtil dialog = new DialogUtil(mContext, R.style.dialog);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.define_list_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(mTitle);
			// Goes through addChild, so a view shown in an earlier dialog is moved rather than
			// rejected for already having a parent.
			DialogUtil.addChild((ViewGroup) layout.findViewById(R.id.content), mView);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
