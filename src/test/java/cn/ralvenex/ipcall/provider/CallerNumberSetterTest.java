/*
 * Pins check on these samples: an 11-digit number starting with 1, and 0-prefixed numbers of 10 or
 * 11 digits, pass. Ten or twelve digits, no leading 0, a letter, or empty input fail.
 */
package cn.ralvenex.ipcall.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerNumberSetterTest {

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
}
