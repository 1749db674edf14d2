/*
 * Draws one sprite frame as a scene node and holds a reference on that frame from init until
 * onRelease. draw folds the parent's alpha into the node's alpha, then takes one of two paths:
 * with GL enabled it draws the frame's rect through a texture built lazily from the image bitmap,
 * using the parent's blend function and shader; otherwise it draws the bitmap on the Canvas with a
 * Paint. trans and the gray flag feed both paths.
 */
package com.talritia.loong.graphics.sprite;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.gl.Shader;
import com.gl.Texture;
import com.gl.gl;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.galvoria.loong.common.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JGSprite extends JGNode {

	
	protected JGSpriteFrame frame;
	protected boolean isGray=false;
	private int trans=0;
	
	@Override
	public boolean isAutoRelease(){
		return true;
	}

	public static JGSprite create(JGSpriteFrame frame){
		JGSprite ret=new JGSprite();
		ret.init(frame);
		return ret;
	}
	
	public JGSpriteFrame getFrame(){
		return frame;
	}
	
	/**
	 * Copies the size into a new PointF because the frame hands back one reused object that its
	 * next getContentSize call overwrites.
	 */
	public void init(JGSpriteFrame frame){
		this.frame=frame;
		if(frame!=null){
			PointF p=frame.getContentSize();
			setContentSize(new PointF(p.x, p.y));
			frame.retain();
		}
	}
	

	@Override
	public void draw(Graphics g) {


		if(frame!=null){
			int alpha=this.alpha;
			int parentAlpha=getParentAlpha();
			// Parent alpha is subtracted, not multiplied: own 200 under parent 155 gives
			// 200-(255-155)=100, which then goes through Utils.range with bounds 0 and 255.
			alpha-=(255-parentAlpha);
			alpha=Utils.range(0, 255, alpha);
			if(gl.enable){
				Image img=frame.getImage();	
				if(img.texture==null&&img.bitmap!=null){
					img.texture=Texture.createFromBitmap(img.bitmap, frame.getFrameId(),true,false);
				}
				if(img.texture!=null){
					// The pop sits after the catch, so a draw that throws still leaves the matrix
					// stack balanced.
					gl.glPushMatrix();
					try{
						int anch = Graphics.TOP | Graphics.LEFT;
						float dw=frame.getRect().width;
						float dh=frame.getRect().height;
						img.setAlpha(alpha);
						img.texture.setBlendFunc(getParentBlendFunction());
						Shader selfShader=getParentShader();
						// Set on every draw, null included, so a shader from an earlier draw does
						// not stay on the texture.
						if(selfShader!=null){
							img.texture.setSelfShader(selfShader);
						}else{
							img.texture.setSelfShader(null);
						}
						img.texture.draw(frame.getRect().x,frame.getRect().y,frame.getRect().width,frame.getRect().height, 
								trans,0, 0,dw, dh,anch, img.transform,img.isGray()||isGray,img.getAlpha());
					}catch(Exception ex){
						ex.printStackTrace();
					}
					gl.glPopMatrix();
				}
			}else{
				Image img=frame.getImage();
				Matrix m=new Matrix();
				// Flips are left to the node's transform.
				if(trans!=0){
					Graphics.appendTransform(m, 0, 0, img.getBitmap().getWidth(),img.getBitmap().getHeight(), trans);
				}
				Matrix imgM= img.getMatrix();
				if(imgM!=null)
					m.postConcat(imgM);
				Paint paint=g.getPaint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setAlpha(alpha);
				if(img.isGray()||isGray){
					paint.setColorFilter(Graphics.grayColorMatrixFilter);
				}
				// An unrotated atlas sub-region is drawn by copying its source rect to a rect of
				// its content size (the image scale applied) at 0,0; the matrix path is used for
				// everything else.
				if(frame.isPart()&&!frame.isRotated()){
					PointF size=frame.getContentSize();
					Rectangle dest=new Rectangle(0,0,(int)size.x,(int)size.y);
					g.getCanvas().drawBitmap(img.getBitmap(), frame.getRect().toAndroidRect(), dest.toAndroidRect(), g.getPaint());
				}else{
					g.getCanvas().drawBitmap(img.getBitmap(), m, g.getPaint());	
				}
				// Resets the Paint taken from g so this draw's alpha, bitmap filtering and color
				// filter do not carry into later draws.
				paint.reset();
			}
			
		}
	}
	
	@Override
	public void onRelease() {

		if(frame!=null){
			if(frame.release()){
				frame.doRelease();
			}
			frame=null;
		}
	}
	
	@Override
	public void retain(){
		super.retain();
	}
	
	public void setTrans(int trans){
		this.trans=trans;
	}
	
	public boolean isGray(){
		return isGray;
	}
	
	public void setGray(boolean isGray){
		this.isGray=isGray;
	}
	
	@Override
	protected float processRotation(float rotation){
		float r=rotation;

		// One flipped axis mirrors the angle, e.g. 30 becomes 330; with both flipped the stored
		// rotation field is used instead of the argument.
		if(flipx||flipy){
			r=360-rotation;
		}
		if(flipx&&flipy){
			r=this.rotation;
		}
		return super.processRotation(r);
	}
}
