/*
 * A GLSurfaceView with an OpenGL ES 2 context that draws only when asked. Once the renderer's
 * surface exists, resume() starts a Timer that calls requestRender about every 33 ms.
 * requestRender sets a RendererLock flag that GLRenderer.onDrawFrame clears, so waitingRenderer
 * blocks until a requested frame has finished. Touches and keys go to JGEventDispatcher. onDraw,
 * called on the GL thread, fills the view black and has JGDirector draw the scene through the
 * shared Graphics g.
 */
package com.gl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.director.Painter;
import com.galvoria.loong.common.FontUtil;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class GLView extends GLSurfaceView implements Painter {

    public Timer timer = new Timer();
    GLRenderer renderer;
    public static GLView instance = null;
    public Graphics g = new Graphics();
    private RendererLock lock = new RendererLock();

    public GLView(Context context) {
        super(context);
        // The client version has to be set before setRenderer, and setRenderMode can only follow
        // setRenderer.
        this.setEGLContextClientVersion(2);
        if (gl.canUseVBO()) {
        }

        renderer = new GLRenderer(context, this);
        this.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Set during construction, before the view can be attached and before onSurfaceCreated
        // reaches for GLView.instance.
        instance = this;

        setFocusableInTouchMode(true);
        setClickable(true);

        // Needs GLEngineActivity.instance to be set already, or this line throws.
        Window win = GLEngineActivity.instance.getWindow();//获得窗口对象
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setLongClickable(true);
    }

    public void lockRenderer() {
        lock.lock();
    }

    public void unlockRenderer() {
        lock.unlock();
    }

    public void waitingRenderer() {
        lock.waitingLock();
    }

    boolean hadscheduled = false;
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            requestRender();
        }
    };

    public void resume() {
        try {
            // A TimerTask can be scheduled only once, so this flag keeps a second resume from
            // making schedule throw.
            if (!hadscheduled) {
                hadscheduled = true;

                // The first frame comes after 1 ms, then one every 33 ms, about 30 frames a
                // second.
                timer.schedule(task, 1, 33);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is done with, so its render timer and the renderer's timer end with it.
        timer.cancel();
        renderer.timer.cancel();
        super.onDetachedFromWindow();
    }

    private byte[] inputLock = new byte[0];

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // getAction is not masked, so events from secondary pointers match no case and are
            // ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    JGEventDispatcher.inst().onTouchBegan(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    JGEventDispatcher.inst().onTouchMoved(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    JGEventDispatcher.inst().onTouchCanceled(event);
                    break;
                case MotionEvent.ACTION_UP:
                    JGEventDispatcher.inst().onTouchEnded(event);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        synchronized (inputLock) {
            try {
                // Holds the UI thread for up to 20 ms after each touch, spacing out the events
                // passed to the dispatcher; returning true keeps the rest of the gesture coming to
                // this view.
                inputLock.wait(20);
            } catch (InterruptedException ex) {
            }
        }
        return true;
    }

    RectF touchTL, touchBL, touchTR, touchBR;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return JGEventDispatcher.inst().onKeydown(keyCode, event);
    }

    @Override
    public void requestRender() {
        // The flag is set before the frame is asked for, so a waitingRenderer call made right
        // after sees it; if several requests come before a frame, that one frame clears them all.
        lockRenderer();
        super.requestRender();
    }

    @Override
    public void paint() {
    }
    /**
     * 1000 / 30 is 33.3, which rounds to 33 ms.
     */
    long frameTime = Math.round(1000 / 30f);
    boolean running = true;
    public static long lastCycleTime = 0, lastRunTime = 0;

    public void onDraw() {
        Point viewSize = ResolutionHelper.sharedResolutionHelper().getViewSize();
        int width = viewSize.x;
        int height = viewSize.y;
        g.setFont(FontUtil.font);
        // Color 0 is black, which covers the whole view before the director draws.
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        JGDirector.inst().drawScene(g);
    }
}
