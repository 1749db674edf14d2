/*
 * Checks that the typewriter show length of JGTextSprite reveals characters in order across lines.
 * The test draws red two-line text and scans each line's rows for red in the columns before and
 * after one character's width.
 */
package com.talritia.loong.graphics.base;

import static com.talritia.loong.graphics.sprite.JGSpriteTest.draw;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;
import com.galvoria.loong.MidpRunner;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import javax.microedition.lcdui.Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGTextSpriteTest {

	/** Whether any red pixel lies in columns x0..x1-1 of text line 0 or 1. */
	private static boolean red(Bitmap b, int line, int x0, int x1) {
		// Line bands are one font height tall, matching the size-20 font of the text.
		int h = Font.getFont(0, 0, 20).getHeight();
		for (int x = x0; x < x1; x++)
			for (int y = line * h; y < (line + 1) * h; y++)
				if (b.getPixel(x, y) == 0xffff0000)
					return true;
		return false;
	}

	@Test
	public void typewriterRevealShowsMoreCharactersLineByLine() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		JGTextSprite text = new JGTextSprite("HH\nHH", 0xff0000, 20, 200);
		// Anchor (0, 0) makes the text start at the bitmap's origin, so the columns are measured
		// from x 0.
		text.setAnchor(0, 0);
		// The width of one "H" splits the first character's columns from the second's.
		int one = Font.getFont(0, 0, 20).stringWidth("H");

		text.setShowLength(1);
		Bitmap screen = draw(text);
		assertTrue(red(screen, 0, 0, one));
		assertFalse(red(screen, 0, one, 60));
		assertFalse(red(screen, 1, 0, 60));

		text.setShowLength(3);
		screen = draw(text);
		assertTrue(red(screen, 0, one, 60));
		assertTrue(red(screen, 1, 0, one));
		assertFalse(red(screen, 1, one, 60));

		text.setShowLength(text.getTotalLength());
		assertTrue(red(draw(text), 1, one, 60));
	}
}
