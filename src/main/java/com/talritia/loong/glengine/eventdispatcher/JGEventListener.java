/*
 * Holds the state the dispatcher sorts and filters on: pri and then scenePri, higher first, both
 * default 0. swallowTouch decides whether a handled event stops there.
 */
package com.talritia.loong.glengine.eventdispatcher;

import com.talritia.loong.graphics.base.JGNode;

public abstract class JGEventListener {
	protected JGNode source;
	protected int pri = 0;
	protected int scenePri = 0;
	protected boolean swallowTouch = false;
	
	public int getPri() {
		return pri;
	}

	/**
	 * Setting pri does not re-sort; call the dispatcher's order methods afterwards.
	 */
	public void setPri(int pri) {
		this.pri = pri;
	}

	public boolean isSwallowTouch() {
		return swallowTouch;
	}

	public void setSwallowTouch(boolean swallowTouch) {
		this.swallowTouch = swallowTouch;
	}

	public int getScenePri() {
		return scenePri;
	}

	public void setScenePri(int scenePri) {
		this.scenePri = scenePri;
	}
	
	public JGNode getSource() {
		return source;
	}
	
	public void setSource(JGNode source) {
		this.source = source;
	}
}
