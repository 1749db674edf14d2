/*
 * Renders the GLView on the GL thread. onSurfaceCreated sets the projection from
 * ResolutionHelper's view size, decides whether to draw through an off-screen framebuffer, turns
 * on blending and registers the gray shader. Its last step starts GLView's render timer through
 * resume(). Each onDrawFrame clears, loads queued textures, then has GLView.onDraw paint the scene
 * either straight to the screen or into the FBO, which is then drawn to the screen flipped. Its
 * finally block always clears the RendererLock that GLView.requestRender sets, which is what lets
 * waitingRenderer return.
 */
package com.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.talritia.glengine.ResolutionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

@SuppressLint("WrongCall")
public class GLRenderer implements GLSurfaceView.Renderer {
    GLView view;
    
    private float viewWidth;
    private float viewHeight;

    Timer timer = new Timer();
    private static final boolean drawFps = false;
    private long fps = 0;
    private long lastFrmCount = 0;
    private long frmCount = 0;
    boolean frmCountStart = false;
    public volatile static long createTransCount = 0;
    public volatile static long createMemoryCount = 0;
    public volatile static long freemem = 0;
    public volatile static long totalmem = 0;
    public static boolean drivingByGLThread = true;
    public static boolean useFBOTexture = false;
    public static GLRenderer instance;
    
    public static Graphics g;

    TimerTask task = new TimerTask() {

        @Override
        public void run() {

            // On the first run lastFrmCount is 0, so it is set to frmCount first, making fps 0
            // then instead of the whole count so far. Later runs give the frames counted since the
            // previous run: 300 then 330 gives 30.
            if (lastFrmCount == 0) {
                lastFrmCount = frmCount;
            }

            fps = frmCount - lastFrmCount;
            lastFrmCount = frmCount;

            // 检测内存-----------------------
            freemem = Runtime.getRuntime().freeMemory();
            // Both memory figures are kept in kilobytes.
            freemem /= 1024;

            totalmem = Runtime.getRuntime().totalMemory();
            totalmem /= 1024;

        }
    };

    public boolean lock;
    public boolean drawBg = true;
    public boolean drawBg1_4 = false;
    public boolean drawTxt = false;
    public boolean drawAct = false;

    Texture bg, rec, fbo, txt, quadRec;

    Image background, background4_1, act, actTrans, actTrans2;

    boolean hasInitSprite = false;

    long tick = 0;
    float angle = 0;

    Paint paint = new Paint();

    public float getDisplayWidth() {
        return viewWidth;
    }

    public float getDisplayHeight() {
        return viewHeight;
    }

    public GLRenderer(Context context, GLView rootView) {

        // Publishes this renderer through the static instance; the most recently constructed one
        // replaces any earlier.
        instance = this;
        view = rootView;

    }
    
    public void checkNeedUseFBO() {
        // Only this one model switches FBO drawing on; nothing here turns it off again, and the
        // flag is static, so it carries over to later surfaces.
        if (Build.MODEL.equals("M9")) {
            useFBOTexture = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {

        Log.i("tag.glrenderer", "onSurfaceCreate");
        
        gl.GPUInfo = "\nGPU:" + gl.glGetString(GL10.GL_RENDERER);
        gl.GPUInfo += "\nVendor:" + gl.glGetString(GL10.GL_VENDOR);
        gl.GPUInfo += "\nOpenGL ES:" + gl.glGetString(GL10.GL_VERSION);
        gl.GPUInfo += "\nManufacture:" + Build.MANUFACTURER;
        gl.GPUInfo += "\nModel:" + Build.MODEL;
        gl.GPUInfo += "\n" + Build.PRODUCT;
        Log.i("gl20", gl.GPUInfo);

        gl.glClearColor(0, 0, 0, 1f);

        Point size = ResolutionHelper.sharedResolutionHelper().getViewSize();
        int width = size.x;
        int height = size.y;
        // The projection uses the view size from ResolutionHelper, not the width and height that
        // onSurfaceChanged receives, which that method only logs.
        gl.glOrtho(0, width, -height, 0, 1, 1024);
        gl.gluLookAt(0, 0, -512, 0, 0, 0, 0, -1, 0);

        checkNeedUseFBO();

        // A new context has no index buffer: the next VBO made, the FBO's included, makes it again.
        Texture.hasInitIBO = false;

        if (useFBOTexture) {
            // -------------初始化FBO------------------------
            if (fbo != null) {
                fbo.delete();
                fbo = null;
            }

            // A null result means the framebuffer couldn't be made, so drawing falls back to going
            // straight to the screen.
            fbo = Texture.createForFBO(width, height);
            if (fbo == null) {
                useFBOTexture = false;
            }
            else {
                // Rebinds the default framebuffer 0, so the FBO is bound only during onDrawFrame's
                // scene pass.
                gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

        gl.glEnable(GL10.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA is the blend for colors already multiplied by their alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The scheme that disabled buttons draw with.
        Shader.addExtendShader("tex.v", "gray.f", "gray");

        // Runs on every surface creation, but resume schedules the timer only the first time.
        GLView.instance.resume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.i("tag.glrenderer", "onSurfaceChanged");
    }


    @Override
    public void onDrawFrame(GL10 gl10) {

        try {
            tick++;

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            gl.glLoadIdentity();

            Texture.loadTexturesInQueue();//加载纹理到内存，并创建并缓存Texture
            

            if (useFBOTexture) {
                // The scene goes into the FBO first; GLView's exceptions are caught inside onDraw,
                // so the default framebuffer is rebound even when drawing fails.
                gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.frameBuffer);
                onDraw();
                gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                
                gl.glPushMatrix();
                
                // Moving to the FBO's center and turning 180° about y and then z mirrors y only,
                // so (x, y) becomes (x, -y). Drawing at minus half the size centers the quad, so
                // the mirror is about the middle of the screen.
                gl.glTranslatef(fbo.range.width()/2f, fbo.range.height()/2f, 0);
                gl.glRotatef(180, 0, 1, 0);
                gl.glRotatef(180, 0, 0, 1);
                
                Point size = ResolutionHelper.sharedResolutionHelper().getViewSize();

                fbo.draw(0, 0, fbo.range.width(), fbo.range.height(), 0, -fbo.range.width()/2f, -fbo.range.height()/2f, size.x, size.y, Graphics.TOP | Graphics.LEFT, null);
                
                gl.glPopMatrix();
            }
            else {
                onDraw();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs even when drawing throws, so a thread blocked in waitingRenderer is released
            // after each frame.
            GLView.instance.unlockRenderer();
        }
    }
    
    
    public void onDraw() {
        try {
            GLView.instance.onDraw();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Code that adds events should synchronize on this list, as dispatchEvents does.
     */
    public List<Event> eventQueue = new ArrayList<Event>();

    public void dispatchEvents() {
        // Empties the queue while holding its monitor; the removed events are not handed on
        // anywhere in this method.
        synchronized (eventQueue) {
            Iterator<Event> iterator = eventQueue.iterator();
            while (iterator.hasNext()) {
                Event e = iterator.next();
                iterator.remove();
            }
        }
    }
}
