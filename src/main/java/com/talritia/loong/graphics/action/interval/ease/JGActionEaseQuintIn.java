/*
 * Quintic ease-in: passes t⁵ to the wrapped action, so t = 0.5 gives 0.03125 and motion starts
 * slowly.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseQuintIn extends JGActionEase
{
	public JGActionEaseQuintIn(JGActionInterval action)
	{
		super(action);
	}
	
	public void update(float t)
	{
		float newT = t * t * t * t * t;
		targetAction.update(newT);
	}
}
