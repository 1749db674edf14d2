/*
 * Wraps an image used as a drawable texture, keyed by an image id. The image is loaded from raw
 * bytes, from a file when the id carries the file prefix, or by id through the Image factory
 * methods. The constructors are private and load at once, so the public static create methods are
 * the only way in. onRelease frees the image and takes the object out of the shared texture cache;
 * retain then reloads it with the saved full-screen flag. When GL is enabled, a bitmap whose
 * pixels already sit in a non-empty GL texture is recycled to free its memory.
 */
package com.talritia.loong.graphics.texture;

import android.graphics.PointF;

import com.gl.Texture;
import com.gl.gl;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.loong.graphics.base.JGObject;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.LogUtil;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class JGTexture extends JGObject {
	private Image textureImg;
	private String imageId;
	public static String TEXTURE_PREFIX_FILE="file:";
	
	private boolean fullScreen=false;
	
	private JGTexture(){
	}
	
	/**
	 * Loads immediately; fullScreen is stored so that retain() can reload with the same sizing.
	 */
	private JGTexture(String imageId, boolean fullScreen){
		this.imageId = imageId;
		this.fullScreen=fullScreen;
		cacheTexture(fullScreen);
	}
	
	private JGTexture(String imageId){
		this(imageId, false);
	}
	/**
	 * Byte-based textures skip the file path and the placeholder fallback, so textureImg stays
	 * null if the data is null or fails to decode.
	 */
	private JGTexture(byte[] data, String imageId){
		this.imageId=imageId;
		this.fullScreen=false;
		cacheTextureFromData(data,false);
	}
	
	public static JGTexture create(String id, javax.microedition.lcdui.Image img){
		JGTexture texture=new JGTexture();
		texture.imageId=id;
		texture.textureImg=img;
		img.setName(texture.imageId);
		// A GL texture is built at most once per image: this is skipped when GL is off, when a
		// texture already exists, or when the bitmap is gone or recycled.
		if(gl.enable&&img.texture==null&&img.bitmap!=null&&!img.bitmap.isRecycled())
		{
			img.texture=Texture.createFromBitmap(img.bitmap, texture.imageId,true,false);
			// The bitmap is freed only after the upload gave a non-empty texture, so a failed
			// upload keeps the bitmap for drawing.
			if(!img.texture.isEmpty())
				try {
					if (!img.bitmap.isRecycled()) {
						img.bitmap.recycle();
						img.bitmap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return texture;
	}
	/**
	 * @param fileName 文件名，可带file前缀
	 * @param fullScreen 宽高以实际屏幕分辨率创建
	 * @return
	 */
	public static JGTexture createFromFile(String fileName, boolean fullScreen){
		String imageid=fileName;
		// Ids are normalized to carry the prefix, so "bg.png" becomes "file:bg.png" and loading
		// goes through cacheTextureFromFile.
		if(!fileName.startsWith(TEXTURE_PREFIX_FILE))
			imageid=TEXTURE_PREFIX_FILE+fileName;
		JGTexture texture=new JGTexture(imageid, fullScreen);
		if(gl.enable)
		{
			Image img=texture.textureImg;
			// Applies the same recycling rule as create(id, img), after the constructor has loaded
			// the image.
			if(img!=null&&img.bitmap!=null&&!img.bitmap.isRecycled()&&img.texture!=null&&!img.texture.isEmpty())
			{
				try {
					if (!img.bitmap.isRecycled()) {
						img.bitmap.recycle();
						img.bitmap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return texture;
	}
	/**
	 * @param fileName 文件名，可带file前缀
	 * @return
	 */
	public static JGTexture createFromFile(String fileName){
		return createFromFile(fileName, false);
	}
	
	public static JGTexture create(String imageId, boolean fullScreen){
		return new JGTexture(imageId,fullScreen);
	}
	
	public static JGTexture create(String imageId){
		return new JGTexture(imageId);
	}
	
	public static JGTexture create(byte[] data, String imageId){
		return new JGTexture(data,imageId);
	}
	
	public Image getTextureImg() {
		return textureImg;
	}

	public String getImageId() {
		return imageId;
	}

	public void onRelease() {
		// The texture's lock is held while it leaves the shared cache and frees its image;
		// textureImg is nulled so a later retain loads it again.
		synchronized (this) {
			JGTextureCache.sharedJGTextureCache().removeTexture(this);
			try {
				if (textureImg != null) {
					textureImg.release();
					textureImg = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the bitmap size first, then the texture range. An image with neither, or no image at
	 * all, gives (0,0). A rotated image swaps the axes, so a 100x50 bitmap reports 50x100.
	 */
	public PointF getContentSize(){
		PointF size=null;
		if(textureImg!=null){
			size=new PointF();
			if(textureImg.getBitmap()!=null)
				size=new PointF(textureImg.getBitmap().getWidth(), textureImg.getBitmap().getHeight());
			else if(textureImg.texture!=null)
				size=new PointF(textureImg.texture.range.width(),textureImg.texture.range.height());
			if(textureImg.isRotate90())
			{
				float t=size.x;
				size.x=size.y;
				size.y=t;
			}
		}else
			size=new PointF(0,0);
		
		return size;
	}
	/**
	 * cacheTexture does nothing while textureImg is set, so retain reloads only a texture that
	 * onRelease has emptied.
	 */
	@Override
	public void retain() {
		super.retain();
		cacheTexture(this.fullScreen);
		
	}
	
	
	/**
	 * Prefixed ids try the file first, then the Image factory with the full id, and finally a 2x2
	 * image, so textureImg is never null when this returns.
	 */
	private void cacheTexture(boolean fullScreen){
		if(imageId.startsWith(TEXTURE_PREFIX_FILE))
			cacheTextureFromFile(fullScreen);
		if(textureImg==null){
			if(fullScreen)
				textureImg=Image.createFullScreenImage(GLEngineActivity.instance,this.imageId);
			else
				textureImg=Image.createImage(GLEngineActivity.instance,this.imageId,false);
				
		}
		if(textureImg==null)
			textureImg=Image.createImage(2, 2);
		
	}
	
	private void cacheTextureFromFile(boolean fullScreen){
		if(textureImg==null)
		{
			long starttime = System.currentTimeMillis();
			// Strips the prefix, so "file:bg.png" reads the file "bg.png"; read time and decode
			// time are logged separately.
			String fileName=imageId.substring(TEXTURE_PREFIX_FILE.length());
			byte[] fileData = FileUtil.inst().getFileData(fileName);
			LogUtil.d("createtexture", fileName+" load : "+(System.currentTimeMillis() - starttime));
			starttime = System.currentTimeMillis();
			cacheTextureFromData(fileData,fullScreen);
			LogUtil.d("createtexture", fileName+" create : "+(System.currentTimeMillis() - starttime));
		}
	}
	
	/**
	 * Null data or an IOException leaves textureImg as it was, which lets cacheTexture go on to
	 * its fallbacks.
	 */
	private void cacheTextureFromData(final byte[] fileData, boolean fullScreen){
		if(fileData!=null){
			try{
				if (fullScreen)
					textureImg = Image.createFullScreenImage(fileData,imageId);
				else
					textureImg = Image.createImage(fileData, 0, fileData.length,imageId);
				
			}
			catch (IOException e) {
				
			}
		}
	}
}
