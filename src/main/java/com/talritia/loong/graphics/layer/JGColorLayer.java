package com.talritia.loong.graphics.layer;

import android.graphics.Point;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.Color4B;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.lcdui.Graphics;

public class JGColorLayer extends JGLayer{
	/** 颜色 */
	private Color4B color;
	private FloatBuffer squareVertices;
	private ByteBuffer squareColors;

	public static JGColorLayer create(Color4B color,float w,float h)
	{
		return new JGColorLayer(color,w,h);
	}

	public static JGColorLayer create(Color4B color)
	{
		return create(color,-1,-1);
	}

	/**
	 * w and h are not used; the layer always takes the full view size, so create(color) and
	 * create(color, w, h) behave the same.
	 */
	private JGColorLayer(Color4B color,float w,float h)
	{
		this.color = color;
		//default to be full view
		Point p = ResolutionHelper.sharedResolutionHelper().getViewSize();
		this.setContentSize(p);
		this.setAnchor(0.5f, 0.5f);

	}

	public void draw(Graphics g)
	{
		g.setColor(color.getARGB());
		g.setAlphaValue(color.a);
		// Fills from the node's local origin across the whole content size.
		g.fillRect(0,0,(int)contentSize.x,(int)contentSize.y);
	}
}
