/*
 * Shows a row of page dots, one button per page, drawing the selected page with the selected
 * sprite and the rest with the normal one. initWidget lays the dots out centered on the widget's
 * origin. setCurrentPage swaps the images by walking the first pageCount children, which must be
 * those buttons in order.
 */
package com.talritia.loong.glengine.ui.base.control;

import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.base.control.event.JGButtonListener;
import com.talritia.loong.glengine.ui.base.control.event.JGPageControlSelListener;
import com.talritia.loong.graphics.sprite.JGSprite;

/**
 * 页码选择器
 */
public class JGPageControl extends JGUIWidget {
	private JGSprite normal, selected;
	private int pageCount;
	private int pageSel;
	private Point size;
	private JGPageControlSelListener pageSelListener;

	public static JGPageControl create(JGSprite normal, JGSprite selected, int width, int height, int pageCount,
			int pageSel) {
		return new JGPageControl(normal, selected, width, height, pageCount, pageSel);
	}

	private JGPageControl(JGSprite normal, JGSprite selected, int width, int height, int pageCount, int pageSel) {
		this.normal = normal;
		this.selected = selected;
		setContentSize(new Point(width, height));
		this.pageCount = pageCount;
		this.pageSel = pageSel;
		this.size = new Point(width, height);
		this.setAnchor(0.5f, 0.5f);

		this.initWidget();
	}

	private void initWidget() {
		int dx;
		final PointF size = normal.getContentSizeInPoint();
		int width = (int) size.x;
		int space = 15;
		// For example, dot width 20, 3 pages and spacing 15 give wholeWidth 90, dx -45 and dot
		// centers at -35, 0 and 35.
		int wholeWidth = pageCount * width + ((pageCount - 1) * space);
		dx = -wholeWidth / 2;
		for (int i = 0; i < pageCount; i++) {
			final int index = i;
			JGButton button = JGButton.create(pageSel == i ? selected : normal, "");
			button.setIsGray(false);
			button.setEnabled(false);
			button.setBtnListener(new JGButtonListener() {
				@Override
				public boolean onPressed(JGButton source) {
					onPageChanged(index);
					return true;
				}
			});
			button.setPosition(dx + size.x / 2, 0);
			dx += width + space;
			addChild(button);
		}
	}

	/**
	 * The images are updated before the listener is told, so the new page is already shown as
	 * selected when the listener runs.
	 */
	private void onPageChanged(int page) {
		setCurrentPage(page);
		if (pageSelListener != null) {
			pageSelListener.onPageControlSelectionChanged(page);
		}
	}

	public void setCurrentPage(int current) {
		this.pageSel = current;
		for (int i = 0; i < pageCount; i++) {
			JGButton btn = (JGButton) getChildren().get(i);
			// A value outside 0 to pageCount-1 leaves every dot with the normal image.
			JGSprite image = pageSel == i ? selected : normal;
			btn.setBtnImages(image, image);
		}
	}

	public void setPageControlListener(JGPageControlSelListener pageSelListener) {
		this.pageSelListener = pageSelListener;
	}
}
