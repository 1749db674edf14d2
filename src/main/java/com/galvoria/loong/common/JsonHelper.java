/*
 * Reads typed values from a JSONObject and returns the caller's default on a missing key or a
 * parse failure. Each getter first reads the value as text with getString, then parses that text.
 */
package com.galvoria.loong.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	public static float getJsonFloatValue(JSONObject json, String name,
			float def) {
		float ret = def;
		String str = null;
		try {
			str = json.getString(name);
		} catch (JSONException e) {
		}

		if (str != null) {
			try {
				ret = Float.parseFloat(str);
			} catch (NumberFormatException e) {
			}
		}

		return ret;
	}

	public static int getJsonIntValue(JSONObject json, String name, int def) {
		int ret = def;
		String str = null;
		try {
			str = json.getString(name);
		} catch (JSONException e) {
		}

		if (str != null) {
			try {
				// Parsed as a float and then truncated, so "3.7" gives 3 and "-2.5" gives -2.
				ret = (int) Float.parseFloat(str);
			} catch (NumberFormatException e) {
			}
		}

		return ret;
	}

	public static boolean getJsonBooleanValue(JSONObject json, String name,
			boolean def) {
		boolean ret = def;
		String str = null;
		try {
			str = json.getString(name);
		} catch (JSONException e) {
		}

		if (str != null) {
			try {
				// parseBoolean never throws: any text except a case-insensitive "true", such as
				// "yes", gives false rather than the default.
				ret = Boolean.parseBoolean(str);
			} catch (NumberFormatException e) {
			}
		}

		return ret;
	}

	public static String getJsonStringValue(JSONObject json, String name,
			String def) {
		String ret = def;
		String str = null;
		try {
			str = json.getString(name);
		} catch (JSONException e) {
		}

		if (str != null) {
			ret = str;
		}

		return ret;
	}

}
