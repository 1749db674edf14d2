/*
 * Shared base for the elastic eases, holding the oscillation period that the in, out and in-out
 * subclasses all use.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

abstract public class JGActionEaseElastic extends JGActionEase
{
	// period的默认值为0.3   
	protected float period_;
	/** 创建一个JGActionInterval的弹力动作。 */
	protected JGActionEaseElastic(JGActionInterval action, float period)
	{
		super(action);
		period_ = period;
	}
}
