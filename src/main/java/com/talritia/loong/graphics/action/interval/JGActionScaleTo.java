/*
 * Records the target's scale when started, then on each update interpolates linearly from it to
 * the end scale by the time fraction.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Scales the target from its scale at start to an absolute scale.
 */
public class JGActionScaleTo extends JGActionInterval {
	private PointF startScale;

	private PointF endScale;

	public JGActionScaleTo(float time, float scalex, float scaley) {
		super(time);
		endScale = new PointF(scalex, scaley);
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// The x and y values are copied into a new point, so the start stays as it was when the
		// action began.
		startScale = new PointF(target.getScale().x, target.getScale().y);
	}

	@Override
	public void update(float time) {
		if (target != null) {
			// For example, start 1, end 2 and time 0.25 give 1.25; time 1 lands exactly on the end
			// scale.
			target.setScale(startScale.x + (endScale.x - startScale.x) * time,
					startScale.y + (endScale.y - startScale.y) * time);
		}
	}
}
