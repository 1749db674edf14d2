/*
 * Moves a node along a parabola from its position at start to that position plus a delta.
 * startWithTarget records the start and derives the end. It then fits y = ax^2+bx+c through three
 * points: the start, a point halfway along x with y lowered by height, and the end. update walks x
 * linearly and reads y from the curve.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionParabolaBy extends JGActionInterval{
	/**
	 * 抛物线方程
	 * Y = aX^2+bX+c
	 */
	private float a, b, c;
		
	/**
	 * 判断正负值回去X轴上的顺序
	 */
	private float dx;
	
	/**
	 * 起始点坐标
	 */
	private PointF startPosition;
	
	/**
	 * 结束点坐标，还是开始点+delta
	 */
	private PointF position;
	/**
	 * delta偏移量
	 */
	private PointF delta;
	
	/**
	 * 抛物线高度
	 */
	private float height;
	
	public JGActionParabolaBy(float time,PointF position, float height) {
		super(time);
		this.delta = position;
		this.height = height;
	}
	
	private void init() {
		PointF p1 = startPosition;
		PointF p3 = position;
		// dx becomes the signed x travel. It is negated when the end lies left of the start, and
		// the middle point is placed toward the end either way.
		dx = Math.abs(p1.x - p3.x);
		PointF p2 = new PointF(p1.x + dx/2, p1.y-height);
		if(p1.x > p3.x) {
			p2 = new PointF(p1.x - dx/2, p1.y-height);
			dx = -dx;
		}
		float x1 = p1.x;
		float y1 = p1.y;
		
		float x2 = p2.x;
		float y2 = p2.y;
		
		float x3 = p3.x;
		float y3 = p3.y;
		
		// The three points must differ in x, or the denominators here are zero; for example, a
		// delta with x 0.
		b = ((y1 - y3) * (x1 * x1 - x2 * x2) - (y1 - y2) * (x1 * x1 - x3 * x3)) 
				/ ((x1 - x3) * (x1 * x1 - x2 * x2) - (x1 - x2) * (x1 * x1 - x3 * x3));
	
		a = (y1 - y2 - b * (x1 - x2)) / (x1 * x1 - x2 * x2);
	
		c = y1 - a * x1 * x1 - b * x1;
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// Worked case: start (0,0), delta (100,0) and height 50 put the middle at (50,-50).
			// Time 0.5 then gives x 50, y -50, and time 1 lands on (100,0).
			float x = startPosition.x+ dx * time;
			float y = a*x*x+b*x+c;
			target.setPosition(x, y);
		}
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startPosition = new PointF(target.getPosition().x, target.getPosition().y);
		position = new PointF(startPosition.x+delta.x, startPosition.y+delta.y);
		init();
	}
	
	
	
}
