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
			// A full turn every unit of time, offset by the start angle; the result is not added
			// to center.
			float x = (float) (r*Math.sin(2*Math.PI*time-(Math.PI-a)));
			float y = (float) (r*Math.cos(2*Math.PI*time-(Math.PI-a)));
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
		// Gives NaN when the start equals the center, because r is then 0.
		a = (float) Math.asin(y/r);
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
