/*
 * Checks a JGButton made of a blue and a green 100x50 sprite with the title "OK" at (100, 100).
 * Pressing it swaps in the green image and shrinks it, and a release inside calls the listener and
 * bounces the button back. A release outside, a drag out and back, or a long hold does not press
 * it. While disabled, the button ignores taps and draws its title gray. Pixels are read from
 * frames drawn by UiHost.
 */
package com.talritia.loong.glengine.ui.base.control;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A button in a container of the UI layer, blue when up and green when pressed, at 50..150 x 75..125. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGButtonTest {
	private UiHost h;
	private JGButton b;

	@Before
	public void start() {
		h = new UiHost();
		h.open("a", c -> {
			b = JGButton.create(UiHost.sprite(0xff0000ff, 100, 50), UiHost.sprite(0xff00ff00, 100, 50), "OK");
			b.setPosition(100, 100);
			c.addChild(b);
			// The listener logs "pressed", so each test checks presses through the log.
			b.setBtnListener(x -> h.log.add("pressed"));
		});
		// Opening the container logs "init a" and "shown a". Clearing the log leaves only what the
		// test itself causes.
		h.log.clear();
	}

	@Test
	public void pressAndReleaseInsideCallsTheListenerWithPressAndRestoreAnimations() {
		h.touch(ACTION_DOWN, 100, 100);
		assertEquals(0.95f, b.getScale().x, 1e-4);
		// (60, 85) lies inside the button near its corner, away from the title, so it shows the
		// image's own colour.
		assertEquals(0x00ff00, h.pixel(60, 85));
		h.touch(ACTION_UP, 100, 100);
		assertEquals(asList("pressed"), h.log);
		assertEquals(0x0000ff, h.pixel(60, 85));
		float top = 0;
		// Ten steps of 0.05 s cover half a second. The largest scale seen must be 1.2, and the
		// scale must be back at 1 by the end.
		for (int i = 0; i < 10; i++) {
			UiHost.step(0.05f);
			top = Math.max(top, b.getScale().x);
		}
		assertEquals(1.2f, top, 1e-3);
		assertEquals(1f, b.getScale().x, 1e-4);
	}

	@Test
	public void releaseOutsideOrAfterDraggingOutDoesNotPress() {
		h.touch(ACTION_DOWN, 100, 100);
		h.touch(ACTION_UP, 400, 300);
		h.touch(ACTION_DOWN, 100, 100);
		// Leaving the button cancels the press, so coming back inside and releasing still does not
		// count.
		h.touch(ACTION_MOVE, 400, 300);
		h.touch(ACTION_MOVE, 100, 100);
		h.touch(ACTION_UP, 100, 100);
		assertTrue(h.log.isEmpty());
		assertEquals(1f, b.getScale().x, 1e-4);
	}

	@Test
	public void heldButtonFiresLongTouchInsteadOfPress() {
		b.setLongTouchListener(on -> h.log.add("long " + on));
		h.touch(ACTION_DOWN, 100, 100);
		// Nothing fires after 0.2 s. By 0.4 s "long true" has fired, and the release then gives
		// "long false" in place of "pressed".
		UiHost.step(0.2f);
		assertTrue(h.log.isEmpty());
		UiHost.step(0.2f);
		h.touch(ACTION_UP, 100, 100);
		assertEquals(asList("long true", "long false"), h.log);
	}

	@Test
	public void titleIsDrawnCentredAndGrayWhileTheButtonIsDisabled() {
		// 0xc2c2c2 is the colour of the title while the button is disabled, so it must be absent
		// while the button is enabled.
		assertEquals(0, count(0xc2c2c2));
		// The black title's box is centred on the button.
		Bitmap s = h.frame();
		// The bounds start inverted so the first black pixel sets every edge.
		int l = 150, r = 50, t = 125, btm = 75;
		for (int x = 50; x < 150; x++) {
			for (int y = 75; y < 125; y++) {
				if ((s.getPixel(x, y) & 0xffffff) == 0) {
					l = Math.min(l, x);
					r = Math.max(r, x);
					t = Math.min(t, y);
					btm = Math.max(btm, y);
				}
			}
		}
		assertTrue(r - l > 5);
		// The centre of the title's box must be within 2 pixels of the button's centre on both
		// axes.
		assertEquals(100, (l + r) / 2f, 2);
		assertEquals(100, (t + btm) / 2f, 2);
		b.setEnabled(false);
		h.tap(100, 100);
		assertTrue(h.log.isEmpty());
		assertTrue(count(0xc2c2c2) > 10);
		b.setEnabled(true);
		h.tap(100, 100);
		assertEquals(asList("pressed"), h.log);
		assertEquals(0, count(0xc2c2c2));
	}

	/**
	 * Counts the pixels of one colour over the button's area, 50..150 x 75..125, in a freshly
	 * drawn frame.
	 */
	private int count(int color) {
		Bitmap s = h.frame();
		int n = 0;
		for (int x = 50; x < 150; x++) {
			for (int y = 75; y < 125; y++) {
				n += (s.getPixel(x, y) & 0xffffff) == color ? 1 : 0;
			}
		}
		return n;
	}
}
