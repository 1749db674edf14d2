package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.gl.Texture;
import com.gl.Transform;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;

import java.io.IOException;

/**
 * A MIDP image on Android: a Bitmap for Canvas drawing, a com.gl.Texture for GL drawing, and the
 * Transform (scale and MIDP transform code) it is drawn with. Images decoded from files are at
 * design resolution and carry the resolution's image scale.
 */
public class Image {

	/**
	 * Regions cut by createImage(Image, ...) share this texture with their source.
	 */
	public Texture texture;
	public Bitmap bitmap;
	public Transform transform = new Transform();
	private String name;
	/**
	 * 0..255; starts opaque.
	 */
	private int alpha = 255;

	/**
	 * Drawables are looked up by name through Resources.getIdentifier in Texture.createBitmap, which
	 * finds the entries of this class, so it need not be kept.
	 */
	public static void setDrawableClass(Class<?> drawableClass) {
	}

	/** A mutable, transparent image to draw on through getGraphics. */
	public static Image createImage(int width, int height) {
		Image ret = new Image();
		ret.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (!gl.enable) {
			// Text images are handed on as their texture (Texture.createColorStringTexture), so
			// without GL the texture object holds the bitmap.
			ret.texture = Texture.createFromBitmap(ret.bitmap, "", false, true);
		}
		return ret;
	}

	/** A bitmap at design resolution, as cut from a file image. */
	public static Image createImage(Bitmap bitmap) {
		return create(bitmap, null, true);
	}

	/**
	 * The region of src drawn with the MIDP transform trans. It shares src's texture, so it is drawn
	 * with the region's rectangle in that texture.
	 */
	public static Image createImage(Image src, int x, int y, int width, int height, int trans) {
		// The texture is made from the source bitmap on first use and kept on src, so later
		// regions reuse it.
		if (src.texture == null) {
			src.texture = Texture.createFromBitmap(src.bitmap, src.name, true, false);
		}
		Image ret = new Image();
		// The region has no bitmap of its own; getBitmap falls back to the texture's.
		ret.texture = src.texture;
		// The region keeps the source's scale, so a region of a design-size image draws at design
		// size too.
		ret.transform = new Transform(trans).scaleX(src.transform.getScaleH()).scaleY(src.transform.getScaleV());
		return ret;
	}

	/**
	 * The image of that name: a drawable, then an asset, then a file on the search paths; null when
	 * there is none. With autoScale the bitmap itself is scaled to the resolution.
	 */
	public static Image createImage(Context context, String name, boolean autoScale) {
		Bitmap bm = Texture.createBitmap(name, autoScale);
		// With autoScale the bitmap is already scaled, so no image scale is added; without it the
		// image scale is carried.
		return bm == null ? null : create(bm, name, !autoScale);
	}

	public static Image createImage(byte[] data, int offset, int length, String name) throws IOException {
		// Decoded bytes count as design resolution and get the image scale.
		return create(decode(data, offset, length, name), name, true);
	}

	/** The image of that name (see createImage) scaled to the view size; null when there is none. */
	public static Image createFullScreenImage(Context context, String name) {
		Bitmap bm = Texture.createBitmap(name, false);
		// Not prescaled, since fullScreen stretches it to the view anyway.
		return bm == null ? null : fullScreen(bm, name);
	}

	public static Image createFullScreenImage(byte[] data, String name) throws IOException {
		return fullScreen(decode(data, 0, data.length, name), name);
	}

	private static Bitmap decode(byte[] data, int offset, int length, String name) throws IOException {
		Bitmap bm = BitmapFactory.decodeByteArray(data, offset, length);
		// decodeByteArray returns null for data it cannot decode; this turns that into an
		// IOException that names the image.
		if (bm == null) {
			throw new IOException("cannot decode image " + name);
		}
		return bm;
	}

	private static Image fullScreen(Bitmap bm, String name) {
		Point view = ResolutionHelper.inst().getViewSize();
		// Stretched to exactly the view size; the aspect ratio is not kept.
		Bitmap full = Bitmap.createScaledBitmap(bm, view.x, view.y, true);
		// createScaledBitmap can return the same bitmap when the size already matches; recycling
		// it then would free the result.
		if (full != bm) {
			bm.recycle();
		}
		// Already at view size, so no image scale.
		return create(full, name, false);
	}

	/** designSize: the bitmap is at design resolution and is drawn with the image scale. */
	private static Image create(Bitmap bm, String name, boolean designSize) {
		Image ret = new Image();
		ret.bitmap = bm;
		ret.name = name;
		if (designSize) {
			// The scale is read once, at creation; later changes to the resolution do not reach
			// this image.
			PointF scale = ResolutionHelper.inst().getImageScale();
			ret.transform.scaleX(scale.x).scaleY(scale.y);
		}
		return ret;
	}

	public Graphics getGraphics() {
		Graphics g = new Graphics();
		// Each call gives a new Graphics and Canvas; clip, colour and font are not shared between
		// calls.
		g.UpdateCanvas(new Canvas(bitmap));
		return g;
	}

	/** The bitmap, or the texture's while the image has only a texture. */
	public Bitmap getBitmap() {
		// Bitmap if set; otherwise the texture's bitmap; null when neither is there.
		return bitmap != null || texture == null ? bitmap : texture.bitmap;
	}

	public Texture getTexture() {
		return texture;
	}

	/** The image's scale for Canvas drawing, or null at scale 1. */
	public Matrix getMatrix() {
		// Exact comparison; the null lets callers skip a matrix at scale 1.
		if (transform.getScaleH() == 1 && transform.getScaleV() == 1) {
			return null;
		}
		Matrix m = new Matrix();
		m.setScale(transform.getScaleH(), transform.getScaleV());
		return m;
	}

	/** Whether the transform turns the image a quarter (codes 4 to 7), swapping width and height. */
	public boolean isRotate90() {
		return transform.getTransform() >= 4;
	}

	/** Nothing makes an image gray; sprites add their own gray flag. */
	public boolean isGray() {
		return false;
	}

	/** 0..255. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/** 0..1, as Texture.draw takes it. */
	public float getAlpha() {
		// E.g. 128 gives about 0.502.
		return alpha / 255f;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Frees the bitmap and asks Texture.recycle to delete the texture on the GL thread. */
	public void release() {
		if (bitmap != null) {
			// After recycling, the pixels are gone; getBitmap returns null from then on.
			bitmap.recycle();
			bitmap = null;
		}
		if (texture != null) {
			// Regions cut from this image share the texture, so they see this flag too.
			texture.canBeRemove = true;
			texture = null;
		}
	}
}
