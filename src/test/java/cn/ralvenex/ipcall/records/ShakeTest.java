/*
 * Tests shake-to-wipe: the settings switches, the accelerometer handling, and the CheckPopCall
 * service that removes privacy numbers' calls and messages from the phone's providers. A shake is
 * one accelerometer event sent through the shadow sensor manager. After a shake the app removes
 * local call-log rows, vibrates for 300 ms, and starts CheckPopCall with an isPrivacy extra; the
 * test finds that start with cleanupStart and runs the service by hand. The last test checks that
 * a contacts change seen by the service flags ContactsListActivity to reload on resume.
 */
package cn.ralvenex.ipcall.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;
import cn.ralvenex.ipcall.activity.ContactsListActivity;
import cn.ralvenex.ipcall.activity.MainActivity;
import cn.ralvenex.ipcall.activity.ShakeSettingActivity;
import cn.ralvenex.ipcall.application.AppPreference;
import cn.ralvenex.ipcall.contact.PhoneDataProvider;
import cn.ralvenex.ipcall.provider.CallLogDbHelper;
import cn.ralvenex.ipcall.service.CheckPopCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

public class ShakeTest extends ServerTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test registers this sensor with addSensor before building the activity that listens for
	 * shakes.
	 */
	final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same instant make a plain tap on the switch.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	void shake() {
		// A single reading of 20 on the z axis is enough to register as a shake here.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 20 }).build());
		idle();
	}

	long vibrated() {
		return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
	}

	/**
	 * Drops started-service intents until one carries isPrivacy, and returns that one. Returns
	 * null if the queue runs out first; the skipped intents are consumed.
	 */
	Intent cleanupStart() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null && i.getStringExtra("isPrivacy") == null) {
		}
		return i;
	}

	@Test
	public void switchesSaveAndAShakeWithNoPrivacyNumberClearsTheCallLog() {
		shadowOf(sensors).addSensor(acc);
		RecordsTest.start("甲", "10001");
		ActivityController<ShakeSettingActivity> c = Robolectric.buildActivity(ShakeSettingActivity.class).setup();
		for (int id : new int[] { R.id.privacy_main, R.id.privacy_system_sms, R.id.privacy_system_records }) {
			tap(c.get().findViewById(id));
		}
		// Pausing saves the switches; after one tap each, all three read as on.
		c.pause();
		assertTrue(AppPreference.getShakeOpt() && AppPreference.getSmsOpt() && AppPreference.getCallLogsOpt());
		c.resume();
		// Turns the SMS switch back off before the shake. With no privacy numbers stored, the
		// shake clears every local call-log row, and the service intent carries smsOpen false and
		// callLogs true.
		tap(c.get().findViewById(R.id.privacy_system_sms));
		shake();
		c.pause();
		assertFalse(AppPreference.getSmsOpt());
		assertEquals(0, CallLogDbHelper.getLogsDb().fetchAlllogs().getCount());
		assertEquals(300, vibrated());
		Intent start = cleanupStart();
		assertEquals("1", start.getStringExtra("isPrivacy"));
		assertFalse(start.getBooleanExtra("smsOpen", true));
		assertTrue(start.getBooleanExtra("callLogs", false));
	}

	@Test
	public void shakeWipesThePrivacyNumbersLogsAndSmsAndVibrates() {
		AppPreference.setShakeOpt(true);
		AppPreference.setSmsOpt(true);
		AppPreference.setCallLogsOpt(true);
		PhoneDataProvider.install();
		for (String n : new String[] { "10086", "10010" }) {
			PhoneDataProvider.addCall(n);
			PhoneDataProvider.addSms(n, Integer.parseInt(n), 1);
			CallLogDbHelper.getLogsDb().insertLog("", n, "");
		}
		// 10086 now has two local rows and 10010 one; after the shake only 10010's row is left, a
		// count of 1.
		CallLogDbHelper.getLogsDb().insertLog("", "10086", ""); // a second call of the privacy number
		PhoneDataProvider.addSms("10000", 10000, 0); // a conversation with only an unread message
		CallLogDbHelper.getPrivacyDb().createPrivacyNumber("10000", "乙");
		CallLogDbHelper.getPrivacyDb().createPrivacyNumber("10086", "甲");
		shadowOf(sensors).addSensor(acc);
		RecordsTest.start();
		Robolectric.buildActivity(MainActivity.class).setup();

		shake();
		assertEquals(-1, CallLogDbHelper.getLogsDb().getRowIdByNumber("10086"));
		assertEquals(1, CallLogDbHelper.getLogsDb().fetchAlllogs().getCount());
		assertTrue(CallLogDbHelper.getLogsDb().getRowIdByNumber("10010") > 0);
		// Reset so that the vibration awaited later comes from the service and not from the shake.
		ShadowVibrator.reset();
		Robolectric.buildService(CheckPopCall.class, cleanupStart()).create().startCommand(0, 1);
		await("wipe", () -> PhoneDataProvider.countCalls("10086") + PhoneDataProvider.countSms("10086")
				+ PhoneDataProvider.countSms("10000") == 0);
		// The number that is not private keeps its call and its message.
		assertEquals(1, PhoneDataProvider.countCalls("10010"));
		assertEquals(1, PhoneDataProvider.countSms("10010"));
		await("vibration", () -> vibrated() == 300);
	}

	@Test
	public void contactsChangeFlagsTheContactsListToReload() {
		PhoneDataProvider.install();
		PhoneDataProvider.addContact("Amy", "Amy", "10001");
		// Adding a contact starts the service with no isPrivacy extra; running that start sets up
		// the contacts listening checked below.
		Intent start = shadowOf(app).getNextStartedService();
		assertNull(start.getStringExtra("isPrivacy"));
		Robolectric.buildService(CheckPopCall.class, start).create().startCommand(0, 1);
		ActivityController<ContactsListActivity> c = Robolectric.buildActivity(ContactsListActivity.class).setup();
		ListView list = c.get().findViewById(R.id.contacts_list);
		await("contacts loaded", () -> list.getAdapter() != null);

		PhoneDataProvider.addContact("Bob", "Bob", "10002");
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		idle();
		// The change sets the flag. Pausing and resuming the list reloads it to two contacts and
		// clears the flag.
		assertTrue(CheckPopCall.getContactListenResult());
		c.pause().resume();
		await("reload", () -> list.getAdapter().getCount() == 2);
		assertFalse(CheckPopCall.getContactListenResult());
	}
}
