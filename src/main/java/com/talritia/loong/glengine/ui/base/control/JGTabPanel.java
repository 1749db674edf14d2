/*
 * Lays out a tab strip inside a scroll panel and tracks which tab is selected. addTabItem gives
 * each item a tag id equal to its child position, initializes it with only the first selected, and
 * refreshTab places items at fixed lineHeight steps along the vertical or horizontal axis and
 * resizes the scroll extent. A selection comes from a touch-end hit test or from setSelected; both
 * update selIndex, notify the tab listener, then swap the selected state by looking up children at
 * those tag ids.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.control.event.JGTabPanelListener;
import com.talritia.loong.glengine.ui.container.JGScrollPanel;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;

/**
 * 一般用于页签式的选择按钮 ,这个控件支持两类排列,顶部到底部,左边到右边 ,它可以设置选中,不选中状态
 */
public class JGTabPanel extends JGScrollPanel {
	
	//选择事件监听器
	private JGTabPanelListener tabListener;
	//选择事件的事件监听器 ;
	private JGTouchEventListener selfListener;
	//当前选中项
	private int selIndex = 0;
	//宽度或高度
	private int lineHeight = 0; 
	
	protected JGTabPanel(JGScale9Sprite scale9Sprite, int w, int h) {
		super(scale9Sprite, w, h);
	}
	
	/**
	 * 创建JGTabPanel长宽
	 */
	public static JGTabPanel create(int w, int h) {
		return new JGTabPanel(null, w, h);
	}
	
	/**
	 * 创建JGTabPanel的九宫格背景和长宽
	 */
	public static JGTabPanel create(JGScale9Sprite scale9Sprite, int w, int h) {
		return new JGTabPanel(scale9Sprite, w, h);
	}
	
	@Override
	public JGTouchEventListener initEventListener() {
		// Only touch end is handled here; the other phases return false.
		selfListener = new JGTouchEventListener(this) {
			
			@Override
			public boolean onTouchMoved(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onTouchEnded(MotionEvent e) {
				
				if (scrollPanel.getChildren().size() == 0) {
					return false;
				}
				
				boolean exTouch = false;
				// Kept so the previously selected item can be cleared after the hit test.
				int lastSelIndex = selIndex;
				for (JGNode node : scrollPanel.getChildren()) {
					if (!(node instanceof JGTabItem)) {
						continue;
					}
					JGTabItem ti = (JGTabItem) node;
					Rectangle rect = ti.getRealRect();
					// The first enabled, visible tab item whose real rectangle contains the touch
					// point wins.
					if (ti.isEnabled()
							&& ti.isVisible()
							&& rect.containsPoint((int) e.getX(),
									(int) e.getY())) {
						
						// 选到了其中一个，改变TAB显示状态
						ti.setSelected(true);
						selIndex = node.getTagId();
						exTouch = true;
						break;
					}
				}
				
				if (exTouch) {
					//发送选择事件
					fireItemSelected(selIndex);
					
					if (selIndex != lastSelIndex) {
						// Children are indexed by tag id, which relies on addTabItem having set
						// each tag id to the item's position in the child list.
						JGTabItem item = (JGTabItem) scrollPanel.getChildren().get(lastSelIndex);
						if (item != null) {
							item.setSelected(false);
						}
						item = (JGTabItem) scrollPanel.getChildren().get(selIndex);
						if (item != null) {
							item.setSelected(true);
						}
					}
				}
				
				return exTouch;
				
			}
			
			@Override
			public boolean onTouchCanceled(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onTouchBegan(MotionEvent e) {
				return false;
			}
		};
		// Scene priority 0 and the root priority are set before registering, so the dispatcher can
		// order this listener against the parent's.
		selfListener.setScenePri(0);	// 此值表示场景中的优先级
		selfListener.setPri(getRootListenerPri());
		
		// 先注册我们自己的点击事件，再注册父类的 
		JGEventDispatcher.inst().addTouchEventListener(selfListener);
		
		return super.initEventListener();
	}

	@Override
	public void broadcastPri(int rootListenerPri) {
		super.broadcastPri(rootListenerPri);
		// 同步MAIN PRI
		selfListener.setPri(rootListenerPri);
		// 重排事件优先级顺序
		JGEventDispatcher.inst().orderTouchListeners();
		
	}
	
	/**
	 * 通知选中事件
	 * @param index
	 */
	public void fireItemSelected(int index) {
		if (tabListener != null) {
			tabListener.onItemSelected(index);
		}
	}
	
	/**
	 * 设置指定index的item为选中状态
	 * @param index
	 */
	public void setSelected(int index) {
		
		if (scrollPanel.getChildren().size() == 0) {
			return;
		}
		
		// A negative index never equals the counter below, so nothing is selected or fired.
		if(index >= scrollPanel.getChildren().size()){
			return ; 
		}
		
		boolean exTouch = false;
		int lastSelIndex = selIndex;
		int number  = 0 ; 
		for (JGNode node : scrollPanel.getChildren()) {
			if (!(node instanceof JGTabItem)) {
				continue;
			}
			// The index counts only JGTabItem children, so index 2 picks the third tab item.
			if(index != number){
				number ++ ; 
				continue;
			}
			JGTabItem ti = (JGTabItem) node;
			
			if (ti.isEnabled() && ti.isVisible()) {
				// 选到了其中一个，改变TAB显示状态
				ti.setSelected(true);
				selIndex = node.getTagId();
				exTouch = true;
			}
			// Stops at the target even when it is disabled or hidden; in that case no selection
			// change or event happens.
			break ; 
		}
		
		if (exTouch) {
			//发送选择事件
			fireItemSelected(selIndex);
			
			if (selIndex != lastSelIndex) {
				JGTabItem item = (JGTabItem) scrollPanel.getChildren().get(
						lastSelIndex);
				if (item != null) {
					item.setSelected(false);
				}
				item = (JGTabItem) scrollPanel.getChildren().get(selIndex);
				if (item != null) {
					item.setSelected(true);
				}
			}
		}
		
	}

	/**
	 * 添加一个tabItem
	 */
	public void addTabItem(JGTabItem tabItem) {
		// Derived once, from the first item added, unless setLineHeight already set it: width for
		// horizontal, height for vertical, divided by UI scale, e.g. 200 px at scale 2 gives 100.
		if (lineHeight == 0) {
			//获取每个TAB的高度,这里要除以UI缩放值
			lineHeight = tabItem.getContentSize().x; 
			if(isVertical()){
				lineHeight = tabItem.getContentSize().y;
			}
			lineHeight = (int) (lineHeight/ResolutionHelper.inst().getUIScale());
		}
		// Tag id is the child count before adding, so the third item gets 2.
		int idx = scrollPanel.getChildren().size();
		tabItem.setTagId(idx);
		// Items already initialized keep their current selected state.
		if (!tabItem.isbInited()) {
			tabItem.initUI();
			tabItem.setSelected(idx == 0);
			tabItem.setbInited(true);
		}
		
		addChild(tabItem);
		refreshTab();
	}
	
	/**
	 * A nonzero value set before the first item is added stops addTabItem from deriving it.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * 刷新TAB关系
	 */
	private void refreshTab(){
		int i = 0;
		//获取大小
		PointF size = new PointF(scrollPanel.getContentSize());
		size = ResolutionHelper.inst().pixelToPointF(size);
		
		for (JGNode node : scrollPanel.getChildren()) {
			// Each child is offset by its position times lineHeight, e.g. the third child at
			// lineHeight 100 sits at 200.
			int posi = i * lineHeight;
			if(isVertical()){
				//垂直的，从顶上往下顺序加入
				node.setPosition(0,posi);
			}else{
				//水平的，从左边往右边顺序加入
				node.setPosition(posi,0);
			}
			i++;
		}
		
		//重设宽度或则长度
		float maxw = size.x;
		float maxh = size.y;
		int offset = 10; 
		if(isVertical()){
			// The stacking axis spans all items plus a 10 margin, e.g. 3 items of 100 give 310;
			// the other axis keeps the scroll panel's content size converted to points.
			maxh = (scrollPanel.getChildren().size() * lineHeight) + offset;
		}else{
			maxw = (scrollPanel.getChildren().size() * lineHeight) + offset;
		}
		
		setMaxWH((int)maxw, (int)maxh);
		
	}

	@Override
	public void onRemove() {
		super.onRemove();
		// Unregisters the listener added in initEventListener so it no longer receives touches.
		JGEventDispatcher.inst().removeTouchEventListener(selfListener);
	}

	
	public JGTabPanelListener getTabListener() {
		return tabListener;
	}

	/**
	 * 选择事件
	 * @param tabListener
	 */
	public void setTabListener(JGTabPanelListener tabListener) {
		this.tabListener = tabListener;
	}

	/**
	 * 获取选择项
	 * @return
	 */
	public int getSelIndex() {
		return selIndex;
	}


}
