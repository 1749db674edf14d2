package com.talritia.loong.graphics.action.interval;

/**
 * Does nothing for its duration: a pause inside a sequence.
 */
public class JGActionDelay extends JGActionInterval {

	/**
	 * Nothing is overridden, so the target stays untouched while this runs.
	 */
	public JGActionDelay(float time) {
		super(time);
	}
}
