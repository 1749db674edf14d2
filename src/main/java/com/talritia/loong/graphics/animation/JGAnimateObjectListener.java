/*
 * Callback for key-frame events raised while an animation plays.
 */
package com.talritia.loong.graphics.animation;

public interface JGAnimateObjectListener {
	
	//dbid 动画id
	void onKeyFrame(int dbid, JGAnimateEvent event);

}
