/*
 * Elastic in-out ease: with u = 2t−1, the first half passes −0.5·2^(10u)·sin(2π(u−p/4)/p) and the
 * second half passes 0.5·2^(−10u)·sin(2π(u−p/4)/p)+1, so it grows in oscillation up to the
 * midpoint and then settles on 1; at t = 0.5 it gives 0.5.
 */
package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

public class JGActionEaseElasticInOut extends JGActionEaseElastic
{
    /** 使用默认的period和JGActionInterval对象创建动作。 */
    public static JGActionEaseElasticInOut action(JGActionInterval action)
    {
        return new JGActionEaseElasticInOut(action, 0.3f);
    }
    /** 创建一个指定period(s)和JGActionInterval对象的动作。 */
    public static JGActionEaseElasticInOut action(JGActionInterval action, float period)
    {
        return new JGActionEaseElasticInOut(action, period);
    }
	protected JGActionEaseElasticInOut(JGActionInterval action, float period)
	{
		super(action, period);
	}
	
	public void update(float t)
	{
        float newT = 0;
        if (t == 0 || t == 1.f)
        {
            newT = t;
        }
        else
        {
            t = t * 2;
            // A zero period would divide by zero inside the sine; it is replaced by 0.45, and the
            // change stays in period_.
            if (period_ == 0)
            {
                period_ = 0.3f * 1.5f;
            }

            float s = period_ / 4;
            t = t - 1;
            if (t < 0)
            {
            	newT = (float) (-0.5 * Math.pow(2, 10 * t) * Math.sin((t - s) * Math.PI * 2 / period_));
            }
            else
            {
            	newT = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / period_) * 0.5 + 1);
            }
        }
        targetAction.update(newT);
    }
}
