/*
 * Starts every child on the same target and drives them all from one time fraction. That fraction
 * is rescaled per child, so each child keeps its own speed.
 */
package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs the child actions at the same time; it lasts as long as the longest.
 */
public class JGActionSpawn extends JGActionInterval {
	private JGActionInterval[] actions;

	public JGActionSpawn(JGActionInterval... actions) {
		super();
		this.actions = actions;
		for (JGActionInterval action : actions) {
			duration = Math.max(duration, action.getDuration());
		}
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		for (JGActionInterval action : actions) {
			action.startWithTarget(target);
		}
	}

	@Override
	public void update(float time) {
		for (JGActionInterval action : actions) {
			// time*duration is the elapsed seconds, and dividing by the child's duration gives
			// that child's fraction, capped at 1. For example, with a 2s spawn, a 0.5s child and
			// time 0.5, 1s has passed and the child stays at 1.
			action.update(Math.min(1, time * duration / action.getDuration()));
		}
	}

	@Override
	public void stopped() {
		for (JGActionInterval action : actions) {
			action.stopped();
		}
	}
}
