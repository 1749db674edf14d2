/*
 * Draws one sprite frame stretched to a chosen size as a nine-slice box: the four corner slices
 * keep their size, the edge slices stretch along one axis and the centre stretches along both. The
 * target width and height and the top, bottom, left and right insets decide nine source and nine
 * destination rects, rebuilt by createPieceRects, with the cache cleared whenever size or insets
 * change. draw either renders those slices directly each frame, through a GL texture or an Android
 * Canvas, or, in scale mode 0 with GL, draws one pre-rendered image built by createCache and
 * stored as a texture. The frame is retained on construction and released in onRelease.
 */
package com.talritia.loong.graphics.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.gl.Shader;
import com.gl.Texture;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.RectF;
import com.talritia.loong.graphics.data.Rectangle;
import com.galvoria.loong.common.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JGScale9Sprite extends JGNode {

	/**
	 * Target size in the units callers pass; content size, getWidth and getHeight report it after
	 * ResolutionHelper.transMinPoint.
	 */
	private int width, height;
	/**
	 * Slice insets measured from each edge, applied to both the frame and the target.
	 */
	private int top, bottom, left, right;

	private JGSpriteFrame src;
	/**
	 * Null means the pre-rendered image is rebuilt on the next cached draw.
	 */
	private Image cache;

	private boolean autoRecycle = true;

	/**
	 * Index 0 to 8 runs row by row from top-left to bottom-right; pieceRect holds source rects
	 * inside the frame, drawRect the matching target rects.
	 */
	private RectF[] pieceRect = new RectF[9];
	private RectF[] drawRect = new RectF[9];
	private int scaleMode = 1;

	@Override
	public boolean isAutoRelease(){
		return true;
	}

	public JGScale9Sprite(JGSpriteFrame frame, int width, int height) {
		src = frame;
		src.retain();
		// -1 for either side keeps the frame rect's own size; the default insets are then a third
		// of each side, e.g. a 90x60 rect gives top and bottom 20, left and right 30.
		if (width == -1) {
			width = src.getRect().width;
		}
		if (height == -1) {
			height = src.getRect().height;
		}
		Point p = new Point(width, height);
		this.width = p.x;
		this.height = p.y;
		split(this.height / 3, this.height / 3, this.width / 3, this.width / 3);
		p = ResolutionHelper.sharedResolutionHelper().transMinPoint(p);
		setContentSize(p);
		cache = null;
		createPieceRects();
	}

	private void createPieceRects() {
		PointF p = src.getContentSizeInPoint();
		float width = p.x, height = p.y;
		PointF scale = ResolutionHelper.inst().getScale();
		pieceRect[0] = new RectF(0, 0, left, top);
		// drawRect[0] is the same object as pieceRect[0]; its origin is 0,0, so the scaling below
		// leaves both unchanged.
		drawRect[0] = pieceRect[0];
		pieceRect[1] = new RectF(left, 0, width - left - right, top);
		drawRect[1] = new RectF(left, 0, this.width - left - right, top);
		pieceRect[2] = new RectF(width - right, 0, right, top);
		drawRect[2] = new RectF(this.width - right, 0, right, top);
		pieceRect[3] = new RectF(0, top, left, height - top - bottom);
		drawRect[3] = new RectF(0, top, left, this.height - top - bottom);
		// With frame content 90x60, target 200x100 and insets 20/20/30/30, the centre source rect
		// is (30,20,30,20) and its target rect (30,20,140,60).
		pieceRect[4] = new RectF(left, top, width - left - right, height - top
				- bottom);
		drawRect[4] = new RectF(left, top, this.width - left - right,
				this.height - top - bottom);
		pieceRect[5] = new RectF(width - right, top, right, height - top
				- bottom);
		drawRect[5] = new RectF(this.width - right, top, right, this.height
				- top - bottom);
		pieceRect[6] = new RectF(0, height - bottom, left, bottom);
		drawRect[6] = new RectF(0, this.height - bottom, left, bottom);
		pieceRect[7] = new RectF(left, height - bottom, width - left - right,
				bottom);
		drawRect[7] = new RectF(left, this.height - bottom, this.width - left
				- right, bottom);
		pieceRect[8] = new RectF(width - right, height - bottom, right, bottom);
		drawRect[8] = new RectF(this.width - right, this.height - bottom, right,
				bottom);
		// Only target origins are multiplied by the resolution scale; widths and heights stay
		// unscaled here.
		for (RectF rect : drawRect) {
			rect.x *= scale.x;
			rect.y *= scale.y;
		}
	}

	@Override
	public void onRelease(){
		// Releases the reference taken by retain in the constructor, and recycles the cache bitmap
		// unless it is already recycled.
		if (src != null) {
			src.release();
			src = null;
		}
		if (cache != null) {
			if(cache.bitmap!=null&&!cache.bitmap.isRecycled())
			{
				cache.bitmap.recycle();
			}
			cache = null;
		}

		if (src != null) {
			src.release();
		}

	}

	/**
	 * Changes the target size but keeps the current insets, whereas the constructor resets them to
	 * thirds.
	 */
	public void setWidthAndHeight(int width, int height) {
		Point p = new Point(width, height);
		this.width = p.x;
		this.height = p.y;
		p = ResolutionHelper.sharedResolutionHelper().transMinPoint(p);
		setContentSize(p);
		cache = null;
		createPieceRects();
	}

	@Override
	public void setContentSizeInPoint(PointF contentSize) {
		super.setContentSizeInPoint(contentSize);
		// Fractional sizes are truncated, e.g. 120.7 becomes 120.
		width = (int) contentSize.x;
		height = (int) contentSize.y;
		cache = null;
		createPieceRects();
	}

	public void split(int top, int bottom, int left, int right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		cache = null;
		createPieceRects();
	}

	/**
	 * Same conversion as the content size set in the constructor.
	 */
	public int getWidth() {
		Point p = new Point(width, height);

		return ResolutionHelper.sharedResolutionHelper().transMinPoint(p).x;
	}

	public int getHeight() {
		Point p = new Point(width, height);

		return ResolutionHelper.sharedResolutionHelper().transMinPoint(p).y;
	}

	@Override
	public void draw(Graphics g) {
		// Mode 0 draws from a pre-rendered bitmap, which needs GL; any other value, including the
		// default 1, and every mode without GL, draws the nine slices directly each frame.
		if (this.scaleMode == 0 && gl.enable)
			drawWithCache(g);
		else
			drawWithGL(g);
	}

	public void drawWithGL(Graphics g) {
		if (gl.enable) {
			gl.glPushMatrix();
			try {
				Image img = src.getImage();
				// The texture is made once from the bitmap under the frame id and kept on the
				// image for later frames.
				if (img.texture == null && img.bitmap != null) {
					img.texture = Texture.createFromBitmap(img.bitmap,
							src.getFrameId(), true, false);
				}
				if (img.texture == null) {
					// Pops before the early return so the matrix stack stays balanced; the pop
					// after the catch does the same on failure.
					gl.glPopMatrix();
					return;
				}
				img.texture.setBlendFunc(getParentBlendFunction());
				Shader selfShader = getParentShader();
				if (selfShader != null) {
					img.texture.setSelfShader(selfShader);
				} else {
					img.texture.setSelfShader(null);
				}
				int alpha = this.alpha;
				// Parent transparency is subtracted and clamped: alpha 200 under a parent alpha of
				// 128 gives 200 - 127 = 73.
				alpha -= (255 - getParentAlpha());
				alpha = Utils.range(0, 255, alpha);
				img.setAlpha(alpha);
				for (int i = 0; i < pieceRect.length; i++) {
					RectF srcRect = pieceRect[i];
					RectF dstRect = drawRect[i];

					// Each slice copies its source rect in the frame texture into its target rect,
					// anchored at its top-left.
					img.texture.draw(srcRect.x, srcRect.y, srcRect.w,
							srcRect.h, 0, dstRect.x, dstRect.y, dstRect.w,
							dstRect.h, Graphics.TOP | Graphics.LEFT, img.transform,
							img.isGray(), img.getAlpha());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			gl.glPopMatrix();
		} else {
			// Each slice is drawn from its rect in the frame's bitmap to its target rect, sized by the
			// image scale as on the GL path.
			Image img = src.getImage();
			for (int i = 0; i < pieceRect.length; i++) {
				RectF srcRect = pieceRect[i], dstRect = drawRect[i];
				g.getCanvas().drawBitmap(img.getBitmap(), createRect((int) srcRect.x, (int) srcRect.y, (int) srcRect.w, (int) srcRect.h),
						createRect((int) dstRect.x, (int) dstRect.y, (int) (dstRect.w * img.transform.getScaleH()),
								(int) (dstRect.h * img.transform.getScaleV())), g.getPaint());
			}
		}

	}

	public void drawWithCache(Graphics g) {
		if (cache == null) {
			cache = createCache();
		}
		if (cache != null) {

			if (gl.enable) {
				// A cached texture marked deleted is replaced by building the cache again.
				if (cache.texture != null && cache.texture.isDeleted()) {
					cache = createCache();
				}

				gl.glPushMatrix();
				try {
					float dx = 0, dy = 0;
					int anch = Graphics.TOP | Graphics.LEFT;
					float dw = width, dh = height;
					int alpha = this.alpha;
					alpha -= (255 - getParentAlpha());
					alpha = Utils.range(0, 255, alpha);
					cache.setAlpha(alpha);
					cache.texture.setBlendFunc(getParentBlendFunction());
					Shader selfShader = getParentShader();
					if (selfShader != null) {
						cache.texture.setSelfShader(selfShader);
					} else {
						cache.texture.setSelfShader(null);
					}
					// The whole cached texture is stretched into width by height at the node
					// origin.
					cache.texture.draw(0, 0, cache.texture.range.width(),
							cache.texture.range.height(), 0, dx, dy, dw, dh,
							anch, cache.transform, cache.isGray(),
							cache.getAlpha());
				} catch (Exception e) {
					e.printStackTrace();
				}
				gl.glPopMatrix();
			} else {
				Image img = src.getImage();
				Matrix m = new Matrix();
				if (flipx) {
					Matrix fx = new Matrix();
					fx.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
					m.preConcat(fx);
				}
				if (flipy) {
					Matrix fy = new Matrix();
					fy.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });
					m.preConcat(fy);
				}
				Matrix imgM = img.getMatrix();
				if (imgM != null) {
					m.postConcat(imgM);
				}
				Paint paint = g.getPaint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				if (img.isGray()) {
					paint.setColorFilter(Graphics.grayColorMatrixFilter);
				}
				// A part frame that is not rotated draws its own sub-rect to a same-sized rect at
				// the origin; otherwise the whole bitmap goes through the flip and image matrix.
				if (src.isPart() && !src.isRotated()) {
					Rectangle dest = src.getRect().clone();
					dest.x = 0;
					dest.y = 0;
					g.getCanvas()
							.drawBitmap(img.getBitmap(),
									src.getRect().toAndroidRect(),
									dest.toAndroidRect(), g.getPaint());
				} else {

					g.getCanvas().drawBitmap(img.getBitmap(), m, g.getPaint());
				}

				// Clears the anti-alias, filter and gray settings put on the shared paint above.
				paint.reset();
			}
		}
	}

	public Image createCache() {
		Image ret = null;

		// Returns null for a zero or negative size or when GL is off.
		if (width > 0 && height > 0) {
			if (gl.enable) {
				// One cache texture per frame and size: the key is the frame id followed by
				// ":width_height", so sprites with the same frame and size share it.
				String frameId = src.getFrameId() + ":" + width + "_" + height;
				Texture texCache = Texture.getTextureFromCache(frameId);
				if (texCache != null) {
					ret = new Image();
					ret.bitmap = texCache.bitmap;
					ret.texture = texCache;
					cache = ret;
					PointF imgScale = ResolutionHelper
							.sharedResolutionHelper().getImageScale();
					ret.transform.scaleX(imgScale.x).scaleY(imgScale.y);
					ret.texture.autoRecycle = autoRecycle;
				} else {

					Image srcImage = src.getImage();
					Bitmap bm;
					// Uses the frame's bitmap while it is live, else loads one from the texture's
					// resource name.
					if (srcImage.bitmap != null && !srcImage.bitmap.isRecycled())
						bm = srcImage.bitmap;
					else
						bm = Texture.createBitmap(srcImage.texture.resName);

					Bitmap img = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(img);
					Paint paint = new Paint();
					int sourceWidth = bm.getWidth(), sourceHeight = bm
							.getHeight();
					int srcleft = left, srcright = right, srctop = top, srcbottom = bottom;
					canvas.clipRect(0, 0, width, height);
					// Corner slices copy at their own size; the edge and centre slices below
					// stretch bands measured on the full source bitmap into the target bands.
					canvas.drawBitmap(bm, createRect(0, 0, srcleft, srctop),
							createRect(0, 0, left, top), paint);
					canvas.drawBitmap(bm, createRect(sourceWidth - srcright, 0,
							srcright, srctop),
							createRect(width - right, 0, right, top), paint);
					canvas.drawBitmap(bm, createRect(0, sourceHeight
							- srcbottom, srcleft, srcbottom), createRect(0,
							height - bottom, left, bottom), paint);
					canvas.drawBitmap(
							bm,
							createRect(sourceWidth - srcright, sourceHeight
									- srcbottom, srcright, srcbottom),
							createRect(width - right, height - bottom, right,
									bottom), paint);

					canvas.drawBitmap(bm, createRect(0, srctop, srcleft,
							sourceHeight - srctop - srcbottom), createRect(0,
							top, left, height - top - bottom), paint);
					canvas.drawBitmap(bm, createRect(srcleft, 0, sourceWidth
							- srcleft - srcright, srctop), createRect(left, 0,
							width - left - right, top), paint);

					canvas.drawBitmap(bm, createRect(sourceWidth - srcright,
							srctop, srcright, sourceHeight - srctop
									- srcbottom), createRect(width - right,
							top, right, height - top - bottom), paint);
					canvas.drawBitmap(bm, createRect(srcleft, sourceHeight
							- srcbottom, sourceWidth - srcleft - srcright,
							srcbottom), createRect(left, height - bottom, width
							- left - right, bottom), paint);

					canvas.drawBitmap(bm, createRect(srcleft, srctop,
							sourceWidth - srcleft - srcright, sourceHeight
									- srctop - srcbottom), createRect(left, top,
							width - left - right, height - top - bottom), paint);

					ret = new Image();
					ret.bitmap = img;
					ret.texture = Texture.createFromBitmap(img, frameId, true,
							false);
					ret.texture.autoRecycle = autoRecycle;
					cache = ret;
					// The source bitmap, whichever branch supplied it, is recycled once the
					// texture exists.
					if (bm != null && !bm.isRecycled()) {
						try {
							bm.recycle();
						} catch (Exception e) {
						}
					}
					PointF imgScale = ResolutionHelper
							.sharedResolutionHelper().getImageScale();
					// Scaling the transform by the image scale makes the cache draw at the same
					// resolution scale as the frame.
					ret.transform.scaleX(imgScale.x).scaleY(imgScale.y);
				}
			}

		}

		return ret;
	}
	public void setAutoRecycle(boolean autoRecycle) {
	}

	public int getScaleMode() {
		return scaleMode;
	}

	/**
	 * 0 picks the cached path when GL is on; see draw.
	 */
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}
}
