/*
 * Reference-counted base object that registers itself with JGNodeManager when constructed. retain
 * raises the count, and release lowers it.
 */
package com.talritia.loong.graphics.base;

import com.talritia.loong.graphics.manager.JGNodeManager;

public class JGObject {

	/**
	 * 当前对象的引用计数器
	 */
	protected int refence;

	public JGObject() {
		JGNodeManager.inst().nodeCreated(this);
		refence = 0;
	}

	/**
	 * 是否支持系统的垃圾回收
	 * 
	 * @return true支持 false不支持
	 */
	public boolean isAutoRelease() {
		return false;
	}

	/**
	 * 增加引用计数器
	 */
	public void retain() {
		refence++;
	}

	/**
	 * 引用计数器减一
	 * 
	 * @return true表示当前已经没有引用 false表示已经有引用
	 */
	public final boolean release() {
		// The guard keeps the count from going below zero, so calling release at zero still
		// returns true.
		if (refence > 0)
			refence--;
		return refence == 0;
	}

	/**
	 * 具体对象销毁操作，方便对象管理
	 */
	public void doRelease() {
	}

	/**
	 * 判断对象是否可以释放资源
	 */
	public boolean needRelease() {
		return refence == 0;
	}
}
