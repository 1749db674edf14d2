/*
 * Keeps one lazily created map from frame id to sprite frame, with each access locked on the map;
 * a frame added under an id already present replaces the earlier one.
 */
package com.talritia.loong.graphics.sprite;

import java.util.HashMap;
import java.util.Map;

/**
 * 精灵帧的缓存.<br>
 *
 */
public class JGSpriteFrameCache {

	/**
	 * 缓存<br>
	 */
	private Map<String, JGSpriteFrame> spriteFrameCache;
	private static JGSpriteFrameCache instance;

	private JGSpriteFrameCache() {
		spriteFrameCache = new HashMap<String, JGSpriteFrame>();
	}
	
	public static JGSpriteFrameCache inst(){
		return sharedJGSpriteFrameCache();
	}

	public static JGSpriteFrameCache sharedJGSpriteFrameCache() {
		if (instance == null) {
			instance = new JGSpriteFrameCache();
		}
		return instance;
	}

	public void addSpriteFrame(JGSpriteFrame spriteFrame) {
		if (spriteFrame != null) {
			synchronized (spriteFrameCache) {
				spriteFrameCache.put(spriteFrame.getFrameId(), spriteFrame);
			}
		}
	}

	public void removeSpriteFrame(JGSpriteFrame spriteFrame) {
		if (spriteFrame != null) {
			synchronized (spriteFrameCache) {
				// Removal goes by the frame's id, so it drops whatever frame is stored under that
				// id, even a different instance.
				spriteFrameCache.remove(spriteFrame.getFrameId());
			}
		}
	}

	public void removeSpriteFrame(String frameId) {
		synchronized (spriteFrameCache) {
			spriteFrameCache.remove(frameId);
		}
	}

	public JGSpriteFrame getSpriteFrame(String id) {
		synchronized (spriteFrameCache) {
			return spriteFrameCache.get(id);
		}
	}

	public void clear() {
		synchronized (spriteFrameCache){
			spriteFrameCache.clear();
		}
	}

}
