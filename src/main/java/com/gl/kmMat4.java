package com.gl;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix (kazmath's kmMat4) for the node transforms on the GL path.
 */
public class kmMat4 {

    public float[] mat = new float[16];

    /**
     * One scratch buffer shared by every call; the lock keeps two threads from writing it at once.
     */
    private static final float[] product = new float[16];

    public kmMat4() {
        reset();
    }

    public void reset() {
        Matrix.setIdentityM(mat, 0);
    }

    /**
     * Post-multiplies the current model matrix by m, as glMultMatrixf does.
     */
    public static void kmGLMultMatrix(kmMat4 m) {
        synchronized (product) {
            // Computes currMatrix times m, so m acts on vertices before the current matrix.
            Matrix.multiplyMM(product, 0, gl.currMatrix, 0, m.mat, 0);
            // multiplyMM must not write into one of its inputs, so the result goes through
            // product.
            System.arraycopy(product, 0, gl.currMatrix, 0, 16);
        }
    }
}
