/*
 * Loads a ".ctn" animation. After two header fields and a key-frame byte come a frame table of
 * packed piece ints (each with an extra int), an animation table of packed step ints, and image
 * files decoded through PipImage into sprite frames. Each frame becomes a JGNode of positioned
 * sprites, built once after all images are loaded. Lookups walk an animation's steps, each lasting
 * its low 4 bits times DELAY_PER_FRAME, to find the step that covers the requested time.
 */
package com.talritia.loong.graphics.animation;

import android.graphics.PointF;
import android.util.Log;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;
import com.talritia.loong.graphics.texture.JGTexture;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.PipImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class JGCtnObject extends JGAnimateObject {
	/**
	 * Time per delay unit: a step whose low 4 bits are 4 lasts 0.3.
	 */
	private static float DELAY_PER_FRAME = 0.075f;

	private JGSpriteFrame[][] pieces;
	private int[][] frames;
	private int[] frameWH;
	// Empty until loaded, so a file that is missing or fails to load gives no animations.
	private int[][] animates = new int[0][];
	private JGNode[] frameNode = new JGNode[0];

	private byte attKeyFrame;

	private JGCtnObject() {
	}

	public static JGCtnObject create(String name) {
		JGCtnObject ret = new JGCtnObject();
		ret.loadCtn(name);
		return ret;
	}

	private void loadCtn(String name) {
		String ctn = name;
		if (!name.endsWith(".ctn"))
			ctn += ".ctn";
		
		byte[] ctnData = FileUtil.inst().getFileData(ctn);

		if (null != ctnData) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ctnData));

				// header fields, skipped
				dis.readByte();
				dis.readInt();

				attKeyFrame = dis.readByte();

				// The frame table comes before the animation table in the file.
				read(dis, true);
				read(dis, false);

				byte count = dis.readByte();

				// Sprite frames are indexed by image number, then by frame within the image,
				// matching the imageID and iframe fields decoded in genFrame.
				pieces = new JGSpriteFrame[count][];

				String[] needFile = new String[count];
				for (int i = 0; i < count; ++i) {
					needFile[i] = dis.readUTF();
					byte[] data = FileUtil.inst().getFileData(needFile[i]);
					
					// A missing image file fails the load as a read error does.
					if (data == null)
						throw new IOException(needFile[i] + " not found");
					PipImage pip = new PipImage(new ByteArrayInputStream(data), needFile[i]);
					pip.toFullBuffer();
					Image[] buff = pip.getBuffer();

					JGSpriteFrame[] pipFrame = new JGSpriteFrame[buff.length];

					for (int j = 0; j < buff.length; ++j) {
						pipFrame[j] = JGSpriteFrame.create(JGTexture.create(needFile[i] + "_" + j, buff[j]));
					}

					pieces[i] = pipFrame;
				}

				// Built only after every image is loaded, because genFrame indexes pieces.
				frameNode = new JGNode[frames.length];

				for (int i = 0; i < frames.length; ++i) {
					JGNode sprite = genFrame(i);
					frameNode[i] = sprite;
				}

			} catch (IOException e) {
				// If loading fails partway, animates may be set while frameNode stays empty.
				// Lookups then give index 0 and a null node.
				Log.e("JGAnimationNode", "animation " + name + " load failed", e);
			}

		}

	}

	/**
	 * Piece bits: 29 to 31 give the image, 21 to 28 the frame, 18 to 20 the transform, 9 to 17 dx
	 * and 0 to 8 dy. dx and dy are signed 9-bit values, e.g. 0x1F0 (496) becomes 496 − 512 = −16.
	 */
	private JGNode genFrame(int frame) {
		JGNode ret = new JGNode();
		ret.setAnchor(0.0f, 1.0f);
		int[] framePieces = frames[frame];

		for (int i = 0; i < framePieces.length; ++i) {
			int piece = framePieces[i];
			int imageID = (piece >> 29) & 0x7;
			int iframe = (piece >> 21) & 0xFF;
			int trans = (piece >> 18) & 0x7;
			// Transform values 4 and 7 are swapped before setTrans, and the others pass through
			// unchanged.
			if (trans == 7) {
				trans = 4;
			} else if (trans == 4) {
				trans = 7;
			}
			int dx = (piece >> 9) & 0x1FF;
			if (dx > 0xFF) {
				dx -= 0x200;
			}
			int dy = piece & 0x1FF;
			if (dy > 0xFF) {
				dy -= 0x200;
			}

			PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();

			JGSpriteFrame spriteFrame = this.pieces[imageID][iframe];
			JGSprite sprite = JGSprite.create(spriteFrame);
			sprite.setAnchor(0.0f, 0.0f);
			PointF p = ResolutionHelper.sharedResolutionHelper().pixelToPointF(new PointF(dx * imgScale.x, dy * imgScale.x));
			sprite.setPosition(p);
			sprite.setTrans(trans);
			sprite.setScale(imgScale.x);
			ret.addChild(sprite);
		}

		return ret;
	}

	/**
	 * Counts are unsigned bytes (0 to 255). Frame entries carry one extra int, which goes into
	 * frameWH.
	 */
	private void read(DataInputStream dis, boolean isFrame) throws IOException {
		int entryCount = dis.readByte() & 0xFF;

		int[][] info = new int[entryCount][];
		int[] wh = new int[entryCount];

		for (int i = 0; i < entryCount; ++i) {
			int valueCount = dis.readByte() & 0xFF;

			info[i] = new int[valueCount];

			for (int j = 0; j < valueCount; ++j) {
				info[i][j] = dis.readInt();
			}

			if (isFrame) {
				wh[i] = dis.readInt();
			}

		}

		if (isFrame) {
			frames = info;
			frameWH = wh;

		} else {
			animates = info;
		}

	}

	@Override
	public int getAnimateFrameCount(int aniId) {
		// Ids past the table, including when nothing was loaded, count as 0 frames.
		if (aniId >= animates.length) {
			return 0;
		}

		int[] animate = animates[aniId];
		return animate.length;
	}

	@Override
	public float getAnimateLength(int aniId) {
		if (aniId >= animates.length) {
			return 0;
		}

		int[] animate = animates[aniId];
		float ret = 0;

		for (int i = 0; i < animate.length; ++i) {
			ret += (animate[i] & 0xF) * DELAY_PER_FRAME;
		}

		return ret;
	}
	
	@Override
	public int getFrameNodeIndex(int aniId, float time) {
		int[] animate = animates[aniId];

		float tick = 0;
		for (int i = 0; i < animate.length; ++i) {
			float delay = animate[i] & 0xF;
			delay *= DELAY_PER_FRAME;

			if (time >= tick && time < tick + delay) {
				int frameIndex = (animate[i] >> 24) & 0xFF;

				if (frameIndex < frameNode.length) {
					return frameIndex;
				}

			}

			tick += delay;
		}

		return 0;
	}

	@Override
	public JGNode getFrameNode(int aniId, float time) {
		int[] animate = animates[aniId];

		float tick = 0;
		for (int i = 0; i < animate.length; ++i) {
			float delay = animate[i] & 0xF;
			delay *= DELAY_PER_FRAME;

			if (time >= tick && time < tick + delay) {
				int frameIndex = (animate[i] >> 24) & 0xFF;

				if (frameIndex < frameNode.length) {
					return frameNode[frameIndex];
				}

			}

			tick += delay;
		}

		return null;
	}

}
