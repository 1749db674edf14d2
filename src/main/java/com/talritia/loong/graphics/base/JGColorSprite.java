/*
 * Draws a node as a solid rectangle of one color covering its content size, with the parent's
 * transparency reducing the node's own alpha.
 */
package com.talritia.loong.graphics.base;

import android.graphics.PointF;

import com.galvoria.loong.common.Utils;

import javax.microedition.lcdui.Graphics;

public class JGColorSprite extends JGNode {

    private int color;

    public JGColorSprite(int color, float width, float height) {
        this.color = color;
        setContentSizeInPoint(new PointF(width, height));
    }

    @Override
    public void draw(Graphics g) {
        int alpha = this.alpha;
        int parentAlpha = getParentAlpha();
        // The parent's missing opacity is subtracted: with its own alpha 200 and a parent alpha of
        // 155, the result is 200 - 100 = 100.
        alpha -= (255 - parentAlpha);
        alpha = Utils.range(0, 255, alpha);

        int previousColor = g.getColor();
        g.setColor(color);
        g.setAlphaValue(alpha);
        g.fillRect(0, 0, Math.round(contentSize.x), Math.round(contentSize.y),
                blendFunc);
        // Restores the caller's color so later drawing on the same Graphics is unaffected.
        g.setColor(previousColor);
    }

}
