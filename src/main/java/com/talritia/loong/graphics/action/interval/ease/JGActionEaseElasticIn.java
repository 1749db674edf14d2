/*
 * Elastic-in ease: with u = t−1 and period p, passes −2^(10u)·sin(2π(u−p/4)/p), an oscillation
 * that grows from near 0 and is scaled by 1/1024 at t=0; action(action) uses p = 0.3.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseElasticIn extends JGActionEaseElastic
{
	/** 使用默认的period和JGActionInterval对象创建动作。 */
    public static JGActionEaseElasticIn action(JGActionInterval action)
    {
        return new JGActionEaseElasticIn(action, 0.3f);
    }
    /** 创建一个指定period(s)和JGActionInterval对象的动作。 */
    public static JGActionEaseElasticIn action(JGActionInterval action, float period)
    {
        return new JGActionEaseElasticIn(action, period);
    }
	public JGActionEaseElasticIn(JGActionInterval action, float period)
	{
		super(action, period);
	}
	
	public void update(float t)
	{
        float newT = 0;
        if (t == 0.f || t == 1.f)
        {
            newT = t;
        }
        else
        {
            // The p/4 shift makes the sine −1 at u = 0, so the formula approaches exactly 1 as t
            // nears 1.
            float s = period_ / 4;
            t = t - 1;
            newT = (float) (-(Math.pow(2, 10 * t) * Math.sin((t-s)*Math.PI*2 / period_)));
        }

        targetAction.update(newT);
    }
}
