/*
 * Adds a scale change linearly to the node's scale captured at start, over the duration.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionScaleBy extends JGActionInterval{
	private PointF startScale;
	
	private PointF deltaScale;
	
	public JGActionScaleBy(float time, float scalex, float scaley) {
		super(time);
		deltaScale = new PointF(scalex, scaley);
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startScale = new PointF(target.getScale().x, target.getScale().y);
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// Start 1, delta 0.5 and time 0.5 give 1.25. At time 1 the scale is start plus delta,
			// not start times delta.
			float scalex = startScale.x + deltaScale.x*time;
			float scaley = startScale.y+deltaScale.y*time;
			target.setScale(scalex, scaley);
		}
	}
}
