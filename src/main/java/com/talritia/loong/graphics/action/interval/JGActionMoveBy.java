package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target by a distance from where it is at start.
 */
public class JGActionMoveBy extends JGActionMoveTo {

	private PointF distance;

	public JGActionMoveBy(float duration, PointF distance) {
		super(duration, distance);
		this.distance = distance;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Replaces the delta that MoveTo computed from the point. Starting at (10,10), a move by
		// (5,0) ends at (15,10).
		delta = new PointF(distance.x, distance.y);
	}
}
