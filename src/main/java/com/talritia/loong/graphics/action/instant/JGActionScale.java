/*
 * Instant action that sets its bound node's x and y scale to fixed values on update, doing nothing
 * without a node.
 */
package com.talritia.loong.graphics.action.instant;

public class JGActionScale extends JGActionInstant{
	private float scalex = 1.0f;
	private float scaley = 1.0f;
	
	public JGActionScale(float scalex, float scaley) {
		this.scalex = scalex;
		this.scaley = scaley;
	}
	
	@Override
	public void update(float time) {
		super.update(time);
		if(target != null) {
			target.setScale(scalex, scaley);
		}	
	}
}
