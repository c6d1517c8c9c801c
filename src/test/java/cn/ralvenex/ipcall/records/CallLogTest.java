package cn.ralvenex.ipcall.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.CallScreenActivity;
import cn.ralvenex.ipcall.activity.RecentCallsListActivity;
import cn.ralvenex.ipcall.activity.ShakeSettingActivity;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CallLogTest extends ServerTestBase {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list a ListDialog shows. */
	static ListView dialogList(Dialog d) {
		return (ListView) ((ViewGroup) d.findViewById(R.id.content)).getChildAt(0);
	}

	/** Long-presses the row and picks the item from the context menu the window shows. */
	static void contextItem(ListView list, int row, int itemId) {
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

	static RecentCallsListActivity start(String... nameNumbers) {
		for (int i = 0; i < nameNumbers.length; i += 2) {
			CallLogDbHelper.getLogsDb().insertLog(nameNumbers[i], nameNumbers[i + 1], "2024-01-0" + i);
		}
		return Robolectric.buildActivity(RecentCallsListActivity.class).setup().get();
	}

	@Test
	public void listsCallsTapCallsAndBackAsksToExit() {
		RecentCallsListActivity act = start("13800138000", "13800138000", "张三", "13900139000");
		ListView list = act.getListView();
		assertEquals(2, list.getCount());
		assertEquals("张三", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("2024-01-02", text(list.getChildAt(0), android.R.id.text2));

		list.performItemClick(null, 1, 0);
		assertEquals(act.getString(R.string.call), dialogList(ShadowDialog.getLatestDialog()).getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("张三", text(d.getWindow().getDecorView(), R.id.dialog_title));
		assertEquals("13900139000", dialogList(d).getItemAtPosition(0));
		dialogList(d).performItemClick(null, 0, 0);
		assertFalse(d.isShowing());
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900139000", call.getStringExtra("called_num"));
		assertEquals("张三", call.getStringExtra("called_name"));

		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(act.getString(R.string.really_exit), text(exit.getWindow().getDecorView(), R.id.message));
		assertTrue(exits(() -> exit.findViewById(R.id.positive_Button).performClick()));
		assertTrue(act.isFinishing());
	}

	@Test
	public void menusDeleteClearAndOpenShakeSettings() {
		RecentCallsListActivity act = start("甲", "10001", "乙", "10002", "丙", "10003");
		ListView list = act.getListView();
		contextItem(list, 1, R.id.context_menu_del);
		assertEquals(2, list.getCount());
		assertEquals(-1, CallLogDbHelper.getLogsDb().getRowIdByNumber("10002"));
		contextItem(list, 0, R.id.context_menu_clear);
		assertEquals(0, list.getCount());

		CallLogDbHelper.getLogsDb().insertLog("丁", "10004", "");
		shadowOf(act).clickMenuItem(R.id.clear_all_items);
		assertEquals(0, CallLogDbHelper.getLogsDb().fetchAlllogs().getCount());
		shadowOf(act).clickMenuItem(R.id.shake_setting);
		assertEquals(ShakeSettingActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
