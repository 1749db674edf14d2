/*
 * One shared instance maps an image id to its texture. Adding, removing and looking up all lock
 * the map, so threads can share it.
 */
package com.talritia.loong.graphics.texture;

import java.util.HashMap;
import java.util.Map;

/**
 * 纹理的缓存, keyed by the texture's image id.
 */
public class JGTextureCache {

	private Map<String, JGTexture> textureCache = new HashMap<String, JGTexture>();
	private static JGTextureCache instance;

	private JGTextureCache() {
	}

	public static JGTextureCache sharedJGTextureCache() {
		if (instance == null) {
			instance = new JGTextureCache();
		}
		return instance;
	}

	public void addTexture(JGTexture texture) {
		synchronized (textureCache) {
			// A texture with an id already present replaces the earlier one.
			textureCache.put(texture.getImageId(), texture);
		}
	}

	public void removeTexture(JGTexture texture) {
		synchronized (textureCache) {
			// Removes by the given texture's id, so whatever texture is cached under that id is
			// dropped, even a different object.
			textureCache.remove(texture.getImageId());
		}
	}

	/** The cached texture of that id, or null. */
	public JGTexture getTexture(String imageId) {
		synchronized (textureCache) {
			return textureCache.get(imageId);
		}
	}
}
