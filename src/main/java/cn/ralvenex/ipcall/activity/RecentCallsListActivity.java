/*
 * Shows the stored call log as a two-line list and lets the user call, delete, clear or mark
 * entries as private. Each resume rebuilds the cursor and adapter through generateRecentCallList,
 * which also sets mDb and mCursor; tapping, deleting and the private-number action read rows from
 * that cursor by list position. A broadcast receiver registered in onCreate and removed in
 * onDestroy reacts to four app actions: flashing the options menu, showing a tip, clearing all
 * logs, or deleting logs of private numbers. Dialogs share the single mDialog field, opened
 * through showDefineDialog and closed through dismissProgressSuc.
 */
package cn.ralvenex.ipcall.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.provider.CallLogDbAdapter;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.util.DialogUtil;
import cn.ralvenex.ipcall.util.ListDialog;
import cn.ralvenex.ipcall.util.Tuple;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class RecentCallsListActivity extends ListActivity {
	ListView mList;
	SimpleCursorAdapter mAdapter;
	CallLogDbAdapter mDb;
	Cursor mCursor;
	BroadcastReceiver mReceiver;
	Vibrator mVibrator;
	/**
	 * Vibration length in milliseconds, used after a clear triggered by the broadcast and after
	 * private-log deletion.
	 */
	int vibratorTime = 300;
	/**
	 * Holds whichever dialog is showing; a new dialog overwrites it, and dismissProgressSuc clears
	 * it.
	 */
	DialogUtil mDialog;

	public static final String SHOW_MENU_OPTION = "show.menu.option";
	public static final String SHOW_TIP_TO_USER = "show.tip.to.user";
	public static final String SHAKE_FOR_CLEAR_LOGS = "shake.for.clear.logs";
	public static final String SHAKE_FOR_DELETE_LOGS = "shake.for.delete.logs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_calls);
		initVibrator();
		setOnClickListview();
		setLongClickListview();
		registerBroadcastReceiver();
	}

	void initVibrator() {
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	void setOnClickListview() {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popupNumOrList(position);
			}
		});
	}

	/**
	 * Builds a one-item popup for the tapped row. The title is the name, or the number when the
	 * name is null or empty. If the name is all digits or empty, the item reads "call"; otherwise
	 * it shows the number. Tapping that item always runs the call branch, whatever its index, then
	 * closes the popup. Rows whose number is null or shorter than 3 characters produce no contact
	 * and no popup.
	 */
	void popupNumOrList(final int pRow) {
		if (IsInValidPos(pRow)) {
			return;
		}
		Tuple<String> contact = getContactFromCursorSets(pRow);
		if (contact != null) {
			String name = contact.get(0);
			String num = contact.get(1);
			String title = null;
			String[] items = null;
			if (name != null && name.length() > 0) {
				title = name;
			} else {
				title = num;
			}
			if (isNumber(name)) {
				items = new String[] { getString(R.string.call) };
			} else {
				items = new String[] { num };
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, items);
			mList = (ListView) LayoutInflater.from(this).inflate(
					R.layout.list_layout, null);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int which, long arg3) {
					handleSelectedPopListItem(0, pRow);
					dismissProgressSuc();
				}
			});
			mDialog = new ListDialog.Builder(this).setTitle(title).setView(
					mList).create();
			showDefineDialog();
		}
	}
  
	/**
	 * Matches zero or more digits, so an empty string counts as a number while null does not; for
	 * example "" gives true and "Tom" gives false.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return str != null && pattern.matcher(str).matches();
	}

	/**
	 * The first back press without repeat, or the search key, closes the dialog and consumes the
	 * key, so the activity itself never sees that back press.
	 */
	void showDefineDialog() {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent pEvent) {
				if ((keyCode == KeyEvent.KEYCODE_BACK && (pEvent.getRepeatCount() == 0))
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					dismissProgressSuc();
					return true;
				}
				return false;
			}
		});
		mDialog.show();
	}

	/**
	 * Clearing the field after dismissing makes a second call do nothing.
	 */
	void dismissProgressSuc() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Only index 0 has an action: it logs an analytics event and opens the call screen for the
	 * row.
	 */
	void handleSelectedPopListItem(int pWhich, int row) {
		switch (pWhich) {
		case 0:
			MobclickAgent.onEvent(this, "btCall016");
			call(row);
		}
	}

	void setLongClickListview() {
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume so entries added or removed elsewhere show up.
		generateRecentCallList();
		MobclickAgent.onResume(this);
	}

	void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(SHOW_MENU_OPTION);
		filter.addAction(SHOW_TIP_TO_USER);
		filter.addAction(SHAKE_FOR_CLEAR_LOGS);
		filter.addAction(SHAKE_FOR_DELETE_LOGS);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent pIntent) {
				String action = pIntent.getAction();
				// The action comes from the intent filter above, so it is one of the four
				// constants.
				if (action.equals(SHOW_MENU_OPTION)) {
					controlMenuOption();
				} else if (action.equals(SHOW_TIP_TO_USER)) {
					Toast.makeText(RecentCallsListActivity.this,
							"按住记录3秒钟不松开,在菜单中添加! ^_^", Toast.LENGTH_LONG).show();
				} else if (action.equals(SHAKE_FOR_CLEAR_LOGS)) {
					clearWithVibrate();
				} else if (action.equals(SHAKE_FOR_DELETE_LOGS)) {
					deletePrivacyLogs();
				}
			}
		};
		// Only senders holding the app's own signature permission reach it.
		registerReceiver(mReceiver, filter, "cn.ralvenex.ipcall.permission.BROADCAST", null);
	}

	/**
	 * Opens the options menu now and posts a close to the main thread's queue three seconds later.
	 */
	void controlMenuOption() {
		final int open_menu = 1;
		final int close_menu = 0;
		hideOrShowMenu(open_menu);
		Handler handler = new Handler();
		Runnable myRun = new Runnable() {
			@Override
			public void run() {
				hideOrShowMenu(close_menu);
			}
		};
		int threeSeconds = 3 * 1000;
		handler.postDelayed(myRun, threeSeconds);
	}

	void hideOrShowMenu(int pFlag) {
		final int close_menu = 0;
		if (pFlag == close_menu) {
			closeOptionsMenu();
		} else {
			openOptionsMenu();
		}
	}

	/**
	 * Walks every stored private number, finds its log row id and deletes that row. The list is
	 * refreshed after each successful delete. The phone vibrates once at the end, only if at least
	 * one row was removed.
	 */
	void deletePrivacyLogs() {
		boolean anyDeleted = false;
		Cursor cursor = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
		int id;
		String number;
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				number = cursor.getString(cursor
						.getColumnIndex("number"));
				id = CallLogDbHelper.getLogsDb().getRowIdByNumber(number);
				if (mDb.deletelog(id)) {
					anyDeleted = true;
					mCursor.requery();
					generateRecentCallList();
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		if (anyDeleted) {
			mVibrator.vibrate(vibratorTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Fetches a fresh cursor of all logs, hands its lifecycle to the activity, and binds the
	 * "name" and "time" columns to the two text lines. Also sets mDb, which the delete and clear
	 * methods use.
	 */
	void generateRecentCallList() {
		mDb = CallLogDbHelper.getLogsDb();
		mCursor = mDb.fetchAlllogs();
		startManagingCursor(mCursor);
		mAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, mCursor, new String[] {
						"name", "time" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(mAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.call_log_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.context_menu_del:
			handleDelItemClick(item);
			return true;
		case R.id.context_menu_clear:
			handleClearItemClick();
			return true;
		case R.id.context_menu_shake:
			MobclickAgent.onEvent(this, "btCall086");
			addPrivacyNumsList(item);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Only valid for items from the list's context menu, whose info is an AdapterContextMenuInfo.
	 */
	int getPositonFromMenu(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		return info.position;
	}

	void handleDelItemClick(MenuItem item) {
		delete(getPositonFromMenu(item));
	}

	void handleClearItemClick() {
		clear();
	}

	/**
	 * Opens the call screen with the row's number, adding the name only when it is not null.
	 */
	void call(int row) {
		if (IsInValidPos(row)) {
			return;
		}
		Tuple<String> contact = getContactFromCursorSets(row);
		if (contact != null) {
			String name = contact.get(0);
			String num = contact.get(1);
			// jump to call screen
			Intent callIntent = new Intent(this, CallScreenActivity.class);
			if (name != null) {
				callIntent.putExtra("called_name", name);
			}
			callIntent.putExtra("called_num", num);
			startActivity(callIntent);
		}
	}

	/**
	 * Moves the shared cursor to the row and returns {name, number}. It returns null when the
	 * number is null or shorter than 3 characters: "110" passes, "12" gives null.
	 */
	Tuple<String> getContactFromCursorSets(int pRow) {
		mCursor.moveToPosition(pRow);
		String num = mCursor.getString(mCursor
				.getColumnIndexOrThrow("number"));
		Tuple<String> contact = null;
		if (num != null && num.length() >= 3) {
			String name = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));
			contact = new Tuple<String>(new String[] { name, num });
		}
		return contact;
	}

	/**
	 * Looks up the row's "_id" and deletes that log. On success it requeries and rebuilds the list
	 * so positions match the data again.
	 */
	void delete(int row) {
		if (IsInValidPos(row)) {
			return;
		}
		mCursor.moveToPosition(row);
		int id = mCursor.getInt(mCursor
				.getColumnIndexOrThrow("_id"));
		if (mDb.deletelog(id)) {
			mCursor.requery();
			generateRecentCallList();
		}
	}

	/**
	 * Treats the position as invalid only when the list is empty or the position is -1.
	 */
	boolean IsInValidPos(int pRow) {
		boolean isInValidPos = false;
		int itemCount = getListView().getAdapter().getCount();
		if (itemCount <= 0 || pRow == -1) {
			isInValidPos = true;
		}
		return isInValidPos;
	}

	void clearWithVibrate() {
		if (mDb.deleteAllLogs()) {
			mVibrator.vibrate(vibratorTime);
			generateRecentCallList();
		}
	}

	void clear() {
		if (mDb.deleteAllLogs()) {
			generateRecentCallList();
		}
	}

	/**
	 * Stores the selected row's number as private. When the name is all digits, that name is
	 * stored as the number and the label becomes the unknown marker. A new entry is added only
	 * while the stored count is 10 or fewer and the number is not already present; otherwise a
	 * dismissable dialog explains why.
	 */
	void addPrivacyNumsList(MenuItem item) {
		int position = getPositonFromMenu(item);
		if (IsInValidPos(position)) {
			return;
		}
		Tuple<String> contact = getContactFromCursorSets(position);
		if (contact != null) {
			String name = contact.get(0);
			String num = contact.get(1);
			final String[] nums;
			if (isNumber(name)) {
				nums = new String[] { name };
				name = "(未知)";
			} else {
				nums = new String[] { num };
			}
			if (CallLogDbHelper.getPrivacyDb().getPrivacyNumsSize() <= 10) {
				if (notRejectRepeatAdd(nums[0])) {
					CallLogDbHelper.getPrivacyDb().createPrivacyNumber(nums[0],
							name);
					Toast.makeText(this, "添加成功!", Toast.LENGTH_SHORT).show();
				} else {
					mDialog = new DialogUtil.Builder(this).setTitle(R.string.tip)
					.setMessage(nums[0] + "\n已经在私密联系人列表了!")
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											dismissProgressSuc();
										}
									}).create();
					showDefineDialog();
				}
			} else {
				mDialog = new DialogUtil.Builder(this).setTitle(R.string.tip).setMessage(
						"您已经加入10个私密号码,列表已满.").setPositiveButton(
						getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dismissProgressSuc();
							}
						}).create();
				showDefineDialog();
			}
		}
	}

	/**
	 * Returns false when the given number contains any stored number as a substring, for example
	 * "8612345" when "12345" is stored. Returns true otherwise, including when the cursor is null.
	 * The cursor is closed on both paths.
	 */
	boolean notRejectRepeatAdd(String pNum) {
		Cursor cursor = CallLogDbHelper.getPrivacyDb().fetchAllPrivacyNums();
		if (cursor != null) {
			String num;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				num = cursor.getString(cursor
						.getColumnIndex("number"));
				if (pNum.contains(num)) {
					cursor.close();
					return false;
				}
			}
			cursor.close();
		}
		return true;
	}

	void shakeSettingScreen() {
		Intent shakeIntent = new Intent(this, ShakeSettingActivity.class);
		startActivity(shakeIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.records_clear_shake, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear_all_items:
			clear();
			return true;
		case R.id.shake_setting:
			shakeSettingScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The first back press asks for confirmation. Confirming finishes the activity and ends the
	 * process with System.exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				DialogUtil dialog = new DialogUtil.Builder(RecentCallsListActivity.this)
						.setTitle(R.string.exit).setMessage(R.string.really_exit)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int arg1) {
										if (d != null) {
											d.dismiss();
											d.cancel();
										}
										RecentCallsListActivity.this.finish();
										System.exit(0);
									}
								}).create();
				dialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
