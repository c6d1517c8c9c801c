/*
 * Builds the app's custom dialogs. Builder collects a title, a message or a view, and button texts
 * with listeners, and create() inflates a one- or two-button layout, fills it and sets it as the
 * content of a new DialogUtil in the R.style.dialog theme. The int overloads resolve string
 * resources and pass them to the String setters. Buttons never dismiss the dialog themselves; each
 * only forwards the click to its listener with the dialog and its BUTTON_ constant.
 */
package cn.ralvenex.ipcall.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;

/**
 * The app's dialog: a themed Dialog, built by Builder with a title, a message or a view, and one or
 * two buttons.
 */
public class DialogUtil extends Dialog {

	public DialogUtil(Context context, int theme) {
		super(context, theme);
	}

	/** Puts view into group, first taking it from a dialog built earlier (callers reuse views). */
	static void addChild(ViewGroup group, View view) {
		// A View may have only one parent, and addView throws IllegalStateException otherwise, so
		// the view is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		group.addView(view);
	}

	public static class Builder {

		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private View mView;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int title) {
			return setTitle(mContext.getString(title));
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(mContext.getString(message));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** The view takes the message's place. */
		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public DialogUtil create() {
			final DialogUtil dialog = new DialogUtil(mContext, R.style.dialog);
			// A negative text selects the two-button layout; without one the single-button layout
			// is used and its negative button is never looked up.
			View layout = LayoutInflater.from(mContext).inflate(mNegativeText == null
					? R.layout.define_dialog_single_btn : R.layout.define_dialog_two_btn, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(mTitle);
			TextView message = (TextView) layout.findViewById(R.id.message);
			// A set view hides the message and is placed in child_view, so a message set alongside
			// it is not shown.
			if (mView != null) {
				message.setVisibility(View.GONE);
				addChild((ViewGroup) layout.findViewById(R.id.child_view), mView);
			} else {
				message.setText(mMessage);
			}
			// The positive button is wired in both layouts, even when no positive text or listener
			// was set.
			setButton(dialog, (Button) layout.findViewById(R.id.positive_Button), mPositiveText,
					mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			if (mNegativeText != null) {
				setButton(dialog, (Button) layout.findViewById(R.id.negative_Button), mNegativeText,
						mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/** The listener gets the dialog itself and decides whether to close it. */
		private void setButton(final DialogUtil dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// A null listener leaves the click with no effect, and the dialog stays
						// open.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
