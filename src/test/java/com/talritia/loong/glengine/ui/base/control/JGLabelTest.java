/*
 * Checks where labels, colour labels and an image view place what they draw inside their boxes. A
 * test shows the widgets in a container, draws a frame, and measures the box around the pixels of
 * one colour. UiHost is recreated before each test, and its log is not cleared, so the open's
 * "init" and "shown" entries stay in it.
 */
package com.talritia.loong.glengine.ui.base.control;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.glengine.ui.base.JGUIWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.Graphics;

/** Labels and image views drawn in a container of the UI layer. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGLabelTest {
	private UiHost h;

	@Before
	public void start() {
		h = new UiHost();
	}

	/**
	 * Opens container "a" with the one widget at (x, y) and draws a frame.
	 */
	private void show(JGUIWidget w, float x, float y) {
		h.open("a", c -> {
			w.setPosition(x, y);
			c.addChild(w);
		});
		h.frame();
	}

	/** The box around the pixels of a colour in a 200x40 area at (0, y). */
	private Rect box(int color, int y) {
		Bitmap s = h.frame();
		// The rectangle starts inverted, left 200 and right 0, so the pixels found set its edges.
		// The scan is limited to 0..200 x y..y+40.
		Rect r = new Rect(200, y + 40, 0, y);
		for (int i = 0; i < 200; i++) {
			for (int j = y; j < y + 40; j++) {
				if ((s.getPixel(i, j) & 0xffffff) == color) {
					r.union(i, j);
				}
			}
		}
		// Requires the colour to be found across more than 10 columns, so a missing text cannot
		// pass as centred.
		assertTrue(r.width() > 10);
		return r;
	}

	@Test
	public void labelDrawsItsTextCentredInItsBox() {
		show(new JGLabel("Label", 0xffffff, 200, 40, Graphics.HCENTER), 0, 0);
		assertEquals(100, box(0xffffff, 0).centerX(), 3);
	}

	@Test
	public void colorLabelPlacesItsTextByItsAlignmentFlags() {
		h.open("a", c -> {
			// Right and bottom alignment must put the text's box within 8 pixels of the label's
			// (200, 40) corner.
			JGColorLabel right = new JGColorLabel("Right", 0xff0000, -2, 200, 40, Graphics.RIGHT | Graphics.BOTTOM);
			JGColorLabel centre = new JGColorLabel("Centre", 0x00ff00, -2, 200, 40, Graphics.HCENTER | Graphics.VCENTER);
			// The centred label covers 0..200 x 100..140, so its text should centre on (100, 120).
			centre.setPosition(0, 100);
			c.addChild(right);
			c.addChild(centre);
		});
		h.frame();
		Rect r = box(0xff0000, 0);
		assertEquals(200, r.right, 8);
		assertEquals(40, r.bottom, 8);
		assertEquals(100, box(0x00ff00, 100).centerX(), 3);
		assertEquals(120, box(0x00ff00, 100).centerY(), 3);
	}

	@Test
	public void imageViewDrawsItsImageOnceAndShrinksItToFit() {
		// A 100x50 image in a 50x50 view keeps its shape at 50x25. With the view centred at (100,
		// 100), that spans rows 87.5..112.5, so (100, 85) stays black.
		JGImageView view = JGImageView.create(UiHost.sprite(0x80ff0000, 100, 50), 50, 50);
		view.setTouchListener(on -> h.log.add("touched " + on));
		show(view, 100, 100);
		// Half red over black, drawn once, in the middle 50x25 of the view.
		assertEquals(0x80, h.pixel(100, 100) >> 16, 8);
		assertEquals(0, h.pixel(100, 85));
		h.tap(view);
		// The touch listener receives true on press and false on release.
		assertEquals(asList("init a", "shown a", "touched true", "touched false"), h.log);
	}
}
