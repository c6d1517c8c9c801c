package cn.ralvenex.ipcall.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ralvenex.ipcall.R;
import cn.ralvenex.ipcall.application.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallerNumberSetterTest {

	String mSet;

	@Test
	public void checkTakesMobileAndFixedLines() {
		assertTrue(CallerNumberSetter.check("13912345678"));
		assertTrue(CallerNumberSetter.check("01088886666"));
		assertTrue(CallerNumberSetter.check("0755123456"));
		assertFalse(CallerNumberSetter.check("1391234567"));
		assertFalse(CallerNumberSetter.check("139123456789"));
		assertFalse(CallerNumberSetter.check("88886666"));
		assertFalse(CallerNumberSetter.check("1391234567a"));
		assertFalse(CallerNumberSetter.check(""));
	}

	void enter(Activity act, String text) {
		new CallerNumberSetter().show(act, number -> mSet = number);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.child_view)).getChildAt(0)).setText(text);
		d.findViewById(R.id.positive_Button).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void showStoresOnlyValidNumber() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AppPreference.putMyNum("");
		enter(act, "12345");
		assertEquals(act.getString(R.string.number_format_err), ShadowToast.getTextOfLatestToast());
		assertNull(mSet);
		assertEquals("", AppPreference.getMyNum());

		enter(act, "13912345678");
		assertEquals("13912345678", mSet);
		assertEquals("13912345678", AppPreference.getMyNum());
	}
}
