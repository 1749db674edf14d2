package com.gl;

import static org.junit.Assert.*;

import com.galvoria.loong.MidpRunner;
import com.talritia.glengine.GLEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** GL calls do nothing here; the shader's own Java paths run. */
@RunWith(MidpRunner.class)
public class ShaderTest {
	@Test
	public void attribLocationOfANameNotYetLookedUp() {
		// The shader reads its sources through the activity's assets.
		Robolectric.buildActivity(GLEngineActivity.class).get();
		Shader shader = new Shader("tex.v", "tex.f");
		// The shader's lookup must give the same location as a direct glGetAttribLocation on its
		// program.
		assertEquals(gl.glGetAttribLocation(shader.getProgram(), "aPosition"), shader.getAttribLocation("aPosition"));
	}
}
