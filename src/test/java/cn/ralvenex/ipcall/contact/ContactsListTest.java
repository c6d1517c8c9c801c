package cn.ralvenex.ipcall.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ContactsListActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsListTest extends ServerTestBase {

	@Test
	public void listShowsNamesWithLettersAndJumpsToALetter() {
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("Carl", "Carl", "10010");
		long amy = PhoneDataProvider.addContact("Amy", "Amy", "138-0013-8000");
		PhoneDataProvider.addContact("Nobody", "Nobody");
		for (int i = 10; i < 30; i++) {
			PhoneDataProvider.addContact("Bob" + i, "Bob" + i, "1390000" + i);
		}
		PhoneDataProvider.addContact("张三", "ZHANG 张 SAN 三", "13700137000");

		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		ListView view = list.findViewById(R.id.contacts_list);
		await("contacts loaded", () -> view.getAdapter() != null);

		assertEquals(23, view.getAdapter().getCount());
		assertEquals("Amy", view.getAdapter().getItem(0));
		assertEquals("Carl", view.getAdapter().getItem(21));
		TextView row = view.getAdapter().getView(22, null, view).findViewById(R.id.contact_item_name);
		assertEquals("张三", row.getText().toString());
		Map<String, Integer> letters = ContactLoader.getInstance().getIndexer();
		assertEquals(Map.of("A", 0, "B", 1, "C", 21, "Z", 22), letters);
		assertEquals(Long.valueOf(amy), ContactLoader.getMapId().get("138-0013-8000"));

		list.findViewById(R.id.contacts_search_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.button_B).performClick();
		idle();
		assertEquals(1, view.getFirstVisiblePosition());
	}
}
