/*
 * A clipped panel that scrolls its content along one axis by touch drag. Children given to
 * addChild go into an inner panel, and dragging shifts that inner panel's position. The position
 * is clamped so the inner panel's origin never passes the container's left or top edge and its far
 * edge never comes inside the container's far edge. A drag begins only when the touch starts
 * inside the panel's real rectangle while scrollable is set, and it becomes scrolling only after
 * the finger passes a movement threshold; lastMovePoint and beScrolled carry this state from began
 * through moved to ended. refresh must run after any change of direction or content size so that
 * scrollable matches the sizes.
 */
package com.talritia.loong.glengine.ui.container;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;

public class JGScrollPanel extends JGPanel {
	/**
	 * Inner panel holding the scrolled content; its position units are multiplied by the UI scale
	 * before being compared with the content and container sizes.
	 */
	protected JGPanel scrollPanel = JGPanel.create((JGScale9Sprite) null, 1, 1);
	protected boolean scrollable = false;
	/**
	 * Touch point the drag is measured from; null when the current touch cannot scroll.
	 */
	private PointF lastMovePoint;
	/**
	 * Set once the current touch has moved past the threshold; reset at every touch begin and at a
	 * scrolled touch's end.
	 */
	private boolean beScrolled = false;
	/**
	 * When false, every touch handler skips its work and returns false.
	 */
	private boolean isSlide = true;
	// 2 横向, 1 纵向
	private int scrollDir = JGUI_SCROLL_DIR_HORIZONTAL;

	protected JGScrollPanel(JGScale9Sprite background, int max_width,
			int max_height) {
		super(background, max_width, max_height);
		scrollPanel.setPosition(0, 0);
		scrollPanel.setAnchor(0, 0);
		// Goes through super.addChild because this class's addChild forwards to the inner panel.
		super.addChild(scrollPanel, 10, "scrollLayer");
		// Sizes the inner panel to at least the given size, which also computes scrollable.
		this.setMaxWH(max_width, max_height);
		// Clipping hides the part of the inner panel that lies outside this panel.
		setClip(true);
	}

	public static JGScrollPanel create(int max_width, int max_height) {
		return new JGScrollPanel(null, max_width, max_height);
	}
	public static JGScrollPanel create(JGScale9Sprite background, int max_width, int max_height) {
		return new JGScrollPanel(background, max_width, max_height);
	}
	// 触摸取消处理，开始滑动时调用
	protected void onTouchCanceled() {
	}

	@Override
	public JGTouchEventListener initEventListener() {
		JGTouchEventListener listener = new JGTouchEventListener(this) {
			@Override
			public boolean onTouchMoved(MotionEvent me) {
				if (JGScrollPanel.this.isSlide) {
					boolean wasScrolled = beScrolled;
					if (lastMovePoint != null) {
						// The distance is measured from the touch-down point, because
						// lastMovePoint is only updated once scrolling has started.
						float subx = Math.abs(me.getX() - lastMovePoint.x);
						float suby = Math.abs(me.getY() - lastMovePoint.y);
						int movePix = ResolutionHelper.inst().toScaledPixel(20);
						if (subx > movePix || suby > movePix) {
							beScrolled = true;
						}
					}

					if (beScrolled) {
						// The onTouchCanceled hook runs once per touch, on the move that first
						// crosses the threshold.
						if (wasScrolled != beScrolled) {
							// 处理滑动取消事件
							JGScrollPanel.this.onTouchCanceled();
						}

						PointF p = new PointF(me.getX(), me.getY());
						PointF posi = scrollPanel.getPosition();
						Point size = JGScrollPanel.this.getContainerSize();
						Point layerSize = scrollPanel.getContentSize();

						if (isHorizontal()) {
							float sub = p.x - lastMovePoint.x;
							// Finger movement in pixels is divided by the UI scale to get units of
							// the inner panel's position.
							sub /= ResolutionHelper.sharedResolutionHelper()
									.getUIScale();
							posi.x += sub;
							float realx = posi.x
									* ResolutionHelper.sharedResolutionHelper()
											.getUIScale();
							// Clamp example: container 400 px wide, content 1000 px, UI scale 2; a
							// position of -350 gives realx -700, and 1000 - 700 = 300 < 400, so
							// the position becomes (400 - 1000) / 2 = -300, which shows the last
							// 400 px of content.
							if (posi.x > 0) {
								posi.x = 0;
							} else if (layerSize.x + realx < size.x) {
								posi.x = (size.x - layerSize.x)
										/ ResolutionHelper
												.sharedResolutionHelper()
												.getUIScale();
							}
						} else if (isVertical()) {
							float sub = p.y - lastMovePoint.y;
							sub /= ResolutionHelper.sharedResolutionHelper()
									.getUIScale();
							posi.y += sub;
							float realy = posi.y
									* ResolutionHelper.sharedResolutionHelper()
											.getUIScale();

							if (posi.y > 0) {
								posi.y = 0;
							} else if (layerSize.y + realy < size.y) {
								posi.y = (size.y - layerSize.y)
										/ ResolutionHelper
												.sharedResolutionHelper()
												.getUIScale();
							}
						}
						scrollPanel.setPositionDirect(posi);
						lastMovePoint = p;
						// Returns true once scrolling has started, reporting the move as handled.
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onTouchEnded(MotionEvent me) {
				if (JGScrollPanel.this.isSlide) {
					// A touch that scrolled reports its end as handled; a plain tap returns false.
					if (beScrolled) {
						lastMovePoint = null;
						beScrolled = false;
						return true;
					} else {
						beScrolled = false;
					}
				}
				return false;
			}

			@Override
			public boolean onTouchCanceled(MotionEvent me) {
				return false;
			}

			@Override
			public boolean onTouchBegan(MotionEvent me) {
				if (JGScrollPanel.this.isSlide) {
					// Every touch starts unscrolled, also after a drag the system cancelled.
					beScrolled = false;
					Rectangle r = JGScrollPanel.this.getRealRect();
					Point mp = new Point((int) me.getX(), (int) me.getY());
					// A touch outside the panel, or content that fits, leaves lastMovePoint null,
					// so this touch can never start scrolling.
					if (r.containsPoint(mp)&&scrollable) {
						lastMovePoint = new PointF(me.getX(), me.getY());
					} else {
						lastMovePoint = null;
					}
				}
				return false;
			}
		};
		// Priority is one above the root listener priority, and touch swallowing is enabled.
		listener.setPri(this.getRootListenerPri() + 1);
		listener.setSwallowTouch(true);
		return listener;
	}

	public void setListenerPri(int listenerPri) {
		// The stored priority is one higher than the value passed in.
		super.setListenerPri(listenerPri + 1);
	}

	protected boolean isHorizontal() {
		return scrollDir == JGUI_SCROLL_DIR_HORIZONTAL;
	}

	protected boolean isVertical() {
		return scrollDir == JGUI_SCROLL_DIR_VERTICAL;
	}

	public int getScrollDir() {
		return scrollDir;
	}

	public void setScrollDir(int scrollDir) {
		this.scrollDir = scrollDir;
		// Recomputes scrollable for the new axis.
		refresh();
	}

	@Override
	public void addChild(JGNode node, int zOrder, String tag) {
		// Content goes into the inner panel so that it moves with the scroll.
		scrollPanel.addChild(node, zOrder, tag);
	}
	public PointF getScrollPanelPosition(){
		return scrollPanel.getPosition();
	}
	public void moveScrollPanel(PointF current,PointF move){
		// Shifts the inner panel by its current position minus move, divided by the UI scale, then
		// clamps it as a drag does; the result is applied with setPosition and also stored as
		// lastMovePoint.
		PointF p = scrollPanel.getPosition();
		Point size = JGScrollPanel.this.getContainerSize();
		Point layerSize = scrollPanel.getContentSize();

		if (isHorizontal()) {
			float sub = p.x - move.x;
			sub /= ResolutionHelper.sharedResolutionHelper()
					.getUIScale();
			p.x += sub;
			float realx = p.x
					* ResolutionHelper.sharedResolutionHelper()
							.getUIScale();
			if (p.x > 0) {
				p.x = 0;
			} else if (layerSize.x + realx < size.x) {
				p.x = (size.x - layerSize.x)
						/ ResolutionHelper
								.sharedResolutionHelper()
								.getUIScale();
			}
		} else if (isVertical()) {
			float sub = p.y - move.y;
			sub /= ResolutionHelper.sharedResolutionHelper()
					.getUIScale();
			p.y += sub;
			float realy = p.y
					* ResolutionHelper.sharedResolutionHelper()
							.getUIScale();

			if (p.y > 0) {
				p.y = 0;
			} else if (layerSize.y + realy < size.y) {
				p.y = (size.y - layerSize.y)
						/ ResolutionHelper
								.sharedResolutionHelper()
								.getUIScale();
			}
		}
		scrollPanel.setPosition(p);
		lastMovePoint = p;
		Log.e("JGScrollPanel", "JGScrollPanel movey :" +p.y+ " "+ move.y+" "+p.y);
	
	}
	public Point getContainerSize() {
		return getContentSize();
	}

	public void setMaxWH(int max_width, int max_height) {
		// Grows the inner panel's content size to at least the converted size and never shrinks
		// it; for example, 300x800 with a converted 480x320 becomes 480x800.
		Point pp = ResolutionHelper.sharedResolutionHelper().transMinPoint(
				new Point(max_width, max_height));
		Point size = this.scrollPanel.getContentSize();
		int height, width;
		if (size.y > pp.y) {
			height = size.y;
		} else {
			height = pp.y;
		}
		if (size.x > pp.x) {
			width = size.x;
		} else {
			width = pp.x;
		}
		scrollPanel.setContentSizeDirect(new Point(width, height));
		refresh();
	}

	public void setMinWH(int min_width, int min_height) {
		Point pp = ResolutionHelper.sharedResolutionHelper().transMinPoint(
				new Point(min_width, min_height));
		// Unlike setMaxWH, this sets the size outright, so it can shrink the content.
		scrollPanel.setContentSizeDirect(new Point(pp.x, pp.y));
		refresh();
	}

	protected void refresh() {
		Point slSize = scrollPanel.getContentSize();
		Point size = getContainerSize();
		// A direction other than the two known ones leaves scrollable false.
		scrollable = false;
		if (isHorizontal()) {
			// Scrolling is possible only when the content is strictly larger than the container on
			// the active axis.
			if (slSize.x > size.x) {
				scrollable = true;
			}
		} else if (isVertical()) {
			if (slSize.y > size.y) {
				scrollable = true;
			}
		}
	}
	public void clearItems() {
		// The content size is left unchanged, so scrollable keeps its value.
		scrollPanel.removeAllChildren();

	}

	public boolean isSlide() {
		return isSlide;
	}

	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	public void setScrollPanelPosition(PointF p) {
		// Stores the previous position as lastMovePoint, then moves the inner panel without
		// clamping.
		this.lastMovePoint = scrollPanel.getPosition();
		scrollPanel.setPosition(p);
		
	}

}
