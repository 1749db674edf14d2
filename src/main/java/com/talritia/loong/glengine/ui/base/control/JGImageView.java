/*
 * Shows one sprite as a widget and reports presses on it. init adds the sprite as a child and
 * sizes it. With a -1 dimension the widget takes the sprite's size; with fixed sizes it either
 * takes those sizes or, in self-adapting mode, shrinks the sprite to fit. setImage and
 * setSelfAdapting rerun init with the stored sizes. On a press, the touch listener sets isPressed,
 * tells the touch listener, and starts a delayed action whose callback reports a long touch only
 * if isPressed is still set when it fires.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.event.JGLongTouchListener;
import com.talritia.loong.glengine.ui.base.control.event.JGTouchListener;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.interval.JGActionDelay;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;

/**
 * 图片显示控件，扩展自JGUIWidget。
 */
public class JGImageView extends JGUIWidget {
	/**
	 * The displayed node, either a JGSprite or a JGScale9Sprite, set by a constructor or by
	 * setImage; init adds it as a child.
	 */
	private JGNode sprite;
	/**
	 * Requested size from the factory; -1 in either field makes init use the sprite's own size,
	 * and setImage and setSelfAdapting reuse both values.
	 */
	private int width;
	private int height;
	private boolean selfAdapting = false;// 是否开启根据设置的宽高自适应

	/**
	 * Set on a press inside the widget and cleared on end or cancel; the long-touch callback reads
	 * it to tell whether the finger is still down.
	 */
	private boolean isPressed = false;
	private JGTouchListener touchListener;
	private JGLongTouchListener longTouchListener;

	@SuppressWarnings("unused")
	private boolean isTriggerLongTouch = false;// 是否触发长按
	/**
	 * Delay given to JGActionDelay before the long-touch check runs.
	 */
	private float longTouchTime = 0.3f;// 长按等待的时间
	/**
	 * The pending delay-then-check sequence; a new press stops and removes the previous one, so
	 * only one check is pending at a time.
	 */
	private JGAction longTouchWaitAction;

	/**
	 * 添加一个图片
	 * 
	 * @param sprite
	 *            图片
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	private JGImageView(JGScale9Sprite sprite, int width, int height) {
		this.sprite = sprite;
		init(width, height);
	}

	private JGImageView(JGSprite sprite, int width, int height) {
		this.sprite = sprite;
		init(width, height);
	}

	/**
	 * 创建imageView，传入的sprite的size即为imageView的宽高
	 * 
	 * @param sprite
	 *            图片
	 */
	public static JGImageView create(JGSprite sprite) {
		return new JGImageView(sprite, -1, -1);
	}

	/**
	 * 创建imageView，并自行设置宽高，图片会根据设置的宽高自动进行缩放适配
	 * 
	 * @param sprite
	 *            图片
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public static JGImageView create(JGSprite sprite, int width, int height) {
		JGImageView view = new JGImageView(sprite, width, height);
		// The constructor's init has already set the content size to width by height; turning
		// self-adapting on here adds the fit scaling on top of that size.
		view.setSelfAdapting(true);
		return view;
	}

	private void init(int width, int height) {
		this.width = width;
		this.height = height;
		if (sprite != null) {
			addChild(sprite);
		}

		// Either dimension at -1 means no fixed size: the widget takes the sprite's content size
		// and the sprite is not scaled.
		if (width == -1 || height == -1) {
			if (sprite != null) {
				setContentSizeDirect(new Point(sprite.getContentSize()));
			}
		} else {
			PointF size = sprite.getContentSizeInPoint();
			if (selfAdapting) {
				// int divided by float gives float ratios of target size to sprite size in points;
				// for example, a 100x50 target and a 200x200 sprite give xs 0.5 and ys 0.25.
				float xs = width / size.x;
				float ys = height / size.y;
				// Scaling only ever shrinks: a sprite already within the target both ways, say
				// 50x20 in a 100x50 box (xs 2, ys 2.5), keeps its own size.
				if (xs < 1 || ys < 1) {
					// A nine-slice sprite is given the exact target size instead of a uniform
					// scale.
					if (sprite instanceof JGScale9Sprite) {
						((JGScale9Sprite) sprite).setWidthAndHeight(width, height);
					} else {
						// The smaller ratio keeps the aspect ratio and makes both sides fit; in
						// the example above, scale 0.25 turns 200x200 into 50x50.
						float scale = Math.min(xs, ys);
						sprite.setScale(scale);
					}
				}

			} else {
				// Without self-adapting, the sprite keeps its size and only the widget's content
				// size becomes width by height.
				setContentSize(new Point(width, height));
			}
		}
		setAnchor(0.5f, 0.5f);

	}

	public void setImage(JGSprite sprite) {
		// Clears every child, not only the old sprite, before init adds the new one with the
		// stored width, height and self-adapting mode.
		removeAllChildren();
		this.sprite = sprite;
		init(width, height);
	}

	public void setImage(JGScale9Sprite sprite) {
		removeAllChildren();
		this.sprite = sprite;
		init(width, height);
	}

	/**
	 * 是否开启根据设置的宽高自适应
	 * 
	 * @return
	 */
	public boolean isSelfAdapting() {
		return selfAdapting;
	}

	/**
	 * 开启根据设置的宽高自适应，默认为关闭自适应
	 * 
	 * @param selfAdapting
	 */
	public void setSelfAdapting(boolean selfAdapting) {
		this.selfAdapting = selfAdapting;
		// The constructor ran init while selfAdapting was still false, so init has to run again
		// for the scaling branch to apply; the sprite it adds is taken off first.
		removeChild(sprite);
		init(width, height);// 再次调用初始化，确保前面设置宽高也生效
	}

	@Override
	public JGTouchEventListener initEventListener() {
		JGTouchEventListener listener = new JGTouchEventListener(this) {
			@Override
			public boolean onTouchBegan(MotionEvent event) {
				if (enabled) {
					// Hit test against the clipped rectangle using the event coordinates truncated
					// to ints; a touch outside changes no state.
					Rectangle rect = getClippedRect();
					Point p = new Point((int) event.getX(), (int) event.getY());
					if (rect.containsPoint(p)) {
						isPressed = true;
						if (touchListener != null) {
							touchListener.ontTouched(true);
						}
						if (longTouchListener != null) {// 如果是长按事件
							if (longTouchWaitAction != null) {// 长按等待停止
								longTouchWaitAction.stopAction();
								JGActionManager.inst().removeAction(longTouchWaitAction);
							}
							longTouchWaitAction = new JGActionSequence(new JGActionDelay(longTouchTime), new JGActionCallback(new IActionCallback() {// 长按判断
										@Override
										public void anctionCallback(JGNode target) {
											// A release before the delay ends clears isPressed, so
											// in that case the callback reports nothing.
											if (isPressed) {// 如果是按着，就认为是长按
												longTouchListener.onLongTouch(true);
												isTriggerLongTouch = true;
											}
											// The sequence removes itself from the manager whether
											// or not it reported a long touch.
											JGActionManager.inst().removeAction(longTouchWaitAction);
										}
									}));
							runAction(longTouchWaitAction);
						}
					}
				}
				return false;
			}

			@Override
			public boolean onTouchCanceled(MotionEvent event) {
				// Unlike onTouchEnded, this resets the state and notifies both listeners even
				// while the widget is disabled.
				isPressed = false;
				if (touchListener != null) {
					touchListener.ontTouched(false);
				}
				if (longTouchListener != null) {// 如果是长按事件
					longTouchListener.onLongTouch(false);
					isTriggerLongTouch = false;
				}
				return false;
			}

			@Override
			public boolean onTouchEnded(MotionEvent event) {
				if (enabled) {
					isPressed = false;
					if (touchListener != null) {
						touchListener.ontTouched(false);
					}
					if (longTouchListener != null) {// 如果是长按事件
						// Sent on every release, whether or not a long touch was reported.
						longTouchListener.onLongTouch(false);
						isTriggerLongTouch = false;
					}
				}
				return false;
			}

			@Override
			public boolean onTouchMoved(MotionEvent event) {
				return false;
			}
		};
		listener.setSwallowTouch(false);
		// Dispatch priority comes from the root listener, and the scene priority from this
		// widget's z-order.
		listener.setPri(getRootListenerPri());
		listener.setScenePri(getzOrder());

		return listener;
	}

	public JGTouchListener getTouchListener() {
		return touchListener;
	}

	public void setTouchListener(JGTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setLongTouchListener(JGLongTouchListener longTouchListener) {
		this.longTouchListener = longTouchListener;
	}
}
