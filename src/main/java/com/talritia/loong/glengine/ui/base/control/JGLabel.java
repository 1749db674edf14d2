/*
 * Draws text as a widget by rendering it into a sprite frame held by a cached sprite child. calc
 * measures the text, works out the draw offset from the alignment flags, rebuilds the frame and
 * moves the cached sprite to that offset. The font, text and color setters each rerun it.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label
 */
public class JGLabel extends JGUIWidget {
	protected Font font;
	protected int color;
	protected int fontAlign;
	protected String text;
	protected Point size;
	protected PointF fontSize;
	protected Point drawPoint;

	protected JGSprite cache;

	/**
	 * Leaves every field unset; text, color, font and size must be assigned before createTextCache
	 * or calc runs.
	 */
	protected JGLabel() {
	}

	public JGLabel(String text, int color, int width, int height, int fontAlign) {
		this.text = text;
		this.font = Font.getDefaultFont();
		this.color = color;
		this.fontAlign = fontAlign;
		setContentSize(new Point(width, height));
		this.size = new Point(width, height);
		setAnchor(0f, 0f);
		this.fontSize = null;
		this.drawPoint = null;

		createTextCache();
		calc();
	}

	protected void createTextCache() {
		cache = JGSprite.create(JGSpriteFrame.create(text, color, -2, font, size.x));
		cache.setAnchor(0, 0);
		addChild(cache);
	}

	protected void calc() {
		float dw = font.stringWidth(text);
		float dh = font.getFontSize();
		fontSize = new PointF(dw, dh);

		int dx = 0;
		int dy = 0;
		// This local shadows the size field, so calc aligns the text and builds the frame against
		// the current content size.
		Point size = this.getContentSize();
		// 对齐方式：8 右对齐，1 水平居中，0x20 底部对齐，2 垂直居中
		if ((this.fontAlign & Graphics.RIGHT) != 0) {
			dx = (int) (size.x - dw);
		}
		// Checked after RIGHT, so when both flags are set centering wins; VCENTER likewise wins
		// over BOTTOM.
		if ((this.fontAlign & Graphics.HCENTER) != 0) {
			// The difference is truncated before the integer halving: with width 200 and text
			// width 81, 119 becomes 59.
			dx = (int) (size.x - dw) / 2;
		}
		if ((this.fontAlign & Graphics.BOTTOM) != 0) {
			dy = (int) (size.y - dh);
		}
		if ((this.fontAlign & Graphics.VCENTER) != 0) {
			dy = (int) (size.y - dh) / 2;
		}

		this.drawPoint = new Point(dx, dy);

		if (cache == null) {
			createTextCache();
		} else {
			JGSpriteFrame frame = JGSpriteFrame.create(text, color, -2, font, size.x);
			cache.init(frame);
		}
		// The offsets are in pixels and are converted to points for the sprite's position.
		cache.setPosition(ResolutionHelper.inst().pixelToPointF(dx, dy));
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		this.fontSize = null;
		calc();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.fontSize = null;
		this.text = text;
		calc();
	}

	public void setColor(int color) {
		this.color = color;
		calc();
	}

}
