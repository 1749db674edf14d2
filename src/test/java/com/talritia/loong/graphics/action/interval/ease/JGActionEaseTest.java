/*
 * Checks that ease actions reshape the time given to an inner MoveTo: QuintIn uses t^5 and EaseOut
 * with rate 2 uses t^(1/2). Both moves reach the same end at t = 1.
 */
package com.talritia.loong.graphics.action.interval.ease;

import static org.junit.Assert.*;

import android.graphics.PointF;
import com.gl.gl;
import com.talritia.loong.graphics.action.interval.JGActionMoveTo;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.manager.JGActionManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.galvoria.loong.MidpRunner.class)
public class JGActionEaseTest {
	/** MoveTo from x 20 to 100 (linear midpoint 60), eased; the ease must start the inner MoveTo. */
	@Test
	public void easeReshapesTimeOfItsInnerMove() {
		gl.enable = false;
		JGActionManager m = new JGActionManager();
		JGNode in = new JGNode(), out = new JGNode();
		for (JGNode n : new JGNode[] { in, out }) {
			n.setActionManager(m);
			n.setPosition(20, 0);
		}
		in.runAction(new JGActionEaseQuintIn(new JGActionMoveTo(1, new PointF(100, 0))));
		out.runAction(new JGActionEaseOut(new JGActionMoveTo(1, new PointF(100, 0)), 2));
		// The first step starts the ease, which in turn must start the inner move from x 20.
		m.step(0);
		m.step(0.5f);
		assertEquals(20 + 80 / 32f, in.getPosition().x, 0.01); // 0.5^5
		assertEquals(20 + 80 * Math.sqrt(0.5), out.getPosition().x, 0.01); // 0.5^(1/2)
		m.step(0.5f);
		// Both eases map t = 1 to 1, so both end at x 100.
		assertEquals(100, in.getPosition().x, 0.01);
		assertEquals(100, out.getPosition().x, 0.01);
	}
}
