package com.gl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;

import com.galvoria.loong.MidpRunner;
import com.talritia.glengine.GLEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * GL calls do nothing here (glGenTextures hands out fresh names); the textures' own Java paths run.
 * Textures made off the GL thread are queued and made by loadTexturesInQueue, as the GL thread does.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureTest {
	/** Runs r as the GL thread does: Texture knows that thread by its name. */
	private static void onGLThread(Runnable r) throws Throwable {
		// A one-element array carries the throwable out of the lambda, since captured locals must
		// be effectively final.
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, Texture.GLThreadName + " 1");
		t.start();
		// join waits for r to finish, so its failure is rethrown on the test thread and fails the
		// test.
		t.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void aTextureMadeBetweenTwoDrawsIsTheOneBound() {
		Texture a = Texture.createFromBitmap(bitmap(), "bound a");
		// The test thread is not the GL thread, so textures are only queued until this call makes
		// them.
		Texture.loadTexturesInQueue();
		a.bind();
		Texture b = Texture.createFromBitmap(bitmap(), "bound b");
		Texture.loadTexturesInQueue();
		// Making b bound b, so a's next draw binds a again.
		assertEquals(b.textureID[0], Texture.currTextureID);
	}

	@Test
	public void aTextureFromRawPixelsSpansItsWholeImage() throws Exception {
		// 4 x 2 pixels at 4 bytes each is 32 bytes.
		Texture tex = Texture.createFromPngData("raw pixels", new byte[4 * 2 * 4], 4, 2);
		Texture.loadTexturesInQueue();
		// Without VBOs (this host's API level is never set) the texture coordinates stay in texData.
		Field texData = Texture.class.getDeclaredField("texData");
		texData.setAccessible(true);
		float[] uv = new float[8];
		((FloatBuffer)texData.get(tex)).get(uv);
		// The four corners span 0 to 1 on both axes, so the whole image is mapped.
		assertArrayEquals(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }, uv, 0);
	}

	@Test
	public void aWidthNarrowerThanACharacterTakesOneCharacterALine() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		// A width of 1 is narrower than one "W" at size 20, yet each line still takes one
		// character, so splitting ends.
		assertArrayEquals(new String[] { "W", "W" }, Texture.splitIntoLines("WW", 1, paint));
	}

	@Test
	public void aSubRectOfAFramebufferTextureDrawsFromItsColourTexture() throws Throwable {
		// The shaders read their sources through the activity's assets.
		Robolectric.buildActivity(GLEngineActivity.class).get();
		Texture fbo = Texture.createForFBO(64, 64);
		onGLThread(() -> fbo.draw(0, 0, 32, 32, 0, 0, 0, -1, -1, 0, null));
		// A sub-rect of a framebuffer texture shares the texture id of its colour texture.
		assertEquals(fbo.textureID[0], fbo.createRect(0, 0, 32, 32).textureID[0]);
	}
}
