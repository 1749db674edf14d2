/*
 * Builds animation files in memory and plays them on a sprite through JGAnimateObjectAnimate. The
 * files are an .eja with its .ejt atlas and PNG texture, and .ctn files with a .pip image pack.
 * Each file's bytes are written into the shared stream out, then taken with take() and stored with
 * the JGSpriteTest write helper, so the order of writes decides each file's contents. The tests
 * then step the action manager, check the drawn pixels, and compare the list of frame events.
 */
package com.talritia.loong.graphics.animation;

import static com.talritia.loong.graphics.sprite.JGSpriteTest.*;
import static org.junit.Assert.*;

import com.galvoria.loong.MidpRunner;
import com.talritia.loong.graphics.action.interval.JGAnimateObjectAnimate;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGSprite;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** .eja and .ctn animations played on a sprite by JGAnimateObjectAnimate, as the game runs them. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGAnimateObjectTest {
	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	/**
	 * Writes big-endian data into bos; take() empties bos between files.
	 */
	private final DataOutputStream out = new DataOutputStream(bos);
	private final JGActionManager actions = new JGActionManager();
	private final List<String> events = new ArrayList<>();
	private final JGSprite target = new JGSprite();

	@Before
	public void setUp() {
		setUpCanvas();
		target.setActionManager(actions);
		target.setPosition(20, 20);
	}

	private byte[] take() {
		byte[] data = bos.toByteArray();
		bos.reset();
		return data;
	}

	private void ints(int... values) throws Exception {
		for (int v : values)
			out.writeInt(v);
	}

	private void play(JGAnimateObject ani, boolean loop, int aniId) {
		JGAnimateObjectAnimate act = new JGAnimateObjectAnimate(ani, loop);
		act.setCurrAnimation(aniId);
		// Each event is logged as its name, plus ":" and the first int when the parameter is an
		// int[], for example "5:0".
		act.addFrameListener((id, e) -> events.add(e.getEvent()
				+ (e.getParamObj() instanceof int[] ? ":" + ((int[]) e.getParamObj())[0] : "")));
		target.runAction(act);
	}

	@Test
	public void ejaAnimationChangesFramesAndFiresKeyFrameAndEndEvents() throws Exception {
		// An 8x4 texture, red in its left half and blue in its right.
		write("textures/anit.png", png(8, 4, (x, y) -> x < 4 ? R : B));
		ints(0);
		out.writeShort(2);
		atlasFrame(out, "a", -2, -2, 4, 4, 0);
		atlasFrame(out, "b", 2, -2, 4, 4, 0);
		write("textures/anit.ejt", take());
		// Payload: textures, frames (one piece each), animations (0..4, each frame 0 then 1).
		ints(1);
		out.writeUTF("anit");
		ints(2);
		for (int f = 0; f < 2; f++) {
			ints(f);
			out.writeLong(0x0000000000040004L); // origin 0,0; size 4x4
			ints(1);
			out.writeUTF("anit");
			out.writeUTF(f == 0 ? "a" : "b");
			ints(0, 0, 0, 0, 0);
			out.writeDouble(1);
			out.writeDouble(1);
			out.writeShort(0xff00);
		}
		ints(5);
		for (int a = 0; a < 5; a++) {
			ints(a, 2);
			for (int f = 0; f < 2; f++) {
				ints(f, 0, 0, 0, 0, 100, 100, 0, 100);
				out.writeShort(0xff00);
			}
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
			z.write(take());
		}
		// The gzipped payload is written after a header of two ints, the second being the
		// compressed size.
		ints(0, gz.size());
		gz.writeTo(out);
		write("ani/hero.eja", take());

		play(JGAniObject.create("ani/hero"), false, 4);
		actions.step(0);
		// The target is at (20, 20), so (23, 23) is inside the 4x4 frame, which is red on frame 0.
		assertEquals(R, draw(target).getPixel(23, 23));
		actions.step(0.15f);
		// After 0.15 s frame 1, taken from the blue half, is drawn.
		assertEquals(B, draw(target).getPixel(20, 20));
		actions.step(0.1f);
		actions.step(0.1f);
		// Animation 4 fires its attack key frame at half length, once; then the end event.
		assertEquals(List.of("5:0", "5:1", "3", "1"), events);
	}

	@Test
	public void ctnAnimationWithPipImagesLoops() throws Exception {
		byte[][] images = { png(4, 4, (x, y) -> R), png(4, 4, (x, y) -> B) };
		out.writeShort(2);
		for (byte[] img : images) {
			ints(img.length);
			out.write(img);
		}
		// The pack is a count, then each PNG preceded by its byte length.
		write("ctn/anim.pip", take());
		out.write(new byte[6]);
		// Frames: piece of image 0 frame 0 at 0,0; piece of image 0 frame 1 at dx -2, dy 1.
		out.writeByte(2);
		out.writeByte(1);
		ints(0, 0);
		out.writeByte(1);
		ints(1 << 21 | (-2 & 0x1ff) << 9 | 1, 0);
		// Animation 0: frame 0 for 2 ticks, frame 1 for 2 ticks (0.15 s each).
		out.writeShort(0x0102);
		ints(2, 1 << 24 | 2);
		out.writeByte(1);
		out.writeUTF("ctn/anim.pip");
		write("ctn/anim.ctn", take());

		play(JGCtnObject.create("ctn/anim"), true, 0);
		actions.step(0);
		assertEquals(R, draw(target).getPixel(20, 20));
		actions.step(0.2f);
		// Frame 1 is shifted by -2 in x and +1 in y: blue at (18, 21), nothing at (22, 21).
		assertEquals(B, draw(target).getPixel(18, 21));
		assertEquals(0, draw(target).getPixel(22, 21));
		actions.step(0.2f);
		actions.step(0.05f);
		// Each frame lasts 0.15 s, so the loop is 0.3 s long; at 0.45 s it is back on the red
		// frame 0.
		assertEquals(R, draw(target).getPixel(23, 23));
		assertEquals(List.of("5:0", "5:1", "2", "5:0"), events);
	}

	@Test
	public void ctnAnimationWithAMissingImageIsStillCreated() throws Exception {
		out.write(new byte[6]);
		// One frame of one piece; animation 0 shows it for 2 ticks; the image file is not there.
		out.writeShort(0x0101);
		ints(0, 0);
		out.writeShort(0x0101);
		ints(2);
		out.writeByte(1);
		out.writeUTF("ctn/lost.pip");
		write("ctn/lost.ctn", take());

		// Two ticks make 0.15 s, and the length is read even though the .pip file was never
		// written.
		assertEquals(0.15f, JGCtnObject.create("ctn/lost").getAnimateLength(0), 1e-6);
	}
}
