/*
 * The called flag is cleared when the action starts and set on the first update. It keeps the
 * callback to one call per run, however often update is reached.
 */
package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Calls its callback once each time it is started.
 */
public class JGActionCallback extends JGActionInstant {

	private IActionCallback callback;

	private boolean called;

	public JGActionCallback(IActionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Cleared here so that a restarted action calls back again.
		called = false;
	}

	@Override
	public void update(float time) {
		if (!called) {
			called = true;
			callback.anctionCallback(target);
		}
	}
}
