package com.gl;

/**
 * Helpers that turn the node's affine transform into GL terms.
 */
public class TransformUtils {

    /**
     * Writes t into the column-major 4x4 matrix m.
     */
    public static void CGAffineToGL(CCAffineTransform t, float[] m) {
        // Clears all 16 entries, so nothing from earlier use of m survives; m needs at least 16
        // entries.
        for (int i = 0; i < 16; i++) {
            m[i] = 0;
        }
        m[0] = t.a;
        m[1] = t.b;
        m[4] = t.c;
        m[5] = t.d;
        // The translation goes in the last column, indices 12 and 13.
        m[12] = t.tx;
        m[13] = t.ty;
        m[10] = m[15] = 1;
    }

    public static float CC_DEGREES_TO_RADIANS(float deg) {
        // E.g. 180 degrees gives pi.
        return (float) (deg * Math.PI / 180);
    }

    public static float cosf(float rad) {
        return (float) Math.cos(rad);
    }

    public static float sinf(float rad) {
        return (float) Math.sin(rad);
    }
}
