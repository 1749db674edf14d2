/*
 * Lays out markup text with StringDraw, draws it in blue, and checks two things: how the items
 * split into lines, and that each item's box holds a single opaque colour. Colour items must show
 * red and all other items the blue default. The "c" tag is registered to StringDrawColorItem
 * before any text is parsed.
 */
package com.talritia.loong.graphics.stringdraw;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import com.galvoria.loong.MidpRunner;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StringDrawTest {

	/** Draws sd in blue; returns its lines (by item offsety), items split by ",", and checks each item's box holds only its colour. */
	private static String drawAndCheck(StringDraw sd) {
		Bitmap screen = Bitmap.createBitmap(200, 140, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.UpdateCanvas(new Canvas(screen));
		sd.draw(g, 0, 0, 0x0000ff);
		Font font = Font.getFont(0, 0, 20);
		StringBuilder lines = new StringBuilder();
		int lineY = -1;
		for (StringDrawItem item : sd.getItems()) {
			// A change of offsety starts a new line, marked "|"; items on the same line are joined
			// by ",". lineY starts at -1, so the first item always opens a line.
			lines.append(item.getOffsety() != lineY ? "|" : ",").append(item.getText());
			lineY = item.getOffsety();
			Set<Integer> colours = new HashSet<>();
			for (int x = item.getOffsetx(); x < item.getOffsetx() + item.stringWidth(font); x++)
				for (int y = item.getOffsety(); y < item.getOffsety() + item.getLineHeight(); y++)
					if (screen.getPixel(x, y) >>> 24 == 0xff)
						colours.add(screen.getPixel(x, y) & 0xffffff);
			assertEquals(item.getText(), Set.of(item instanceof StringDrawColorItem ? 0xff0000 : 0x0000ff), colours);
		}
		return lines.toString();
	}

	@Test
	public void colourItemDrawsInItsColourAndLinesWrapAtWidth() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		StringDraw.registerStringDrawItem("c", StringDrawColorItem.class);
		Font font = Font.getFont(0, 0, 20);

		// Unwrapped, the text gives three items on one line: plain, red, plain.
		assertEquals("|HH,HH,HH", drawAndCheck(new StringDraw("HH<cff0000>HH</c>HH", -1, -1, font)));
		// The coloured run is split where the width ends, and its parts keep the colour.
		int width = 5 * font.charWidth('H');
		assertEquals("|HHHH,H|HHHHH|HH|HH",
				drawAndCheck(new StringDraw("HHHH<cff0000>HHHHHHHH</c>\nHH", width, -1, font)));
	}
}
