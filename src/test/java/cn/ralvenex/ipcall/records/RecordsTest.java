/*
 * Covers the call-log tab and the privacy-number list, both built on the local databases from
 * CallLogDbHelper. start seeds call-log rows and opens the call-log activity; contextItem and
 * dialogList drive the menus and dialogs the screens open. The tests check tapping a row to call,
 * the back key's exit prompt, deleting and clearing rows, and adding numbers to the privacy list
 * with its repeat check and its limit of ten. They also check the privacy list's delete, clear,
 * and the add button's way back.
 */
package cn.ralvenex.ipcall.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.CallScreenActivity;
import cn.ralvenex.ipcall.activity.ContactsListActivity;
import cn.ralvenex.ipcall.activity.PrivacyListActivity;
import cn.ralvenex.ipcall.activity.RecentCallsListActivity;
import cn.ralvenex.ipcall.activity.ShakeSettingActivity;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.PhoneDataProvider;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.provider.PrivacyDbAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call log tab and the privacy list. */
public class RecordsTest extends ServerTestBase {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The dialogs here put their list as the first child of the view with id content.
	 */
	static ListView dialogList(Dialog d) {
		return (ListView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0);
	}

	/** Long-presses the row, picks the item from the context menu shown. */
	static void contextItem(ListView list, int row, int itemId) {
		// Idling first lets the list lay out its rows, which getChildAt needs. The menu entry is
		// then found by scanning for its item id, so menu order does not matter.
		idle();
		list.showContextMenuForChild(list.getChildAt(row));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
				items.performItemClick(null, i, i);
			}
		}
		idle();
	}

	/**
	 * Takes name and number pairs, so the count must be even; a name may be null. The date is
	 * "2024-01-0" plus the pair's start index, so the pairs get "2024-01-00", "2024-01-02" and
	 * "2024-01-04".
	 */
	static RecentCallsListActivity start(String... nameNumbers) {
		for (int i = 0; i < nameNumbers.length; i += 2) {
			CallLogDbHelper.getLogsDb().insertLog(nameNumbers[i], nameNumbers[i + 1], "2024-01-0" + i);
		}
		return Robolectric.buildActivity(RecentCallsListActivity.class).setup().get();
	}

	@Test
	public void listsCallsTapCallsAndBackAsksToExit() {
		RecentCallsListActivity act = start("13800138000", "13800138000", "张三", "13900139000", null, "10086");
		ListView list = act.getListView();
		// Rows come newest first: row 0 is 10086 with no name, row 1 is 张三, and row 2 is the entry
		// whose name is its own number.
		assertEquals(3, list.getCount());
		assertEquals("2024-01-02", text(list.getChildAt(1), android.R.id.text2));

		list.performItemClick(null, 0, 0); // a caller with no name: the number is offered
		assertEquals("10086", dialogList(ShadowDialog.getLatestDialog()).getItemAtPosition(0));
		list.performItemClick(null, 2, 0);
		assertEquals(act.getString(R.string.call), dialogList(ShadowDialog.getLatestDialog()).getItemAtPosition(0));
		list.performItemClick(null, 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("张三", text(d.getWindow().getDecorView(), R.id.dialog_title));
		assertEquals("13900139000", dialogList(d).getItemAtPosition(0));
		// Picking the number closes the dialog and starts CallScreenActivity with the number in
		// called_num; the start is recorded on the application.
		dialogList(d).performItemClick(null, 0, 0);
		assertFalse(d.isShowing());
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900139000", call.getStringExtra("called_num"));

		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(act.getString(R.string.really_exit), text(exit.getWindow().getDecorView(), R.id.message));
		assertTrue(exits(() -> exit.findViewById(R.id.positive_Button).performClick()));
	}

	@Test
	public void menusDeleteClearAndOpenShakeSettings() {
		RecentCallsListActivity act = start("甲", "10001", "乙", "10002", "丙", "10003");
		ListView list = act.getListView();
		// Rows run 丙, 乙, 甲, so row 1 removes 10002 from both the list and the database.
		contextItem(list, 1, R.id.context_menu_del);
		assertEquals(2, list.getCount());
		assertEquals(-1, CallLogDbHelper.getLogsDb().getRowIdByNumber("10002"));
		contextItem(list, 0, R.id.context_menu_clear);
		assertEquals(0, list.getCount());

		// A row is added after clearing so that the options-menu clear has something to remove.
		CallLogDbHelper.getLogsDb().insertLog("丁", "10004", "");
		shadowOf(act).clickMenuItem(R.id.clear_all_items);
		assertEquals(0, CallLogDbHelper.getLogsDb().fetchAlllogs().getCount());
		shadowOf(act).clickMenuItem(R.id.shake_setting);
		assertEquals(ShakeSettingActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	static PrivacyDbAdapter db() {
		return CallLogDbHelper.getPrivacyDb();
	}

	/** "number name" of the stored privacy rows, newest first. */
	static String rows() {
		StringBuilder s = new StringBuilder();
		Cursor c = db().fetchAllPrivacyNums();
		while (c.moveToNext()) {
			// Column 2 holds the number and column 1 the name.
			s.append(c.getString(2) + " " + c.getString(1) + ";");
		}
		return s.toString();
	}

	static String message() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
	}

	@Test
	public void addFromCallLogRefusesRepeatsAndStopsAtTen() {
		ListView list = start("10086", "10086", "张三", "13900139000", "李四", "13700137000")
				.getListView();
		// Row 2 is the oldest entry, 10086, whose name equals its number; rows shows it stored
		// under the (未知) name. Adding it a second time brings the already-listed message.
		contextItem(list, 2, R.id.context_menu_shake);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		contextItem(list, 2, R.id.context_menu_shake);
		assertEquals("10086\n已经在私密联系人列表了!", message());
		contextItem(list, 1, R.id.context_menu_shake);
		assertEquals("13900139000 张三;10086 (未知);", rows());

		// Two numbers are stored so far; seven more makes nine, so the next add reaches ten.
		for (int i = 0; i < 7; i++) {
			db().createPrivacyNumber("2000" + i, "x");
		}
		contextItem(list, 0, R.id.context_menu_shake);
		assertTrue(rows().startsWith("13700137000 李四;"));
		// With ten stored, the list-full message shows even though this number is already listed.
		contextItem(list, 0, R.id.context_menu_shake);
		assertEquals("您已经加入10个私密号码,列表已满.", message());
		assertEquals(10, db().fetchAllPrivacyNums().getCount());
	}

	@Test
	public void addFromContacts() {
		// The contacts provider stub is filled before the activity is built; the list adapter is
		// set once the contacts have loaded.
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("Amy", "Amy", "10001");
		ContactsListActivity act = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		ListView list = act.findViewById(R.id.contacts_list);
		await("contacts loaded", () -> list.getAdapter() != null);
		contextItem(list, 0, R.id.contact_menu_shake);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("10001 Amy;", rows());
	}

	@Test
	public void listDeletesOneClearsAllAndAddGoesBackToTheCallLog() {
		db().createPrivacyNumber("10001", "甲");
		db().createPrivacyNumber("10002", "乙");
		db().createPrivacyNumber("10003", "丙");
		// With no pairs, start only opens an empty call-log activity before the privacy screens
		// are used.
		start();
		AppPreference.setShakeOpt(true);
		ShakeSettingActivity shake = Robolectric.buildActivity(ShakeSettingActivity.class).setup().get();
		shake.findViewById(R.id.privacy_entry).performClick();
		Intent open = shadowOf(shake).getNextStartedActivity();
		PrivacyListActivity act = Robolectric.buildActivity(PrivacyListActivity.class, open).setup().get();
		ListView list = act.findViewById(R.id.privacy_contact_list);
		assertEquals(3, list.getCount());
		idle();
		// Privacy rows are also newest first, so 丙 leads.
		assertEquals("丙", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("10003", text(list.getChildAt(0), android.R.id.text2));

		// a long press opens one dialog; the press's end is no tap
		View row = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
		// Idling for twice the long-press timeout lets the long press fire before the up event.
		// The count of showing dialogs then proves the release was not also taken as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		// The first item deletes the pressed row, 乙, leaving 10003 and 10001.
		dialogList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		assertEquals("10003 丙;10001 甲;", rows());
		assertEquals(2, list.getCount());
		// A tap opens the same dialog; its second item clears the whole list, and the empty view
		// becomes visible.
		list.performItemClick(null, 0, 0);
		dialogList(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 1);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.privacy_empty).getVisibility());

		act.findViewById(R.id.privacy_add).performClick();
		assertTrue(act.isFinishing());
		// The privacy screen's result code is handed to the settings screen by hand. The settings
		// screen then finishes too, and the hint toast follows.
		shadowOf(shake).receiveResult(open, shadowOf(act).getResultCode(), null);
		assertTrue(shake.isFinishing());
		idle();
		assertEquals("按住记录3秒钟不松开,在菜单中添加! ^_^", ShadowToast.getTextOfLatestToast());
	}
}
