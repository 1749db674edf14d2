package com.talritia.loong.glengine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.StartApp;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.loong.glengine.ui.container.JGUIContainer;
import com.talritia.loong.glengine.ui.dialog.JGDialog;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.layer.JGUILayer;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.view.CanvasView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.lcdui.Image;

/**
 * The app started as a device starts it (Canvas path, 800x480, a Bitmap surface). The director's
 * loop is left idle (appPaused), so a test steps actions and draws frames itself.
 */
public class UiHost {
	public final LoongActivity activity;
	public final CanvasView view;
	public final Bitmap screen;
	public final List<String> log = new ArrayList<>();

	public UiHost() {
		// isRun and the dialogs are static, so they outlive an earlier test in the same JVM.
		if (GLEngineActivity.isRun) {
			// Dialogs left by an earlier start close, so their touch listeners go.
			JGDialog.clearDialogs();
			// Lets the close animations run to the end.
			step(1);
		}
		// Drops actions left by an earlier test, so they don't step here.
		JGActionManager.inst().clearAction();
		StartApp.reportGles1();
		// Cleared so the activity starts as on a fresh launch.
		GLEngineActivity.isRun = false;
		activity = Robolectric.buildActivity(LoongActivity.class).setup().get();
		// The game view is the first child of the main view.
		view = (CanvasView) activity.getMainView().getChildAt(0);
		screen = StartApp.createSurface(activity);
		// Keeps the director's loop idle, so only step() and frame() move the UI.
		GLEngineActivity.appPaused = true;
		sleep(100);
		frame();
	}

	/** A container whose initUI is given, tagged by name, so any number can be open. */
	public static class Screen extends JGUIContainer {
		final Consumer<Screen> init;
		final List<String> log;

		public Screen(Consumer<Screen> init, List<String> log) {
			this.init = init;
			this.log = log;
		}

		@Override
		public void initUI() {
			log.add("init " + getTag());
			init.accept(this);
		}

		@Override
		public void onUIShown() {
			log.add("shown " + getTag());
		}

		@Override
		public void onUIClosed() {
			log.add("closed " + getTag());
		}
	}

	/** Opens a container in the UI layer and lets its show animation end. */
	public Screen open(String tag, Consumer<Screen> init) {
		Screen s = new Screen(init, log);
		ui().addChild(s, 0, tag);
		step(0.3f);
		return s;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void idle() {
		// Robolectric's main looper holds posted work until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public JGUILayer ui() {
		// Null when the scene has no UI layer.
		for (JGNode n : JGDirector.inst().getCurrScene().getChildren()) {
			if (n instanceof JGUILayer) {
				return (JGUILayer) n;
			}
		}
		return null;
	}

	public void touch(int action, float x, float y) {
		// Times are 0; the event goes back to the pool after dispatch, so a listener must not keep
		// it.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of the node's rectangle on screen. */
	public void tap(JGNode n) {
		Rectangle r = n.getRealRect();
		tap(r.x + r.width / 2f, r.y + r.height / 2f);
	}

	public void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// Four evenly spaced moves, the last on the end point, so the final move is seen before
		// the up.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** Advances every action by the given seconds, a frame at a time. */
	public static void step(float seconds) {
		// Fixed 0.05 s steps while t < seconds, so the total can run up to one step past the time
		// asked.
		for (float t = 0; t < seconds; t += 0.05f) {
			JGActionManager.inst().step(0.05f);
		}
	}

	/** Draws one frame onto the surface as the director does. */
	public Bitmap frame() {
		view.paint();
		return screen;
	}

	public int pixel(int x, int y) {
		// Alpha is masked off, so callers compare RGB only.
		return frame().getPixel(x, y) & 0xffffff;
	}

	private static int frames;

	public static JGSpriteFrame frame(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// A fresh name for each texture, so no two test frames share one.
		return JGSpriteFrame.create(JGTexture.create("test:" + frames++, Image.createImage(b)));
	}

	public static JGSprite sprite(int color, int w, int h) {
		return JGSprite.create(frame(color, w, h));
	}

	public static JGScale9Sprite box(int color, int w, int h) {
		return new JGScale9Sprite(frame(color, w, h), w, h);
	}
}
