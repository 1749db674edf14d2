/*
 * Extends GLES20 so callers reach raw GL calls and engine helpers through one class. It also
 * decides at startup whether the GL2 path is enabled. It emulates fixed-function matrix state with
 * static projection, view and current-model arrays plus a 32-slot push/pop stack.
 * getModelViewMatrix combines these into the matrix shaders receive. All of this state is static
 * and shared, so callers must use it from one thread.
 */
package com.gl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.talritia.glengine.GLEngineSwitchs;
import com.talritia.glengine.ResolutionHelper;

@SuppressLint("NewApi")
public class gl extends GLES20 {
    public static final String TAG = "gl20";
    public static boolean enable = true;
    /**
     * Packed like reqGlEsVersion: major in the high 16 bits, minor in the low bits. The default is
     * 2.0.
     */
    public static int version = 0x00020000;
    private static int apiLevel = Build.VERSION_CODES.FROYO;

    /**
     * Later checks override earlier ones. GLES 1.x disables, a 480x320 view in either orientation
     * disables, then switch 1 forces it on and 2 forces it off. Example: a GLES 3.0 device at
     * 320x480 with use_gl 1 ends up enabled.
     */
    public static void checkOpenGLVersion(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = am.getDeviceConfigurationInfo();
        version = info.reqGlEsVersion;
        Log.i(gl.TAG, "OpenGL es version:" + getOpenGLVersionString());
        if (version >> 16 == 1) {
            enable = false;
        }
        apiLevel = Build.VERSION.SDK_INT;

        Point point = ResolutionHelper.sharedResolutionHelper().getViewSize();
        if ((point.x == 480 && point.y == 320) || (point.x == 320 && point.y == 480)) {
            enable = false;
        }

        if (GLEngineSwitchs.use_gl == 1) {// gl2
            enable = true;
        } else if (GLEngineSwitchs.use_gl == 2) {// gl1
            enable = false;
        }
    }

    /**
     * Until checkOpenGLVersion has run, apiLevel is FROYO, so this returns false.
     */
    public static boolean canUseVBO() {
        return apiLevel > Build.VERSION_CODES.FROYO;
    }

    /**
     * Example: 0x00030001 gives "3.1"; the minor part keeps only the low 8 bits.
     */
    public static String getOpenGLVersionString() {
        return (Integer.toHexString(version >> 16) + "." + Integer.toHexString(version & 0xff));
    }

    /**
     * Each array holds 32 floats, but the Matrix calls here read and write only the first 16.
     */
    public static final float[] mMVPMatrix = new float[32];
    public static final float[] mProjMatrix = new float[32];
    public static final float[] currMatrix = new float[32];
    public static final float[] mVMatrix = new float[32];
    // View * model, kept apart so no multiply writes into an array it reads.
    private static final float[] mMVMatrix = new float[16];

    /**
     * Stack of 32 slots; topIdx -1 means empty. A 33rd nested push or a pop on an empty stack
     * throws ArrayIndexOutOfBoundsException, so every push must be matched by one pop.
     */
    private static float[][] stack = new float[32][32];
    private static int topIdx = -1;

    public static void glPushMatrix() {
        topIdx++;
        System.arraycopy(currMatrix, 0, stack[topIdx], 0, 32);
    }

    public static void glPopMatrix() {
        System.arraycopy(stack[topIdx], 0, currMatrix, 0, 32);
        topIdx--;
    }

    public static float[] getModelMatrix() {
        return currMatrix;
    }

    public static float[] getViewMatrix() {
        return mVMatrix;
    }

    public static float[] getProjMatrix() {
        return mProjMatrix;
    }

    /**
     * Returns projection times view times model, not the model-view product. The result is a
     * shared array that the next call overwrites.
     */
    public static float[] getModelViewMatrix() {
        Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, currMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);

        return mMVPMatrix;
    }

    public static void gluLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(mVMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Replaces the whole projection matrix rather than multiplying into it.
     */
    public static void glOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void glFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void glLoadIdentity() {
        Matrix.setIdentityM(currMatrix, 0);
    }

    /**
     * Rotation, translation and scale post-multiply the current matrix, so the last call applies
     * first to vertices. The angle is in degrees.
     */
    public static void glRotatef(float a, float x, float y, float z) {
        Matrix.rotateM(currMatrix, 0, a, x, y, z);
    }

    public static void glTranslatef(float x, float y, float z) {
        Matrix.translateM(currMatrix, 0, x, y, z);
    }

    public static void glScalef(float x, float y, float z) {
        Matrix.scaleM(currMatrix, 0, x, y, z);
    }

    /**
     * Copies 32 floats, so the source array must have at least 32 elements.
     */
    public static void glLoadMatrixf(float[] matrix) {
        System.arraycopy(matrix, 0, currMatrix, 0, 32);
    }

    public static int bindCount = 0;
    public static int drawCount = 0;

    public static String GPUInfo = "";

    public static void glDrawElements(int mode, int count, int type, int indices) {
        GLES20.glDrawElements(mode, count, type, indices);
    }
    
    public static void glVertexAttribPointer (int indx, int size, int type, boolean normalized, int stride, int ptr) {
        GLES20.glVertexAttribPointer (indx, size, type, normalized, stride, ptr);
    }

    public static final String res_normal = "";
    public static final String res_battle = "battle:";
    public static final String res_world = "world:";
    public static final String res_itemIcon = "";
    public static final String res_activity = "activity:";
    public static final String res_newStage = "pkgCache:";
    public static final String res_file = "file:";
    public static final String res_pip_fullbuffer = "pipFullbuffer:";
    public static final String res_pip_make = "pipMake:";
    public static final String res_pip_simple = "pipSimple:";
    public static final String res_portraitResource = "portraitResource:";
    public static final String res_scale9 = "scale9:";
    public static final String res_flyingString = "flyingString:";
    public static final String res_cannot_restore = "cannot_restore:";
}
