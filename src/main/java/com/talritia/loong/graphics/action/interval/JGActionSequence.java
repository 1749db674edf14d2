/*
 * Runs several interval actions one after another as one action whose duration is the sum of
 * theirs. Each child owns a share of the 0..1 fraction in proportion to its duration. update finds
 * the child whose share holds the fraction, finishes any children passed over and starts the new
 * one. It then rescales the fraction into that child's own 0..1. startWithTarget resets progress
 * so the sequence can run again.
 */
package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

public class JGActionSequence extends JGActionInterval{
	private int currentAction = -1;
	private float passed = 0;
	
	private JGActionInterval[] actions;
	
	private float[] timeShares;
	
	public JGActionSequence(JGActionInterval...actions) {
		super();
		
		duration = 0;
		for (JGActionInterval action : actions) {
			if(action == null) {
				break;
			}
			duration += action.getDuration();
		}
		
		// Keeps the total above zero, for example with an empty list, so the share divisions stay
		// finite.
		if(duration == 0) {
			duration = 0.001f;
		}
		this.actions = actions;
		timeShares = new float[actions.length];
		for (int i = 0; i < actions.length; i++) {
			float d = actions[i].getDuration();
			// Children lasting 1 and 3 get shares 0.25 and 0.75.
			timeShares[i] = d/duration;
		}
	}
	
	@Override
	public void update(float time) {
		if(target != null) {
			int newAction = -1;
			float sum = 0;
			// With shares 0.25 and 0.75, fraction 0.5 picks the second child. Fraction 1 matches
			// none and falls through to the last.
			for (int i = 0; i < timeShares.length; i++) {
				sum += timeShares[i];
				if(time < sum) {
					newAction = i;
					break;
				}
			}
			if(newAction == -1) {
				newAction = timeShares.length-1;
			}
			if(newAction != currentAction) {
				// Children skipped over are jumped to their end state, from the first child on the
				// first switch; those not yet running are started first.
				for (int act = Math.max(currentAction, 0); act < newAction; act++) {
					// The child already running was started earlier; only skipped children need a
					// start here.
					if(act != currentAction) {
						actions[act].startWithTarget(target);
					}
					// A repeat-forever child is stepped rather than updated to its end and
					// stopped.
					if(actions[act] instanceof JGActionRepeatForever) {						
						actions[act].step(1);
					}else {
						actions[act].update(1);
						actions[act].stopped();
					}
					
					// passed sums the shares of all children before the current one.
					passed += timeShares[act];
				}
				actions[newAction].startWithTarget(target);
				currentAction = newAction;
			}
			// Fraction 0.5 with passed 0.25 and share 0.75 gives 1/3 into the second child, capped
			// at 1.
			float newT = (time-passed)/timeShares[currentAction];
			if(actions[currentAction] instanceof JGActionRepeatForever) {
				actions[currentAction].step(Math.min(1,newT));
			}else {
				actions[currentAction].update(Math.min(1,newT));
			}
		}
	}
	
	@Override
	public void stopped() {
		super.stopped();
		// The child running last is stopped too, as the ones passed were.
		if(currentAction >= 0) {
			actions[currentAction].stopped();
		}
	}
	
	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Without this reset a rerun would keep the old child index and offset.
		passed = 0;
		currentAction = -1;
	}
}
