/*
 * Draws on a 100x60 mutable Image through its Graphics and inspects the bitmap. box() scans every
 * pixel for an opaque exact RGB and grows a Rect over the matches, so a test can check where a
 * colour landed. The tests cover fillRect colour, alpha and clipping, drawString anchors, and
 * draw3DString's outline.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvoria.loong.MidpRunner;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.data.Rectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private Image img;
	private Graphics g;

	@Before
	public void setUp() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		img = Image.createImage(100, 60);
		g = img.getGraphics();
	}

	/** The box around the pixels whose RGB is rgb, or null. */
	private Rect box(int rgb) {
		Bitmap bm = img.getBitmap();
		Rect r = null;
		for (int y = 0; y < bm.getHeight(); y++) {
			for (int x = 0; x < bm.getWidth(); x++) {
				// Requiring alpha 255 leaves out blended edge pixels, so they never widen the box.
				if ((bm.getPixel(x, y) & 0xffffff) == rgb && bm.getPixel(x, y) >>> 24 == 255) {
					if (r == null) {
						// The first match seeds the box; right and bottom are exclusive, as in
						// Rect.
						r = new Rect(x, y, x + 1, y + 1);
					}
					r.union(x, y, x + 1, y + 1);
				}
			}
		}
		return r;
	}

	@Test
	public void fillRectColourAndAlphaStayInsideTheClip() {
		assertEquals(0, img.getBitmap().getPixel(0, 0));
		// The top byte of setColor is ignored: opaque red.
		g.setColor(0x00ff0000);
		g.fillRect(10, 10, 20, 10);
		// fillRect(10,10,20,10) covers x 10 to 29 and y 10 to 19, which is Rect(10,10,30,20).
		assertEquals(new Rect(10, 10, 30, 20), box(0xff0000));

		g.setClip(50, 0, 20, 30);
		Rectangle clip = g.getClipRectangle();
		assertEquals(50, clip.x);
		assertEquals(20, clip.width);
		g.setColor(0x0000ff);
		g.setAlphaValue(0x80);
		// The fill spans x 40 to 79 but is clipped to 50 to 69. Pixel 55,10 gets blue at alpha
		// 0x80, while 45 and 75 stay untouched.
		g.fillRect(40, 5, 40, 10);
		int px = img.getBitmap().getPixel(55, 10);
		assertEquals(0x80, px >>> 24);
		assertEquals(0xff, px & 0xff);
		assertEquals(0, img.getBitmap().getPixel(45, 10));
		assertEquals(0, img.getBitmap().getPixel(75, 10));

		// A new clip replaces the old one, and setColor puts alpha back to 255.
		g.setClip(0, 40, 100, 20);
		g.setColor(0x00ff00);
		g.fillRect(0, 0, 100, 60);
		// A fill of the whole image only reaches rows 40 to 59 of the new clip.
		assertEquals(new Rect(0, 40, 100, 60), box(0x00ff00));
	}

	@Test
	public void drawStringAnchorsAndDraw3DStringColours() {
		g.setFont(Font.getFont(0, 0, 20));
		Font f = g.getFont();
		g.setColor(0xff0000);
		g.drawString("WW", 5, 5, Graphics.TOP | Graphics.LEFT);
		Rect r = box(0xff0000);
		// The tolerances allow for the glyph's side bearing and the space above it within the
		// line.
		assertTrue(r.toString(), r.left >= 5 && r.left <= 7 && r.top >= 5 && r.top <= 5 + f.getHeight() / 3);
		assertTrue(r.right <= 6 + f.stringWidth("WW") && r.bottom <= 5 + f.getHeight());

		g.setColor(0x0000ff);
		g.drawString("WW", 95, 55, Graphics.BOTTOM | Graphics.RIGHT);
		r = box(0x0000ff);
		// With the BOTTOM|RIGHT anchor, the text ends at or just before x 95 and at or above y 55.
		assertTrue(r.toString(), r.right <= 95 && r.right >= 93 && r.bottom <= 55 && r.top >= 55 - f.getHeight());

		img = Image.createImage(100, 60);
		g = img.getGraphics();
		g.setFont(Font.getFont(0, 0, 30));
		g.draw3DString("H", 50, 30, Graphics.HCENTER | Graphics.VCENTER, 0xffff00, 0x00ffff, 0);
		Rect fg = box(0xffff00);
		Rect bg = box(0x00ffff);
		// With both centre anchors, the glyph's box is centred on 50,30 within a few pixels.
		assertTrue(Math.abs(fg.centerX() - 50) <= 2 && Math.abs(fg.centerY() - 30) <= 3);
		// The outline is drawn one edge around the text, so it sticks out at both sides.
		assertTrue(bg.toString() + fg, bg.left < fg.left && bg.right > fg.right);
	}
}
