/*
 * Passes t^(1/rate) to the wrapped action; rate 2 gives √t, which starts fast and ends slow, and
 * rate 1 leaves t unchanged.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseOut extends JGActionEase
{
	private float rate;
	public JGActionEaseOut(JGActionInterval action, float rate)  
	{
		super(action);
		this.rate = rate;
	}
	public void update(float t)
	{
		targetAction.update((float)Math.pow(t, 1/rate));
	}
}
