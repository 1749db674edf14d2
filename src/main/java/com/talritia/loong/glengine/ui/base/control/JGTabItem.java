package com.talritia.loong.glengine.ui.base.control;

import com.talritia.loong.glengine.ui.container.JGPanel;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGSprite;

/**
 * 选项卡节点
 */
public abstract class JGTabItem extends JGPanel {
	private boolean selected = false;
	private boolean bInited = false;
	private boolean bInitPanelBg = false;

	public JGTabItem(int width, int height) {
		super((JGSprite) null, width, height);
		selected = false;
	}

	public abstract JGNode getNormalBG();

	public abstract JGNode getSelectBG();

	public abstract void initUI();

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		// Both backgrounds are retained once, on the first call after the item was made or
		// removed, so switching between them with setPanelBg does not free either one.
		if (!bInitPanelBg) {
			bInitPanelBg = true;
			JGNode selectBg = getSelectBG();
			JGNode normalBg = getNormalBG();
			if (selectBg != null) {
				selectBg.retain();
			}
			if (normalBg != null) {
				normalBg.retain();
			}
		}
		this.selected = selected;
		if (selected) {
			setPanelBg(getSelectBG());
		} else {
			setPanelBg(getNormalBG());
		}
	}

	public boolean isbInited() {
		return bInited;
	}

	public void setbInited(boolean bInited) {
		this.bInited = bInited;
	}

	@Override
	public void onRemove() {
		// These releases balance the retain in setSelected, which retains again after a removal.
		super.onRemove();
		if (!bInitPanelBg) {
			return;
		}
		bInitPanelBg = false;
		JGNode selectBg = getSelectBG();
		JGNode normalBg = getNormalBG();
		if (selectBg != null) {
			selectBg.release();
		}
		if (normalBg != null) {
			normalBg.release();
		}
	}

}
