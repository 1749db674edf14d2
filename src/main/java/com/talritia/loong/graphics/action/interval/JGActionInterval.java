/*
 * Base for actions that run over a duration. step adds up elapsed time, maps it to a 0..1
 * fraction, passes that to update, and calls stopped once elapsed reaches the duration.
 * startWithTarget sets the first-tick flag again, so a restarted action begins at fraction 0.
 */
package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;

public abstract class JGActionInterval extends JGAction{
	protected float elapsed;
	protected boolean isFirstTick = true;
	protected float duration;
	
	public JGActionInterval() {
		super();
		// 默认值，避免duration为0时除以0
		duration = 0.001f;
	}

	public JGActionInterval(float time) {
		super();
		duration = time;
		// A zero or negative time becomes 0.001, so a zero length still finishes on the second
		// step.
		if(duration <= 0) { // 避免duration为0时除以0，默认修改为0.001秒
			duration = 0.001f;
		}
		isFirstTick = true;
	}

	@Override
	public void step(float dt) {
		// The first step after a start ignores dt and reports fraction 0. With duration 2 and
		// steps of 0.5, the fractions are 0, 0.25, 0.5, 0.75, 1.
		if (isFirstTick) {
			isFirstTick = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}

		// The clamp keeps an overshoot within range: elapsed 2.3 of duration 2 still gives 1.
		update(Math.max(0, Math.min( elapsed / duration, 1)));

		if (elapsed >= duration) {
			stopped();
		}
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	/**
	 * called once the action is done.
	 */
	public void stopped() {
	}
	
	/**
	   @return A new action that performs the reverse of the action, or null if not supported.
	   */
	public JGActionInterval reverse() {
		return null;
	}

	public float getDuration() {
		return duration;
	}
	
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		isFirstTick = true;
	}
	
	@Override
	public void update(float time) {
	}
}
