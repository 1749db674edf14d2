package com.talritia.loong.glengine.ui.container;

import android.graphics.Point;

import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGScale9Sprite;
import com.talritia.loong.graphics.sprite.JGSprite;

/**
 * 作为标签和按钮等其他UI组件的布局面板，功能与JavaSE的JPanel类似。
 * 
 * 
 */
public class JGPanel extends JGUIWidget {
	/**
	 * Background node, always kept as a child at z-order 0 so that later children draw above it.
	 */
	private JGNode panelBg;
	private boolean useownancour = false;

	/**
	 * 构造一个新的面板。
	 */
	protected JGPanel() {
		// Panels are anchored at their top-left corner, so position and content size describe the
		// same rectangle.
		setAnchor(0, 0);
	}

	/**
	 * 构造一个新的面板。
	 * 
	 * @param background
	 *            面板的背景。
	 * @param width
	 *            面板的宽度。
	 * @param height
	 *            面板的高度。
	 */
	protected JGPanel(JGScale9Sprite background, int width, int height) {
		// Setting the background before the content size; a null background leaves the panel
		// without one.
		setPanelBg(background);
		if (background != null) {
			background.setWidthAndHeight(width, height);
			// The background is owned by this panel, so it must not be recycled automatically
			// while the panel still uses it.
			background.setAutoRecycle(false);
		}
		setContentSize(new Point(width, height));
		setAnchor(0, 0);
	}

	/**
	 * 构造一个新的面板。
	 * 
	 * @param background
	 *            面板的背景。
	 * @param width
	 *            面板的宽度。
	 * @param height
	 *            面板的高度。
	 */
	protected JGPanel(JGSprite background, int width, int height) {
		// set the background image
		setPanelBg(background);
		setContentSize(new Point(width, height));
		setAnchor(0, 0);
	}

	/**
	 * 构造一个新的面板。
	 * 
	 * @param width
	 *            面板的宽度。
	 * @param height
	 *            面板的高度。
	 * 
	 */

	public static JGPanel create(int width, int height) {
		// The cast picks the JGSprite constructor; a bare null would be ambiguous between the two
		// overloads.
		return new JGPanel((JGSprite) null, width, height);
	}

	/**
	 * 使用9个切片背景绘制构造一个新的面板。
	 * 
	 * @param background
	 *            面板的背景。
	 * @param width
	 *            面板的宽度。
	 * @param height
	 *            面板的高度。
	 */
	public static JGPanel create(JGScale9Sprite background, int width,
			int height) {
		return new JGPanel(background, width, height);
	}

	/**
	 * 使用普通背景绘制构造一个新的面板。
	 * 
	 * @param background
	 *            面板的背景。
	 * @param width
	 *            面板的宽度。
	 * @param height
	 *            面板的高度。
	 */
	public static JGPanel create(JGSprite background, int width, int height) {
		return new JGPanel(background, width, height);
	}

	public JGNode getPanelBg() {
		return panelBg;
	}

	public void setPanelBg(JGNode panelBg) {
		// Replacing the background detaches the old one first, so only one background child exists
		// at a time.
		if (this.panelBg != null) {
			removeChild(this.panelBg);
		}
		if (panelBg != null) {
			// When useownancour is set, the caller's position for the background is kept;
			// otherwise it is pinned to the panel origin.
			if (!isUseownancour()) {
				panelBg.setPosition(0, 0);
			}
			panelBg.setAnchor(0, 0);
			super.addChild(panelBg, 0, "");
		}
		this.panelBg = panelBg;
	}

	/**
	 * Only affects backgrounds set after the flag changes; a background already attached keeps its
	 * position.
	 */
	public boolean isUseownancour() {
		return useownancour;
	}

	public void setUseownancour(boolean useownancour) {
		this.useownancour = useownancour;
	}

}
