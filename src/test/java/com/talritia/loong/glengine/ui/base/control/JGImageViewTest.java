/*
 * Checks that JGImageView draws its image once and includes the image's own children, and that a
 * nine-slice image larger than the view is resized to the view. UiHost is built per test, because
 * JUnit makes a new instance for each test.
 */
package com.talritia.loong.glengine.ui.base.control;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Image views in a container of the UI layer. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGImageViewTest {
	private final UiHost h = new UiHost();

	@Test
	public void viewOfAGivenSizeHoldsItsImageOnceWithTheImagesOwnChildren() {
		// A half-transparent red image with a 10x10 green child makes double drawing visible.
		// Drawn once over black, red stays near 0x80, and a second pass would raise it further.
		JGSprite art = UiHost.sprite(0x80ff0000, 100, 50);
		art.addChild(UiHost.sprite(0xff00ff00, 10, 10));
		h.open("a", c -> {
			// The view is 200x100 and centred at (200, 100), so it covers 100..300 x 50..150.
			JGImageView v = JGImageView.create(art, 200, 100);
			v.setPosition(200, 100);
			c.addChild(v);
		});
		// Half-transparent red over the black screen, drawn once, with the green child in the middle.
		assertEquals(0x80, h.pixel(170, 90) >> 16, 2);
		assertEquals(0x00ff00, h.pixel(200, 100));
	}

	@Test
	public void nineSliceImageLargerThanTheViewTakesTheViewsSize() {
		JGScale9Sprite box = UiHost.box(0xffff0000, 200, 100);
		JGImageView v = JGImageView.create(UiHost.sprite(0xff0000ff, 20, 20), 100, 50);
		v.setImage(box);
		// The 200x100 box is shrunk to the view's 100x50.
		assertEquals(new Point(100, 50), box.getContentSize());
	}
}
