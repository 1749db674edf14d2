package com.talritia.loong.graphics.stringdraw;

import android.util.SparseArray;

import com.talritia.glengine.ResolutionHelper;
import com.galvoria.loong.common.FontUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out marked-up text into positioned items, wrapping at width; a width of -1 disables
 * wrapping and is replaced by the measured maximum width.
 */
public class StringDraw {

	private String source = "";
	private int length;
	private List<StringDrawItem> items = new ArrayList<StringDrawItem>();

	private static Map<String, Class<? extends StringDrawItem>> itemMap = new HashMap<String, Class<? extends StringDrawItem>>();

	boolean needArrange = true;

	/**
	 * The tag is stored with a leading "<" because lookup uses the first two characters of a
	 * match, e.g. "c" becomes "<c".
	 */
	public static void registerStringDrawItem(String tag, Class<? extends StringDrawItem> clazz) {
		if (!tag.startsWith("<")) {
			tag = "<" + tag;
		}
		itemMap.put(tag, clazz);
	}

	private Font font = null;

	private int totalHeight = 0;

	private boolean simpleMode = false;

	public StringDraw(String str, int width, int height) {
		this.width = width;

		formatString(str, width);
		arrange(FontUtil.font, 0);
	}

	public StringDraw(String str, int width, int height, Font font) {
		this.font = font;
		this.width = width;

		formatString(str, width);
		arrange(font, 0);
	}

	public StringDraw(String str, int width, int height, Font font, boolean simpleMode, int hheight) {
		this.simpleMode = simpleMode;
		this.font = font;
		this.width = width;

		formatString(str, width);
		arrange(font, hheight);
	}

	private void formatString(String text, int width) {
		// Matches one tagged run such as "<cff0000>text</c>"; the body cannot contain angle
		// brackets, so nested tags are left as plain text.
		String p = "<[cfibsCFIBSA-Fa-f0-9:]+>[^<>]+</[scfibCFIBS]>";
		Pattern pattern = Pattern.compile(p);

		String[] blocks = text.split("\n");

		for (String block : blocks) {
			Matcher m = pattern.matcher(block);
			int preIndex = 0;
			boolean newLine = true;
			// Text between matches becomes a plain item; only the first item of each "\n" block is
			// flagged as a new line.
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				if (preIndex != start) {
					String at = block.substring(preIndex, start);
					StringDrawItem tmp = new StringDrawItem(at, width);
					if (newLine) {
						tmp.setNewLine(newLine);
						newLine = false;
					}
					items.add(tmp);
				}
				preIndex = end;
				String tt = m.group();
				StringDrawItem item = null;

				// Lookup key is the first two characters; a tag with no registered class is
				// silently dropped, along with its text.
				String tag = tt.substring(0, 2);
				Class<? extends StringDrawItem> clazz = StringDraw.itemMap.get(tag);

				if (clazz != null) {
					try {
						// Registered classes must expose a public (String, int) constructor, or
						// the run is dropped after printing the exception.
						Constructor<? extends StringDrawItem> cons = clazz.getConstructor(new Class[] { String.class, int.class });
						item = cons.newInstance(new Object[] { tt, width });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (item != null) {
					items.add(item);
					if (newLine) {
						item.setNewLine(newLine);
						newLine = false;
					}
				}

			}
			if (preIndex != block.length()) {
				String at = block.substring(preIndex);
				StringDrawItem tmp = new StringDrawItem(at, width);
				if (newLine) {
					tmp.setNewLine(newLine);
				}
				items.add(tmp);
			} else {
				// An empty block still yields an empty item so blank lines keep their vertical
				// space.
				if (block.equals("")) {
					StringDrawItem tmp = new StringDrawItem("", width);
					if (newLine) {
						tmp.setNewLine(newLine);
					}
					items.add(tmp);
				}
			}
		}

		// Rebuilds source from items, with "\n" before each item that starts a line after the first.
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine() && i > 0) {
				source += "\n";
			}
			source += item;
		}

	}

	public int length() {
		return length;
	}

	private int maxWidth;
	private int width;

	/**
	 * Positions items line by line; hheight is extra spacing added between lines.
	 */
	public void arrange(Font font, int hheight) {

		List<StringDrawItem> newItems = new ArrayList<StringDrawItem>();

		int l = -1;
		int offsetx = 0;
		int offsety = 0;
		maxWidth = -1;
		int lineHeight = -1;

		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				l++;
				offsetx = 0;
				if (l == 0) {
					offsety = 0;
				} else {
					// Lines advance by the tallest item seen on the previous line plus hheight.
					offsety += lineHeight + hheight;
					lineHeight = -1;
				}

			}
			item.setOffsetx(offsetx);
			item.setOffsety(offsety);
			int w = item.stringWidth(font);

			// Overflowing items are split repeatedly; each first part ends a line and the
			// remainder starts a new one until it fits.
			if (offsetx + w > width && width != -1) {
				StringDrawItem tmp = item;
				while (tmp != null) {
					StringDrawItem[] ii = tmp.split(font);
					// Simple mode converts convertible parts to color items before marking them
					// small, so width is measured in the final form.
					if (simpleMode) {
						if (ii[0] instanceof IToStringDrawColorItem) {
							ii[0] = ((IToStringDrawColorItem) ii[0]).toStringDrawColorItem();
						}
						ii[0].setSmall(true);

						if (ii[1] instanceof IToStringDrawColorItem) {
							ii[1] = ((IToStringDrawColorItem) ii[1]).toStringDrawColorItem();
						}
						ii[1].setSmall(true);
					}
					ii[0].setOffsetx(offsetx);
					ii[0].setOffsety(offsety);
					ii[0].setNewLine(tmp.isNewLine());
					ii[0].setSmall(simpleMode);
					newItems.add(ii[0]);
					if (ii[0].stringWidth(font) + offsetx > maxWidth) {
						maxWidth = ii[0].stringWidth(font) + offsetx;
					}
					if (ii[0].stringHeight(font) > lineHeight) {
						lineHeight = ii[0].stringHeight(font);
					}
					offsetx = 0;
					l++;
					offsety += lineHeight + hheight;
					lineHeight = -1;

					ii[1].setOffsetx(offsetx);
					ii[1].setOffsety(offsety);
					ii[1].setNewLine(true);
					ii[1].setSmall(simpleMode);
					if (ii[1].stringHeight(font) > lineHeight) {
						lineHeight = ii[1].stringHeight(font);
					}

					int ww = ii[1].stringWidth(font);
					// The remainder is compared against the full width because it starts at x = 0
					// on the new line.
					if (ww > width) {
						tmp = ii[1];

						continue;
					} else {
						tmp = null;
						newItems.add(ii[1]);
						if (ii[1].stringHeight(font) > lineHeight) {
							lineHeight = ii[1].stringHeight(font);
						}
						offsetx += ww;
					}
				}
			} else {
				if (simpleMode) {
					if (item instanceof IToStringDrawColorItem) {
						item = ((IToStringDrawColorItem) item).toStringDrawColorItem();
						item.setOffsetx(offsetx);
						item.setOffsety(offsety);
						w = item.stringWidth(font);
					}
					item.setSmall(true);
					w = item.stringWidth(font);
				}
				newItems.add(item);
				offsetx += w;
				if (item.stringHeight(font) > lineHeight) {
					lineHeight = item.stringHeight(font);
				}
			}
			if (offsetx > maxWidth) {
				maxWidth = offsetx;
			}
		}
		// Height includes the 3D edge above and below, e.g. offsety 40, lineHeight 20, edge 2
		// gives 64.
		totalHeight = offsety + lineHeight + ResolutionHelper.inst().get3dStringEdge() * 2;
		items = newItems;
		length = l + 1;
		needArrange = false;
		// The second pass recomputes each line's tallest item so items on the same line share one
		// baseline.
		l = -1;

		// 对于内嵌有效的情况, 需要将不同高度的文本进行适当的偏移
		SparseArray<Integer> lineHeights = new SparseArray<Integer>();
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				if (l >= 0 && lineHeight > 0)
					lineHeights.put(l, lineHeight);
				l++;
				lineHeight = -1;
			}
			if (item.stringHeight(font) > lineHeight) {
				lineHeight = item.stringHeight(font);
			}
		}
		lineHeights.put(l, lineHeight);
		l = -1;
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				l++;
				// A line with no recorded height falls back to the font height.
				lineHeight = lineHeights.get(l, font.getHeight());
			}
			// Items draw bottom-aligned at offsety + lineHeight, so this value sets their
			// baseline.
			item.setLineHeight(ResolutionHelper.inst().get3dStringEdge() * 2 + lineHeight);
		}
		if (width == -1) {
			width = maxWidth;
		}
	}

	public String getSource() {
		return source;
	}

	public void draw(Graphics g, int x, int y, int color) {
		// Arranges lazily with the graphics font when no layout exists yet.
		if (needArrange)
			arrange(g.getFont(), 0);
		if (this.font != null) {
			g.setFont(this.font);
		}
		for (StringDrawItem item : items) {
			item.draw(g, x, y, color);
		}
	}

	public void draw3D(Graphics g, int x, int y, int color, int bgColor) {
		if (needArrange)
			arrange(g.getFont(), 0);
		if (this.font != null) {
			g.setFont(this.font);
		}
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			item.draw3d(g, x, y, color, bgColor);
		}
	}

	public void drawShadow(Graphics g, int x, int y, int color, int shadowColor) {
		// The shadow is drawn first, offset by one pixel, so the main text covers it.
		draw(g, x + 1, y + 1, shadowColor);
		draw(g, x, y, color);
	}

	public void draw3D(Graphics g, int x, int y, int color, int bgColor, int maxHeight) {
		// maxHeight is not applied; the full text is drawn.
		draw3D(g, x, y, color, bgColor);
	}

	public void drawShadow(Graphics g, int x, int y, int color, int shadowColor, boolean enable3D) {
		drawShadow(g, x, y, color, shadowColor);

	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getStringHeight(Font font) {
		return totalHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	public List<StringDrawItem> getItems() {
		return items;
	}

}
