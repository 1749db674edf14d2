/*
 * Base for list rows: a button whose pressed state doubles as its selection and which remembers
 * its normal and pressed nine-slice images, so recover can put them back after a selection image
 * has replaced them. Subclasses build their content in initUI, and bInited records that initUI has
 * run.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;

import com.talritia.loong.graphics.sprite.JGScale9Sprite;

/**
 * 表格内容类
 */
public abstract class JGListItem extends JGButton {
	private boolean bInited = false;
	private JGScale9Sprite normal;
	private JGScale9Sprite pressed;

	public JGListItem(Point contentSize) {
		super("", contentSize);
	}

	public JGListItem(JGScale9Sprite normal, JGScale9Sprite pressed) {
		super(normal, pressed, "");
		this.normal = normal;
		this.pressed = pressed;
	}

	public JGListItem(JGScale9Sprite normal, JGScale9Sprite pressed, boolean pressAni) {
		super(normal, pressed, "");
		setOpenPressAni(pressAni);
		this.normal = normal;
		this.pressed = pressed;
	}

	public abstract void initUI();

	public void recover() {
		this.setBtnImages(normal, pressed);
	}

	public boolean isSelected() {
		return this.isPressed;
	}

	public void setSelected(boolean selected) {
		this.setPressed(selected);
	}

	public boolean isbInited() {
		return bInited;
	}

	public void setbInited(boolean bInited) {
		this.bInited = bInited;
	}

}
