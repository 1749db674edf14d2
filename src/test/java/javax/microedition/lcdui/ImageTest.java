/*
 * Loads images by drawable name, asset path and PNG bytes at 480x320, and checks bitmap sizes and
 * the scale applied when drawing. The context comes from a built GLEngineActivity.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.galvoria.loong.MidpRunner;
import com.gl.gl;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.ResolutionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	private Context ctx;

	@Before
	public void setUp() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(480, 320));
		ctx = Robolectric.buildActivity(GLEngineActivity.class).get();
	}

	@Test
	public void imagesByDrawableAndAssetName() {
		// Drawn at design size with the image scale, or scaled itself with autoScale.
		Image icon = Image.createImage(ctx, "icon", false);
		assertEquals(48, icon.getBitmap().getWidth());
		// Without autoScale, the bitmap keeps its 48 px and the 0.6 scale is kept in the
		// transform.
		assertEquals(0.6f, icon.transform.getScaleH(), 0);
		Image scaled = Image.createImage(ctx, "icon", true);
		// With autoScale, the bitmap itself is scaled: 48 * 0.6 = 28.8, which gives 29, and no
		// matrix is kept.
		assertEquals(29, scaled.getBitmap().getWidth());
		assertNull(scaled.getMatrix());

		assertEquals(48, Image.createImage(ctx, "ui/zairu_turn.png", false).getBitmap().getHeight());
		Image full = Image.createFullScreenImage(ctx, "ui/zairu_turn.png");
		// A full-screen image is stretched to the 480x320 screen.
		assertEquals(480, full.getBitmap().getWidth());
		assertEquals(320, full.getBitmap().getHeight());
		// An unknown name gives null, not an exception.
		assertNull(Image.createImage(ctx, "no_such_image", false));
	}

	@Test
	public void imageFromPngBytes() throws IOException {
		Bitmap bm = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bm.setPixel(2, 1, 0xff00ff00);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A stray leading byte puts the PNG at offset 1.
		out.write(7);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] data = out.toByteArray();

		// Offset 1 and length - 1 cover just the PNG bytes, so the image decodes.
		Image img = Image.createImage(data, 1, data.length - 1, "b.png");
		assertEquals(3, img.getBitmap().getWidth());
		assertEquals(0xff00ff00, img.getBitmap().getPixel(2, 1));
		assertEquals(0, img.getBitmap().getPixel(0, 0));
		// The matrix scales a unit length to 0.6.
		assertEquals(0.6f, img.getMatrix().mapRadius(1), 1e-6);
		try {
			// From offset 0 the data starts with the stray byte, so decoding must throw an
			// IOException.
			Image.createImage(data, 0, data.length, "bad.png");
			fail();
		} catch (IOException expected) {
		}
	}
}
