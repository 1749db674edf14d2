/*
 * Checks how ResolutionHelper turns a screen size into a uniform scale: the smaller of width/800
 * and height/480, applied to both axes. It also checks how points map to pixels and back, and how
 * the view's extent in points follows from the scale. The helper is a shared singleton, so every
 * test calls init first and never relies on state left by another test.
 */
package com.talritia.glengine;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.graphics.data.Rectangle;

import org.junit.Test;

public class ResolutionHelperTest {
	/**
	 * The same instance is used by every test, and init replaces the scale each time.
	 */
	private final ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();

	private void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, 1e-3);
		assertEquals(y, p.y, 1e-3);
	}

	@Test
	public void scaleForEachScreen() {
		rh.init(new Point(800, 480));
		assertPoint(1, 1, rh.getScale());
		rh.init(new Point(480, 320));
		// 480/800 = 0.6 and 320/480 ≈ 0.667, so the scale is 0.6, and 10 points become 6 pixels.
		assertPoint(0.6f, 0.6f, rh.getScale());
		assertPoint(0.6f, 0.6f, rh.getImageScale());
		assertEquals(6, rh.toScaledPixel(10));
		// 1280x720 is 1.6 by 1.5: the smaller ratio, on both axes.
		rh.init(new Point(1280, 720));
		assertPoint(1.5f, 1.5f, rh.getScale());
		assertEquals(2, rh.get3dStringEdge());
	}

	@Test
	public void pointsToPixelsAndBack() {
		rh.init(new Point(1280, 720));
		PointF px = rh.transPointF(new PointF(100, 50));
		// At scale 1.5, (100, 50) becomes (150, 75). pixelToPointF divides by the scale again to
		// get the original point back.
		assertPoint(150, 75, px);
		assertPoint(100, 50, rh.pixelToPointF(px));
		// Every field is multiplied by 1.5: 10, 20, 30, 40 become 15, 30, 45, 60.
		Rectangle r = rh.transRect(new Rectangle(10, 20, 30, 40));
		assertEquals(15, r.x);
		assertEquals(30, r.y);
		assertEquals(45, r.width);
		assertEquals(60, r.height);
	}

	@Test
	public void uiIsCentredInTheWiderView() {
		rh.init(new Point(1280, 720));
		// The view is 853.3 points wide; its centre is 640,360 in pixels.
		assertPoint(1280 / 1.5f, 480, new PointF(rh.getRight(), rh.getBottom()));
		// The centre in points is (426.7, 240), and times 1.5 that gives the screen's middle
		// pixel.
		assertPoint(640, 360, rh.transPointF(rh.center()));
		Rectangle ui = rh.getUiView();
		assertEquals(1280, ui.width);
		assertEquals(720, ui.height);
		assertEquals(0, rh.getUiBaseBounds()[0], 0);
	}
}
