package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target around a center point, keeping its starting distance as the radius.
 */
public class JGActionCircleBy extends JGActionInterval{
	private float a;
	/**
	 * 半径
	 */
	private float r;
	
	private PointF startPosition;
	
	/**
	 * 中心点的坐标
	 */
	private PointF center;
	
	public JGActionCircleBy(float time, PointF center) {
		super(time);
		this.center = center;
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// A full turn round center every unit of time, from the start angle.
			float x = center.x + (float) (r*Math.sin(2*Math.PI*time+a));
			float y = center.y + (float) (r*Math.cos(2*Math.PI*time+a));
			target.setPosition(x, y);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		float x = startPosition.x - center.x;
		float y = startPosition.y - center.y;
		r = (float) Math.sqrt(x*x+y*y);
		// The start angle over the whole circle: its sine is x/r and its cosine y/r.
		a = (float) Math.atan2(x, y);
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Keeps the first start point when the action is started again.
		if(startPosition == null) {
			startPosition = new PointF(target.getPosition().x, target.getPosition().y);
		}
		init();
	}
}
