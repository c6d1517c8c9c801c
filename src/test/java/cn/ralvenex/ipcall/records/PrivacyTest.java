package cn.ralvenex.ipcall.records;

import static cn.ralvenex.ipcall.records.CallLogTest.contextItem;
import static cn.ralvenex.ipcall.records.CallLogTest.dialogList;
import static cn.ralvenex.ipcall.records.CallLogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ContactsListActivity;
import cn.ralvenex.ipcall.activity.PrivacyListActivity;
import cn.ralvenex.ipcall.activity.RecentCallsListActivity;
import cn.ralvenex.ipcall.activity.ShakeSettingActivity;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.PhoneDataProvider;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.provider.PrivacyDbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrivacyTest extends ServerTestBase {

	static PrivacyDbAdapter db() {
		return CallLogDbHelper.getPrivacyDb();
	}

	/** "number name" of the stored privacy rows, newest first. */
	static String rows() {
		StringBuilder s = new StringBuilder();
		Cursor c = db().fetchAllPrivacyNums();
		while (c.moveToNext()) {
			s.append(c.getString(c.getColumnIndex("number"))).append(' ')
					.append(c.getString(c.getColumnIndex("name"))).append(';');
		}
		return s.toString();
	}

	static String message() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
	}

	@Test
	public void addFromCallLogRefusesRepeatsAndStopsAtTen() {
		RecentCallsListActivity act = CallLogTest.start("10086", "10086", "张三", "13900139000",
				"李四", "13700137000");
		ListView list = act.getListView();
		contextItem(list, 2, R.id.context_menu_shake);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		contextItem(list, 2, R.id.context_menu_shake);
		assertEquals("10086\n已经在私密联系人列表了!", message());
		contextItem(list, 1, R.id.context_menu_shake);
		assertEquals("13900139000 张三;10086 (未知);", rows());

		for (int i = 0; i < 7; i++) {
			db().createPrivacyNumber("2000" + i, "x");
		}
		contextItem(list, 0, R.id.context_menu_shake);
		assertTrue(rows().startsWith("13700137000 李四;"));
		contextItem(list, 0, R.id.context_menu_shake);
		assertEquals("您已经加入10个私密号码,列表已满.", message());
		assertEquals(10, db().fetchAllPrivacyNums().getCount());
	}

	@Test
	public void addFromContacts() {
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
		RecentCallsListActivity log = CallLogTest.start();
		AppPreference.setShakeOpt(true);
		ShakeSettingActivity shake = Robolectric.buildActivity(ShakeSettingActivity.class).setup().get();
		shake.findViewById(R.id.privacy_entry).performClick();
		Intent open = shadowOf(shake).getNextStartedActivity();
		PrivacyListActivity act = Robolectric.buildActivity(PrivacyListActivity.class, open).setup().get();
		ListView list = act.findViewById(R.id.privacy_contact_list);
		assertEquals(3, list.getCount());
		idle();
		assertEquals("丙", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("10003", text(list.getChildAt(0), android.R.id.text2));

		list.performItemClick(null, 1, 0);
		dialogList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		assertEquals("10003 丙;10001 甲;", rows());
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		dialogList(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 1);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.privacy_empty).getVisibility());

		act.findViewById(R.id.privacy_add).performClick();
		assertTrue(act.isFinishing());
		shadowOf(shake).receiveResult(open, shadowOf(act).getResultCode(), null);
		assertTrue(shake.isFinishing());
		idle();
		assertEquals("按住记录3秒钟不松开,在菜单中添加! ^_^", ShadowToast.getTextOfLatestToast());
	}
}
