/*
 * A sprite that swaps between a normal and a pressed frame through onEvent and passes click events
 * to an optional handler.
 */
package com.talritia.loong.graphics.sprite;

@Deprecated
public class JGClickSprite extends JGSprite {

	private JGSpriteFrame pressedImg;

	private JGSpriteFrame normalImg;

	public JGSpriteFrame getNormalImg() {
		return normalImg;
	}

	public void setNormalImg(JGSpriteFrame normalImg) {
		this.normalImg = normalImg;
	}

	public void setPressedImg(JGSpriteFrame pressedImg) {
		this.pressedImg = pressedImg;
	}

	public JGClickSprite(JGSpriteFrame normalImg, JGSpriteFrame pressedImg) {
		this.normalImg = normalImg;
		this.pressedImg = pressedImg;

		init(normalImg);

	}

	private void pressDown() {
		init(pressedImg);
	}

	private void raiseUp() {
		init(normalImg);
	}

	private void onClick() {
		if(eventHandler!=null){
			eventHandler.onClick();
		}
	}

	/**
	 * Codes 32768 and 32769 re-init with the pressed and normal frames, 3 calls the handler if one
	 * is set, and other codes are ignored.
	 */
	public void onEvent(int event) {
		switch (event) {
		case 32768:
			pressDown();
			break;
		case 32769:
			raiseUp();
			break;
		case 3:
			onClick();
			break;
		default:
			break;
		}
	}
	
	private ISpriteEventHandler eventHandler;
	
	public void setEventHandler(ISpriteEventHandler eventHandler){
		this.eventHandler = eventHandler;
	}
	
}
