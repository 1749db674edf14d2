package com.talritia.loong.graphics.sprite;

/**
 * The click callback of JGClickSprite and of old-style buttons.
 */
public interface ISpriteEventHandler {
	/**
	 * Takes no arguments; the handler holds whatever state it needs.
	 */
	void onClick();
}
