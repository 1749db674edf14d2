package com.talritia.loong.graphics.data;

/**
 * A float rectangle by position and size.
 */
public class RectF {
	/**
	 * x and y give the position, w and h the size; a negative size is kept as given.
	 */
	public float x, y, w, h;

	public RectF(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
