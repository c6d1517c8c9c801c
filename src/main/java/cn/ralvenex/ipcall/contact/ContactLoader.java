package cn.ralvenex.ipcall.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.ralvenex.ipcall.application.AppPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads, on a worker thread, the letter index of the contacts list (letter to the first list
 * position under it) and the number to contact-id map, then tells the listener on the UI thread.
 */
public class ContactLoader {

	public interface Listener {
		/** showProgress is true while a load is still running, false once it is done. */
		void onContactLoaded(boolean showProgress);
	}

	private static final ContactLoader sInstance = new ContactLoader();
	private static volatile boolean sLoadFinish = false;
	private static volatile Map<String, Long> sMapId = new HashMap<String, Long>();

	private final Map<String, Integer> mIndexer = new HashMap<String, Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Listener mListener;
	private volatile boolean mLoading;

	private ContactLoader() {
	}

	public static ContactLoader getInstance() {
		return sInstance;
	}

	public static void setLoad(boolean finish) {
		sLoadFinish = finish;
	}

	public static boolean isLoadFinish() {
		return sLoadFinish;
	}

	/** Phone number (as stored) to contact id, from the last finished load. */
	public static Map<String, Long> getMapId() {
		return sMapId;
	}

	/** The letter index; the same map each time, refilled by every load. */
	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/** Called on the UI thread. While a load runs, a second call only reports it as running. */
	public void startLoad(Context ctx) {
		if (mLoading) {
			notifyListener(true);
			return;
		}
		mLoading = true;
		final Context app = ctx.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				final Map<String, Integer> indexer = loadIndexer(app);
				final Map<String, Long> mapId = loadMapId(app);
				mLoading = false;
				mHandler.post(new Runnable() {
					public void run() {
						mIndexer.clear();
						mIndexer.putAll(indexer);
						sMapId = mapId;
						notifyListener(false);
					}
				});
			}
		}).start();
	}

	private void notifyListener(boolean showProgress) {
		if (mListener != null) {
			mListener.onContactLoaded(showProgress);
		}
	}

	/** The first position of each letter, with letters found as the contacts list finds them. */
	static Map<String, Integer> loadIndexer(Context ctx) {
		Map<String, Integer> indexer = new HashMap<String, Integer>();
		Cursor c = ContactsCursor.create(ctx).getContacts();
		if (c == null) {
			return indexer;
		}
		try {
			String[] names = NameQueryer.create(c).query();
			for (int i = 0; i < names.length; i++) {
				c.moveToPosition(i);
				String letter = SortkeyColumn.create(c).query(c, names[i]);
				if (!indexer.containsKey(letter)) {
					indexer.put(letter, i);
				}
			}
		} finally {
			c.close();
		}
		return indexer;
	}

	@SuppressWarnings("deprecation")
	static Map<String, Long> loadMapId(Context ctx) {
		Map<String, Long> mapId = new HashMap<String, Long>();
		Cursor c;
		if (AppPreference.Sdk.isEclairOrLater()) {
			c = ctx.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		} else {
			c = ctx.getContentResolver().query(Contacts.Phones.CONTENT_URI,
					new String[] { Contacts.Phones.PERSON_ID, Contacts.Phones.NUMBER }, null,
					null, null);
		}
		if (c == null) {
			return mapId;
		}
		try {
			while (c.moveToNext()) {
				mapId.put(c.getString(1), c.getLong(0));
			}
		} finally {
			c.close();
		}
		return mapId;
	}
}
