/*
 * Implemented by items that StringDraw converts to plain colored items in simple mode.
 */
package com.talritia.loong.graphics.stringdraw;

public interface IToStringDrawColorItem {
	/**
	 * 转换为带颜色的文本项
	 */
	public StringDrawColorItem toStringDrawColorItem();
}
