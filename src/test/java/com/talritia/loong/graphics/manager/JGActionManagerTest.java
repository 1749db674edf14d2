/*
 * Tests for JGActionManager. Each test binds fresh nodes to one manager, steps it by an explicit
 * number of seconds, and reads each node's position or scale to see which actions advanced. The
 * tests cover global pause, resume and speed, pausing by start stamp, per-node pausing with an
 * excluded action, and removal of finished actions. A step(0) comes before each measured step, so
 * any tick after a pause or resume starts from a known point.
 */
package com.talritia.loong.graphics.manager;

import static org.junit.Assert.*;

import android.graphics.PointF;
import com.gl.gl;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.interval.JGActionMoveBy;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.base.JGNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.galvoria.loong.MidpRunner.class)
public class JGActionManagerTest {
	private JGActionManager m;

	@Before
	public void setUp() {
		gl.enable = false;
		m = new JGActionManager();
	}

	/** A node on manager m moving 100 along x over 1 s, already past its first (zero) tick. */
	private JGNode moving() {
		JGNode n = new JGNode();
		n.setActionManager(m);
		n.runAction(new JGActionMoveBy(1, new PointF(100, 0)));
		return n;
	}

	private static float x(JGNode n) {
		return n.getPosition().x;
	}

	@Test
	public void pauseResumeAndSpeed() {
		JGNode a = moving();
		m.step(0);
		m.pause();
		m.step(0.5f);
		assertEquals(0, x(a), 0.01);
		m.resume();
		m.setSpeed(2);
		m.step(0.25f);
		// Speed 2 makes the 0.25 s step count as 0.5 s of the 1 s move, so 100 * 0.5 gives 50.
		assertEquals(50, x(a), 0.01);
	}

	@Test
	public void pauseCurrentStopsOnlyEarlierActions() throws Exception {
		JGNode before = moving();
		// Without the gap, both actions could carry the same millisecond stamp, and pauseCurrent
		// would not tell them apart.
		Thread.sleep(5); // the stamps are wall-clock milliseconds
		m.pauseCurrent();
		JGNode after = moving();
		m.step(0);
		m.step(0.5f);
		assertEquals(0, x(before), 0.01);
		assertEquals(50, x(after), 0.01);
		m.resume();
		m.step(0);
		m.step(0.5f);
		assertEquals(50, x(before), 0.01);
	}

	@Test
	public void pauseWithTargetSkipsExcludedAndOtherNodes() {
		JGNode a = moving();
		JGNode b = moving();
		JGAction kept = a.runAction(new JGActionScaleTo(1, 2, 2));
		// Only the move on a is paused. The excluded scale goes from 1 to 2 over 1 s, so it reads
		// 1.5 after 0.5 s, and b's move reaches 50.
		m.pauseWithTarget(a, kept);
		m.step(0);
		m.step(0.5f);
		assertEquals(0, x(a), 0.01);
		assertEquals(1.5, a.getScale().x, 0.01);
		assertEquals(50, x(b), 0.01);
		a.resumeMyActions();
		m.step(0);
		m.step(0.5f);
		assertEquals(50, x(a), 0.01);
	}

	@Test
	public void doneActionIsRemoved() {
		JGNode a = new JGNode();
		a.setActionManager(m);
		JGAction move = a.runAction(new JGActionMoveBy(1, new PointF(100, 0)));
		m.step(0);
		m.step(0.5f);
		assertFalse(move.isRemoved());
		// The second half-second completes the 1 s move, so the manager drops the action.
		m.step(0.5f);
		assertTrue(move.isRemoved());
		// Resetting the position and stepping again shows that the removed action no longer moves
		// the node.
		a.setPosition(0, 0);
		m.step(0.5f);
		assertEquals(0, x(a), 0.01);
	}
}
