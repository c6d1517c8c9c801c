/*
 * Runs the contacts list screen over PhoneDataProvider data. It checks the alphabetical order and
 * letter index, and the letter jump from the search popup. It checks that tapping a contact lets
 * the user pick a number to call. It checks recommend mode, reached from the user-guide screen,
 * which sends the user's id by SMS to one or several chosen numbers. Each test installs a fresh
 * provider. openList keeps the activity controller in mList so a test can later pause and resume
 * the list.
 */
package cn.ralvenex.ipcall.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.CallScreenActivity;
import cn.ralvenex.ipcall.activity.ContactsListActivity;
import cn.ralvenex.ipcall.activity.UserGuideActivtiy;
import cn.ralvenex.ipcall.application.AppPreference;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class ContactsListTest extends ServerTestBase {

	@Test
	public void listShowsNamesWithLettersAndJumpsToALetter() {
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("Carl", "Carl", "10010");
		long amy = PhoneDataProvider.addContact("Amy", "Amy", "138-0013-8000");
		// Nobody has no number (has_phone_number 0) and is not listed. That is why 24 added
		// contacts give 23 rows.
		PhoneDataProvider.addContact("Nobody", "Nobody");
		for (int i = 10; i < 30; i++) {
			PhoneDataProvider.addContact("Bob" + i, "Bob" + i, "1390000" + i);
		}
		// The sort key starts with ZHANG, so this contact falls under Z, after Carl.
		PhoneDataProvider.addContact("张三", "ZHANG 张 SAN 三", "13700137000");

		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		ListView view = list.findViewById(R.id.contacts_list);
		await("contacts loaded", () -> view.getAdapter() != null);

		// The rows are Amy at 0, Bob10 to Bob29 at 1 to 20, Carl at 21 and 张三 at 22.
		assertEquals(23, view.getAdapter().getCount());
		assertEquals("Amy", view.getAdapter().getItem(0));
		assertEquals("Carl", view.getAdapter().getItem(21));
		TextView row = view.getAdapter().getView(22, null, view).findViewById(R.id.contact_item_name);
		assertEquals("张三", row.getText().toString());
		Map<String, Integer> letters = ContactLoader.getInstance().getIndexer();
		// Each letter maps to the first row of its group, matching the positions above.
		assertEquals(Map.of("A", 0, "B", 1, "C", 21, "Z", 22), letters);
		// The number-to-id map is keyed by the number exactly as stored, dashes included.
		assertEquals(Long.valueOf(amy), ContactLoader.getMapId().get("138-0013-8000"));

		list.findViewById(R.id.contacts_search_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// Picking B in the popup scrolls the list so that B's first row, position 1, is at the
		// top.
		menu.getContentView().findViewById(R.id.button_B).performClick();
		idle();
		assertEquals(1, view.getFirstVisiblePosition());
	}

	ActivityController<ContactsListActivity> mList;

	/**
	 * Builds the list screen from the given intent, keeps its controller in mList, and waits until
	 * the background load has set the adapter.
	 */
	ListView openList(Intent intent) {
		mList = Robolectric.buildActivity(ContactsListActivity.class, intent).setup();
		ListView view = mList.get().findViewById(R.id.contacts_list);
		await("contacts loaded", () -> view.getAdapter() != null);
		return view;
	}

	@Test
	public void tapListsTheNumbersAndANumberCalls() {
		PhoneDataProvider.install();
		// Amy's three numbers appear in the dialog in this order, at positions 0 to 2.
		PhoneDataProvider.addContact("Amy", "Amy", "13800138000", "010-12345678", "12");
		ListView view = openList(new Intent());
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Amy", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		ListView numbers = (ListView) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
		assertEquals(3, numbers.getAdapter().getCount());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		numbers.performItemClick(null, 2, 2);
		assertNull(app.getNextStartedActivity()); // under 3 characters: no call
		numbers.performItemClick(null, 1, 1);
		Intent call = app.getNextStartedActivity();
		// Choosing the second number starts the in-app call screen with that number as stored,
		// dashes included. It also closes the dialog.
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("010-12345678", call.getStringExtra("called_num"));
		assertEquals("Amy", call.getStringExtra("called_name"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void recommendSendsTheUserIdBySms() {
		PhoneDataProvider.install();
		// Amy has three numbers, so recommending to her asks which ones to use. Bob has a single
		// number and goes straight to SMS.
		PhoneDataProvider.addContact("Amy", "Amy", "111", "222", "333");
		PhoneDataProvider.addContact("Bob", "Bob", "10010");
		AppPreference.putUserId("12345678");
		UserGuideActivtiy uc = Robolectric.buildActivity(UserGuideActivtiy.class).setup().get();
		uc.findViewById(R.id.user_center_recommened).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The intent that the user-guide's recommend button starts is used to open the list, so
		// the list comes up in recommend mode.
		ListView view = openList(app.getNextStartedActivity());

		// Row 1 is Bob, and in this mode his row shows a visible recommend button.
		View bob = view.getAdapter().getView(1, null, view).findViewById(R.id.contact_recommend);
		assertEquals(View.VISIBLE, bob.getVisibility());
		bob.performClick();
		Intent sms = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:10010", sms.getDataString());
		// The message body carries the stored user id.
		assertTrue(sms.getStringExtra("sms_body").contains("ID：12345678"));

		mList.pause().resume(); // back from the SMS screen: still recommending
		view.getAdapter().getView(0, null, view).findViewById(R.id.contact_recommend).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the third number and then the first, then pressing OK, sends one SMS to both.
		// They are joined by ';' in the order checked, giving 333;111.
		choose.getListView().performItemClick(null, 2, 2);
		choose.getListView().performItemClick(null, 0, 0);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("sms:333;111", app.getNextStartedActivity().getDataString());
	}
}
