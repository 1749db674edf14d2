/*
 * Turns a node by a fixed angle on top of its rotation at start, linearly over the duration;
 * reverse gives the opposite turn.
 */
package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionRotateBy extends JGActionInterval{

	private float startRotation;
	
	private int deltaAngle;
	
	public JGActionRotateBy(float time, int rotation) {
		super(time);
		this.deltaAngle = rotation;
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// Start 30, delta 90 and time 0.5 give 75.
			target.setRotation(startRotation+deltaAngle*time);
		}
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startRotation = target.getRotation();
	}
	
	@Override
	public JGActionInterval reverse() {
		return new JGActionRotateBy(duration, -deltaAngle);
	}
}
