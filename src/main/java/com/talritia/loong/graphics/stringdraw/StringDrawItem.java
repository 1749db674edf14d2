/*
 * Base text item of a StringDraw layout: it holds a run of text, its offset from the draw origin,
 * the line-start flag and the wrap width. StringDraw sets the offsets, newLine and lineHeight
 * during arrange, measures with stringWidth and stringHeight, and calls split to break an
 * overflowing item into a piece that fits and the rest.
 */
package com.talritia.loong.graphics.stringdraw;

import com.talritia.loong.graphics.data.Rectangle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StringDrawItem {
	protected String text;
	protected boolean newLine = false;
	protected int offsetx;
	protected int offsety;
	protected int lineHeight = 0;
	protected Rectangle bound = new Rectangle(0, 0, 0, 0);
	/**
	 * Wrap width given at construction; split measures against it.
	 */
	protected int width;
	protected boolean isSmall;

	public StringDrawItem(String text, int width) {
		this.text = text;
		this.width = width; 
	}

	public int stringWidth(Font font) {
		return font != null && this.text != null ? font.stringWidth(this.text) : 0;
	}

	public int stringHeight(Font font) {
		return font.getHeight(); 
	}

	/**
	 * Walks the characters starting from offsetx, adding each while the running width stays within
	 * width. At the first character that overflows it cuts, taking at least one character so
	 * wrapping always moves on. If the whole text fits, both slots stay null; StringDraw calls
	 * this only after finding an overflow.
	 */
	public StringDrawItem[] split(Font font) {
		StringDrawItem[] result = new StringDrawItem[2];
		int w = offsetx;
		int i = 0;
		while (i < this.text.length()) {
			String sub = text.substring(i, i + 1);
			int width = font.stringWidth(sub);
			// 加了宽度小于最大宽度
			if (w + width <= this.width) {
				// 添加到当前行字符数
				w += width;
				i++;
			} else {
				// 防止死循环
				// 每次至少添加一个
				if (i == 0)
					i = 1;
				// 从最大允许开始
				result[0] = new StringDrawItem(getText().substring(0, i), this.width);
				result[1] = new StringDrawItem(getText().substring(i), this.width);
				break;
			}
		}
		return result;
	}

	public void draw(Graphics g, int x, int y, int color) {
		int drawx = x + offsetx;
		// y is the bottom of the line, offsety plus lineHeight, because text is anchored
		// BOTTOM|LEFT.
		int drawy = offsety + y + lineHeight;
		g.setColor(color);
		g.drawString(text, drawx, drawy, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void draw3d(Graphics g, int x, int y, int color, int bgColor) {
		int drawx = x + offsetx;
		int drawy = offsety + y + lineHeight;
		g.draw3DString(text, drawx, drawy, Graphics.BOTTOM | Graphics.LEFT, color, bgColor, 0);
	}

	public String getText() {
		return text;
	}

	public boolean isNewLine() {
		return newLine;
	}

	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}

	public String toString() {
		return text;
	}

	public int getOffsetx() {
		return offsetx;
	}

	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}

	public int getOffsety() {
		return offsety;
	}

	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public Rectangle getBound() {
		return bound;
	}

	public boolean isSmall() {
		return isSmall;
	}

	public void setSmall(boolean isSmall) {
		this.isSmall = isSmall;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setText(String text){
		this.text = text;
	}

	public void setBound(Rectangle bound) {
		this.bound = bound;
	}

}
