package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.util.DialogUtil;

/**
 * Asks for the user's own (answer) number, the one the server calls back.
 */
public class CallerNumberSetter {

	/** A mobile number (11 digits from 1) or a fixed line with its area code (10 to 12 digits from 0). */
	public static boolean check(String number) {
		return number.matches("1\\d{10}|0\\d{9,11}");
	}

	/** A valid number is stored and, when listener is not null, handed to it. */
	public void show(final Context context, final Listener listener) {
		final EditText answerCall = (EditText) LayoutInflater.from(context).inflate(
				R.layout.number_input_box, null);
		answerCall.setHint(context.getString(R.string.twele_answer_calling_new));
		new DialogUtil.Builder(context)
				.setTitle(context.getString(R.string.twele_answer_calling))
				.setMessage("").setView(answerCall)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String text = answerCall.getText().toString();
								if (!check(text)) {
									Toast.makeText(context, context.getString(R.string.number_format_err),
											Toast.LENGTH_LONG).show();
								} else {
									AppPreference.putMyNum(text);
									if (listener != null) {
										listener.onNumberSet(text);
									}
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public interface Listener {
		void onNumberSet(String number);
	}
}
