/*
 * Base for timed changes applied to a node. startWithTarget binds the action to its node, step is
 * then driven with elapsed time, and isDone reports completion. Subclasses turn step calls into
 * update calls. Each action holds the shared manager singleton, and stopAction hands the action to
 * that manager for removal. The paused flag, removed flag and id are plain state for callers to
 * read and set.
 */
package com.talritia.loong.graphics.action;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.manager.JGActionManager;

public abstract class JGAction implements Cloneable {
	protected JGNode target;
	protected String actionId = "";
	protected boolean paused = false;
	protected boolean isRemoved = false;
// 用于记录动作的执行时间
	protected long actionTime;
	/**
	 * Every new action starts bound to the singleton manager; setActionManager swaps it.
	 */
	protected JGActionManager actionManager = JGActionManager.inst();
	
	public JGAction clone() {
		JGAction action = null;
		try {
			// Object.clone makes a shallow copy, so fields that refer to objects, such as the
			// target, are shared with the original. The catch cannot fire, since the class
			// implements Cloneable.
			action = (JGAction)super.clone();
		} catch (CloneNotSupportedException e) {
			
		}
		return action;
	}
	
	public void startWithTarget(JGNode target){
		this.target = target;
	}
	
	public void stopAction(){
		// Removal goes through the manager; the removed flag is not set here.
		actionManager.removeAction(this);
	}
	
	public JGNode getTarget(){
		return target;
	}
	
	public long getActionTime() {
		return actionTime;
	}
	
	public void setActionTime(long actionTime) {
		this.actionTime = actionTime;
	}
	
	public abstract boolean isDone();
	
	public abstract void step(float dt);
	
	public abstract void update(float time);
	
	public abstract void stopped();

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public String getActionId() {
		return actionId;
	}

	public void setActionId(String id) {
		this.actionId = id;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public JGActionManager getActionManager() {
		return actionManager;
	}

	public void setActionManager(JGActionManager actionManager) {
		this.actionManager = actionManager;
	}
}
