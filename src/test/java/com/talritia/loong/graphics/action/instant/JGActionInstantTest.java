/*
 * Checks that instant position and scale actions are applied on the manager's first step and are
 * marked removed only on the step after it.
 */
package com.talritia.loong.graphics.action.instant;

import static org.junit.Assert.*;

import android.graphics.PointF;
import com.gl.gl;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.manager.JGActionManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.galvoria.loong.MidpRunner.class)
public class JGActionInstantTest {
	@Test
	public void appliedOnFirstStepAndDoneOnTheNext() {
		// Selects the non-GL path for the nodes.
		gl.enable = false;
		JGActionManager m = new JGActionManager();
		JGNode n = new JGNode();
		n.setActionManager(m);
		JGAction place = n.runAction(new JGActionPosition(new PointF(5, 6)));
		JGAction scale = n.runAction(new JGActionScale(2, 3));
		m.step(0);
		assertEquals(new PointF(5, 6), n.getPosition());
		assertEquals(new PointF(2, 3), n.getScale());
		// Already applied but not yet removed after the first step.
		assertFalse(place.isRemoved() || scale.isRemoved());
		m.step(0.02f);
		assertTrue(place.isRemoved() && scale.isRemoved());
	}
}
