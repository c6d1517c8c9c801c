/*
 * Holds one shared QuickContactDbAdapter in a static field. initialize must run before getDb,
 * which returns null until then, and terminate closes the adapter.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

public class QuickContactDbHelper {
	
	static QuickContactDbAdapter mContacts;
	
	public static void initialize(Context context){
		mContacts = new QuickContactDbAdapter(context);
		mContacts = mContacts.open();
	}
	
	public static void terminate(){
		mContacts.close();
	}
	
	public static QuickContactDbAdapter getDb(){
		return mContacts;
	}
	
}
