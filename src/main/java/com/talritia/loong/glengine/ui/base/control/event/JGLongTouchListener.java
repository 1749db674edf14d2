package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 长时间触摸事件处理程序。
 */
public interface JGLongTouchListener {

	/**
	 * 此方法将连续调用，调用频率逐渐递增。
	 */
	void onLongTouch(boolean refresh);

}
