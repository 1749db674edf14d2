/*
 * Keeps its corner as a CCPoint and derives the far edges from it, so changing origin or size
 * moves the max edges.
 */
package com.gl;

/**
 * A rectangle by origin and size.
 */
public class CCRect {
    public CCPoint origin;
    public float width, height;

    public CCRect(float x, float y, float w, float h) {
        origin = new CCPoint(x, y);
        width = w;
        height = h;
    }

    public float getMinX() {
        return origin.x;
    }

    /**
     * With a negative width the max falls below the min.
     */
    public float getMaxX() {
        return origin.x + width;
    }

    public float getMinY() {
        return origin.y;
    }

    public float getMaxY() {
        return origin.y + height;
    }
}
