/*
 * Describes one drawable region of a texture and hands out the Image that draws it. Frames come
 * from rendered text, whose string texture is wrapped in an Image at once, from a whole texture,
 * or from a rect inside an atlas texture. Texture-backed frames are shared through
 * JGSpriteFrameCache by id: create returns the known frame for an id, or builds one, retains its
 * texture and registers it until doRelease removes it and releases the texture. getImage returns a
 * cached Image when one is needed, rebuilding it after setRotated marks it dirty, and the
 * texture's image otherwise.
 */
package com.talritia.loong.graphics.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.gl.Texture;
import com.gl.TextureLoadListener;
import com.gl.gl;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.base.JGObject;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.FontUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JGSpriteFrame extends JGObject {

	/**
	 * Region in texture pixels; for rotated frames the width and height are as stored, so
	 * getContentSize swaps them.
	 */
	private Rectangle rect;
	private Image frameCache;
	private JGTexture texture;
	/**
	 * When true getImage returns frameCache instead of the texture's image; set for text frames
	 * and by setRotated(true).
	 */
	private boolean needCache=false;
	private boolean isCacheDirty=false;
	private String frameId;
	private boolean rotated = false;
	/**
	 * True only for frames made with an explicit rect; JGSprite's canvas path draws these by
	 * source and destination rect.
	 */
	private boolean part=false;
	/**
	 * Single PointF reused by every getContentSize call, so callers that keep the size must copy
	 * it.
	 */
	private PointF contentSizeCache;

	private JGSpriteFrame(){
		contentSizeCache=new PointF(0,0);
	}
	
	
	public void addTextureLoadListener(TextureLoadListener listener){
		Texture texture=getImage()==null?null:getImage().getTexture();
		if(texture!=null){
			texture.setTextureLoadListener(listener);
		}
	}

	public static JGSpriteFrame create(String text,int color,int bgColor,int fontSize){
		return create(text,color,bgColor,fontSize,-1);
	}

	public static JGSpriteFrame create(String text, int color, int bgColor,
			int fontSize, int width) {
		Font font=FontUtil.getFont("uifont", fontSize);
		return create(text,color,bgColor,font,width);
	}
	
	public static JGSpriteFrame create2(String text, int color, int bgColor,
			int fontSize, int width, int lineSpacing) {
		Font font=FontUtil.getFont("uifont", fontSize);
		return create(text,color,bgColor,font,width,lineSpacing,false);
	}
	
	public static JGSpriteFrame create3(String text, int color, int bgColor,
			int fontSize, int width, int lineSpacing,boolean mode) {

		Font font=Font.getFontWithSize(fontSize);
		return create(text,color,bgColor,font,width,lineSpacing,mode);
	}
	
	public static JGSpriteFrame create(String text,int color,int bgColor,Font font,int width){
		return create(text, color, bgColor, font, width, 0,false);
	}
	
	/**
	 * Text frames have no JGTexture and skip the frame cache: the rendered string texture is
	 * wrapped in an Image that getImage returns directly, and the text itself becomes the frame
	 * id.
	 */
	public static JGSpriteFrame create(String text,int color,int bgColor,Font font,int width,int lineSpacing,boolean mode){
		Texture tex=Texture.createColorStringTexture(text, color, bgColor, font, width,lineSpacing,mode);
		JGSpriteFrame frame=new JGSpriteFrame();
		frame.setRect(new Rectangle(0,0,tex.width,tex.height));
		frame.frameId=text;
		Image fontImg=new Image();
		fontImg.texture=tex;
		
		fontImg.setName(text);
		frame.frameCache=fontImg;
		frame.needCache=true;
		return frame;
	}

	public static JGSpriteFrame create(String text, int color,
			Font font) {
		// The width is padded by 4 beyond the measured string, e.g. a 100-pixel string gives 104.
		int width=font.stringWidth(text)+4;
		return create(text,color,-2,font,width);
	}

	public static JGSpriteFrame create(String text, int color,int fontSize) {
		Font font=Font.getFont(0,0,fontSize);
		int width=font.stringWidth(text)+4;
		return create(text,color,-2,font,width);
	}

	public static JGSpriteFrame createFromData(byte[] data,String fileName){
		String imageId=JGTexture.TEXTURE_PREFIX_FILE+fileName;
		JGTexture texture=JGTextureCache.sharedJGTextureCache().getTexture(imageId);
		if(texture==null){
			texture=JGTexture.create(data, imageId);
			if(texture!=null){
				JGTextureCache.sharedJGTextureCache().addTexture(texture);
				return create(texture);
			}
			return create(texture);
		}
		return create(texture);
	}

	public static JGSpriteFrame createFromFile(String fileName,boolean fullScreen){
		String s = FileUtil.inst().toFullPath(fileName);
		// A file on the SD card comes back as a path from the card's base; the search paths find
		// it again only as an "sdcard:" name.
		if(s!=null&&s.startsWith("/"))
			s="sdcard:"+s;
		String imageId=JGTexture.TEXTURE_PREFIX_FILE+s;
		JGTexture texture=JGTextureCache.sharedJGTextureCache().getTexture(imageId);
		if(texture==null){
			texture=JGTexture.createFromFile(imageId,fullScreen);
			if(texture!=null){
				JGTextureCache.sharedJGTextureCache().addTexture(texture);
				return create(texture);
			}
			return create(texture);
		}
		return create(texture);
	}

	public static JGSpriteFrame create(String imageId,boolean fullScreen){
		JGTexture texture=JGTextureCache.sharedJGTextureCache().getTexture(imageId);
		if(texture==null){
			texture=JGTexture.create(imageId,fullScreen);
			if(texture!=null){
				JGTextureCache.sharedJGTextureCache().addTexture(texture);
				return create(texture);
			}
			return create(texture);
		}
		return create(texture);
	}

	public static JGSpriteFrame create(String imageId){
		return create(imageId,false);
	}

	public static JGSpriteFrame create(JGTexture texture){
		return create(texture.getImageId(), texture, null);
	}

	public static JGSpriteFrame create(String id, JGTexture texture,Rectangle rect){
		// An id already in the cache wins: the texture and rect arguments are then ignored and the
		// existing frame is returned without retaining the texture again.
		JGSpriteFrame frame=JGSpriteFrameCache.sharedJGSpriteFrameCache().getSpriteFrame(id);
		if(frame==null){
			JGSpriteFrame ret=new JGSpriteFrame();
			ret.frameId=id;
			ret.texture=texture;
			ret.rect=rect;
			// No rect means the whole texture: the rect spans the texture's content size,
			// truncated to int.
			if(ret.rect==null){
				PointF contentSize=texture.getContentSize();
				ret.rect=new Rectangle(0,0,(int)contentSize.x,(int)contentSize.y);				
				ret.needCache=false;
			}else{
				ret.part=true;
			}
			texture.retain();
			JGSpriteFrameCache.sharedJGSpriteFrameCache().addSpriteFrame(ret);
			frame=ret;
		}
		return frame;

	}

	public Image getImage(){
		if(isCacheDirty){
			cacheImage();
		}
		// The dirty flag is checked first, so a frame marked rotated gets its cached image built
		// before it is returned.
		return needCache()?frameCache:texture.getTextureImg();
	}

	private void cacheImage(){
		if(needCache()){

			int trans=0;
			if(isRotated()){
				trans=6;
			}
			if(gl.enable){
				Image img=texture.getTextureImg();
				// On GL the cache is a sub-image of the texture image cut at rect, with trans
				// applied.
				frameCache=Image.createImage(img,rect.x,rect.y,rect.width, rect.height, trans);
			}else{
				Matrix m= new Matrix();
				Graphics.appendTransform(m, rect.x, rect.y,
						rect.width,rect.height,6);
				// On the canvas path the rect is copied out of the texture bitmap into a new
				// Bitmap through the appended matrix.
				Bitmap bitmap= Bitmap.createBitmap(texture.getTextureImg().getBitmap(), rect.x, rect.y, rect.width, rect.height, m, false);
				frameCache=Image.createImage(bitmap);
			}
			// Cleared only when a cache was built; with needCache false the dirty flag stays set
			// and is checked again on each getImage.
			isCacheDirty=false;
		}
	}


	private boolean needCache(){
		return needCache;
	}

	public JGTexture getTexture() {
		return texture;
	}


	public PointF getContentSize(){
		float x,y;
		// Without a texture the rect is used as-is; with one it is scaled by the texture image's
		// horizontal and vertical scale. Rotation swaps the axes, e.g. a rotated 40x100 rect at
		// scale 1.5 yields 150x60.
		if(texture==null){
			if(isRotated()){
				x=rect.height;
				y=rect.width;
			}else{
				x=rect.width;
				y=rect.height;
			}
		}else{
			if(isRotated()){
				x=rect.height*texture.getTextureImg().transform.getScaleH();
				y=rect.width*texture.getTextureImg().transform.getScaleV();

			}else{
				x=rect.width*texture.getTextureImg().transform.getScaleH();
				y=rect.height*texture.getTextureImg().transform.getScaleV();
			}
		}
		contentSizeCache.x=x;
		contentSizeCache.y=y;

		return contentSizeCache;
	}

	public PointF getContentSizeInPoint(){
		return ResolutionHelper.inst().pixelToPointF(getContentSize());
	}

	public Rectangle getRect(){
		return rect;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}

	public String getFrameId() {
		return frameId;
	}
	
	public void setTexture(JGTexture texture){
		this.texture=texture;
	}
	
	public void setRect(Rectangle rect){
		this.rect=rect;
	}
	
	public Image getFrameCache(){
		return frameCache;
	}
	
	@Override
	public void doRelease(){
		// Removes the frame from the shared cache by id, so a later create with that id builds a
		// new frame, then releases the texture retained in create.
		synchronized(this){
			try {
				JGSpriteFrameCache.sharedJGSpriteFrameCache().removeSpriteFrame(this);
				if(texture!=null){
					texture.release();
					texture=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public boolean isRotated() {
		return rotated;
	}


	public void setRotated(boolean rotated) {
		this.rotated = rotated;
		// Only turning rotation on forces a cached image; passing false leaves needCache and any
		// built cache as they are.
		if(rotated){
			isCacheDirty=true;
			needCache=true;
		}
	}
	
	public boolean isPart(){
		return part;
	}
	
	public void setAutoRecycle(boolean auto){
		if(texture!=null&&texture.getTextureImg()!=null&&texture.getTextureImg().getTexture()!=null){
			Texture t=texture.getTextureImg().getTexture();
			t.autoRecycle=auto;
			// Turning auto-recycling off restores the GL texture if it is empty; turning it on
			// deletes the texture right away.
			if(!auto&&t.isEmpty()){
				t.restore();
			}else if(auto){
				t.delete();
			}
		}
	}
}
