/*
 * Checks that Utils saves and loads strings in SharedPreferences. A null name selects the file
 * named after the package, a later save overwrites an earlier one, a different name keeps its own
 * file, and a missing key loads as "".
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import android.content.Context;

import com.galvoria.loong.MidpRunner;
import com.talritia.glengine.GLEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpRunner.class)
public class UtilsTest {

	@Test
	public void savesAndLoadsStringsInSharedPreferences() {
		// The activity is only built, not set up; the test reads its package's preferences through
		// it.
		GLEngineActivity activity = Robolectric.buildActivity(GLEngineActivity.class).get();
		Utils.saveStringToSharedPreferences(null, "role", "first");
		Utils.saveStringToSharedPreferences(null, "role", "second");
		Utils.saveStringToSharedPreferences("save1", "role", "other");

		assertEquals("second", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getString("role", null));
		assertEquals("second", Utils.loadStringFromSharedPreferences(null, "role"));
		assertEquals("other", Utils.loadStringFromSharedPreferences("save1", "role"));
		assertEquals("", Utils.loadStringFromSharedPreferences("save1", "missing"));
	}
}
