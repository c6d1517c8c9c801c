/*
 * Checks under Robolectric that the ids in the R class agree with the resources compiled from
 * res/.
 */
package cn.ralvenex.ipcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** Every R field whose resource res/ defines has exactly the id R.java gives it. */
	@Test
	public void checkedInRIdsMatchCompiledResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int matched = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getDeclaredFields()) {
				String name = type.getSimpleName() + "/" + f.getName();
				// Looks the field name up by type and package; 0 means res/ has no such resource,
				// and the field is skipped.
				int compiled = res.getIdentifier(f.getName(), type.getSimpleName(), "cn.ralvenex.ipcall");
				if (compiled != 0) {
					// Compared as eight-digit hex strings, so a mismatch reports readable ids.
					assertEquals(name, String.format("0x%08x", f.getInt(null)), String.format("0x%08x", compiled));
					// The reverse lookup confirms that the id resolves to the same type and name.
					assertEquals("cn.ralvenex.ipcall:" + name, res.getResourceName(f.getInt(null)));
					matched++;
				}
			}
		}
		// Fails if too few fields were matched for the check to mean anything.
		assertTrue("resources found: " + matched, matched > 300);
	}
}
