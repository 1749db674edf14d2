/*
 * Routes Android key and touch events to registered listeners in priority order. The lists are
 * re-sorted on every add and remove. Dispatch copies a list into an array first, so a listener may
 * register or unregister during a callback without disturbing the pass in progress. Delivery stops
 * only when a listener both reports the event handled and is set to swallow. Touch down, move and
 * up skip listeners whose source is a disabled widget.
 */
package com.talritia.loong.glengine.eventdispatcher;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talritia.loong.glengine.ui.base.JGUIWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 触摸事件的处理者
 * 注册事件时根据权重进行队列排列
 * 第一个权重为优先级（数字越大优先级越高），第二个权重为Scene中的权重（数字越大优先级越高）
 * 事件按队列顺序传递给各监听者，监听者处理了事件且设置了吞噬时不再传递。
 */
public class JGEventDispatcher {
	private static JGEventDispatcher inst;
	
	public static boolean JGEventIgnore = false;
	public static boolean JGEventHandled = true;
	
	public static JGEventDispatcher inst() {
		if (inst == null) {
			inst = new JGEventDispatcher();
		}
		
		return inst;
	}
	
	private List<JGTouchEventListener> touchListeners;
	private List<JGKeyEventListener> keyListeners;
	
	private Comparator<JGEventListener> comparator = new Comparator<JGEventListener>() {

		@Override
		public int compare(JGEventListener lhs, JGEventListener rhs) {
			// Sorts descending: higher pri first, then higher scenePri on a tie. E.g. pri 2 goes
			// before pri 1, and two pri-1 listeners with scenePri 5 and 3 go 5 then 3.
			return rhs.pri == lhs.pri ? rhs.scenePri - lhs.scenePri : rhs.getPri() - lhs.getPri();
		}
	};
	
	public JGEventDispatcher() {
		this.touchListeners = new ArrayList<JGTouchEventListener>();
		this.keyListeners = new ArrayList<JGKeyEventListener>();
	}
	
	public void addKeyEventListener(JGKeyEventListener l) {
		// contains uses equals, so adding a listener already present does nothing and cannot cause
		// double delivery.
		if (!keyListeners.contains(l)) {
			keyListeners.add(l);
			Collections.sort(keyListeners, comparator);
		}
	}
	
	public void removeKeyEventListener(JGKeyEventListener l) {
		if (keyListeners.contains(l)) {
			keyListeners.remove(l);
			Collections.sort(keyListeners, comparator);
		}
	}
	
	public void addTouchEventListener(JGTouchEventListener l) {
		// Only the touch list is guarded by a lock here; the key list methods take none.
		synchronized (touchListeners) {
			if (!touchListeners.contains(l)) {
				touchListeners.add(l);
				Collections.sort(touchListeners, comparator);
			}
		}
	}
	
	public void removeTouchEventListener(JGTouchEventListener l) {
		synchronized (touchListeners) {
			if (touchListeners.contains(l)) {
				touchListeners.remove(l);
				Collections.sort(touchListeners, comparator);
			}
		}
	}
	
	/**
	 * Needed after a listener's pri or scenePri changes, because the lists are otherwise sorted
	 * only when a listener is added or removed.
	 */
	public void orderListeners() {
		orderTouchListeners();
		orderKeyListeners();
	}
	
	public void orderTouchListeners() {
		Collections.sort(touchListeners, comparator);
	}
	
	public void orderKeyListeners() {
		Collections.sort(keyListeners, comparator);
	}
	
	private JGTouchEventListener[] getTouchListeners() {
		JGTouchEventListener[] ret = new JGTouchEventListener[touchListeners.size()];
		touchListeners.toArray(ret);
		return ret;
	}
	
	private JGKeyEventListener[] getKeyListeners() {
		JGKeyEventListener[] ret = new JGKeyEventListener[keyListeners.size()];
		keyListeners.toArray(ret);
		return ret;
	}
	
	public boolean onKeydown(int keyCode, KeyEvent event) {
		JGKeyEventListener[] arr = getKeyListeners();
		for (JGKeyEventListener l: arr) {
			// A listener that returns true without swallowing still lets later listeners see the
			// key. The method returns true only when a swallowing listener handled it.
			if (l.onKeyDown(keyCode, event) && l.isSwallowTouch()) {
				return true;
			}
		}
		
		return false;
	}
	
	public void onTouchBegan(MotionEvent event) {
		JGTouchEventListener[] arr = getTouchListeners();
		for (JGTouchEventListener l: arr) {
			// Only sources that are widgets are checked; a listener with no source or a plain node
			// is always called.
			if (l.getSource() != null && l.getSource() instanceof JGUIWidget) {
				JGUIWidget widget = (JGUIWidget) l.getSource();
				if (!widget.isEnabled()) {
					continue;
				}
			}
			
			boolean ret = false;
			// An exception from one listener is logged and counts as not handled, so later
			// listeners still get the event.
			try {
				ret = l.onTouchBegan(event);
			} catch (Exception e) {
				Log.e("onTouchBegin Exception", String.valueOf(l.getSource()), e);
			}
			if (ret && l.isSwallowTouch()) {
				return;
			}
		}
	}
	public void onTouchEnded(MotionEvent event) {
		JGTouchEventListener[] arr = getTouchListeners();
		for (JGTouchEventListener l: arr) {
			if (l.getSource() != null && l.getSource() instanceof JGUIWidget) {
				JGUIWidget widget = (JGUIWidget) l.getSource();
				if (!widget.isEnabled()) {
					continue;
				}
			}
			
			boolean ret = false;
			try {
				ret = l.onTouchEnded(event);
			} catch (Exception e) {
				Log.e("onTouchEnded Exception", String.valueOf(l.getSource()), e);
			}
			if (ret && l.isSwallowTouch()) {
				return;
			}
		}
	}
	public void onTouchMoved(MotionEvent event) {
		JGTouchEventListener[] arr = getTouchListeners();
		for (JGTouchEventListener l: arr) {
			if (l.getSource() != null && l.getSource() instanceof JGUIWidget) {
				JGUIWidget widget = (JGUIWidget) l.getSource();
				if (!widget.isEnabled()) {
					continue;
				}
			}
			
			boolean ret = false;
			try {
				ret = l.onTouchMoved(event);
			} catch (Exception e) {
				Log.e("onTouchMoved Exception", String.valueOf(l.getSource()), e);
			}
			if (ret && l.isSwallowTouch()) {
				return;
			}
		}
	}
	public void onTouchCanceled(MotionEvent event) {
		JGTouchEventListener[] arr = getTouchListeners();
		// Cancel reaches every listener: there is no enabled check, and the return value is
		// ignored, so nothing stops the pass.
		for (JGTouchEventListener l: arr) {
			l.onTouchCanceled(event);
		}
	}
}
