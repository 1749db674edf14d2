/*
 * Runs a single game loop on its own thread. Each frame it advances actions and nodes, asks the
 * installed Painter to paint, then sleeps for whatever is left of the frame budget. The first call
 * to inst() creates the node, sprite-frame and texture singletons and starts that thread at once.
 * A painter is expected to call drawScene, which initializes the current scene on first use,
 * visits it, and can add an FPS overlay. setScene releases and exits the old scene before it
 * enters the new one.
 */
package com.talritia.loong.graphics.director;

import android.graphics.Point;

import com.gl.gl;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.GLEngineSwitchs;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.manager.JGNodeManager;
import com.talritia.loong.graphics.scene.JGScene;
import com.talritia.loong.graphics.sprite.JGSpriteFrameCache;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.galvoria.loong.common.FontUtil;

import javax.microedition.lcdui.Graphics;

public class JGDirector {
	/**
	 * Frame budget in milliseconds, shared by all code because it is static; 33 gives about 30
	 * frames per second.
	 */
	public static int MILLIS_PRE_UPDATE = 33;
	private static JGDirector instance;
	private Painter painter;

	private long currTime;
	/**
	 * Full length of the previous frame including its sleep, in milliseconds; it is the actions'
	 * time step and the source of the FPS figure.
	 */
	private long lastRunTime;
	/**
	 * 运行的循环是否继续
	 */
	private volatile boolean running;

	/**
	 * Counts loop iterations, including those skipped while the app is paused.
	 */
	private int tick;
	private JGScene scene = null;
	private JGScene lastScene = null;

	/**
	 * The outgoing scene is released and then exited before the new scene's onEnter runs;
	 * lastScene keeps a reference to it.
	 */
	public void setScene(JGScene scene) {
		lastScene = this.scene;
		if (lastScene != null) {
			lastScene.release();
			lastScene.onExit();
		}
		this.scene = scene;
		scene.onEnter();
	}

	public JGScene getCurrScene() {
		return scene;
	}

	private JGDirector() {
		initDirector();
	}

	private void initDirector() {
		JGNodeManager.sharedJGNodeManager();
		JGSpriteFrameCache.sharedJGSpriteFrameCache();
		JGTextureCache.sharedJGTextureCache();
		// Set before the thread starts so the loop condition already holds on its first check.
		running = true;
		Thread loopThread = new Thread(new DirectorRunnable(),
				"DirectorRunnable-thread");
		loopThread.start();
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	boolean init = false;

	private class DirectorRunnable implements Runnable {

		public void run() {
			while (running) {
				try {
					tick++;
					currTime = System.currentTimeMillis();
					// The pause flag is checked again before painting, so a pause that starts
					// mid-frame skips the paint.
					if (!GLEngineActivity.appPaused)
						cycleLogic();
					if (!GLEngineActivity.appPaused)
						paint();
				} catch (Throwable ex) {
					ex.printStackTrace();
				} finally {
					// sleep out the rest of the frame time
					long workTime = System.currentTimeMillis() - currTime;
					// Frames that overrun the budget sleep 0, so slow frames are not made slower.
					// With 33 ms and 20 ms of work, sleepTime is 13.
					long sleepTime = workTime < MILLIS_PRE_UPDATE ? MILLIS_PRE_UPDATE - workTime : 0;
					try {
						Thread.sleep(sleepTime);
						// Measured after the sleep, so a 20 ms frame with a 33 ms budget records
						// 33; if the sleep is interrupted, the previous value stays.
						lastRunTime = System.currentTimeMillis() - currTime;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Created lazily; the first call also starts the loop thread.
	 */
	public static JGDirector inst() {
		if (instance == null)
			instance = new JGDirector();
		return instance;
	}

	public void setFPS(int fps) {
		// Integer truncation: 60 fps gives 1000/60 = 16.67, stored as 16 ms.
		MILLIS_PRE_UPDATE = (int) (1000.0f / fps);
	}

	public void stop() {
		// The loop ends after it finishes its current iteration, sleep included; the field is
		// volatile, so the loop thread sees the write.
		this.running = false;
	}

	public void paint() {
		painter.paint();
	}

	public void drawScene(Graphics g) {
		if (scene != null) {
			if (!scene.isInited()) {
				scene.selfInit();
			}
			scene.visit(g);
		}
		/** calculate fps */
		if (GLEngineSwitchs.drawFPS) {
			float fps = 1000.0f / lastRunTime;
			Point size = ResolutionHelper.sharedResolutionHelper().getViewSize();
			g.setColor(0x00000000);
			g.setFont(FontUtil.font);
			String str = "FPS:" + (int) (fps);
			str += gl.enable ? " OpenGL:enable" : " OpenGL:disable";
			str += "  bindcount:" + gl.bindCount + " drawcount:" + gl.drawCount;
			// The counters are reset once they are shown, so each overlay reports only the counts
			// gathered since the previous overlay.
			gl.drawCount = 0;
			gl.bindCount = 0;

			g.draw3DString(str, 10, size.y - 10, Graphics.LEFT | Graphics.BOTTOM, 0, 0xffffff, 0);
		}
	}

	private void cycleLogic() {
		// Converts milliseconds to seconds: a 33 ms frame steps actions by 0.033.
		JGActionManager.sharedJGActionManager().step(lastRunTime / 1000.0f);
		JGNodeManager.inst().cycle();
	}
}
