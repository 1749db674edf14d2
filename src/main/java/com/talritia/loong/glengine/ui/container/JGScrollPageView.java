/*
 * Shows a set of panels as pages, one window at a time: the pages sit side by side or stacked
 * inside an inner panel that this view clips, and dragging moves that inner panel. A touch
 * listener turns a drag of more than 20 scaled pixels into scrolling and clamps the panel to its
 * ends. On release it picks a page and starts a repeating scheduled task that steps the panel
 * towards that page. When the task arrives it calls pageSelectionChanged, which leaves only the
 * chosen page enabled and visible and informs the listener and page control. Pages must be JGPanel
 * instances, and refresh lays them out each time one is added or the direction changes.
 */
package com.talritia.loong.glengine.ui.container;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.glengine.schedule.IScheduleTask;
import com.talritia.glengine.schedule.JGSchedule;
import com.talritia.glengine.schedule.JGScheduleTask;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.JGPageControl;
import com.talritia.loong.glengine.ui.base.control.event.JGScrollPageViewListener;
import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;

/**
 * 此图层封装了其子级按页视图的概念。
 */
public class JGScrollPageView extends JGPanel {
	/**
	 * Inner panel that holds every page; it starts at 1 by 1, and refresh sets its size to one
	 * page times the page count along the scroll axis.
	 */
	protected JGPanel scrollPanel = JGPanel.create(
			(JGScale9Sprite) null, 1, 1);
	/**
	 * Index of the page shown; it is set when a drag ends, so during a snap animation it already
	 * names the target page.
	 */
	private int currPageId = 0;
	/**
	 * When false, every touch handler returns false at once, so touches go straight to the pages.
	 */
	private boolean canScrolled = true;

	private JGScrollPageViewListener selfListener;
	private JGPageControl pageControl;

	// 为事件处理而添加
	private PointF lastMovePoint;
	/**
	 * True once the current touch has moved past the drag threshold, or when a touch has stopped a
	 * running snap.
	 */
	private boolean beScrolled = false;
	/**
	 * Set by refresh; a touch can start a drag only when there is more than one page.
	 */
	private boolean scrollable = false;
	// 滚动方向：2 为水平，1 为垂直
	private int scrollDir = JGUI_SCROLL_DIR_HORIZONTAL;

	// 定时器 ID
	private int schedulerId = -1;

	// 记录用户调用滚动方向，用于调整 currPageId
	// 8 向左，4 向右，32 向上，16 向下
	private int scrollingDir = 0;

	// 避免在非事件处理流程中修改Page
	private JGActionInterval scrollAction = null;

	/**
	 * Where the current touch began; on release, the sign of the total movement from here, not of
	 * the last step, picks the snap direction.
	 */
	private PointF touchPoint;

	/**
	 * Size of one page, fixed from the constructor's width and height; page layout and snap
	 * targets are multiples of it.
	 */
	private Point pageSize;

	/**
	 * 构造一个新的按页图层。
	 * 
	 * @param width
	 *            图层的宽度
	 * @param height
	 *            图层的高度
	 * @return 新的分页图层
	 */
	public static JGScrollPageView create(int width, int height) {
		return new JGScrollPageView((JGScale9Sprite) null, width, height);
	}

	/**
	 * 构造一个新的按页图层。使用9个切片背景绘制
	 * 
	 * @param background
	 *            面板背景
	 * @param width
	 *            图层宽度
	 * @param height
	 *            图层高度
	 * @return 新的分页图层
	 */
	public static JGScrollPageView create(JGScale9Sprite background, int width,
			int height) {
		return new JGScrollPageView(background, width, height);
	}

	public JGScrollPageView(JGScale9Sprite background, int width, int height) {
		super(background, width, height);
		pageSize = new Point(width, height);
		// Clipping keeps only the window over the current page on screen.
		setClip(true);

		scrollPanel.setAnchor(0, 0);
		scrollPanel.setPosition(0, 0);
		// super.addChild is required here: the overridden addChild would put the inner panel into
		// itself instead of into this view.
		super.addChild(scrollPanel, 10, "scrollLayer");
	}

	// 为了拦截touch事件而添加的Touch事件，相比Page层的Touch层具有更优先的消息触发优先级。
	// 该事件在 onTouchMoved 事件触发时， 第一时间放弃掉事件的执行，并且不能被抛出
	// 如此，可以保证Page内容（如拖拽方块）与页面滚动互不干涉
	@Override
	public JGTouchEventListener initEventListener() {

		JGTouchEventListener listener = new JGTouchEventListener(
				this) {
			@Override
			public boolean onTouchMoved(MotionEvent event) {
				if (!canScrolled) {
					return false;
				} else {
					if (lastMovePoint != null && !beScrolled) {
						// 给滑动设置一定的要求范围，在此范围内，认为没有滑动
						float subx = Math.abs(event.getX()
								- lastMovePoint.x);
						float suby = Math.abs(event.getY()
								- lastMovePoint.y);
						int movePix = ResolutionHelper.inst()
								.toScaledPixel(20);
						if (subx > movePix || suby > movePix) {
							// Pages other than the current one are hidden, so all of them are
							// shown before the panel starts moving.
							beScrolled = true;
							for (int i = 0; i < getPageCount(); i++) {
								JGUIWidget panel = (JGUIWidget) scrollPanel
										.getChildren().get(i);
								panel.setVisible(true);
							}
						}
					}
					if (beScrolled) {
						// On every drag step a touch cancel goes through the dispatcher before the
						// panel is moved.
						JGEventDispatcher.inst().onTouchCanceled(null);

						PointF p = new PointF(event.getX(), event.getY());
						PointF posi = scrollPanel.getPosition();
						Point size = getContentSize();
						Point layerSize = scrollPanel.getContentSize();
						if (isHorizontal()) {
							float sub = p.x - lastMovePoint.x;
							// Across, the direction is fixed by the first drag step only, and it
							// is reset to 0 when the touch ends.
							if (scrollingDir == 0) {
								if (sub > 0) {
									scrollingDir = 8;
								} else {
									scrollingDir = 4;
								}
							}
							// The screen delta is divided by the x scale because the panel
							// position is kept in unscaled units; realx scales it back so it can
							// be compared with the sizes.
							sub = sub
									/ (ResolutionHelper
											.sharedResolutionHelper()
											.getScale().x);
							posi.x += sub;
							float realx = posi.x
									* ResolutionHelper
											.sharedResolutionHelper()
											.getScale().x;
							// Clamp: x above 0 would show space before the first page, and the
							// right edge may not come inside the view. With scale 1, a 480 view
							// and three pages (1440 wide), x stays between -960 and 0.
							if (posi.x > 0) {
								posi.x = 0;
							} else if (layerSize.x + realx < size.x) {
								posi.x = (size.x - layerSize.x)
										/ ResolutionHelper
												.sharedResolutionHelper()
												.getScale().x;
							}

						} else if (isVertical()) {
							float sub = p.y - lastMovePoint.y;
							// Unlike the horizontal case, the vertical direction is updated on
							// every step.
							if (sub > 0) {
								scrollingDir = 32;
							} else {
								scrollingDir = 16;
							}
							sub = sub
									/ (ResolutionHelper
											.sharedResolutionHelper()
											.getScale().y);
							posi.y += sub;
							float realy = posi.y
									* ResolutionHelper
											.sharedResolutionHelper()
											.getScale().y;
							if (posi.y > 0) {
								posi.y = 0;
							} else if (layerSize.y + realy < size.y) {
								posi.y = (size.y - layerSize.y)
										/ ResolutionHelper
												.sharedResolutionHelper()
												.getScale().y;
							}
						}
						scrollPanel.setPositionDirect(posi);

						// Each step is measured from the previous event, so lastMovePoint follows
						// the finger.
						lastMovePoint = p;
						return true;
					}
				}
				// Below the threshold, or when onTouchBegan recorded no touch, the move is not
				// consumed, so the pages still receive it.
				return false;
			}

			@Override
			public boolean onTouchEnded(MotionEvent event) {
				if (!canScrolled) {
					return false;
				} else {
					if (beScrolled) {
						// 这里对Layer的posi与psize做了单位转化
						PointF posi = ResolutionHelper.inst().transPointF(
								scrollPanel.getPosition());
						Point psize = ResolutionHelper.inst().transMinPoint(
								pageSize);
						// A positive total movement means the finger went right, towards earlier
						// pages (8); otherwise it is 4, towards later pages.
						if (isHorizontal()) {
							// 判断滚动方向
							if (event.getX() - touchPoint.x > 0) {
								scrollingDir = 8;
							} else {
								scrollingDir = 4;
							}
							// The snap speed per tick is a fifteenth of the view width, with a
							// floor of 10; a 480-wide view gives 32.
							int s = getContentSize().x / 15;
							// 给一个最小滚动速度
							if (s < 10) {
								s = 10;
							}
							final int speed = s;
							// dx is how far the panel has moved past the start of the page it
							// partly covers. For example, posi.x -850 with 700-wide pages gives
							// page 1 and dx 150.
							float dx = Math.abs(posi.x % psize.x);
							// On a leftward drag, the next page is taken once more than a seventh
							// of a page has been passed (100 for a 700 page); otherwise the panel
							// slides back right to currPageId.
							if (scrollingDir == 4) {
								// 计算新的currPageId
								currPageId = (int) (Math.abs(posi.x) / psize.x);
								if (dx > pageSize.x / 7) {
									// 前一页
									currPageId++;
									// The unscaled target is minus the page index times the page
									// width; its fixUIPosition result is the x that the panel's
									// position is compared with on each tick.
									int targetX = -currPageId * pageSize.x;
									PointF target = new PointF(targetX, 0);
									final float x = ResolutionHelper.inst()
											.fixUIPosition(target).x;
									// On each run the task moves the panel left by speed; once it
									// passes the target it sets the target exactly, removes its
									// own schedule and reports the new page.
									IScheduleTask task = new IScheduleTask() {
										@Override
										public void execute() {
											PointF p = scrollPanel
													.getPosition();
											p.x -= speed;
											if (p.x < x) {
												p.x = x;
												JGSchedule.inst()
														.removeSchedule(
																schedulerId);
												schedulerId = -1;
												pageSelectionChanged();
											}
											scrollPanel.setPositionDirect(p);
										}
									};
									// The id is kept so that onTouchBegan can stop this task if
									// the panel is grabbed mid-snap.
									schedulerId = JGSchedule.inst().schedule(
											new JGScheduleTask(task, true,
													0.035f));
								} else {
									// When the threshold is not reached, the task moves right
									// instead and stops at the current page, running every 0.04
									// rather than every 0.035.
									int targetX = -currPageId * pageSize.x;
									PointF target = new PointF(targetX, 0);
									final float x = ResolutionHelper.inst()
											.fixUIPosition(target).x;
									IScheduleTask task = new IScheduleTask() {
										@Override
										public void execute() {
											PointF p = scrollPanel
													.getPosition();
											p.x += speed;
											if (p.x > x) {
												p.x = x;
												JGSchedule.inst()
														.removeSchedule(
																schedulerId);
												schedulerId = -1;
												pageSelectionChanged();
											}
											scrollPanel.setPositionDirect(p);
										}
									};
									schedulerId = JGSchedule.inst().schedule(
											new JGScheduleTask(task, true,
													0.04f));
								}
							} else if (scrollingDir == 8) {
								// On a rightward drag, the index comes from the raw position. Past
								// a sixth of a page the panel moves right to that page, so -850
								// with 700-wide pages snaps to -700.
								currPageId = (int) (Math.abs(scrollPanel
										.getPosition().x) / pageSize.x);
								if (dx > pageSize.x / 6) {
									// 后一页
									int targetX = -currPageId * pageSize.x;
									PointF target = new PointF(targetX, 0);
									final float x = ResolutionHelper.inst()
											.fixUIPosition(target).x;
									IScheduleTask task = new IScheduleTask() {
										@Override
										public void execute() {
											PointF p = scrollPanel
													.getPosition();
											p.x += speed;
											if (p.x > x) {
												p.x = x;
												JGSchedule.inst()
														.removeSchedule(
																schedulerId);
												schedulerId = -1;
												pageSelectionChanged();
											}
											scrollPanel.setPositionDirect(p);
										}
									};
									schedulerId = JGSchedule.inst().schedule(
											new JGScheduleTask(task, true,
													0.035f));
								} else {
									// Otherwise the index drops by one, never below 0, and the
									// task moves the panel left towards it.
									currPageId--;
									if (currPageId < 0) {
										currPageId = 0;
									}
									int targetX = -currPageId * pageSize.x;
									PointF target = new PointF(targetX, 0);
									final float x = ResolutionHelper.inst()
											.fixUIPosition(target).x;
									IScheduleTask task = new IScheduleTask() {
										@Override
										public void execute() {
											PointF p = scrollPanel
													.getPosition();
											p.x -= speed;
											if (p.x < x) {
												p.x = x;
												JGSchedule.inst()
														.removeSchedule(
																schedulerId);
												schedulerId = -1;
												pageSelectionChanged();
											}
											scrollPanel.setPositionDirect(p);
										}
									};
									schedulerId = JGSchedule.inst().schedule(
											new JGScheduleTask(task, true,
													0.04f));
								}
							}
						} else if (isVertical()) {
							// As across: moving up (16) takes the next page past a seventh of a
							// page, moving down (32) the page above past a sixth, else the one
							// before it. One task steps the panel towards the target.
							int s = getContentSize().y / 15;
							if (s < 10) {
								s = 10;
							}
							final int speed = s;
							float dy = Math.abs(posi.y % psize.y);
							currPageId = (int) (Math.abs(posi.y) / psize.y);
							if (event.getY() - touchPoint.y <= 0) {
								if (dy > pageSize.y / 7) {
									currPageId++;
								}
							} else if (dy <= pageSize.y / 6 && currPageId > 0) {
								currPageId--;
							}
							final float y = ResolutionHelper.inst().fixUIPosition(
									new PointF(0, -currPageId * pageSize.y)).y;
							// The sign of the step follows which side of the target the panel is
							// on, so one task covers both directions and the stop test checks the
							// matching side.
							final int step = scrollPanel.getPosition().y > y ? -speed : speed;
							IScheduleTask task = new IScheduleTask() {
								@Override
								public void execute() {
									PointF p = scrollPanel.getPosition();
									p.y += step;
									if (step < 0 ? p.y < y : p.y > y) {
										p.y = y;
										JGSchedule.inst().removeSchedule(schedulerId);
										schedulerId = -1;
										pageSelectionChanged();
									}
									scrollPanel.setPositionDirect(p);
								}
							};
							schedulerId = JGSchedule.inst().schedule(
									new JGScheduleTask(task, true, 0.035f));
						}
						// Clearing the drag state here lets the next touch start fresh; the snap
						// task keeps running on its own.
						scrollingDir = 0;
						lastMovePoint = null;
						beScrolled = false;
						return true;
					} else {
						// A tap that never passed the threshold is not consumed.
						beScrolled = false;
						return false;
					}
				}
			}

			@Override
			public boolean onTouchCanceled(MotionEvent event) {
				// Cancels are never consumed and leave the drag state untouched; onTouchBegan
				// resets it.
				return false;
			}

			@Override
			public boolean onTouchBegan(MotionEvent event) {
				if (!canScrolled) {
					return false;
				} else {
					// Every touch starts unscrolled, also after a drag the system cancelled.
					beScrolled = false;
					// The hit test uses the view's on-screen rectangle, with the touch truncated
					// to whole pixels; with a single page no drag starts.
					Rectangle r = JGScrollPageView.this.getRealRect();
					Point mp = new Point((int) event.getX(), (int) event.getY());
					if (r.containsPoint(mp) && scrollable) {
						lastMovePoint = new PointF(event.getX(), event.getY());
						touchPoint = new PointF(event.getX(), event.getY());

						// A touch during a snap stops it and counts as dragging at once, showing
						// all pages, so the panel is carried on from where it stopped.
						if (schedulerId != -1) {
							JGSchedule.inst().removeSchedule(schedulerId);
							schedulerId = -1;
							beScrolled = true;
							for (int i = 0; i < getPageCount(); i++) {
								JGUIWidget panel = (JGUIWidget) scrollPanel
										.getChildren().get(i);
								panel.setVisible(true);
							}
						}
						// Stops any action that runScrollAction started.
						runScrollAction(null);
					} else {
						lastMovePoint = null;
					}
					// A touch begin is never consumed, so pages under the finger also receive it.
					return false;
				}
			}
		};
		listener.setPri(getRootListenerPri() + 1);
		listener.setSwallowTouch(true);

		return listener;

	}

	/**
	 * Called when a snap ends and by scrollTo. Only page currPageId stays enabled and visible; the
	 * listener then gets the index and page count, and the page control moves to the same index.
	 */
	private void pageSelectionChanged() {
		for (int i = 0; i < getPageCount(); i++) {
			JGUIWidget panel = (JGUIWidget) scrollPanel.getChildren().get(i);
			panel.setEnabled(i == currPageId);
			panel.setVisible(i == currPageId);
		}

		if (selfListener != null) {
			selfListener.onPageSelectionChanged(currPageId, getPageCount());
		}

		if (pageControl != null) {
			pageControl.setCurrentPage(currPageId);
		}
	}

	// 避免在非事件处理流程中修改Page
	private void runScrollAction(JGActionInterval action) {
		// Removing the previous action first means at most one action started here runs on the
		// inner panel; passing null only stops it.
		if (scrollAction != null) {
			JGActionManager.inst().removeAction(scrollAction);
			scrollAction = null;
		}

		if (action != null) {
			scrollPanel.runAction(action);
			scrollAction = action;
		}
	}

	/**
	 * 向这个页面视图添加一个页面
	 * 
	 * @param page
	 *            页面将会被添加到这个按页-视图.
	 */
	public void addPanel(JGPanel page) {
		addChild(page);
	}

	/**
	 * 向这个页面视图添加一个页面
	 * 
	 * @param page
	 *            页面将会被添加到这个按页-视图.
	 * @param zOrder
	 *            层叠索引，值越高位于上层的位置.
	 */
	public void addPanel(JGPanel page, int zOrder) {
		addChild(page, zOrder);
	}

	/**
	 * 向这个页面视图添加一个页面
	 * 
	 * @param page
	 *            页面将会添加到这个面板-视图.
	 * @param zOrder
	 *            层叠索引，值越高位于上层的位置.
	 * @param tag
	 *            与下面的物体相关联的标签，以便索引元素并找到它.
	 */

	public void addPanel(JGPanel page, int zOrder, String tag) {
		addChild(page, zOrder, tag);
	}

	@Override
	public void addChild(JGNode node, int zOrder, String tag) {
		// Each page goes into the inner panel rather than into this view, and refresh then lays
		// out all pages again.
		if (!(node instanceof JGPanel)) {
			throw new IllegalArgumentException(
					"JGScrollPageView 只能添加类型为 JGPanel 的子节点");
		}
		scrollPanel.addChild(node, zOrder, tag);
		refresh();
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
		// Changing the direction lays out the pages again along the new axis.
		refresh();
	}

	private void refresh() {
		// For example, three 480x800 pages across give an inner panel of 1440x800 with pages at x
		// 0, 480 and 960; stacked, the panel is 480x2400 with pages at y 0, 800 and 1600.
		int count = scrollPanel.getChildren().size();

		// Scrolling needs at least two pages.
		scrollable = count > 1;

		if (isHorizontal()) {
			scrollPanel.setContentSize(new Point(pageSize.x * count,
					pageSize.y));
		} else {
			scrollPanel.setContentSize(new Point(pageSize.x, pageSize.y
					* count));
		}

		for (int i = 0; i < count; i++) {
			JGNode node = scrollPanel.getChildren().get(i);
			if (isHorizontal()) {
				node.setPosition(pageSize.x * i, 0);
			} else {
				node.setPosition(0, pageSize.y * i);
			}
			// Unlike the other loops over pages, this one checks the type before casting.
			if (node instanceof JGUIWidget) {
				JGUIWidget panel = (JGUIWidget) node;
				panel.setEnabled(i == currPageId);
				panel.setVisible(i == currPageId);
			}
		}
	}

	/**
	 * @return 这个页面视图中的总片数
	 */
	public int getPageCount() {
		return scrollPanel.getChildren().size();
	}

	/**
	 * @return 当前页面的索引号。
	 */
	public int getPageCurrent() {
		return currPageId;
	}

	/**
	 * 为页面视图中的页面更改添加监听器。
	 * 
	 * @param listener
	 *            监听器.
	 */
	public void setPageViewChangeListener(JGScrollPageViewListener listener) {
		selfListener = listener;
	}

	public void setPageControl(JGPageControl pageControl) {
		this.pageControl = pageControl;
	}

	/**
	 * 移动到指定页
	 * 
	 * @param page
	 *            页面的索引号
	 */
	public void scrollTo(int page) {
		// The current page and negative indexes are ignored; other indexes are not checked against
		// the page count here.
		if (page == currPageId || page < 0) {
			return;
		}

		// The panel jumps at once, with no animation, and only its x is set.
		int targetX = -page * pageSize.x;

		// All pages are shown first; pageSelectionChanged then hides every page except the new
		// one.
		for (int i = 0; i < getPageCount(); i++) {
			((JGUIWidget) scrollPanel.getChildren().get(i)).setVisible(true);
		}

		currPageId = page;
		scrollPanel.setPosition(targetX, 0);

		pageSelectionChanged();
	}

	@Override
	public void setListenerPri(int listenerPri) {
		// The given priority is raised by one before it reaches the base class.
		super.setListenerPri(listenerPri + 1);
	}

	public void clearContents() {
		// Removes every page from the inner panel without calling refresh, so currPageId and
		// scrollable keep their values.
		scrollPanel.removeAllChildren();
	}

	public boolean isCanScrolled() {
		return canScrolled;
	}

	public void setCanScrolled(boolean canScrolled) {
		this.canScrolled = canScrolled;
	}

}
