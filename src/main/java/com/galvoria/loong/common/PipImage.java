package com.galvoria.loong.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A .pip multi-frame image: a big-endian int16 frame count, then for each frame an int32 length
 * and that many bytes of PNG.
 */
public class PipImage {

	private final String fileName;
	private final byte[][] frames;
	private Image[] buffer;

	public PipImage(InputStream in, String fileName) throws IOException {
		this.fileName = fileName;
		DataInputStream dis = new DataInputStream(in);
		// The count is a signed short: 0 to 32767 frames; a negative count throws
		// NegativeArraySizeException.
		frames = new byte[dis.readShort()][];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new byte[dis.readInt()];
			// A stream that ends inside a frame throws EOFException.
			dis.readFully(frames[i]);
		}
	}

	/** Decodes every frame into an Image. */
	public void toFullBuffer() throws IOException {
		buffer = new Image[frames.length];
		for (int i = 0; i < frames.length; i++) {
			// Frame images are named fileName_index, e.g. "hero.pip_2" for the third.
			buffer[i] = Image.createImage(frames[i], 0, frames[i].length, fileName + "_" + i);
		}
	}

	/** The frames decoded by toFullBuffer. */
	public Image[] getBuffer() {
		// Null until toFullBuffer has run.
		return buffer;
	}
}
