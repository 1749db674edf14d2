/*
 * Instant action that moves its bound node to the stored point on update, doing nothing without a
 * node.
 */
package com.talritia.loong.graphics.action.instant;

import android.graphics.PointF;

public class JGActionPosition extends JGActionInstant{

	private PointF position;
	
	public JGActionPosition(PointF position) {
		this.position = position;
	}
	
	@Override
	public void update(float time) {
		super.update(time);
		if(target != null) {
			target.setPosition(position);
		}
	}

}
