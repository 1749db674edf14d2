/*
 * Loads an atlas description file once per name and registers a sprite frame for each entry in it.
 * create normalizes the name to the .ejt extension, reads the binary file from the textures
 * directory, creates or reuses the shared texture for the matching .png, and creates each region
 * frame under an id built from the texture name and frame name. getFrames later looks those ids up
 * again in the sprite frame cache.
 */
package com.talritia.loong.graphics.sprite;

import com.talritia.loong.graphics.animation.JGAniObject;
import com.talritia.loong.graphics.base.JGObject;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.galvoria.loong.common.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 将表示精灵表的一个类.<br/>
*/
public class JGTextureFrames extends JGObject{

	/**
	 * Static registry keyed by the normalized .ejt name; nothing here removes entries.
	 */
	private static Map<String, JGTextureFrames> textureFramesMap = new HashMap<String, JGTextureFrames>();
	private static final String TEXTURE_DIR_NAME = "textures";
	private List<String> frameNames = new ArrayList<String>();
	private String textureId;
	private String textureName="";

	private JGTextureFrames(){

	}

	public static synchronized JGTextureFrames create(String ejtName){
		String ejt = ejtName;
		// Normalizes the name, e.g. "ui.jtx" and "ui" both become "ui.ejt"; textureName keeps the
		// name as passed.
		if (ejt.endsWith(".jtx")) {
			ejt = ejt.replace(".jtx", ".ejt");
		}
		if (!ejt.endsWith(".ejt")) {
			ejt = ejt + ".ejt";
		}
		JGTextureFrames cache = textureFramesMap.get(ejt);
		if(cache==null){
			JGTextureFrames ret=new JGTextureFrames();
			// The entry is stored before parsing, so a failed or partial read still leaves this
			// instance cached for the name.
			textureFramesMap.put(ejt, ret);
			ret.textureName=ejtName;
			byte[] data = null;
			DataInputStream dis = null;
			data = FileUtil.inst().getFileData(TEXTURE_DIR_NAME + "/" + ejt);
			byte[] head = new byte[4];
			try {
				dis = new DataInputStream(new ByteArrayInputStream(data));
				// Four header bytes are skipped, then a short entry count; each entry is a UTF
				// name, x, y, w, h shorts, a rotation byte, and eight more shorts that the loop
				// reads past.
				dis.read(head);

				short count = dis.readShort();
				for (int i = 0; i < count; i++) {
					String frameName = dis.readUTF();
					ret.frameNames.add(frameName);
					// The stored x and y are offset by 2, e.g. 10,20 in the file becomes a rect at
					// 12,22.
					int x = dis.readShort() + 2;
					int y = dis.readShort() + 2;
					int w = dis.readShort();
					int h = dis.readShort();
					boolean rotated = dis.readByte() == 1;
					int cpL = dis.readShort();
					int cpR = dis.readShort();
					int cpU = dis.readShort();
					int cpB = dis.readShort();
					int sw = dis.readShort();
					int sh = dis.readShort();
					String pngName = ejt.substring(0, ejt.length()
							- ".ejt".length())
							+ ".png";
					String textureId = "file:"
					+ TEXTURE_DIR_NAME + "/" + pngName;
					// Every entry resolves to the same png, so textureId ends up as that one id.
					ret.textureId=textureId;
					JGTexture texture = JGTextureCache.sharedJGTextureCache().getTexture(textureId);
					if(texture==null){
						texture = JGTexture.createFromFile(textureId,false);
						JGTextureCache.sharedJGTextureCache().addTexture(texture);
					}
					JGSpriteFrame spriteFrame = JGSpriteFrame.create(
									JGAniObject.getTextureFrameId(ret.textureName,
											frameName), texture, new Rectangle(x,
													y, w, h));
					// setRotated(true) marks the frame to build a cached, transformed image on its
					// first getImage; the extra retain gives this loader its own reference on each
					// frame.
					spriteFrame.setRotated(rotated);
					spriteFrame.retain();
				}

			} catch (IOException e) {
			} finally {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}

			return ret;
		}else{
			return cache;
		}
	}


	/**
	 * 获得这个精灵表中的所有精灵帧.<br/>
	 * 
	 * @return 返回精灵帧.<br/>
	 */
	public List<JGSpriteFrame> getFrames() {
		// Frames missing from the cache are skipped.
		List<JGSpriteFrame> ret = new ArrayList<JGSpriteFrame>();
		for (String frameId : frameNames) {

			JGSpriteFrame frame = JGSpriteFrameCache.inst().getSpriteFrame(JGAniObject.getTextureFrameId(textureName, frameId));
			if (frame != null) {
				ret.add(frame);
			}
		}
		return ret;
	}

	public void onRelease() {

	}

	public String getTextureId() {
		return textureId;
	}

	
	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

}
