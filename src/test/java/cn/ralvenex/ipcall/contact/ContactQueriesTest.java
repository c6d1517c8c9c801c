/*
 * Exercises the contact helpers against PhoneDataProvider's in-memory tables. The tests read names
 * and one row's numbers from the contacts cursor, look up a name by number, and delete the
 * call-log entries for one number.
 */
package cn.ralvenex.ipcall.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactQueriesTest {

	Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		PhoneDataProvider.install();
		// Bob is inserted first, and Amy's number is stored with dashes.
		PhoneDataProvider.addContact("Bob", "Bob", "13900139000", "010-12345678");
		PhoneDataProvider.addContact("Amy", "Amy", "138-0013-8000");
	}

	@Test
	public void numbersComeBackForTheContactsRow() {
		Cursor c = ContactsCursor.create(ctx).getContacts();
		// Amy comes before Bob even though Bob was inserted first.
		assertArrayEquals(new String[] { "Amy", "Bob" }, NameQueryer.create(c).query());
		// Position 1 is Bob; his two numbers come back in the order they were added.
		c.moveToPosition(1);
		assertArrayEquals(new String[] { "13900139000", "010-12345678" },
				NumberQueryer.create(c, ctx).query());
		c.close();
	}

	@Test
	public void nameLookupFindsTheNameOrGivesEmpty() {
		// The undashed digits still find Amy because the provider's phone_lookup compares numbers
		// with dashes and spaces removed.
		assertEquals("Amy", NameLookup.create().getName(ctx, "13800138000"));
		assertEquals("Bob", NameLookup.create().getName(ctx, "13900139000"));
		// A number with no match gives an empty string, not null.
		assertEquals("", NameLookup.create().getName(ctx, "10086"));
	}

	@Test
	public void callLogsRemovesOnlyThatNumbersEntries() {
		PhoneDataProvider.addCall("10086");
		PhoneDataProvider.addCall("10010");
		PhoneDataProvider.addCall("10086");
		// The return value is the count of rows removed: both 10086 calls, with the 10010 call
		// left in place.
		assertEquals(2, CallLogs.create(ctx).deleteLogs("10086"));
		assertEquals(0, PhoneDataProvider.countCalls("10086"));
		assertEquals(1, PhoneDataProvider.countCalls("10010"));
	}
}
