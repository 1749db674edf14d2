/*
 * Static factories for points and rectangles, plus the mapping of a point through an affine
 * transform.
 */
package com.gl;

public class CCGeometry {

    public static CCPoint CCPointMake(float x, float y) {
        return new CCPoint(x, y);
    }

    public static CCRect CCRectMake(float x, float y, float w, float h) {
        return new CCRect(x, y, w, h);
    }

    /**
     * Returns a new point and leaves p as is; for example, a=d=1 and tx=5 take (2,3) to (7,3).
     */
    public static CCPoint CCPointApplyAffineTransform(CCPoint p, CCAffineTransform t) {
        return new CCPoint(t.a * p.x + t.c * p.y + t.tx, t.b * p.x + t.d * p.y + t.ty);
    }
}
