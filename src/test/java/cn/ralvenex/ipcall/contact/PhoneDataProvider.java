package cn.ralvenex.ipcall.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the phone's contacts ("com.android.contacts"), call-log ("call_log") and SMS
 * ("sms") providers: an in-memory SQLite database answering contacts, data/phones,
 * phone_lookup/NUMBER, calls, sms and the delete of sms/conversations/THREAD. Call install() in
 * each test, then add rows.
 */
public class PhoneDataProvider extends ContentProvider {

	static SQLiteDatabase sDb;

	/** Registers a fresh, empty provider for both authorities. */
	public static void install() {
		sDb = SQLiteDatabase.create(null);
		sDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
				+ " sort_key TEXT, has_phone_number INTEGER)");
		sDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
				+ " data1 TEXT, display_name TEXT)");
		sDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER)");
		sDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, thread_id INTEGER,"
				+ " read INTEGER)");
		Robolectric.setupContentProvider(PhoneDataProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log");
		Robolectric.setupContentProvider(PhoneDataProvider.class, "sms");
	}

	/** Adds a contact with these numbers (stored as given); returns its id. */
	public static long addContact(String name, String sortKey, String... numbers) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("sort_key", sortKey);
		v.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		long id = sDb.insert("contacts", null, v);
		for (String number : numbers) {
			ContentValues p = new ContentValues();
			p.put("contact_id", id);
			p.put("data1", number);
			p.put("display_name", name);
			sDb.insert("phones", null, p);
		}
		return id;
	}

	public static void addCall(String number) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("date", System.currentTimeMillis());
		v.put("duration", 60);
		v.put("type", CallLog.Calls.OUTGOING_TYPE);
		sDb.insert("calls", null, v);
	}

	public static int countCalls(String number) {
		Cursor c = sDb.rawQuery("SELECT _id FROM calls WHERE number = ?", new String[] { number });
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Adds a message from this address in this conversation, read (1) or not (0). */
	public static void addSms(String address, int thread, int read) {
		sDb.execSQL("INSERT INTO sms (address, thread_id, read) VALUES (?, ?, ?)",
				new Object[] { address, thread, read });
	}

	public static int countSms(String address) {
		Cursor c = sDb.rawQuery("SELECT _id FROM sms WHERE address = ?", new String[] { address });
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The table a URI reads, or null for one this stand-in does not serve (e.g. photos). */
	static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() && uri.getAuthority().equals("sms")) {
			return "sms";
		}
		if (path.size() == 1 && path.get(0).equals("contacts")) {
			return "contacts";
		}
		if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
			return "phones";
		}
		if (path.size() == 1 && path.get(0).equals("calls")) {
			return "calls";
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
			// Matches numbers with their dashes and spaces left out, as the phone does.
			String digits = path.get(1).replace("-", "").replace(" ", "");
			return sDb.query("phones", projection,
					"replace(replace(data1, '-', ''), ' ', '') = ?", new String[] { digits },
					null, null, null);
		}
		String table = table(uri);
		return table == null ? null : sDb.query(table, projection, selection, args, null, null, sort);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("conversations")) {
			return sDb.delete("sms", "thread_id = ?", new String[] { path.get(1) });
		}
		return sDb.delete(table(uri), selection, args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
