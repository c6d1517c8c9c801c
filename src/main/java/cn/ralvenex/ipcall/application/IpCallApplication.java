package cn.ralvenex.ipcall.application;

import android.app.Application;
import android.content.Intent;

import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.service.CheckPopCall;

/**
 * The start: settings and the local databases are set up before any screen runs, and CheckPopCall
 * listens for contact changes.
 */
public class IpCallApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppPreference.init(this);
		CallLogDbHelper.initialize(this);
		startService(new Intent(this, CheckPopCall.class));
	}
}
