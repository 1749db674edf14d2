/*
 * Checks Font metrics by comparison only. Width rises with more and wider glyphs and with size; a
 * size-20 font is 20 to 29 px high, and doubling the size raises the height by more than half.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import com.galvoria.loong.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {

	@Test
	public void widthGrowsWithTextAndSizeAndHeightWithSize() {
		Font f20 = Font.getFont(0, 0, 20);
		Font f40 = Font.getFontWithSize(40);
		assertTrue(f20.stringWidth("WW") > f20.stringWidth("W"));
		assertTrue(f20.stringWidth("W") > f20.stringWidth("i"));
		// The factor 3/2 leaves room below an exact doubling.
		assertTrue(f40.stringWidth("WW") > f20.stringWidth("WW") * 3 / 2);
		assertTrue(f20.getHeight() >= 20 && f20.getHeight() < 30);
		assertTrue(f40.getHeight() > f20.getHeight() * 3 / 2);
	}
}
