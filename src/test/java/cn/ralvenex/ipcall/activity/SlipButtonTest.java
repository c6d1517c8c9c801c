/*
 * Drives the shake-settings screen's slip buttons with synthetic taps. While the main switch is
 * off, a dependent button must ignore taps. Once the main switch is on, a tap flips the dependent
 * button and tells its listener the new state exactly once.
 */
package cn.ralvenex.ipcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlipButtonTest extends ServerTestBase {

	/**
	 * A tap is a DOWN, then an UP 50 ms later at the same point (5, 5), so there is no drag
	 * distance. Both events share one down time, so the view sees them as a single gesture.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void tapFlipsAndTellsListenerOnlyWhenEnabled() {
		ShakeSettingActivity act = Robolectric.buildActivity(ShakeSettingActivity.class).setup().get();
		SlipButton main = (SlipButton) act.findViewById(R.id.privacy_main);
		SlipButton sms = (SlipButton) act.findViewById(R.id.privacy_system_sms);
		List<Boolean> heard = new ArrayList<Boolean>();
		sms.SetOnChangedListener(state -> heard.add(state));
		boolean smsBefore = sms.isChecked();

		assertFalse(main.isChecked());
		assertFalse(sms.isEnabled());
		// The button is disabled, so the tap must neither call the listener nor change its state.
		tap(sms);
		assertTrue(heard.isEmpty());
		assertEquals(smsBefore, sms.isChecked());

		// Turning the main switch on is what enables the dependent button.
		tap(main);
		assertTrue(main.isChecked());
		assertTrue(sms.isEnabled());
		tap(sms);
		assertEquals(1, heard.size());
		assertEquals(!smsBefore, heard.get(0));
		assertEquals(!smsBefore, sms.isChecked());
	}
}
