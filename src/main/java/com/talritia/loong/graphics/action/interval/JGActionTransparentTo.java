package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Fades the target from its alpha at start to an alpha of 0..255.
 */
public class JGActionTransparentTo extends JGActionInterval {
	private int startAlpha;

	private int endAlpha;

	public JGActionTransparentTo(float time, int alpha) {
		super(time);
		endAlpha = alpha;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startAlpha = target.getAlpha();
	}

	@Override
	public void update(float time) {
		if (target != null) {
			// Truncated toward zero: 255 to 0 at time 0.5 gives 127.
			target.setAlpha((int) (startAlpha + (endAlpha - startAlpha) * time));
		}
	}
}
