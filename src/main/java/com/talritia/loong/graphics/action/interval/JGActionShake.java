/*
 * Jitters a node around its start position, with a new random offset on each update up to the
 * given strength per axis. It puts the node back at the start when stopped. startWithTarget must
 * run before update, which reads both the node and the start position.
 */
package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;
import com.galvoria.loong.common.Utils;

public class JGActionShake extends JGActionInterval{
	/**
	 * 开始时的位置
	 */
	private PointF startPosition;
	
	/**
	 * 震动的强度
	 */
	private float strengthX, strengthY;
	
	public JGActionShake(float time, float shakeStrength) {
		// A single strength is used for both x and y.
		this(time, shakeStrength, shakeStrength);
	}
	
	public JGActionShake(float time, float shakeStrengthX, float shakeStrengthY) {
		super(time);
		strengthX = shakeStrengthX;
		strengthY = shakeStrengthY;
	}

	@Override
	public void update(float time) {
		// Offsets are drawn between -strength and strength. The fraction is unused, so the shake
		// keeps the same range to the end.
		float offsetX = Utils.random(-strengthX, strengthX);
		float offsetY = Utils.random(-strengthY, strengthY);
		float nx = startPosition.x+offsetX;
		float ny = startPosition.y+offsetY;
		target.setPosition(nx, ny);
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startPosition = new PointF(target.getPosition().x, target.getPosition().y);
	}
	
	@Override
	public void stopped() {
		if(target != null) {
			// Restores the start, so no random offset remains after the last update.
			target.setPosition(startPosition);
		}
	}
	
}
