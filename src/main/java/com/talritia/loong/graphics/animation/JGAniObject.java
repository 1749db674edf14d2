/*
 * Loads an animation from an ".eja" file: a 4-byte header, a length and a GZIP payload, which
 * holds texture names, frame nodes built from sprite pieces, and AniFrame timelines. Callers ask
 * for a node by animation id and time. getFrameNode wraps the stored frame node in an AniNode
 * placed from the matching AniFrameData, and caches it by animation id and frame index. When
 * switchCacheOn has been called, create keeps one loaded instance per name and returns clones of
 * it. Clones share the AniFrame objects and the texture list, but get cloned frame nodes and an
 * empty AniNode cache.
 */
package com.talritia.loong.graphics.animation;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.animation.data.AniFrame;
import com.talritia.loong.graphics.animation.data.AniFrameData;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.graphics.sprite.JGSpriteFrameCache;
import com.talritia.loong.graphics.sprite.JGTextureFrames;
import com.talritia.loong.graphics.texture.JGTexture;
import com.talritia.loong.graphics.texture.JGTextureCache;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.GZIP;
import com.galvoria.loong.common.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JGAniObject extends JGAnimateObject implements Cloneable {

	/**
	 * Null means caching is off, and create then loads a fresh object on every call.
	 */
	private static Map<String, JGAniObject> aniCache = null;

	private String name = "";

	private List<JGTextureFrames> textureList = new ArrayList<JGTextureFrames>();
	private SparseArray<JGNode> frameNodes = new SparseArray<JGNode>();

	private SparseArray<AniFrame> aniFrames = new SparseArray<AniFrame>();

	/**
	 * Built AniNodes, keyed by getAniCacheKey, so each animation id and frame index pair is laid
	 * out only once per instance.
	 */
	private SparseArray<AniNode> aniNodeCache = new SparseArray<AniNode>();

	/**
	 * Copied onto each AniNode when it is first built, so changing it later leaves nodes that are
	 * already cached unchanged.
	 */
	private boolean hasShadow = false;

	private JGAniObject() {

	}

	/**
	 * Replaces any existing map, so names cached earlier are loaded again on their next create.
	 */
	public static void switchCacheOn() {
		aniCache = new HashMap<String, JGAniObject>();
	}

	public static void switchCacheOff() {
		aniCache = null;
	}

	/**
	 * With the cache on, the first create("hero") loads and stores a master object. Every call,
	 * the first one included, returns a clone, so the master's AniNode cache is never handed out.
	 */
	public static JGAniObject create(String ejaName) {
		JGAniObject ani;

		if (aniCache == null) {
			ani = new JGAniObject();
			ani.loadEja(ejaName);
		} else {
			JGAniObject cached = aniCache.get(ejaName);

			if (cached == null) {
				cached = new JGAniObject();
				cached.loadEja(ejaName);

				aniCache.put(ejaName, cached);
			}

			ani = cached.clone();
		}

		return ani;
	}

	@Override
	public boolean isAutoRelease() {
		return true;
	}

	@Override
	public JGAniObject clone() {
		JGAniObject ret = null;

		try {
			ret = (JGAniObject) super.clone();
			// The clone starts with its own empty AniNode cache, so its wrappers hold its own
			// frame nodes and not those of the source.
			ret.aniNodeCache = new SparseArray<AniNode>();

			ret.frameNodes = new SparseArray<JGNode>();
			ret.aniFrames = new SparseArray<AniFrame>();

			// The AniFrame timelines are read-only here, so clone and source share the same
			// objects.
			for (int i = 0; i < aniFrames.size(); ++i) {
				int key = aniFrames.keyAt(i);
				AniFrame v = aniFrames.valueAt(i);
				ret.aniFrames.put(key, v);
			}

			for (int i = 0; i < frameNodes.size(); ++i) {
				int key = frameNodes.keyAt(i);
				JGNode value = frameNodes.get(key);

				ret.frameNodes.put(key, value.clone());
			}

		} catch (CloneNotSupportedException e) {
			// On failure the exception is only printed and null is returned.
			e.printStackTrace();

		}

		return ret;
	}

	/**
	 * Looks up each loaded texture in the shared texture cache and sets its auto-recycle flag.
	 * When turning recycling off, a texture whose image is empty is restored so that it is present
	 * while it can no longer be recycled.
	 */
	public void setTextureAutoRecycle(boolean auto) {
		for (JGTextureFrames frame : textureList) {
			JGTexture texture = JGTextureCache.sharedJGTextureCache().getTexture(frame.getTextureId());

			if (texture != null && texture.getTextureImg().getTexture() != null) {
				texture.getTextureImg().getTexture().autoRecycle = auto;

				if (!auto && texture.getTextureImg().getTexture().isEmpty()) {
					texture.getTextureImg().getTexture().restore();
				}

			}

		}

	}

	/**
	 * A name without the extension gets ".eja" added, e.g. "hero" becomes "hero.eja". If the file
	 * is missing, the object stays empty. A read error is swallowed, and whatever was loaded
	 * before it remains.
	 */
	public void loadEja(String ejaName) {
		name = ejaName;
		String eja = ejaName;

		if (!eja.endsWith(".eja")) {
			eja = eja + ".eja";
		}

		byte[] ejaData = FileUtil.inst().getFileData(eja);

		if (ejaData != null) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new ByteArrayInputStream(ejaData));
				// The first 4 bytes are read and ignored, then an int gives the length of the gzip
				// block that follows.
				byte[] head = new byte[4];
				dis.read(head);
				int len = dis.readInt();
				byte[] gzipData = new byte[len];
				dis.read(gzipData);
				gzipData = GZIP.inflate(gzipData);

				loadData(gzipData);
			} catch (IOException e) {

			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {

					}
				}
			}

		}

	}

	/**
	 * Layout: an int texture count and that many UTF names, an int frame count and that many
	 * frames, then an int animation count and that many AniFrame records.
	 */
	private void loadData(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		int textureSize = dis.readInt();

		for (int i = 0; i < textureSize; ++i) {
			String textureName = dis.readUTF();
			JGTextureFrames frames = JGTextureFrames.create(textureName);
			textureList.add(frames);
			// Each texture set and frame node is retained while this object holds it.
			frames.retain();
		}

		int frameSize = dis.readInt();

		for (int i = 0; i < frameSize; ++i) {
			JGNode frameNode = loadFrame(dis);

			// Frames are keyed by the id stored in the file, not by their order. A later frame
			// with the same id replaces the earlier map entry.
			frameNodes.put(frameNode.getTagId(), frameNode);
			frameNode.retain();
		}

		int aniSize = dis.readInt();

		for (int i = 0; i < aniSize; ++i) {
			AniFrame af = new AniFrame();
			af.load(dis);
			// An animation's id is its 0-based position in the file, so the third record gets id
			// 2.
			af.setAniId(i);
			aniFrames.put(af.getAniId(), af);
		}

	}

	/**
	 * Releasing this object releases each frame node it holds.
	 */
	@Override
	public void doRelease() {
		releaseTextures();
	}

	private void releaseTextures() {
		for (int i = 0; i < frameNodes.size(); ++i) {
			JGNode node = frameNodes.valueAt(i);

			if (node != null) {
				node.release();
			}

		}

	}

	/**
	 * Origin and size are stored as shorts and scaled by the image scale. The anchor is origin
	 * divided by size, e.g. origin (50,100) in a 100x200 frame gives (0.5,0.5). Because this is
	 * float division, a zero width or height gives a non-finite anchor rather than an exception.
	 */
	private JGNode loadFrame(DataInputStream dis) throws IOException {
		JGNode ret = new JGNode();
		int frameId = dis.readInt();
		ret.setTagId(frameId);
		PointF imageScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		float orix = dis.readShort() * imageScale.x;
		float oriy = dis.readShort() * imageScale.y;
		int w = (int) (dis.readShort() * imageScale.x);
		int h = (int) (dis.readShort() * imageScale.y);

		int pieceSize = dis.readInt();

		for (int i = 0; i < pieceSize; ++i) {
			JGSprite sprite = loadPiece(dis);
			// Pieces get descending z values in file order, e.g. with 3 pieces the z values are 3,
			// 2 and 1.
			ret.addChild(sprite, pieceSize - i);
		}

		ret.setAnchor(orix / w, oriy / h);
		ret.setContentSize(new Point(w, h));
		return ret;
	}

	/**
	 * Builds the "texture_frame" key that is looked up in the sprite frame cache.
	 */
	public static String getTextureFrameId(String textureName, String frameName) {
		return textureName + "_" + frameName;
	}

	/**
	 * Every field is read before the frame lookup, so the stream stays aligned even when the frame
	 * is missing and null is returned. Alpha and flip are single unsigned bytes (0 to 255).
	 */
	private JGSprite loadPiece(DataInputStream dis) throws IOException {
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		String textureName = dis.readUTF();
		String frameName = dis.readUTF();
		String textureFrameName = getTextureFrameId(textureName, frameName);

		int anchorX = dis.readInt();
		int anchorY = dis.readInt();
		int posiX = dis.readInt();

		int posiY = dis.readInt();
		int angle = dis.readInt();
		float scaleX = (float) dis.readDouble();
		float scaleY = (float) dis.readDouble();
		int alpha = dis.readByte() & 0xFF;
		int flip = dis.readByte() & 0xFF;

		JGSpriteFrame frame = JGSpriteFrameCache.sharedJGSpriteFrameCache().getSpriteFrame(textureFrameName);
		JGSprite sprite;

		if (frame != null) {
			sprite = JGSprite.create(frame);
			// The anchor is stored in percent, e.g. 50 becomes 0.5.
			sprite.setAnchor(anchorX / 100.0f, anchorY / 100.0f);

			float px = posiX * imgScale.x;
			float py = posiY * imgScale.x;

			PointF p = ResolutionHelper.sharedResolutionHelper().pixelToPointF(new PointF(px, py));
			sprite.setPosition(p);
			sprite.setRotation(angle);
			sprite.setScale(scaleX, scaleY);
			sprite.setAlpha(alpha);

			// Flip code 1 flips x, 2 flips y, and 3 flips both.
			if (flip == 1 || flip == 3) {
				sprite.setFlipx(true);
			}

			if (flip == 2 || flip == 3) {
				sprite.setFlipy(true);
			}

		} else {
			LogUtil.d("JGAniObject", textureFrameName + " not found");

			sprite = null;
		}

		return sprite;
	}

	public JGNode getFrameNode(int frameId) {
		return frameNodes.get(frameId);
	}

	@Override
	public int getFrameNodeIndex(int aniId, float time) {
		AniFrame af = aniFrames.get(aniId);

		// An unknown animation id gives index 0.
		return af != null ? af.getAniFrameDataIndex(time) : 0;
	}

	private int getAniCacheKey(int aniId, int frameIndex) {
		// The animation id goes in the upper bits and the frame index in the low 16 bits, e.g. id
		// 2 and frame 5 give 0x20005.
		return (aniId << 16) | frameIndex;
	}

	/*
	 * aniId : 动画编号 time : 时间
	 */
	@Override
	public JGNode getFrameNode(int aniId, float time) {
		// Returns null when the animation id is unknown or no frame data covers the time. The
		// first request for a given animation and frame index builds the AniNode from the
		// AniFrameData, and later requests return that same node untouched.
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		AniFrame af = aniFrames.get(aniId);
		if (af != null) {
			AniFrameData afd = af.getAniFrameData(time);
			int idx = af.getAniFrameDataIndex(time);
			if (afd != null) {
				AniNode node = aniNodeCache.get(getAniCacheKey(aniId, idx));
				JGNode frameNode = frameNodes.get(afd.getFrameId());

				if (node == null) {
					{
						node = new AniNode();
						aniNodeCache.put(getAniCacheKey(aniId, idx), node);
						node.setHasShadow(hasShadow);
						// An intermediate node holds the frame, so its offset can align the
						// frame's own anchor with the AniNode's anchor.
						JGNode fn = new JGNode();
						fn.addChild(frameNode);
						node.addChild(fn);
						

						node.setAlpha(afd.getAlpha());

						float px = afd.getPosition().x;
						float py = afd.getPosition().y;

						node.setAnchor(afd.getAnchorPoint().x / 100.0f, afd.getAnchorPoint().y / 100.0f);
						 
						node.setScale(afd.getScaleX(), afd.getScaleY());
						node.setRotation(afd.getAngle());
						if (afd.getFlip() == 1 || afd.getFlip() == 3) {
							node.setFlipx(true);
						}

						if (afd.getFlip() == 2 || afd.getFlip() == 3) {
							node.setFlipy(true);
						}

						// sub is the AniNode's anchor pixel minus the frame's anchor pixel. For
						// example, anchors at (50,100) and (20,180) give sub (30,-80), and the
						// wrapper is moved by pixelToPointF(-30, 80).
						node.setContentSize(frameNode.getContentSize());
						float ax = frameNode.getAnchorInPixel().x;
						float ay = frameNode.getAnchorInPixel().y;
						float subx = node.getAnchorInPixel().x - ax;
						float suby = node.getAnchorInPixel().y - ay;
						// When flipped, the anchor is mirrored: ax = 2·anchorX − width. For anchor
						// 30 in width 100 this gives −40, which after division by the scale shifts
						// the node right. Unflipped axes are not shifted.
						if (node.isFlipx()) {
							ax = node.getAnchorInPixel().x - (node.getContentSize().x - node.getAnchorInPixel().x);
						} else {
							ax = 0.0f;
						}
						if (node.isFlipy()) {
							ay = node.getAnchorInPixel().y - (node.getContentSize().y - node.getAnchorInPixel().y);
						} else {
							ay = 0.0f;
						}

						ax = ax / imgScale.x;
						ay = ay / imgScale.x;

						PointF p = ResolutionHelper.sharedResolutionHelper().pixelToPointF(-subx, -suby);
						fn.setPosition(p);

						// The frame data position is used without pixelToPointF, minus the flip
						// correction.
						node.setPosition(px - ax, py - ay);
					}
				}


				return node;
			}
		}

		return null;
	}

	@Override
	public int getAnimateFrameCount(int aniId) {
		AniFrame af = aniFrames.get(aniId);

		// Both counters return 0 for an unknown animation id.
		return af != null ? af.getAnimateFrameLength() : 0;
	}

	@Override
	public float getAnimateLength(int aniId) {
		AniFrame af = aniFrames.get(aniId);

		return af != null ? af.getAnimateLength() : 0f;
	}

	public int getAnimateCount() {
		return aniFrames.size();
	}

	public List<JGTextureFrames> getTextureList() {
		// This is the live list, and clones share it.
		return textureList;
	}

	public boolean isHasShadow() {
		return hasShadow;
	}

	public void setHasShadow(boolean hasShadow) {
		this.hasShadow = hasShadow;
	}

}
