/*
 * Callback that receives the new index when a page control's selection changes.
 */
package com.talritia.loong.glengine.ui.base.control.event;

public interface JGPageControlSelListener {

	/**
	 * 当道PageControl状态发生改变，调用
	 */
	void onPageControlSelectionChanged(int newIdx);

}
