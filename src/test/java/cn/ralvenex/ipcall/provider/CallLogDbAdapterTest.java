/*
 * Exercises the call-log adapter's insert, its newest-first listing, lookup by number, single
 * delete and clear. It also checks what delete and clear return on a second attempt, once nothing
 * is left to remove.
 */
package cn.ralvenex.ipcall.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogDbAdapterTest {

	@Test
	public void deleteClearAndFindByNumber() {
		CallLogDbAdapter db = CallLogDbHelper.getLogsDb();
		long first = db.insertLog("甲", "13800000001", "2024-01-01 10:00");
		long second = db.insertLog("乙", "13800000002", "2024-01-01 11:00");
		db.insertLog("丙", "13800000003", "2024-01-01 12:00");

		Cursor c = db.fetchAlllogs();
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// The row inserted last comes first from fetchAlllogs.
		assertEquals("13800000003", c.getString(c.getColumnIndexOrThrow("number")));
		c.close();

		assertEquals(second, db.getRowIdByNumber("13800000002"));
		// An unknown number yields -1.
		assertEquals(-1, db.getRowIdByNumber("110"));
		assertTrue(db.deletelog(db.getRowIdByNumber("13800000001")));
		// Deleting a row id that is already gone returns false; clearing an empty table does the
		// same below.
		assertFalse(db.deletelog(first));
		assertEquals(-1, db.getRowIdByNumber("13800000001"));

		assertTrue(db.deleteAllLogs());
		assertFalse(db.deleteAllLogs());
		c = db.fetchAlllogs();
		assertEquals(0, c.getCount());
		c.close();
	}
}
