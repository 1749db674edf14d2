package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.base.JGNode;

/**
 * Wraps an action and lasts as long; subclasses reshape the time they pass on in update.
 */
public abstract class JGActionEase extends JGActionInterval {
	protected JGActionInterval targetAction;

	protected JGActionEase(JGActionInterval action) {
		// The duration is copied now; later changes to the wrapped action's duration are not
		// followed.
		super(action.getDuration());
		targetAction = action;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Starts the wrapped action on the same target, so subclasses can forward reshaped time to
		// it.
		targetAction.startWithTarget(target);
	}

	@Override
	public void stopped() {
		targetAction.stopped();
	}
}
