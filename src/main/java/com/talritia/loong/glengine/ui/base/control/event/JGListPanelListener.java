package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 用于实现JGListPanel事件通知的JGListPanel对象的侦听器。
 * 
 * @see JGListPanel
 */
public interface JGListPanelListener {

	/**
	 * 项目被选中的事件将触发此方法。
	 * <p>
	 * 如果要取消此项目选择，请返回“false”。
	 */
	boolean onItemSelected(int ix);

}
