/*
 * Each of the four levels has a plain overload and a Throwable overload, and both pass their
 * arguments unchanged to the matching Log method. The flag is read on every call, so switching it
 * takes effect at once.
 */
package com.galvoria.loong.common;

import android.util.Log;

import com.talritia.glengine.GLEngineSwitchs;

/**
 * Logging facade over android.util.Log; silent while GLEngineSwitchs.openLog is off.
 */
public class LogUtil {

	/**
	 * Java evaluates the arguments before this check, so a message built by concatenation is still
	 * built while logging is off.
	 */
	public static void d(String tag, String msg) {
		if (GLEngineSwitchs.openLog) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		if (GLEngineSwitchs.openLog) Log.d(tag, msg, t);
	}

	public static void i(String tag, String msg) {
		if (GLEngineSwitchs.openLog) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		if (GLEngineSwitchs.openLog) Log.i(tag, msg, t);
	}

	public static void w(String tag, String msg) {
		if (GLEngineSwitchs.openLog) Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		if (GLEngineSwitchs.openLog) Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		if (GLEngineSwitchs.openLog) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (GLEngineSwitchs.openLog) Log.e(tag, msg, t);
	}
}
