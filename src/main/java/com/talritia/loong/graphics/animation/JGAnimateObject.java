/*
 * Contract for animation sources: for an animation id, report the frame count, the total length,
 * and the node or frame index shown at a given time.
 */
package com.talritia.loong.graphics.animation;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.base.JGObject;

public abstract class JGAnimateObject extends JGObject {
	
	public abstract JGNode getFrameNode(int aniId, float time);
	
	public abstract int getFrameNodeIndex(int aniId, float time);
	
	public abstract int getAnimateFrameCount(int aniId);
	
	public abstract float getAnimateLength(int aniId);

}
