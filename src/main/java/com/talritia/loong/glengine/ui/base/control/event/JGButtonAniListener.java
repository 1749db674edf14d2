package com.talritia.loong.glengine.ui.base.control.event;

import com.talritia.loong.glengine.ui.base.control.JGButton;

/**
 * 表示对JGButton对象进行的一些动画过程。
 * 
 * @see JGButton
 */
public interface JGButtonAniListener {

	/**
	 * 按钮弹回动画完成时触发次事件
	 */
	void onRestoreAniEnded(JGButton button);

	/**
	 * 按钮开始弹回动画时触发次事件
	 */
	void onRestoreAniBegan(JGButton button);

}
