package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Called by JGActionCallback with the action's target.
 */
public interface IActionCallback {
	/**
	 * Receives the node the action was started with.
	 */
	void anctionCallback(JGNode target);
}
