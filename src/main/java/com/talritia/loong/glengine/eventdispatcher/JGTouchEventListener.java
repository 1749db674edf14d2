/*
 * Touch listener bound to a source node at construction. The began, moved and ended callbacks
 * return true when handled, and the dispatcher skips them while a widget source is disabled.
 */
package com.talritia.loong.glengine.eventdispatcher;

import android.view.MotionEvent;

import com.talritia.loong.graphics.base.JGNode;

public abstract class JGTouchEventListener extends JGEventListener {
	public JGTouchEventListener(JGNode source) {
		setSource(source);
	}
	
	public abstract boolean onTouchBegan(MotionEvent event);
	public abstract boolean onTouchEnded(MotionEvent event);
	public abstract boolean onTouchMoved(MotionEvent event);
	public abstract boolean onTouchCanceled(MotionEvent event);
}
