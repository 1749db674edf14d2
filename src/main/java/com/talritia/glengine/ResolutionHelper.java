/*
 * Maps between an 800x480 design space and device pixels. init takes the landscape view size and
 * picks a uniform scale: 0.6 for 480x320, 1 for 800x480 and 854x480, and otherwise the smaller of
 * width/800 and height/480. From that scale it derives the logical right and bottom extent. The
 * trans methods multiply by the scale and add the content offset, and the pixelTo methods divide
 * by the scale. One shared instance is created lazily, and init must run before any method that
 * reads scale or viewSize.
 */
package com.talritia.glengine;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.graphics.data.RectF;
import com.talritia.loong.graphics.data.Rectangle;

public class ResolutionHelper {

	// 视点大小
	private Point viewSize;

	// 内容视图相对视图的位置
	private Rectangle contentViewRect;

	// 像素与PointF的比
	private PointF scale;// 用于转换坐标

	// 像素与PointFimage的比
	private PointF imageScale;// 用于转换大小

	// 背景缩放参照大小
	private PointF rightBottom;

	/**
	 * init sets this to the full view rectangle, alongside a matching {x, y, width, height} bounds
	 * array.
	 */
	private Rectangle uiView;

	private float[] uiBaseBounds;

	private static ResolutionHelper instance;

	private ResolutionHelper() {
	}

	public void init(Point viewSize_) {
		// Copies the point so that later changes to the caller's Point do not alter viewSize.
		viewSize = new Point(viewSize_);

		if (viewSize.x == 480 && viewSize.y == 320) {
			contentViewRect = new Rectangle(0, 0, viewSize.x, viewSize.y);
			scale = new PointF(0.6f, 0.6f);
			imageScale = new PointF(0.6f, 0.6f);
		} else if (viewSize.x == 800 && viewSize.y == 480) {
			// WVGA使用默认分辨率
			contentViewRect = new Rectangle(0, 0, viewSize.x, viewSize.y);
			scale = new PointF(1f, 1f);
			imageScale = new PointF(1f, 1f);
		} else if (viewSize.x == 854 && viewSize.y == 480) {
			// WVGA使用默认分辨率
			contentViewRect = new Rectangle(0, 0, viewSize.x, viewSize.y);
			scale = new PointF(1f, 1f);
			imageScale = new PointF(1f, 1f);
		} else {
			contentViewRect = new Rectangle(0, 0, viewSize.x, viewSize.y);
			// Example: 1280x720 gives ratioW 1.6 and ratioH 1.5. The minimum, 1.5, keeps 800x480
			// content inside the screen on both axes.
			float ratioW = (viewSize.x * 1.0f) / 800;
			float ratioH = (viewSize.y * 1.0f) / 480;

			float minScale = Math.min(ratioW, ratioH);
			scale = new PointF(minScale, minScale);
			imageScale = new PointF(minScale, minScale);
		}

		// 背景
		float r = viewSize.x / getUIScale();
		float b = viewSize.y / getUIScale();
		rightBottom = new PointF(r, b);

		uiView = new Rectangle(0, 0, viewSize.x, viewSize.y);
		uiBaseBounds = new float[] { 0, 0, viewSize.x, viewSize.y };

		// 当横向和竖向缩放的比例不一致时
		if (scale.x != scale.y) {
			float s = Math.min(scale.x, scale.y);
			float realWidth = viewSize.x;
			float realHeight = viewSize.y;

			// 比例小的那个normal
			if (s != scale.x)
				realWidth = 800 * s;
			if (s != scale.y)
				realHeight = 480 * s;
			uiView.x = (int) (viewSize.x - realWidth) / 2;
			uiView.y = (int) (viewSize.y - realHeight) / 2;

			uiView.width = (int) realWidth;
			uiView.height = (int) realHeight;

			// 进行基础变换
			uiBaseBounds = new float[] { uiView.x / s, uiView.y / s, 800, 480 };
		}

	}

	public float getUIScale() {
		return Math.min(scale.x, scale.y);
	}

	public PointF fixUIPosition(PointF p) {
		return p;
	}

	/**
	 * Applies the smaller scale to both axes. Point fields are ints, so results truncate: (101,
	 * 51) at 1.5 becomes (151, 76).
	 */
	public Point transMinPoint(Point p) {
		Point np = new Point(p);
		// 与Length有关的都需要*minScale onlycare width
		float s = Math.min(scale.x, scale.y);
		np.x *= s;
		np.y *= s;

		np.x += contentViewRect.x;
		np.y += contentViewRect.y;
		return np;
	}

	/**
	 * Scales each axis by its own factor and then offsets by the content rectangle; results
	 * truncate to int.
	 */
	public Point transPoint(Point p) {
		Point np = new Point(p);
		np.x *= scale.x;
		np.y *= scale.y;
		np.x += contentViewRect.x;
		np.y += contentViewRect.y;
		return np;
	}

	// 像素坐标PointF转换到UI坐标PointF
	public PointF pixelToUIPointF(PointF p) {
		PointF ret = new PointF(p.x, p.y);
		ret.x /= getUIScale();
		ret.y /= getUIScale();
		return ret;
	}

	/**
	 * Divides by the per-axis scale only, without subtracting the content offset that transPointF
	 * adds.
	 */
	public PointF pixelToPointF(float x, float y) {
		PointF ret = new PointF(x, y);
		ret.x /= scale.x;
		ret.y /= scale.y;
		return ret;
	}

	public PointF pixelToPointF(PointF p) {
		return pixelToPointF(p.x, p.y);
	}

	// 把real坐标转换为基于android屏幕坐标系的点
	public PointF transPointF(PointF p) {
		PointF np = new PointF(p.x, p.y);
		np.x *= scale.x;
		np.y *= scale.y;
		np.x += contentViewRect.x;
		np.y += contentViewRect.y;
		return np;
	}

	// 把pointf范围的坐标转换为pixel范围的坐标
	public void transPointToPixel(PointF p) {
		p.x *= scale.x;
		p.y *= scale.y;

		p.x += contentViewRect.x;
		p.y += contentViewRect.y;
	}

	public RectF transRectF(RectF r) {
		// At a scale of 1 this returns the same instance the caller passed in, so callers must not
		// modify the result as if it were a copy.
		if (scale.x == 1 && scale.y == 1) {
			return r;
		}

		RectF nr = new RectF(r.x, r.y, r.w, r.h);
		nr.x *= scale.x;
		nr.y *= scale.y;
		nr.w *= scale.x;
		nr.h *= scale.y;
		nr.x += contentViewRect.x;
		nr.y += contentViewRect.y;
		return nr;
	}

	public Rectangle transRect(Rectangle r) {
		// At a scale of 1 this returns the argument itself; otherwise it returns a new rectangle
		// with truncated int fields.
		if (scale.x == 1 && scale.y == 1) {
			return r;
		}

		Rectangle nr = new Rectangle(r.x, r.y, r.width, r.height);

		nr.x *= scale.x;
		nr.y *= scale.y;
		nr.width *= scale.x;
		nr.height *= scale.y;
		nr.x += contentViewRect.x;
		nr.y += contentViewRect.y;
		return nr;
	}

	/**
	 * Creates the instance on the first call; it has no scale until init runs.
	 */
	public static ResolutionHelper sharedResolutionHelper() {
		if (instance == null)
			instance = new ResolutionHelper();
		return instance;
	}

	public static ResolutionHelper inst() {
		return sharedResolutionHelper();
	}

	/**
	 * Uses only the x part of the image scale, and the int result truncates: 7 at 1.5 gives 10.
	 */
	public int toScaledPixel(int pixel) {
		int ret = pixel;

		PointF scale = getImageScale();

		if (scale.x != 1)
			ret *= scale.x;

		return ret;
	}

	/**
	 * Converts percentages of the view size to pixels: 25% of 1280 gives 320. The int product is
	 * formed before dividing by 100.0.
	 */
	public static Point convertToWorldCoordinate(int percentx, int percenty) {
		Point ret = new Point();

		double x = (sharedResolutionHelper().getViewSize().x * percentx / 100.0);
		double y = (sharedResolutionHelper().getViewSize().y * percenty / 100.0);

		ret.set((int) x, (int) y);
		return ret;
	}

	/**
	 * @return the viewSize
	 */
	public Point getViewSize() {
		return viewSize;
	}

	/**
	 * @param viewSize
	 *            the viewSize to set
	 */
	public void setViewSize(Point viewSize) {
		// Stores the reference as given; scale and the derived bounds are not recomputed.
		this.viewSize = viewSize;
	}

	/**
	 * @return the imageScale
	 */
	public PointF getImageScale() {
		return imageScale;
	}

	/**
	 * @return the scale
	 */
	public PointF getScale() {
		return scale;
	}

	/**
	 * @return the uiView
	 */
	public Rectangle getUiView() {
		return uiView;
	}

	/**
	 * @return the uiBaseBounds
	 */
	public float[] getUiBaseBounds() {
		return uiBaseBounds;
	}

	public float getRight() {
		return rightBottom.x;
	}

	public float getBottom() {
		return rightBottom.y;
	}

	/**
	 * Midpoint of the logical extent; 853.33x480 gives (426.67, 240).
	 */
	public PointF center() {
		return new PointF(getRight() / 2, getBottom() / 2);
	}

	public int get3dStringEdge() {
		// Rounds the x scale, so 1.5 gives 2 and 0.6 gives 1.
		return Math.round(1 * scale.x);
	}

}
