/*
 * Callback contract for timed work; a JGScheduleTask wraps it and calls execute when due.
 */
package com.talritia.glengine.schedule;

public interface IScheduleTask {
	/**
	 * 继承该接口，并重写execute函数来实现定时执行程序
	 */
	public void execute();
}
