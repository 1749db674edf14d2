/*
 * Resizes a node's content toward a fixed target size over the duration. startWithTarget reads the
 * current size and derives the delta, which update scales by the fraction.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionSizeTo extends JGActionInterval{
	private PointF startSize;
	
	private PointF delta;
	
	private PointF size;
	
	public JGActionSizeTo(float duration, PointF size) {
		super(duration);
		this.size = size;
	}

	@Override
	public void update(float time) {
		if(target != null) {
			float x = startSize.x + delta.x * time;
			float y = startSize.y + delta.y * time;
			target.setContentSizeInPoint(new PointF(x, y));
		}
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startSize = target.getContentSizeInPoint();
		// The delta is computed on each start, so a restart moves from wherever the node is then.
		// From (100,50) to (60,50) gives delta (-40,0).
		delta = new PointF(size.x - startSize.x, size.y - startSize.y);
	}
}
