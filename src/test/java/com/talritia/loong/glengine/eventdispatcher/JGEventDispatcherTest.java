/*
 * Checks how JGEventDispatcher hands touch and key events from the game view to its listeners. It
 * covers the order by priority and then scene priority, a swallowing listener that handles an
 * event and stops the ones after it, disabled widgets that receive only cancel, and key listeners
 * that stop at the first swallowing one that handles the key. Each test starts a fresh UiHost. The
 * dispatcher itself is shared, so every listener a test registers is recorded and removed again
 * afterwards.
 */
package com.talritia.loong.glengine.eventdispatcher;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galvoria.loong.ShadowBitmapSurfaceView;
import com.talritia.loong.glengine.UiHost;
import com.talritia.loong.glengine.ui.container.JGPanel;
import com.talritia.loong.graphics.base.JGNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Touches and keys handed on by the game view's CanvasView. */
@RunWith(com.galvoria.loong.MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class JGEventDispatcherTest {
	private UiHost h;
	private final List<String> log = new ArrayList<>();
	/**
	 * These lists are kept because the dispatcher outlives the test. Listeners left registered
	 * would log into later tests.
	 */
	private final List<JGTouchEventListener> touch = new ArrayList<>();
	private final List<JGKeyEventListener> keys = new ArrayList<>();

	@Before
	public void start() {
		h = new UiHost();
	}

	@After
	public void removeListeners() {
		touch.forEach(JGEventDispatcher.inst()::removeTouchEventListener);
		keys.forEach(JGEventDispatcher.inst()::removeKeyEventListener);
	}

	/**
	 * Registers a touch listener that logs its name and the phase for every callback and returns
	 * handles for all of them. A source node ties the listener to a widget, and a null source ties
	 * it to none.
	 */
	private void listen(String name, JGNode source, int pri, int scenePri, boolean swallow, boolean handles) {
		JGTouchEventListener l = new JGTouchEventListener(source) {
			boolean on(String what) {
				log.add(name + " " + what);
				return handles;
			}

			public boolean onTouchBegan(MotionEvent e) { return on("began"); }
			public boolean onTouchMoved(MotionEvent e) { return on("moved"); }
			public boolean onTouchEnded(MotionEvent e) { return on("ended"); }
			public boolean onTouchCanceled(MotionEvent e) { return on("canceled"); }
		};
		l.setPri(pri);
		l.setScenePri(scenePri);
		l.setSwallowTouch(swallow);
		JGEventDispatcher.inst().addTouchEventListener(l);
		touch.add(l);
	}

	@Test
	public void touchReachesListenersByPriorityThenScenePriority() {
		// With equal priority 200, scene priority 7 goes before 5. The handling listener "scene5"
		// does not swallow, so "low" still receives the touch.
		listen("low", null, 100, 9, false, false);
		listen("scene5", null, 200, 5, false, true);
		listen("high", null, 300, 0, false, false);
		listen("scene7", null, 200, 7, false, false);
		h.touch(ACTION_DOWN, 10, 10);
		// Handling without swallowing passes the touch on.
		assertEquals(asList("high began", "scene7 began", "scene5 began", "low began"), log);
	}

	@Test
	public void swallowingListenerThatHandlesStopsTouchButNotCancel() {
		// "first" swallows but does not handle, so the touch goes on. "taker" swallows and
		// handles, so "last" misses began, moved and ended. A cancel reaches all three.
		listen("first", null, 300, 0, true, false);
		listen("taker", null, 200, 0, true, true);
		listen("last", null, 100, 0, false, false);
		h.touch(ACTION_DOWN, 10, 10);
		h.touch(ACTION_MOVE, 20, 10);
		h.touch(ACTION_UP, 20, 10);
		h.touch(ACTION_CANCEL, 20, 10);
		assertEquals(asList("first began", "taker began", "first moved", "taker moved", "first ended", "taker ended",
				"first canceled", "taker canceled", "last canceled"), log);
	}

	@Test
	public void disabledWidgetAndWidgetsUnderItGetOnlyCancel() {
		// Disabling the panel also disables its child for dispatch. Both see only the cancel,
		// while the unrelated panel gets every phase.
		JGPanel panel = JGPanel.create(10, 10);
		JGPanel child = JGPanel.create(5, 5);
		panel.addChild(child);
		listen("panel", panel, 300, 0, false, false);
		listen("child", child, 200, 0, false, false);
		listen("other", JGPanel.create(5, 5), 100, 0, false, false);
		panel.setEnabled(false);
		h.touch(ACTION_DOWN, 10, 10);
		h.touch(ACTION_MOVE, 20, 10);
		h.touch(ACTION_UP, 20, 10);
		h.touch(ACTION_CANCEL, 20, 10);
		assertEquals(asList("other began", "other moved", "other ended", "panel canceled", "child canceled",
				"other canceled"), log);
	}

	@Test
	public void keysGoByPriorityUntilASwallowingListenerHandlesThem() {
		// Listener 1 (priority 3) is asked first and does not handle the key. Listener 2 (priority
		// 2) handles and swallows it, so listener 0 (priority 1) is never asked. 82 is
		// KEYCODE_MENU.
		int[] pris = {1, 3, 2};
		boolean[] handles = {true, false, true};
		for (int i = 0; i < 3; i++) {
			final int n = i;
			JGKeyEventListener l = new JGKeyEventListener() {
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					log.add(n + " " + keyCode);
					return handles[n];
				}
			};
			l.setPri(pris[i]);
			// The same swallow flag that touches use also governs keys.
			l.setSwallowTouch(true);
			JGEventDispatcher.inst().addKeyEventListener(l);
			keys.add(l);
		}
		assertTrue(h.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(asList("1 82", "2 82"), log);
	}
}
