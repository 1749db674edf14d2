/*
 * Back-out ease: with u = t−1 and s = 1.70158, passes u²((s+1)u+s)+1, which overshoots 1 before
 * settling; t=0 gives 0, and t=1 gives 1.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseBackOut extends JGActionEase
{
	public JGActionEaseBackOut(JGActionInterval action)
	{
		super(action);
	}
	
	public void update(float t)
	{
		float overshoot = 1.70158f;
		float newT = ((t - 1) * (t - 1) * ((overshoot + 1) * (t - 1) + overshoot) + 1);
		targetAction.update(newT);
	}
}
