package com.talritia.loong.glengine.ui.base.control.event;

/**
 * 用于处理JGTabPanel事件通知的接口。
 * 
 */
public interface JGTabPanelListener {

	/**
	 * 此事件在跳转页面时触发，引起使用者注意在此时为jumpToItem方法增加锁，避免在事件处理过程中产生循环调用。
	 * <p>
	 * 如果要选择不触发，那么此方法返回“false”。
	 */
	boolean onItemSelected(int ix);

}
