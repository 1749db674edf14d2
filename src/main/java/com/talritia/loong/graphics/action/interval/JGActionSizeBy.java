/*
 * Changes a node's content size by a fixed delta, linearly over the duration, from its size at
 * start; reverse negates the delta.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionSizeBy extends JGActionInterval{
	private PointF startSize;
	
	private PointF delta;
	
	public JGActionSizeBy(float duration, PointF size) {
		super(duration);
		this.delta = size;
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// Start (100,50), delta (20,-10) and time 0.5 give (110,45).
			float x = startSize.x + delta.x * time;
			float y = startSize.y + delta.y * time;
			target.setContentSizeInPoint(new PointF(x, y));
		}
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// update reads this start size on every frame.
		startSize = target.getContentSizeInPoint();
	}
	
	@Override
	public JGActionInterval reverse() {
		return new JGActionSizeBy(duration, new PointF(-delta.x, -delta.y));
	}
	
	@Override
	public void stopped() {
	}
}
