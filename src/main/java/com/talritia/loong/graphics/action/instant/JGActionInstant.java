package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

/**
 * An action that takes effect on its first update and is done on the next step.
 */
public abstract class JGActionInstant extends JGActionInterval {

	protected JGActionInstant() {
		// A duration of 0 is what makes the action instant.
		super(0);
	}
}
