package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs its inner action again each time it finishes; it is never done.
 */
public class JGActionRepeatForever extends JGActionInterval {
	private JGActionInterval inner;

	public JGActionRepeatForever(JGActionInterval inner) {
		// The duration of one run of the inner action.
		super(inner.getDuration());
		this.inner = inner;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		inner.startWithTarget(target);
	}

	@Override
	public void step(float dt) {
		inner.step(dt);
		if (inner.isDone()) {
			// The restart takes the target's current state, so a MoveBy keeps advancing on each
			// loop.
			inner.startWithTarget(target);
		}
	}

	@Override
	public boolean isDone() {
		// Never done, so it runs until something stops it.
		return false;
	}
}
