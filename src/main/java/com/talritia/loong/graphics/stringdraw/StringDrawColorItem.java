/*
 * Item for a colored run: on construction it strips a <c..>text</c> wrapper, keeping the hex
 * digits as clr and the body as text. It draws with clr instead of the caller's color. When the
 * digits don't parse, useCustomClr is turned off and the caller's color is used.
 */
package com.talritia.loong.graphics.stringdraw;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StringDrawColorItem extends StringDrawItem {

	private int clr;

	private boolean useCustomClr = true;

	public StringDrawColorItem(String text, int width) {
		super(text, width);
		formatString();
	}

	@Override
	public String toString() {
		// Writes the tag back so StringDraw's source keeps the color.
		return useCustomClr ? "<c" + Integer.toHexString(clr) + ">" + this.text + "</c>" : text;
	}

	@Override
	public void draw(Graphics g, int x, int y, int color) {
		super.draw(g, x, y, useCustomClr ? clr : color);
	}

	@Override
	public void draw3d(Graphics g, int x, int y, int color, int bgColor) {
		super.draw3d(g, x, y, useCustomClr ? clr : color, bgColor);
	}

	/**
	 * Same wrapping as the base split, but both halves are color items given this item's clr.
	 */
	@Override
	public StringDrawColorItem[] split(Font font) {
		StringDrawColorItem[] result = new StringDrawColorItem[2];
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
				result[0] = new StringDrawColorItem(getText().substring(0, i), this.width);
				result[1] = new StringDrawColorItem(getText().substring(i), this.width);

				result[0].setClr(this.clr);
				result[1].setClr(this.clr);

				break;
			}
		}
		return result;
	}

	private void formatString() {
		// Allows up to seven hex digits, and the body may not contain '>'. Text that doesn't match
		// is kept whole, with clr left at 0.
		String regex = "<[cC]([A-Fa-f0-9]{0,7})>([^>]+)</[cC]>";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(text);
		if (m.matches()) {
			this.clr = -1;
			try {
				clr = Integer.parseInt(m.group(1), 16);
			} catch (NumberFormatException e) {
				this.useCustomClr = false;
			}
			text = m.group(2);
		}
	}

	public int getClr() {
		return clr;
	}

	public void setClr(int clr) {
		this.clr = clr;
	}

}
