package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target around a center point, keeping its starting distance as the radius.
 */
public class JGActionCircleBy extends JGActionInterval{
	private float startAngle;
	/**
	 * 半径
	 */
	private float radius;
	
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
			float x = center.x + (float) (radius*Math.sin(2*Math.PI*time+startAngle));
			float y = center.y + (float) (radius*Math.cos(2*Math.PI*time+startAngle));
			target.setPosition(x, y);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		float x = startPosition.x - center.x;
		float y = startPosition.y - center.y;
		radius = (float) Math.sqrt(x*x+y*y);
		// The start angle over the whole circle: its sine is x/radius and its cosine y/radius.
		startAngle = (float) Math.atan2(x, y);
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
