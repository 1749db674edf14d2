package com.talritia.loong.graphics;

/**
 * A colour with alpha, each channel 0..255.
 */
public class Color4B {
	public int r, g, b, a;

	public Color4B(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public int getARGB() {
		// E.g. (255, 0, 0, 255) gives 0xFFFF0000; a channel above 255 spills into its neighbour.
		return a << 24 | r << 16 | g << 8 | b;
	}
}
