package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.control.event.JGButtonAniListener;
import com.talritia.loong.glengine.ui.base.control.event.JGButtonListener;
import com.talritia.loong.glengine.ui.base.control.event.JGListPanelListener;
import com.talritia.loong.glengine.ui.container.JGPanel;
import com.talritia.loong.glengine.ui.container.JGScrollPanel;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横/纵向滚动的List组件，扩展自JGScrollPanel。<br />
 * 需要使用addListItem(JGListItem listItem)来添加Item。
 * 
 * @see JGListItem
 */
public class JGListPanel extends JGScrollPanel {
	private int lineHeight = 0;// 单个表格的高度

	private int selIndex = 0;
	private JGButtonListener listener;
	private JGButtonAniListener aniListener;

	private List<JGListItem> itemList = new ArrayList<JGListItem>();// 表格列表
	private JGListPanelListener listListener;// 表格监听器

	private int itemSelect = -1;
	private JGScale9Sprite itemSelIcon;// 表格被选中的图标

	private int listSize = 0;
	private JGPanel panel;

	protected JGListPanel(JGScale9Sprite background1, JGScale9Sprite background2, JGScale9Sprite itemSelIcon, int width,
			int height) {
		super(background1, width, height);
		// The scroll panel is taken off this panel and put inside the clipped inner panel, so
		// items are cut off at the inner border.
		super.removeChild(scrollPanel);
		this.itemSelIcon = itemSelIcon;
		// The 40 pixels of inset match the inner panel built below: contentPanel sits 13 in and is
		// 26 smaller, and panel sits a further 7 in.
		scrollPanel.setContentSize(new Point(width - 40, height - 40));

		JGPanel contentPanel = JGPanel.create(background2, width - 26, height - 26);
		panel = JGPanel.create(width - 40, height - 40);

		contentPanel.setPosition(13, 13);
		contentPanel.setAnchor(0f, 0f);
		contentPanel.setParent(this);
		contentPanel.addChild(panel);
		// contentPanel is put straight into children rather than through addChild, because addChild
		// here rejects anything that is not a JGListItem.
		children.add(contentPanel);

		panel.addChild(scrollPanel);

		panel.setClip(true);
		panel.setPosition(new PointF(7, 7));

		childrenDirty = true;

		setScrollDir(JGUI_SCROLL_DIR_VERTICAL);
	}

	/**
	 * 创建一个JGListPanel
	 * 
	 * @param background1
	 *            JGListPanel的背景
	 * @param background2
	 *            内容panel的背景
	 * @param width
	 *            JGListPanel的宽
	 * @param height
	 *            JGListPanel的高
	 * @return {@link JGListPanel}
	 */
	public static JGListPanel create(JGScale9Sprite background1, JGScale9Sprite background2, int width, int height) {
		return new JGListPanel(background1, background2, null, width, height);
	}

	/**
	 * 创建一个JGListPanel
	 * 
	 * @param background1
	 *            JGListPanel的背景
	 * @param background2
	 *            内容panel的背景
	 * @param itemSelIcon
	 *            选中项背景
	 * @param width
	 *            JGListPanel的宽
	 * @param height
	 *            JGListPanel的高
	 * @return {@link JGListPanel}
	 */
	public static JGListPanel create(JGScale9Sprite background1, JGScale9Sprite background2, JGScale9Sprite itemSelIcon,
			int width, int height) {
		return new JGListPanel(background1, background2, itemSelIcon, width, height);
	}

	@Override
	public JGTouchEventListener initEventListener() {
		listener = new JGButtonListener() {
			@Override
			public boolean onPressed(JGButton source) {
				boolean rtn = false;

				if (listListener != null) {
					// Changes the highlight before the listener runs, so the listener already sees
					// the new itemSelect.
					changeItemSel(source.getTagId());

					rtn = listListener.onItemSelected(source.getTagId());
				}
				return rtn;
			}
		};

		aniListener = new JGButtonAniListener() {
			@Override
			public void onRestoreAniEnded(JGButton source) {
				if (source != null) {
					source.setzOrder(0);
				}
			}

			@Override
			public void onRestoreAniBegan(JGButton source) {
				if (source != null) {
					// The button being restored is drawn above its neighbours while its animation
					// plays, then goes back to zOrder 0.
					source.setzOrder(10);
				}
			}
		};

		return super.initEventListener();
	}

	/**
	 * fire List Item 触发事件，用于外部控制触发列表项
	 * 
	 * @param index
	 */
	public void fireItemSelected(int index) {
		if (listListener != null) {
			changeItemSel(index);
			listListener.onItemSelected(index);
		}
	}

	/**
	 * 改变被选中Item
	 * 
	 * @param index
	 *            新的被选中Item
	 */
	public void changeItemSel(int index) {
		// The highlight changes only when a select icon was given; without one, itemSelect stays
		// -1.
		if (itemSelect != index) {
			if (itemSelIcon != null) {
				if (itemSelect != -1) {
					// The index is used on itemList with no bounds check; removeListItem keeps
					// itemSelect on its item.
					itemList.get(itemSelect).recover();
				}
				itemSelect = index;
				itemList.get(itemSelect).setBtnImages(itemSelIcon, itemSelIcon);
			}
		}

	}

	/**
	 * 清除被选中Item
	 */
	public void clearItemSel() {
		if (itemSelIcon != null) {
			if (itemSelect != -1) {
				itemList.get(itemSelect).recover();
			}
		}

		itemSelect = -1;
	}

	/**
	 * 移除指定位置的列表项
	 */
	public void removeListItem(int index) {
		// Only the upper bound is checked, so a negative index throws.
		if (index < this.itemList.size()) {
			JGButton btn = this.itemList.get(index);
			btn.setTag("-1");
			btn.setTagId(-1);
			btn.setVisible(false);
			btn.setEnabled(false);
			this.scrollPanel.removeChild(btn);
			// The selection goes with its item and moves up with the items after the removed one.
			if (index == itemSelect) {
				clearItemSel();
			} else if (index < itemSelect) {
				itemSelect--;
			}
			this.itemList.remove(index);
			this.refreshListView();
		}
	}

	/**
	 * 添加列表项
	 * 
	 * @param listItem
	 */
	public void addListItem(JGListItem listItem) {
		if (lineHeight == 0) {
			// Only the first item sets lineHeight: its height when vertical, otherwise its width,
			// divided by the UI scale.
			lineHeight = (int) (listItem.getContentSize().x / ResolutionHelper.inst().getUIScale());
			if (isVertical()) {
				lineHeight = (int) (listItem.getContentSize().y / ResolutionHelper.inst().getUIScale());
			}
		}
		// The tag id is the item's index among the scroll panel's children, which is also the
		// index passed to listeners.
		int idx = scrollPanel.getChildren().size();
		listItem.setTagId(idx);
		// initUI and the listeners are set up only once, so an item that is removed and added
		// again keeps its first setup.
		if (!listItem.isbInited()) {
			listItem.initUI();
			listItem.setSelected(false);
			listItem.setbInited(true);
			listItem.setBtnListener(listener);
			listItem.setAniListener(aniListener);
		}
		addChild(listItem);
		itemList.add(listItem);

		this.refreshList();
	}

	@Override
	public void addChild(JGNode node, int zOrder, String tag) {
		if (node instanceof JGListItem) {
			super.addChild(node, zOrder, tag);
		} else {
			throw new IllegalArgumentException("JGListPanel 只能添加类型为 JGListItem 的子节点");
		}
	}

	/**
	 * 改变每个Item的高度
	 * 
	 * @param height
	 */
	public void setLineHeight(int height) {
		lineHeight = height;
	}

	/**
	 * 刷新通过addListItem(JGListItem listItem)添加的Items
	 */
	public void refreshListView() {
		this.refreshList();
	}

	private void refreshList() {
		int i = 0;
		PointF size = new PointF(scrollPanel.getContentSize());
		size = ResolutionHelper.inst().pixelToPointF(size);

		this.listSize = 0;
		// This local shadows the field, so refreshList ignores setLineHeight and uses the sizes of
		// the items themselves.
		int lineHeight = 0;

		// In the order the items were added: the children's order changes with their zOrder.
		for (JGNode node : itemList) {
			if (node instanceof JGListItem) {
				// Tag ids follow the items' places, so they stay indexes after a removal.
				node.setTagId(i);
				PointF nodeSize = ResolutionHelper.inst().pixelToPointF(new PointF(node.getContentSize()));

				if (lineHeight == 0) {
					lineHeight = isVertical() ? (int) nodeSize.y : (int) nodeSize.x;
				}

				if (isVertical()) {
					// Items are stacked end to end, each centred in its slot. Example: heights 50
					// and 30 give centres 25 and 65, and listSize 80.
					int posi = this.listSize + (int) nodeSize.y / 2;
					((JGListItem) node).setPositionDirect(new PointF(size.x / 2, posi));
					lineHeight = (int) nodeSize.y;
					this.listSize += lineHeight;
				} else {
					int posi = this.listSize + (int) nodeSize.x / 2;
					((JGListItem) node).setPositionDirect(new PointF(posi, size.y / 2));
					lineHeight = (int) nodeSize.x;
					this.listSize += lineHeight;
				}
			}
			i++;
		}

		// maxWidth为parent的宽度。
		// maxHeight为最大的纵向高度
		float maxw = size.x;
		float maxh = size.y;

		if (isVertical()) {
			// One extra line of the last item's size is added, so the list can scroll past its
			// end.
			maxh = this.listSize + lineHeight;
		} else {
			maxw = this.listSize + lineHeight;
		}

		this.setMaxWH((int) maxw, (int) maxh);
	}

	@Override
	public Point getContainerSize() {
		return panel == null ? getContentSize() : panel.getContentSize();
	}

	@Override
	public void onRemove() {
		super.onRemove();
	}

	/**
	 * 设置Item点击事件监听器
	 * 
	 * @param listListener
	 */
	public void setListListener(JGListPanelListener listListener) {
		this.listListener = listListener;
	}

	@Override
	protected void onTouchCanceled() {
		// Cancelling a scroll also cancels the dispatcher's touch, then releases any item left
		// looking pressed.
		JGEventDispatcher.inst().onTouchCanceled(null);

		for (JGNode item : scrollPanel.getChildren()) {
			if (item instanceof JGListItem) {
				JGListItem listItem = (JGListItem) item;
				if (listItem.isPressed) {
					listItem.setSelected(false);
					listItem.restoreState();
				}
			}
		}
	}

	public int getItemSelect() {
		return itemSelect;
	}
}
