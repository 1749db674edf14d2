/*
 * Quintic ease-out: passes (t−1)⁵+1, the mirror of t⁵, so t = 0.5 gives 0.96875 and motion
 * finishes slowly.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseQuintOut extends JGActionEase
{
	public JGActionEaseQuintOut(JGActionInterval action)
	{
		super(action);
	}
	
	public void update(float t)
	{
		float newT = ((t-1) * (t-1) * (t-1) * (t-1) * (t-1) + 1);
		targetAction.update(newT);
	}
}
