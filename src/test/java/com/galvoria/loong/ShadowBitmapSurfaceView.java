package com.galvoria.loong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: a holder whose canvas draws into a Bitmap, and a surface that
 * is created when the host says so.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {

	public static class BitmapHolder extends FakeSurfaceHolder {
		public Bitmap bitmap;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// With no surface yet there is no canvas; returning null matches a SurfaceHolder whose
			// surface has not been created.
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas() {
			// The dirty rect is ignored, and the canvas always covers the whole bitmap.
			return lockCanvas(null);
		}
	}

	/**
	 * There is one holder per view, so callbacks added through getHolder are the ones
	 * createSurface calls.
	 */
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Gives the view a w x h surface and tells its callbacks it exists. */
	public Bitmap createSurface(int w, int h) {
		// The bitmap is set before the callbacks run, so a callback that draws at once gets a
		// canvas.
		holder.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder.bitmap;
	}
}
