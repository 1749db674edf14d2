package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLES20;

import com.gl.Texture;
import com.gl.Transform;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.data.Rectangle;

/**
 * The MIDP drawing context. With a Canvas (the screen's, given by UpdateCanvas, or an image's) it
 * draws with the shared Paint; without one it is the GL view's and draws through com.gl.Texture
 * under the current gl matrix.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Saturation 0 turns every colour gray and keeps alpha.
	 */
	public static final ColorFilter grayColorMatrixFilter;

	static {
		ColorMatrix gray = new ColorMatrix();
		gray.setSaturation(0);
		grayColorMatrixFilter = new ColorMatrixColorFilter(gray);
	}

	/** Outline offsets per draw3DString level, as Texture draws its level3d text. */
	private static final int[][] OUTLINES = {
		{ 1, -1, -1, 1, -1, -1, 0, -1, -1, 0, 0, 1, 1, 0, 1, 1 },
		{ 0, -1, 0, 1, -1, 0, 1, 0 },
		{ 1, 1 },
	};

	private final Paint paint = new Paint();
	private Canvas canvas;
	/**
	 * Holds only the RGB; alpha is kept apart and joined in at draw time.
	 */
	private int color;
	private int alpha = 255;
	private Font font;
	private Rectangle clip;
	/** What restoreToCount takes to drop the level this class saved for the clip. */
	private int clipCount;

	public Graphics() {
		// Set before any canvas, so text drawing always has a font.
		setFont(Font.getDefaultFont());
	}

	/**
	 * Draws on canvas from now on, with no clip. A level is saved so setClip can replace the clip.
	 */
	public void UpdateCanvas(Canvas canvas) {
		this.canvas = canvas;
		clip = null;
		// save returns the count from before the save, so restoreToCount(clipCount) drops exactly
		// this level, and the count stays at clipCount + 1 until someone else saves.
		clipCount = canvas.save();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	/** Takes 0xRRGGBB; the top byte is ignored and alpha goes back to 255. */
	public void setColor(int rgb) {
		// E.g. 0x80FF0000 keeps 0xFF0000 with alpha 255.
		color = rgb & 0xffffff;
		// Every setColor brings alpha back to 255, so setAlphaValue must come after it.
		alpha = 255;
	}

	public int getColor() {
		return color;
	}

	/** The alpha, 0..255, of the fills and strings that follow. */
	public void setAlphaValue(int alpha) {
		this.alpha = alpha;
	}

	/** Puts the font into the Paint; strings put it back, as sprites reset the shared Paint. */
	public void setFont(Font font) {
		this.font = font;
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		paint.setAntiAlias(true);
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Replaces the clip with a rectangle in screen pixels. On a Canvas the clip can only widen again
	 * while nothing was saved since it was set; inside a level saved by the caller it narrows that
	 * level, which the caller's restore drops.
	 */
	public void setClip(int x, int y, int w, int h) {
		clip = new Rectangle(x, y, w, h);
		if (canvas == null) {
			Point view = ResolutionHelper.inst().getViewSize();
			gl.glEnable(GLES20.GL_SCISSOR_TEST);
			// GL counts scissor y from the bottom: in a 720-high view, y 100 with h 200 gives 420.
			gl.glScissor(x, view.y - y - h, w, h);
			return;
		}
		// The matrix is kept so the clip can be set in screen pixels and the matrix put back
		// after.
		Matrix m = canvas.getMatrix();
		// Only when nothing was saved since this class's level: dropping that level discards the
		// old clip. Otherwise the new clip intersects the current one.
		if (canvas.getSaveCount() == clipCount + 1) {
			canvas.restoreToCount(clipCount);
			clipCount = canvas.save();
		}
		// null sets the identity, so x, y, w and h are taken as screen pixels.
		canvas.setMatrix(null);
		canvas.clipRect(x, y, x + w, y + h);
		canvas.setMatrix(m);
	}

	/** A copy of the clip, or the whole view when none is set. */
	public Rectangle getClipRectangle() {
		if (clip != null) {
			// A copy, so callers cannot change the stored clip.
			return clip.clone();
		}
		Point view = ResolutionHelper.inst().getViewSize();
		return new Rectangle(0, 0, view.x, view.y);
	}

	public void fillRect(int x, int y, int w, int h) {
		fillRect(x, y, w, h, null);
	}

	/** blendFunc is the GL {src, dst} blend pair (null for the default); a Canvas ignores it. */
	public void fillRect(int x, int y, int w, int h, int[] blendFunc) {
		if (canvas == null) {
			// The texture colour is opaque; alpha is passed to draw instead.
			Texture rect = Texture.createColorRect(0xff000000 | color);
			rect.setBlendFunc(blendFunc);
			rect.draw(0, 0, 2, 2, 0, x, y, w, h, TOP | LEFT, null, false, alpha / 255f);
		} else {
			// Alpha goes in the top byte: alpha 128 with 0xFF0000 gives 0x80FF0000.
			paint.setColor(alpha << 24 | color);
			canvas.drawRect(x, y, x + w, y + h, paint);
		}
	}

	public void drawString(String str, int x, int y, int anchor) {
		setFont(font);
		if (canvas == null) {
			// The GL text is rendered opaque, and alpha is applied when the texture is drawn.
			paint.setColor(0xff000000 | color);
			drawTexture(Texture.createText(str, paint, -1, 0, false, 0, paint.getColor(), 0), x, y, anchor,
					alpha / 255f);
		} else {
			paint.setColor(alpha << 24 | color);
			drawText(str, x, y, anchor);
		}
	}

	/**
	 * Draws str in color over an outline in bgColor; level 0 is eight directions at the resolution's
	 * 3D edge, 1 four directions at 1 pixel, 2 one shadow at +1,+1. A colour with a zero top byte is
	 * opaque.
	 */
	public void draw3DString(String str, int x, int y, int anchor, int color, int bgColor, int level) {
		setFont(font);
		if (canvas == null) {
			// The GL path draws at full alpha; setAlphaValue does not apply here.
			drawTexture(Texture.createText(str, paint, -1, 0, true, level, color, bgColor), x, y, anchor, 1);
			return;
		}
		// On a Canvas, level must be 0, 1 or 2.
		int[] offsets = OUTLINES[level];
		// Offsets are multiples of the edge: at level 0 an edge of 2 puts copies 2 pixels out.
		int edge = level == 0 ? ResolutionHelper.inst().get3dStringEdge() : 1;
		// E.g. 0x00FF00 becomes 0xFF00FF00; a top byte of 0x80 stays half transparent.
		paint.setColor((bgColor & 0xff000000) == 0 ? 0xff000000 | bgColor : bgColor);
		// The offsets come as (dx, dy) pairs: eight at level 0, four at 1, one at 2.
		for (int i = 0; i < offsets.length; i += 2) {
			drawText(str, x + offsets[i] * edge, y + offsets[i + 1] * edge, anchor);
		}
		paint.setColor((color & 0xff000000) == 0 ? 0xff000000 | color : color);
		// The main text is drawn last, over its outline.
		drawText(str, x, y, anchor);
	}

	private void drawText(String str, float x, float y, int anchor) {
		// HCENTER wins over RIGHT; LEFT or no horizontal flag leaves x as given.
		if ((anchor & HCENTER) != 0) {
			x -= paint.measureText(str) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= paint.measureText(str);
		}
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative. With ascent -19 and descent 5, VCENTER adds 7 to y and TOP adds 19,
		// moving y from the text's top down to the baseline.
		if ((anchor & VCENTER) != 0) {
			y -= (fm.ascent + fm.descent) / 2f;
		} else if ((anchor & BOTTOM) != 0) {
			y -= fm.descent;
		} else if ((anchor & BASELINE) == 0) {
			y -= fm.ascent;
		}
		canvas.drawText(str, x, y, paint);
	}

	private void drawTexture(Texture text, int x, int y, int anchor, float alpha) {
		text.draw(0, 0, text.width, text.height, 0, x, y, -1, -1, anchor, null, false, alpha);
	}

	/**
	 * Appends to m the MIDP transform trans of the region (x, y, w, h), moved so that the result
	 * covers 0..w' by 0..h' as MIDP drawRegion does.
	 */
	public static void appendTransform(Matrix m, int x, int y, int w, int h, int trans) {
		// trans must be a code from 0 to 7.
		int[] t = Transform.MAPS[trans];
		Matrix region = new Matrix();
		region.setTranslate(-x, -y);
		Matrix turn = new Matrix();
		// Android's Matrix values are row-major, so this maps x to a*x + c*y and y to b*x + d*y,
		// as in Transform.MAPS.
		turn.setValues(new float[] { t[0], t[2], 0, t[1], t[3], 0, 0, 0, 1 });
		region.postConcat(turn);
		// Shifts the turned region back to positive space. Code 5 maps (x, y) to (-y, x) and
		// shifts by h, so a w-by-h region covers 0..h by 0..w. Code 3 on 10x20 shifts by (10, 20).
		region.postTranslate(-Math.min(0, t[0]) * w - Math.min(0, t[2]) * h,
				-Math.min(0, t[1]) * w - Math.min(0, t[3]) * h);
		// postConcat makes region act after whatever m already holds.
		m.postConcat(region);
	}
}
