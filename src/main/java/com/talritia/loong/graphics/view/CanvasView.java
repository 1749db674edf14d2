/*
 * Shows the game on a SurfaceView drawn through a Graphics wrapper and forwards key and touch
 * input to the event dispatcher. The Activity constructor registers the view as its own surface
 * callback and switches the window to full screen. surfaceCreated marks the surface ready. Only
 * after that does paint() lock the surface canvas, clear it to black at the view size from
 * ResolutionHelper, and let the director draw the scene.
 */
package com.talritia.loong.graphics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.director.Painter;
import com.galvoria.loong.common.FontUtil;

import javax.microedition.lcdui.Graphics;

public class CanvasView extends SurfaceView implements
		SurfaceHolder.Callback, Painter {
	public int keyActual = 0;
	public int keyAction = 0;
	private SurfaceHolder holder;
	
	protected Activity activity;
	public Graphics g = new Graphics();
	private boolean isSurfaceInit = false;
	private GestureDetector detector;
	private Canvas canvas;
	private CanvasView instance;

	public CanvasView(Activity context) {
		super(context);
		activity = context;
		holder = getHolder();
		holder.addCallback(this);
		this.setFocusableInTouchMode(true);
		this.setClickable(true);

		this.setFullScreenMode(true);
		this.setLongClickable(true);

		instance = this;
	}

	
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only true has an effect; false leaves the window flags unchanged. The screen also stays on
	 * while this window is shown.
	 */
	@SuppressWarnings("deprecation")
	public void setFullScreenMode(boolean mode) {
		if (mode) {
			final Window win = activity.getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceInit = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void paint() {
		// Frames requested before surfaceCreated are dropped.
		if (!isSurfaceInit) {
			return;
		}
		canvas = null;
		try {
			// lockCanvas can return null when the surface is not available, and then nothing is
			// drawn or posted.
			canvas = holder.lockCanvas(null);
			if (canvas != null) {
				g.UpdateCanvas(canvas);
				g.setColor(0);
				paint(g);
			}
		} finally {
			// A locked canvas must be posted back even when drawing throws, or the surface stays
			// locked.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void paint(Graphics g) {  
		Point viewSize=ResolutionHelper.sharedResolutionHelper().getViewSize();
		int width = viewSize.x;
		int height = viewSize.y;
		g.setFont(FontUtil.font);
		g.setColor(0);
		g.fillRect(0, 0, width, height);   
		JGDirector.inst().drawScene(g);
}
	/**
	 * Returning true marks every key as handled, so default handling such as Back finishing the
	 * activity does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		JGEventDispatcher.inst().onKeydown(keyCode, event);
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// For secondary pointers, getAction() also carries a pointer index, so their events match
		// none of these cases and are not dispatched.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			JGEventDispatcher.inst().onTouchBegan(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			JGEventDispatcher.inst().onTouchCanceled(event);
			break;
		case MotionEvent.ACTION_UP:
			JGEventDispatcher.inst().onTouchEnded(event);
			break;
		case MotionEvent.ACTION_MOVE:
			JGEventDispatcher.inst().onTouchMoved(event);
			break;
		}
		
		// Holds the UI thread up to 20 ms after each event, or less if another thread notifies the
		// director, which limits how fast touch events come in.
		synchronized(JGDirector.inst()){
			try {
				JGDirector.inst().wait(20);
			} catch (InterruptedException e) {
			}
		}
		
		return true;
	}
}
