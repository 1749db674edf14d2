package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font on Android: a typeface (null for the default one) and a size in pixels. It measures
 * with the typeface, size and anti-aliasing that Graphics draws text with.
 */
public class Font {

	/**
	 * The one shared instance; every other factory makes a new Font on each call.
	 */
	private static final Font defaultFont = new Font(null, 20);

	private final Typeface typeface;
	private final int size;
	/**
	 * Set up like Graphics.setFont (anti-aliased, same typeface and size), so measured widths
	 * match drawn text.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Font(Typeface typeface, int size) {
		this.typeface = typeface;
		this.size = size;
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}

	/** face and style are not used; size is in pixels. */
	public static Font getFont(int face, int style, int size) {
		return new Font(null, size);
	}

	public static Font getFontWithSize(int size) {
		return new Font(null, size);
	}

	/** The default typeface at 20 pixels, the engine's normal size (FontUtil.font). */
	public static Font getDefaultFont() {
		return defaultFont;
	}

	public int stringWidth(String str) {
		// Rounded up: a 10.2-pixel string counts as 11.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	/** From the top of the highest glyph to the bottom of the lowest: descent - ascent. */
	public int getHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative: ascent -19 and descent 5 give a height of 24.
		return fm.descent - fm.ascent;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Same value as getSize.
	 */
	public int getFontSize() {
		return size;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}
