package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target from where it is at start to an absolute point.
 */
public class JGActionMoveTo extends JGActionInterval {
	protected PointF startPosition;

	protected PointF delta;

	private PointF position;

	public JGActionMoveTo(float duration, PointF position) {
		super(duration);
		this.position = position;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Copied: getPosition hands out a shared slot.
		PointF p = target.getPosition();
		// Start and delta are fixed here; later moves of the target by others do not change this
		// run.
		startPosition = new PointF(p.x, p.y);
		// From (10,10) to (40,0), delta is (30,-10); at time 0.5 the target is at (25,5).
		delta = new PointF(position.x - p.x, position.y - p.y);
	}

	@Override
	public void update(float time) {
		// With no target, update does nothing.
		if (target != null) {
			target.setPosition(startPosition.x + delta.x * time, startPosition.y + delta.y * time);
		}
	}
}
