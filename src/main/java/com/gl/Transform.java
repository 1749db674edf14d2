package com.gl;

/**
 * An image's draw transform: a horizontal and vertical scale and a MIDP transform code
 * (0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90).
 */
public class Transform {

    /**
     * For each code, {a, b, c, d} of the mapping (x, y) to (a*x + c*y, b*x + d*y) in y-down space.
     */
    public static final int[][] MAPS = {
        { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
        { 0, 1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, 1, 0 }, { 0, -1, -1, 0 },
    };

    /**
     * Scales default to 1 and the code to 0, so a new Transform leaves the image unchanged.
     */
    private float scaleH = 1;
    private float scaleV = 1;
    private int transform;

    public Transform() {
    }

    public Transform(int transform) {
        this.transform = transform;
    }

    public float getScaleH() {
        return scaleH;
    }

    public float getScaleV() {
        return scaleV;
    }

    public int getTransform() {
        return transform;
    }

    public Transform scaleX(float s) {
        scaleH = s;
        return this;
    }

    public Transform scaleY(float s) {
        scaleV = s;
        return this;
    }

    /**
     * The code of drawing an image that carries imageTrans with drawTrans: imageTrans first.
     */
    public static int mergeTransform(int imageTrans, int drawTrans) {
        // The product is q times p, so p (imageTrans) acts first. Mirror (2) then rot180 (3) gives
        // {1,0,0,-1}, code 1.
        int[] p = MAPS[imageTrans];
        int[] q = MAPS[drawTrans];
        int a = q[0] * p[0] + q[2] * p[1];
        int b = q[1] * p[0] + q[3] * p[1];
        int c = q[0] * p[2] + q[2] * p[3];
        int d = q[1] * p[2] + q[3] * p[3];
        for (int i = 0; i < MAPS.length; i++) {
            int[] m = MAPS[i];
            if (m[0] == a && m[1] == b && m[2] == c && m[3] == d) {
                return i;
            }
        }
        // Unreachable for codes 0..7: the eight maps are all the 2x2 signed permutations, and any
        // product of two is one of them.
        return 0;
    }

    /**
     * Applies the code's mapping to the current GL model matrix.
     */
    public static void applyTransform(int trans) {
        // Code 0 is the identity, so no matrix multiply is needed.
        if (trans == 0) {
            return;
        }
        int[] m = MAPS[trans];
        kmMat4 k = new kmMat4();
        // Column-major: a and b fill the first column, c and d the second; the other entries stay
        // at the identity from reset.
        k.mat[0] = m[0];
        k.mat[1] = m[1];
        k.mat[4] = m[2];
        k.mat[5] = m[3];
        kmMat4.kmGLMultMatrix(k);
    }
}
