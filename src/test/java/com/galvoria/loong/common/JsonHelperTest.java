/*
 * Checks JsonHelper's typed getters: a missing key gives the supplied default, and numbers stored
 * as text are parsed.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.galvoria.loong.MidpRunner;

@RunWith(MidpRunner.class)
public class JsonHelperTest {
	@Test
	public void missingKeyGivesDefault() throws Exception {
		JSONObject json = new JSONObject("{}");
		assertEquals(7, JsonHelper.getJsonIntValue(json, "x", 7));
		assertEquals(1.5f, JsonHelper.getJsonFloatValue(json, "x", 1.5f), 0f);
		assertTrue(JsonHelper.getJsonBooleanValue(json, "x", true));
		assertEquals("d", JsonHelper.getJsonStringValue(json, "x", "d"));
	}

	@Test
	public void numbersAreParsedFromText() throws Exception {
		JSONObject json = new JSONObject("{\"i\":\"3.9\",\"n\":-3.9,\"f\":\"2.25\",\"bad\":\"abc\"}");
		// "3.9" gives 3 and -3.9 gives -3, so the fraction is cut toward zero rather than rounded.
		assertEquals(3, JsonHelper.getJsonIntValue(json, "i", 0));
		assertEquals(-3, JsonHelper.getJsonIntValue(json, "n", 0));
		assertEquals(2.25f, JsonHelper.getJsonFloatValue(json, "f", 0f), 0f);
		// Text that does not parse makes the int getter return its default, while the string
		// getter still returns the raw text.
		assertEquals(5, JsonHelper.getJsonIntValue(json, "bad", 5));
		assertEquals("abc", JsonHelper.getJsonStringValue(json, "bad", "d"));
	}
}
