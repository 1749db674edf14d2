package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 此接口用于实现JGScrollPageView事件的侦听器通知。
 */
public interface JGScrollPageViewListener {

	/**
	 * 每当选择更改时触发此事件。
	 * 
	 * @param ix
	 *            选定页面的索引号。
	 * @param totalCount
	 *            存在的总片的索引号。
	 */
	void onPageSelectionChanged(int ix, int totalCount);

}
