package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 用于解决JGTouchLayer按钮点击效果
 */

public interface JGTouchListener {
	/**
	 * 当touch点中一个对象时，回调该方法
	 * 
	 * @param beVisible
	 *            当其值为true时，可见
	 */
	void ontTouched(boolean beVisible);
}
