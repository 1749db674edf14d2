/*
 * Static helpers for random draws, clamping, scaling rectangles, point distance and packing ARGB
 * colors, plus storing strings through SharedPreferencesHelper. The storage methods depend on
 * GLEngineActivity.instance: they do nothing, or return "", while it is null, and they default the
 * store name to the package name.
 */
package com.galvoria.loong.common;

import android.graphics.PointF;

import com.talritia.glengine.GLEngineActivity;
import com.talritia.loong.graphics.data.Rectangle;

import java.util.Random;

import javax.microedition.rms.SharedPreferencesHelper;

public class Utils {

	/**
	 * Shared by every random helper, so all draws come from this one generator.
	 */
	public static Random randGen = new Random();

	public static float random( float min, float max ) {

		float rnd = randGen.nextFloat();
		// nextFloat is in [0,1), so the result lies in [min, max); for example min 2, max 4 and
		// rnd 0.5 give 3.
		return (max - min) * rnd + min;
	}

	public static int random( int min, int max ) {

		// The remainder of nextInt lies in -(n-1)..n-1 for n = max-min+1, and negating folds it to
		// 0..n-1; for min 1, max 6, a draw of -4 gives -4, then 4, then a result of 5.
		int v = randGen.nextInt() % (max - min + 1);
		if (v < 0) v = -v;

		return min + v;
	}

	public static int range( int min, int max, int v ) {

		// The min check runs first, so if min exceeds max the result is always min.
		if (v <= min) {
			return min;
		}
		if (v >= max) {
			return max;
		}

		return v;
	}

	public static float range( float min, float max, float v ) {

		if (v <= min) {
			return min;
		}
		if (v >= max) {
			return max;
		}

		return v;
	}

	public static boolean test( int min, int max, int v ) {

		// True when a draw in [min, max] falls below v; test(0, 99, 30) is true for 30 of the 100
		// values.
		int v1 = random(min, max);

		return v1 < v;

	}

	public static Rectangle scaleRect( Rectangle rect, float scalex, float scaley, PointF anchor ) {

		// The size is truncated to int while the origin is kept, before shifting it.
		Rectangle ret = new Rectangle(rect.x, rect.y, (int) (rect.width * scalex), (int) (rect.height * scaley));

		// Shifts by the anchor's share of the lost size so the anchor point stays fixed: width 100
		// scaled by 0.5 becomes 50 and anchor x 0.5 moves x by 25, keeping the centre.
		float xoff = (rect.width - ret.width) * anchor.x;
		float yoff = (rect.height - ret.height) * anchor.y;

		ret.x = (int) (ret.x + xoff);
		ret.y = (int) (ret.y + yoff);

		return ret;
	}

	public static Rectangle scaleRect( Rectangle rect, float scalex, float scaley ) {

		// Scales the origin too, so the rectangle is scaled about (0,0) rather than about itself.
		return new Rectangle((int) (rect.x * scalex), (int) (rect.y * scaley), (int) (rect.width * scalex), (int) (rect.height * scaley));
	}

	/**
	 * 获取point之间的距离
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static float getPointDistance( PointF p1, PointF p2 ) {

		float x1 = p1.x, x2 = p2.x;
		float y1 = p1.y, y2 = p2.y;

		float s1 = Math.abs(x1 - x2);
		float s2 = Math.abs(y1 - y2);

		return (float) Math.sqrt(s1 * s1 + s2 * s2);
	}

	/**
	 * 将一个int型的颜色转换成ARGB
	 * 
	 * @param color
	 * @return
	 */
	public static int[] toARGB( int color ) {

		// The shift keeps the sign bit, and the mask cuts it back to 8 bits, so 0x80FF0000 gives
		// a=128 and r=255.
		int a = (color >> 24) & 0xff; // or color >>> 24
		int r = (color & 0xFF0000) >> 16;
		int g = (color & 0xFF00) >> 8;
		int b = color & 0xFF;

		return new int[] { a, r, g, b };
	}

	/**
	 * 将ARGB转换为int型
	 * 
	 * @param a
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static int toColor( int a, int r, int g, int b ) {

		// Each component is masked to 8 bits, so out-of-range input wraps (r=256 contributes 0),
		// and since the fields never overlap the sum equals a bitwise OR.
		return ((a << 24) & 0xFF000000) + ((r << 16) & 0x00FF0000) + ((g << 8) & 0x0000FF00) + (b & 0x000000FF);
	}

	/**
	 * 保存string 到SharePreferences 数据库
	 * 
	 * @param strId 保存的唯一标识
	 * @param string 保存的字符串
	 */
	public static void saveStringToSharedPreferences( String strId, String string ) {

		// A null store name makes the three-argument overload use the package name.
		saveStringToSharedPreferences(null, strId, string);
	}

	/**
	 * 从SharePreferences 获取string
	 * 
	 * @param strId 字符串标识
	 * @return
	 */
	public static String loadStringFromSharedPreferences( String strId ) {

		return loadStringFromSharedPreferences(null, strId);
	}

	/**
	 * 将字符串保存到SharePreferences
	 * 
	 * @param dbName 数据库名
	 * @param strId 字符串标识
	 * @param string 字符串
	 */
	public static void saveStringToSharedPreferences( String dbName, String strId, String string ) {

		if (GLEngineActivity.instance != null) {

			if (dbName == null) dbName = GLEngineActivity.instance.getPackageName();

			SharedPreferencesHelper sph = new SharedPreferencesHelper(GLEngineActivity.instance, dbName);

			// The old key is removed first; a failure there is printed and the new value is still
			// written.
			try {
				sph.deleteData(strId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 保存 string
			sph.putString(strId, string);
		}
	}

	/**
	 * 从SharePreferences 获取string
	 * 
	 * @param dbName 数据库名
	 * @param strId 字符串标识
	 * @return
	 */
	public static String loadStringFromSharedPreferences( String dbName, String strId ) {

		String s = "";
		// "" is returned with no activity, for a stored null and after any exception from the
		// helper.
		if (GLEngineActivity.instance == null) return s;

		if (dbName == null) dbName = GLEngineActivity.instance.getPackageName();

		SharedPreferencesHelper sph = new SharedPreferencesHelper(GLEngineActivity.instance, dbName);
		try {
			s = sph.getString(strId);
			if (s == null) {
				s = "";
			}
		} catch (Exception e) {
			LogUtil.e("GLEngine Error", e.toString(), e);
		}
		return s;
	}
}
