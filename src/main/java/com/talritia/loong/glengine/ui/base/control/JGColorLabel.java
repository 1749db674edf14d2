/*
 * A label that renders its text into a texture shown by a sprite child, rather than through the
 * parent label's drawing. Changing the text, colour or font only sets needRefresh. The next draw
 * builds a JGSpriteFrame from the text, the colours, the font and width. When that texture
 * finishes loading, the cache sprite is initialised with it and calc positions it inside size
 * according to fontAlign. createTextCache is overridden to do nothing, so the inherited cache
 * creation never replaces this sprite.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.graphics.PointF;

import com.gl.TextureLoadListener;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.galvoria.loong.common.FontUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class JGColorLabel extends JGLabel
{
    private boolean needRefresh = false;

    /**
     * Maximum width passed to JGSpriteFrame.create when the text texture is built.
     */
    private int width;

    private int bgColor;

    public JGColorLabel(String text, int color, int bgColor, int width, int height, Font font,
            int fontAlign)
    {
        this.text = text;
        this.color = color;
        this.fontAlign = fontAlign;
        this.width = width;
        setContentSize(new Point(width, height));
        // calc positions the text from this raw size, while the content size above goes through
        // resolution adjustment.
        size = new Point(width, height);
        this.setAnchor(0, 0);
        fontSize = null;
        drawPoint = null;

        this.bgColor = bgColor;
        this.font = font;

        cache = null;
        needRefresh = true;
        // An empty sprite child that receives the text texture after the first draw builds and
        // loads it.
        cache	=new JGSprite();
        this.addChild(cache);
    }

    public JGColorLabel(String text, int color, int bgColor, int width, int height, int fontAlign)
    {
        this(text, color, bgColor, width, height, Font.getFont(0, 0, 20), fontAlign);
    }

    /**
     * 重载这个构造函数，新建label时直接使用
     * 
     * @param width
     *            能容纳的最大宽度
     */
    public JGColorLabel(String text, int color, int bgColor, int width, int height)
    {
        this(text, color, bgColor, width, height, FontUtil.font, Graphics.LEFT);
    }

    @Override
    protected void createTextCache()
    {

    }

    @Override
    public void calc()
    {
        if (cache != null)
        {
            Point posi = new Point(0, 0);
            PointF anchor = new PointF(0, 0);
            // RIGHT pins to the right edge, HCENTER centres across, BOTTOM pins to the bottom,
            // VCENTER centres down; with none the text sits top left.
            if ((fontAlign & Graphics.RIGHT) != 0)
            {
                // For example, with a size of 200×40 and fontAlign HCENTER|VCENTER, the cache ends
                // at (100, 20) with anchor (0.5, 0.5).
                posi.x = size.x;
                anchor.x = 1;
            }
            // Checked after RIGHT, so when both flags are set centring wins.
            if ((fontAlign & Graphics.HCENTER) != 0)
            {
                posi.x = size.x / 2;
                anchor.x = 0.5f;
            }
            if ((fontAlign & Graphics.BOTTOM) != 0)
            {
                posi.y = size.y;
                anchor.y = 1;
            }
            if ((fontAlign & Graphics.VCENTER) != 0)
            {
                posi.y = size.y / 2;
                anchor.y = 0.5f;
            }
            cache.setPosition(posi.x, posi.y);
            cache.setAnchor(anchor.x, anchor.y);
        }
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        refresh();
    }

    private void refresh()
    {
        needRefresh = true;
    }

    @Override
    public void draw(Graphics g)
    {
        // The frame is built once per refresh, and the cache is updated only when its texture
        // reports that loading is complete, which may happen after this draw returns.
        if (needRefresh)
        {
            needRefresh =false;
            final JGSpriteFrame frame = JGSpriteFrame.create(text, color ,bgColor, font, width);
            frame.addTextureLoadListener(new TextureLoadListener()
            {

                @Override
                public void onLoadComplete()
                {
                    cache.init(frame);
                    calc();
                }
            });
        }
    }

    @Override
    public void setText(String text)
    {
        // Setting the same text is skipped so the texture is not rebuilt; a null text throws
        // here.
        if (!text.equals(getText()))
        {
            super.setText(text);
            refresh();
        }
    }

    /**
     * 设置字体颜色
     */
    public void setFtColor(int color)
    {
        // Only records the colour; the texture is rebuilt with it at the next draw.
        this.color = color;
        refresh();
    }
}
