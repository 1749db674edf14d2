package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 用于处理JGTextEditor事件通知的接口。
 * 
 * @see JGTextEditor
 */
public interface JGTextEditorListener {

	/**
	 * 当关闭输入时调用，且参数值为实际输入的值。
	 */
	void onInputDone(String text);

	/**
	 * 每次修改字符串时调用，编辑器的内容。
	 */
	void onModifyText(String content);
}
