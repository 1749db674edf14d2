/*
 * Holds a 2D affine transform as six floats, mapping a point (x, y) to (a*x + c*y + tx, b*x + d*y
 * + ty), as transform() shows. The static helpers do not return a new transform: they overwrite
 * the one they are given through __CCAffineTransformMake. A caller that still needs the old value
 * must copy it first with the copy constructor or copyFrom. Translate, Scale and Rotate put the
 * new step before the existing mapping. Concat makes t1 run first and t2 after it, and
 * CCRectApplyAffineTransform bounds a rectangle's four mapped corners.
 */
package com.gl;

import android.graphics.PointF;

public class CCAffineTransform {
    public float   a, b, c, d;
    public float   tx, ty;

    /**
     * Starts as identity (a = d = 1, the rest 0), so a fresh transform leaves points unchanged.
     */
    public CCAffineTransform() {
    	CCAffineTransformMakeIdentity(this);
    }
    
    public CCAffineTransform(CCAffineTransform m) {
        copyFrom(m);
    }

    public void copyFrom(CCAffineTransform m) {
        a = m.a;
        b = m.b;
        c = m.c;
        d = m.d;
        tx = m.tx;
        ty = m.ty;
    }

    public static void __CCAffineTransformMake(CCAffineTransform t, float a, float b, float c, float d, float tx, float ty)
    {
        t.a = a;  t.b = b;  t.c = c;  t.d = d;  t.tx = tx;    t.ty = ty;
    }
    
    public static void CCAffineTransformMake(CCAffineTransform t, float a, float b, float c, float d, float tx, float ty){
        __CCAffineTransformMake(t, a, b, c, d, tx, ty);
    }

    public static void CCAffineTransformMakeIdentity(CCAffineTransform t){
        __CCAffineTransformMake(t, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
    }

    public static float min(float v1, float v2) {
        return Math.min(v1, v2);
    }
    
    public static float max(float v1, float v2) {
        return Math.max(v1, v2);
    }
    
    /**
     * Returns the smallest axis-aligned rectangle around the four transformed corners; for rect
     * (0,0,2,1) under a 90° rotation the corners land on (0,0), (0,2), (-1,0) and (-1,2), giving
     * the rect (-1,0,1,2).
     */
    public static CCRect CCRectApplyAffineTransform(CCRect rect, CCAffineTransform anAffineTransform)
    {
        float top = rect.getMinY();
        float left = rect.getMinX();
        float right = rect.getMaxX();
        float bottom = rect.getMaxY();

        CCPoint topLeft = CCGeometry.CCPointApplyAffineTransform(CCGeometry.CCPointMake(left, top), anAffineTransform);
        CCPoint topRight = CCGeometry.CCPointApplyAffineTransform(CCGeometry.CCPointMake(right, top), anAffineTransform);
        CCPoint bottomLeft = CCGeometry.CCPointApplyAffineTransform(CCGeometry.CCPointMake(left, bottom), anAffineTransform);
        CCPoint bottomRight = CCGeometry.CCPointApplyAffineTransform(CCGeometry.CCPointMake(right, bottom), anAffineTransform);
 
        float minX = min(min(topLeft.x, topRight.x), min(bottomLeft.x, bottomRight.x));
        float maxX = max(max(topLeft.x, topRight.x), max(bottomLeft.x, bottomRight.x));
        float minY = min(min(topLeft.y, topRight.y), min(bottomLeft.y, bottomRight.y));
        float maxY = max(max(topLeft.y, topRight.y), max(bottomLeft.y, bottomRight.y));

        return CCGeometry.CCRectMake(minX, minY, (maxX - minX), (maxY - minY));
    }

    public static void CCAffineTransformTranslate(CCAffineTransform t, float tx, float ty)
    {
        // The new offset is the old transform applied to (tx, ty), so the shift happens in the
        // transform's local space: after a scale of 2, Translate(5,0) moves points by 10.
        __CCAffineTransformMake(t, t.a, t.b, t.c, t.d, t.tx + t.a * tx + t.c * ty, t.ty + t.b * tx + t.d * ty);
    }

    public static void CCAffineTransformScale(CCAffineTransform t, float sx, float sy)
    {
        __CCAffineTransformMake(t, t.a * sx, t.b * sx, t.c * sy, t.d * sy, t.tx, t.ty);
    }

    public static void CCAffineTransformRotate(CCAffineTransform t, float anAngle)
    {
        // anAngle is in radians, as Math.sin takes; rotating the identity by π/2 yields a = 0, b =
        // 1, c = -1, d = 0, so (1,0) maps to (0,1).
        float fSin = (float)Math.sin(anAngle);
        float fCos = (float)Math.cos(anAngle);

        __CCAffineTransformMake(t, t.a * fCos + t.c * fSin,
                        t.b * fCos + t.d * fSin,
                        t.c * fCos - t.a * fSin,
                        t.d * fCos - t.b * fSin,
                        t.tx,
                        t.ty);
    }

    public static void CCAffineTransformConcat(CCAffineTransform t1, CCAffineTransform  t2)
    {
        // Every argument reads the old fields before any is written, so the in-place update holds
        // even when t1 and t2 are the same object.
        __CCAffineTransformMake(t1, t1.a * t2.a + t1.b * t2.c,
                        t1.a * t2.b + t1.b * t2.d,
                        t1.c * t2.a + t1.d * t2.c,
                        t1.c * t2.b + t1.d * t2.d,
                        t1.tx * t2.a + t1.ty * t2.c + t2.tx,
                        t1.tx * t2.b + t1.ty * t2.d + t2.ty);
    }

    public static boolean CCAffineTransformEqualToTransform(CCAffineTransform t1, CCAffineTransform  t2)
    {
        // Exact float comparison, so values that differ only by rounding count as unequal.
        return t1.a == t2.a && t1.b == t2.b && t1.c == t2.c && t1.d == t2.d && t1.tx == t2.tx && t1.ty == t2.ty;

    }

    public static void CCAffineTransformInvert(CCAffineTransform t)
    {
        // Holds the reciprocal of the determinant; a zero determinant gives infinity or NaN under
        // float division, not an exception.
        float determinant = 1 / (t.a * t.d - t.b * t.c);

        __CCAffineTransformMake(t, determinant * t.d, -determinant * t.b, -determinant * t.c, determinant * t.a,
                        determinant * (t.c * t.ty - t.d * t.tx), determinant * (t.b * t.tx - t.a * t.ty));
    }
    
    public void transform(PointF src)
    {
        // Keeps the original x, because src.x is overwritten before y is computed.
        float tmp = src.x;
        src.x = a*src.x + c*src.y + tx;
        src.y = b*tmp + d*src.y + ty;
    }
    
}
