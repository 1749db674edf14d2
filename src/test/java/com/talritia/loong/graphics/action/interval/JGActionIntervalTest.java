/*
 * Tests interval actions run by a JGActionManager on plain nodes. The run helper starts each
 * action on a fresh node at (10, 20) with step(0), so the progress values at the later m.step
 * calls are easy to work out. All nodes in a test share the one manager, so each step advances
 * every running action together. The tests cover moves, scales, fades, delays, spawns, nested
 * sequences, repeat forever and older motion actions, at the midpoint and the end.
 */
package com.talritia.loong.graphics.action.interval;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.graphics.PointF;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.manager.JGActionManager;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.galvoria.loong.MidpRunner.class)
public class JGActionIntervalTest {
	private JGActionManager m;

	@Before
	public void setUp() {
		gl.enable = false;
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		m = new JGActionManager();
	}

	/** Runs the action on a new node at (10, 20) and takes the first step, which reports progress 0. */
	private JGNode run(JGAction action) {
		JGNode n = new JGNode();
		n.setActionManager(m);
		n.setPosition(10, 20);
		n.runAction(action);
		// Progress 0 here lets later steps measure elapsed time from the start.
		m.step(0);
		return n;
	}

	private static void assertAt(float x, float y, JGNode n) {
		assertEquals(x, n.getPosition().x, 0.01);
		assertEquals(y, n.getPosition().y, 0.01);
	}

	@Test
	public void newActionsAtMidpointAndEnd() {
		// 10 → 110 and 20 → 0 over 1 s: the midpoint is (60, 10) and the end is (110, 0).
		JGNode to = run(new JGActionMoveTo(1, new PointF(110, 0)));
		JGNode by = run(new JGActionMoveBy(1, new PointF(0, -200)));
		// From scale 1 to (3, 2): at half time the scale is (2, 1.5).
		JGNode scale = run(new JGActionScaleTo(1, 3, 2));
		// Alpha 255 → 55 gives 155 at half time.
		JGNode fade = run(new JGActionTransparentTo(1, 55));
		JGAction delay = new JGActionDelay(1);
		run(delay);
		m.step(0.5f);
		assertAt(60, 10, to);
		assertAt(10, -80, by);
		assertEquals(new PointF(2, 1.5f), scale.getScale());
		assertEquals(155, fade.getAlpha());
		assertFalse(delay.isDone());
		m.step(0.5f);
		assertAt(110, 0, to);
		assertAt(10, -180, by);
		assertEquals(new PointF(3, 2), scale.getScale());
		assertEquals(55, fade.getAlpha());
		// At its end a delay is removed, not only done.
		assertTrue(delay.isRemoved());
	}

	@Test
	public void spawnRunsChildrenTogetherForTheLongest() {
		// Spawn lasts as long as its longer child, 2 s. At 1 s the move has finished at (110, 20),
		// and the fade is at 255 / 2, truncated to 127.
		JGAction spawn = new JGActionSpawn(new JGActionMoveBy(1, new PointF(100, 0)), new JGActionTransparentTo(2, 0));
		JGNode n = run(spawn);
		m.step(1);
		assertAt(110, 20, n);
		assertEquals(127, n.getAlpha());
		assertFalse(spawn.isDone());
		m.step(1);
		assertEquals(0, n.getAlpha());
		assertTrue(spawn.isRemoved());
	}

	@Test
	public void sequenceEnteredPastItsFirstChildRunsTheEarlierOnesFirst() {
		JGAction outer = new JGActionSequence(new JGActionDelay(1), new JGActionSequence(
				new JGActionMoveBy(1, new PointF(100, 0)), new JGActionMoveBy(1, new PointF(0, 100))));
		JGNode n = run(outer);
		// 2.5 s covers the 1 s delay, the first move (+100 to x 110) and half the second (+50 to y
		// 70).
		m.step(2.5f); // the inner sequence starts at its second child's midpoint
		assertAt(110, 70, n);
		// Finishes the run at (110, 120). Running the action again adds the same offsets: (210,
		// 170) at 2.5 s.
		m.step(1);
		n.runAction(outer); // again, from where the first run ended
		m.step(0);
		m.step(2.5f);
		assertAt(210, 170, n);
	}

	@Test
	public void repeatForeverRestartsSequenceAndItsCallbackOncePerStart() {
		AtomicInteger calls = new AtomicInteger();
		JGAction forever = new JGActionRepeatForever(new JGActionSequence(
				new JGActionCallback(target -> calls.incrementAndGet()), new JGActionMoveBy(1, new PointF(10, 0))));
		JGNode n = run(forever);
		// The callback has already fired once during run's first step.
		assertEquals(1, calls.get());
		m.step(0.501f); // passes the callback (0.001 s) again, with update(1)
		assertEquals(1, calls.get());
		assertAt(15, 20, n);
		m.step(1);
		assertAt(20, 20, n);
		m.step(0); // first tick of the restarted sequence
		assertEquals(2, calls.get());
		// A 2 s step adds only one pass of 10 px and fires no callback, so one step finishes at
		// most one pass of the sequence.
		m.step(2);
		assertAt(30, 20, n);
		assertEquals(2, calls.get());
		assertFalse(forever.isDone());
		assertFalse(forever.isRemoved());
	}

	@Test
	public void olderIntervalActions() {
		JGNode n = new JGNode();
		// 350 + 20 = 370, read back as 10.
		n.setRotation(350);
		n.setActionManager(m);
		n.runAction(new JGActionRotateBy(1, 20));
		m.step(0);
		m.step(1);
		assertEquals(10, n.getRotation(), 0.01); // wraps past 360
		// a hop peaks half way at height above the line
		JGNode jump = run(new JGActionJumpBy(1, new PointF(100, 0), 50, 1));
		// an arc peaks at the x midpoint, height above (lower y than) the start
		JGNode arc = run(new JGActionParabolaTo(1, new PointF(110, 20), 50));
		// Shake amplitude 5: mid-run x stays within 5 of 10, and at the end the node is put back
		// at (10, 20).
		JGNode shake = run(new JGActionShake(1, 5));
		// The node starts 100 below the centre point (10, 120). Half way round it sits at (10,
		// 220), and at the end it is back at (10, 20).
		JGNode circle = run(new JGActionCircleBy(1, new PointF(10, 120)));
		JGNode shaken = run(new JGActionSequence(new JGActionDelay(0.5f), new JGActionShake(0.5f, 5)));
		// Not started with run, because the content size has to be set before the action begins.
		JGNode size = new JGNode();
		size.setContentSizeInPoint(new PointF(10, 10));
		size.setActionManager(m);
		size.runAction(new JGActionSizeTo(1, new PointF(30, 20)));
		m.step(0);
		m.step(0.5f);
		assertAt(60, 70, jump);
		assertAt(60, -30, arc);
		assertEquals(10, shake.getPosition().x, 5.01);
		// 10 → 30 and 10 → 20 give (20, 15) at half time.
		assertEquals(new PointF(20, 15), size.getContentSizeInPoint());
		assertAt(10, 220, circle); // half way round its centre
		m.step(0.5f);
		assertAt(110, 20, jump);
		assertAt(110, 20, arc);
		assertAt(10, 20, shake); // put back when stopped
		assertAt(10, 20, shaken); // also as a sequence's last action
		assertAt(10, 20, circle);
	}
}
