/*
 * Renders sprites through the Canvas path into a 100x60 bitmap and checks single pixels. Helpers
 * build PNGs from a per-pixel colour function, write them under "upd" below the SD-card base path,
 * and write .ejt atlas descriptions. draw() visits a node with a Graphics over a fresh bitmap.
 * setUpCanvas sets the resolution, activity, base path and search path, and it must run before any
 * file is looked up. The tests cover file sprites and the texture cache, plain and rotated atlas
 * frames, atlas frames at a larger image scale, click sprites, inherited alpha and gray, and
 * nine-slice stretching.
 */
package com.talritia.loong.graphics.sprite;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import com.galvoria.loong.MidpRunner;
import com.galvoria.loong.common.FileUtil;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.texture.JGTextureCache;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.IntBinaryOperator;
import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGSpriteTest {
	/**
	 * Fully opaque ARGB values, so they compare exactly with pixels read back.
	 */
	public static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff, Y = 0xffffff00;

	public static byte[] png(int w, int h, IntBinaryOperator colorAt) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				bm.setPixel(x, y, colorAt.applyAsInt(x, y));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so every pixel set above decodes to the same ARGB value.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	public static void write(String name, byte[] data) throws Exception {
		// The "upd" folder is the search path added in setUpCanvas, so a lookup of "spr/two.png"
		// finds this file.
		File f = new File(FileUtil.inst().getSDCardPath(), "upd/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(data);
		}
	}

	/** One .ejt frame: name, x, y (2 px border not counted), w, h, rotated, 6 unused shorts. */
	public static void atlasFrame(DataOutputStream out, String name, int x, int y, int w, int h, int rotated)
			throws Exception {
		// DataOutputStream writes a length-prefixed UTF string, then big-endian shorts.
		out.writeUTF(name);
		for (int v : new int[] { x, y, w, h })
			out.writeShort(v);
		out.writeByte(rotated);
		// Twelve zero bytes are the six unused shorts.
		out.write(new byte[12]);
	}

	public static Bitmap draw(JGNode node) {
		// A new bitmap is all transparent, so any pixel the node does not paint reads 0.
		Bitmap screen = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.UpdateCanvas(new Canvas(screen));
		node.visit(g);
		return screen;
	}

	static JGSprite at(JGSprite sprite, int x, int y) {
		// Anchor 0,0 puts the sprite's top-left corner at the position, so the pixel checks are
		// plain offsets from x,y.
		sprite.setAnchor(0, 0);
		sprite.setPosition(x, y);
		return sprite;
	}

	/** The Canvas path at 800x480, files found on an SD-card search path, as the update folder is. */
	@Before
	public void setUp() {
		setUpCanvas();
	}

	public static void setUpCanvas() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		FileUtil.inst().setActivity(Robolectric.buildActivity(Activity.class).get());
		FileUtil.inst().setSDCardBasePath("/sprite/");
		FileUtil.inst().addSDCardSearchPath("upd");
	}

	@Test
	public void fileSpriteDrawsAndItsTextureIsCachedByImageId() throws Exception {
		// A 4x2 image: columns 0 and 1 are red, columns 2 and 3 are blue.
		write("spr/two.png", png(4, 2, (x, y) -> x < 2 ? R : B));

		JGSpriteFrame frame = JGSpriteFrame.createFromFile("spr/two.png", false);
		JGSprite sprite = at(JGSprite.create(frame), 10, 5);
		Bitmap screen = draw(sprite);

		assertEquals(R, screen.getPixel(10, 5));
		// At 10,5, pixel 11,6 is image pixel 1,1 (red) and 13,6 is image pixel 3,1 (blue). Pixel
		// 14 is past the width and row 7 is past the height.
		assertEquals(R, screen.getPixel(11, 6));
		assertEquals(B, screen.getPixel(13, 6));
		assertEquals(0, screen.getPixel(14, 6));
		assertEquals(0, screen.getPixel(10, 7));
		// Flipped, it is mirrored in its own place.
		sprite.setFlipx(true);
		screen = draw(sprite);
		assertEquals(B, screen.getPixel(10, 5));
		assertEquals(R, screen.getPixel(13, 6));
		assertEquals(0, screen.getPixel(9, 6));
		assertSame(frame.getTexture(), JGTextureCache.sharedJGTextureCache().getTexture(frame.getFrameId()));
		// The leading slash still finds the same cached frame object.
		assertSame(frame, JGSpriteFrame.createFromFile("/spr/two.png", false));
	}

	@Test
	public void atlasFramesAreCachedByTextureAndFrameName() throws Exception {
		// Upright 6x4 frame: green left columns, red top row, blue rest; stored turned 90 degrees
		// clockwise at 4,0 of the atlas, beside a yellow 4x4 frame at 0,0.
		IntBinaryOperator upright = (x, y) -> x < 2 ? G : y == 0 ? R : B;
		// The atlas is 8x6. The left 4 columns are yellow in rows 0 to 3 and transparent below.
		// For x >= 4, atlas pixel x,y holds upright(y, 7 - x); for example, atlas 7,0 is
		// upright(0,0), which is green.
		write("textures/atl.png", png(8, 6, (x, y) -> x < 4 ? (y < 4 ? Y : 0) : upright.applyAsInt(y, 7 - x)));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		// A leading int of 0, then the number of frames.
		out.writeInt(0);
		out.writeShort(2);
		// With the 2 px border added back, "plain" starts at atlas 0,0 and "turned" at 4,0.
		// "turned" is stored 4 wide and 6 tall, as it lies in the atlas.
		atlasFrame(out, "plain", -2, -2, 4, 4, 0);
		atlasFrame(out, "turned", 2, -2, 4, 6, 1);
		write("textures/atl.ejt", bos.toByteArray());

		JGTextureFrames atlas = JGTextureFrames.create("atl");
		// Frames are cached under the atlas name, an underscore and the frame name.
		JGSpriteFrame plain = JGSpriteFrameCache.inst().getSpriteFrame("atl_plain");
		JGSpriteFrame turned = JGSpriteFrameCache.inst().getSpriteFrame("atl_turned");
		assertEquals(java.util.List.of(plain, turned), atlas.getFrames());

		Bitmap screen = draw(at(JGSprite.create(plain), 10, 5));
		// Pixel 13,8 is the plain frame's last pixel, 3,3; pixel 14,5 is one column past its
		// width.
		assertEquals(Y, screen.getPixel(13, 8));
		assertEquals(0, screen.getPixel(14, 5));
		screen = draw(at(JGSprite.create(turned), 10, 5));
		// Over a 7x5 area, the 6x4 region must match the upright colours, which shows the turned
		// frame is drawn rotated back. The extra column and row must stay transparent.
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 5; y++)
				assertEquals(x + "," + y, x < 6 && y < 4 ? upright.applyAsInt(x, y) : 0, screen.getPixel(10 + x, 5 + y));

		// At image scale 1.5 an atlas part is drawn at its content size, as whole images are.
		ResolutionHelper.sharedResolutionHelper().init(new Point(1200, 720));
		write("textures/big.png", png(4, 4, (x, y) -> Y));
		// out writes straight through to bos, so resetting bos starts a new file.
		bos.reset();
		out.writeInt(0);
		out.writeShort(1);
		atlasFrame(out, "p", -2, -2, 4, 4, 0);
		write("textures/big.ejt", bos.toByteArray());
		JGTextureFrames.create("big");
		screen = draw(at(JGSprite.create(JGSpriteFrameCache.inst().getSpriteFrame("big_p")), 0, 0));
		// The 4x4 part covers 6x6 screen pixels at scale 1.5, so 5,5 is inside and 6,6 is outside.
		assertEquals(Y, screen.getPixel(5, 5));
		assertEquals(0, screen.getPixel(6, 6));
		// The 800x480 resolution is restored for the click sprite below.
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));

		// A click sprite shows its pressed frame while pressed and hands the click on.
		int[] clicks = { 0 };
		JGClickSprite click = new JGClickSprite(plain, turned);
		click.setEventHandler(() -> clicks[0]++);
		click.onEvent(32768);
		// After the first event the second frame shows: its pixel 1,3 is upright(1,3), which is
		// green.
		assertEquals(G, draw(at(click, 0, 0)).getPixel(1, 3));
		click.onEvent(32769);
		click.onEvent(3);
		// The click sprite is still at 0,0 from the earlier call, and it shows the yellow first
		// frame again after the next two events.
		assertEquals(Y, draw(click).getPixel(1, 3));
		assertEquals(1, clicks[0]);
	}

	@Test
	public void spriteDrawsAtItsParentsAlphaAndGray() throws Exception {
		write("spr/red.png", png(2, 2, (x, y) -> R));
		JGNode parent = new JGNode();
		parent.setAlpha(128);
		JGSprite sprite = at(JGSprite.create(JGSpriteFrame.createFromFile("spr/red.png", false)), 0, 0);
		parent.addChild(sprite);
		// Opaque red drawn at the parent's alpha 128 over a transparent bitmap gives 0x80ff0000.
		assertEquals(0x80ff0000, draw(parent).getPixel(1, 1));

		sprite.setGray(true);
		int gray = draw(sprite).getPixel(1, 1);
		// A gray pixel has equal red, green and blue.
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.red(gray), Color.blue(gray));
	}

	@Test
	public void nineSliceSpriteStretchesItsEdgesAndCentreOnCanvas() throws Exception {
		// Red 2 px corners, green edges, a blue 2x2 centre.
		write("spr/box.png", png(6, 6, (x, y) -> {
			// Counts how many of x and y fall in the 2 px border: 2 means a corner, 1 an edge, 0
			// the centre.
			int edges = (x < 2 || x > 3 ? 1 : 0) + (y < 2 || y > 3 ? 1 : 0);
			return edges == 2 ? R : edges == 1 ? G : B;
		}));
		JGScale9Sprite box = new JGScale9Sprite(JGSpriteFrame.createFromFile("spr/box.png", false), 30, 20);
		// Split 2 px off each side, matching the image's border.
		box.split(2, 2, 2, 2);
		box.setAnchor(0, 0);
		Bitmap screen = draw(box);
		assertEquals(R, screen.getPixel(1, 1));
		// At the 30x20 size, 15,1 lies in the stretched top edge and 1,10 in the left edge.
		assertEquals(G, screen.getPixel(15, 1));
		assertEquals(G, screen.getPixel(1, 10));
		assertEquals(B, screen.getPixel(15, 10));
		// Pixel 28,18 is in the bottom-right corner, and 30,10 is past the 30 px width.
		assertEquals(R, screen.getPixel(28, 18));
		assertEquals(0, screen.getPixel(30, 10));
	}
}
