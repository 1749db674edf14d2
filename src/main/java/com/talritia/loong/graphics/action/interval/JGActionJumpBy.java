/*
 * Moves a node by a relative offset over its duration while hopping. A straight path from the
 * start position is added to a repeated parabolic hop. startWithTarget captures the start
 * position, which update reads.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;
import com.galvoria.loong.common.LogUtil;

public class JGActionJumpBy extends JGActionInterval{
	/**
	 * 起始点坐标
	 */
	private PointF startPosition;
	
	/**
	 * 相对于起始点的向量
	 */
	private PointF position;
	
	/**
	 *  高度
	 */
	private float height;
	/**
	 *  上下跳动的次数
	 */
	private int jump;
	
	public JGActionJumpBy(float duration, PointF position, float height, int jump) {
		super(duration);
		this.position = position;
		this.height = height;
		this.jump = jump;
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startPosition = new PointF(target.getPosition().x, target.getPosition().y);
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			// frac runs 0..1 once per hop. 4*frac*(1-frac) peaks at 1 when frac is 0.5, so each
			// hop shifts y by up to height. For example, jump 2 at time 0.25 gives frac 0.5 and
			// the full height.
			float frac = (jump* time) % 1.0f;
			float y = height*4*frac*(1-frac);
			y += position.y*time;
			float x = position.x* time;
			target.setPosition(startPosition.x+x, startPosition.y+y);
			LogUtil.d("jump :", "dx: "+x +"dy: "+y+" x:"+target.getPosition().x+ " y:"+target.getPosition().y);
		}
	} 
	
	@Override
	public JGActionInterval reverse() {
		// Keeps the same time, height and hop count and negates the offset.
		return new JGActionJumpBy(duration, new PointF(-position.x, -position.y), height, jump);
	}
}
