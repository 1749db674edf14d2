/*
 * Elastic-out ease: passes 2^(−10t)·sin(2π(t−p/4)/p)+1, so progress overshoots 1 and oscillates
 * around it with shrinking amplitude; near t=0, the sine at −π/2 makes this about 0.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseElasticOut extends JGActionEaseElastic
{
    /** 使用默认的period和JGActionInterval对象创建动作。 */
    public static JGActionEaseElasticOut action(JGActionInterval action)
    {
        return new JGActionEaseElasticOut(action, 0.3f);
    }
    /** 创建一个指定period(s)和JGActionInterval对象的动作。 */
    public static JGActionEaseElasticOut action(JGActionInterval action, float period)
    {
        return new JGActionEaseElasticOut(action, period);
    }
	public JGActionEaseElasticOut(JGActionInterval action, float period)
	{
		super(action, period);
	}
	
	public void update(float t)
	{
        float newT = 0;
        // The endpoints are passed through as they are, because the formula at t=1 is 1 plus a
        // small sine term and not exactly 1.
        if (t == 0 || t == 1.f)
        {
            newT = t;
        }
        else
        {
            float s = period_ / 4;
            newT = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / period_) + 1);
        }
        targetAction.update(newT);
    }
}
