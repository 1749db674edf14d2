package com.talritia.loong.glengine.ui.base.control.event;

import com.talritia.loong.glengine.ui.base.control.JGButton;

/**
 * 一个接口，通知有关按钮的事件。
 * 
 * @see JGButton
 */
public interface JGButtonListener {
	/**
	 * 在按钮被单击后调用。
	 */
	boolean onPressed(JGButton button);

}
