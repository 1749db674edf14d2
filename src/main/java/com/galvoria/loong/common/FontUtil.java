/*
 * Holds shared fonts and typefaces for the UI. initFonts must run before CHAR_HEIGHT or
 * LINE_HEIGHT is read, and typefaces loaded from assets are stored by alias for later font
 * creation.
 */
package com.galvoria.loong.common;

import android.graphics.Typeface;

import com.talritia.glengine.GLEngineActivity;
import com.talritia.loong.graphics.stringdraw.StringDraw;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Font;

public class FontUtil {
	/**
	 * 主要字体型号
	 */
	public static Font font, fontBig, fontSmall, font18;
	/**
	 * 字体高度
	 */
	public static int CHAR_HEIGHT;
	/**
	 * 默认行高
	 */
	public static int LINE_HEIGHT;

	public static void initFonts() {
		font = Font.getFont(0, 0, 20);
		fontBig = Font.getFont(0, 0, 22);
		fontSmall = Font.getFont(0, 0, 16);
		font18 = Font.getFontWithSize(18);
		CHAR_HEIGHT = font.getHeight();
		// Line height is the default font height plus two pixels, for example 24 gives 26.
		LINE_HEIGHT = CHAR_HEIGHT + 2;
	}

	private static Map<String, Typeface> faceMap = new HashMap<String, Typeface>();

	/**
	 * Reads the typeface from assets through the engine activity's static instance, and stores it
	 * only when it is non-null.
	 */
	public static void addTypeFace(String fontPath, String alias) {
		Typeface typeface = Typeface.createFromAsset(GLEngineActivity.instance
				.getAssets(), fontPath);
		if (typeface != null)
			faceMap.put(alias, typeface);
	}

	public static Font getFont(String typefaceAlias, int size) {
		// An unknown alias passes a null typeface to the Font constructor.
		return new Font(faceMap.get(typefaceAlias), size);
	}

	public static int getStringHeight(String str, Font font, int width) {
		// Lays out the text wrapped at the given width and returns the total height of the lines.
		StringDraw sd = new StringDraw(str, width, -1, font);
		return sd.getTotalHeight();
	}
}
