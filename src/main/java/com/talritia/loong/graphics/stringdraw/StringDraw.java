/*
 * Turns marked-up text into a list of positioned items and draws them. The constructor first runs
 * formatString, which splits the text on newlines and cuts each line into plain runs and tagged
 * runs such as <c..>..</c>. Tagged runs are built through classes registered in the static
 * itemMap. arrange then lays the items out, wrapping any that overflow width by splitting them,
 * and sets each item's offsets and line height. Drawing hands every arranged item the origin and
 * color. The registry is shared by all instances, so a tag must be registered before a StringDraw
 * that uses it is built.
 */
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

public class StringDraw {

	/**
	 * Rebuilt from the parsed items through their toString, so it holds only runs that produced an
	 * item.
	 */
	private String source = "";
	private int length;
	private List<StringDrawItem> items = new ArrayList<StringDrawItem>();

	/**
	 * Keys are "<" plus a tag and are looked up with the first two characters of a tagged run, so
	 * only one-letter tags such as "c" can match.
	 */
	private static Map<String, Class<? extends StringDrawItem>> itemMap = new HashMap<String, Class<? extends StringDrawItem>>();

	/**
	 * Cleared by arrange; draw re-arranges with the Graphics font while it is still set.
	 */
	boolean needArrange = true;

	/**
	 * The class needs a public (String, int) constructor, which receives the whole tagged run and
	 * the wrap width. Registering the same tag again replaces the earlier class.
	 */
	public static void registerStringDrawItem(String tag, Class<? extends StringDrawItem> clazz) {
		if (!tag.startsWith("<")) {
			tag = "<" + tag;
		}
		itemMap.put(tag, clazz);
	}

	private Font font = null;

	/**
	 * Set by arrange: top of the last line plus its height plus twice the 3D string edge.
	 */
	private int totalHeight = 0;

	/**
	 * When true, arrange turns convertible items into color items and marks every item small.
	 */
	private boolean simpleMode = false;

	/**
	 * Arranges with the shared FontUtil font but leaves this.font null, so draw keeps whatever
	 * font the Graphics already has.
	 */
	public StringDraw(String text, int width, int height) {
		this.width = width;

		formatString(text, width);
		arrange(FontUtil.font, 0);
	}

	public StringDraw(String text, int width, int height, Font font) {
		this.font = font;
		this.width = width;

		formatString(text, width);
		arrange(font, 0);
	}

	public StringDraw(String text, int width, int height, Font font, boolean simpleMode, int lineSpacing) {
		this.simpleMode = simpleMode;
		this.font = font;
		this.width = width;

		formatString(text, width);
		arrange(font, lineSpacing);
	}

	/**
	 * The first item added for each newline-separated block gets newLine; if a tagged run yields
	 * no item, the flag passes to the next one. A tagged run whose tag isn't registered, or whose
	 * constructor throws, is dropped. An empty block still adds an empty item so a blank line
	 * keeps its place.
	 */
	private void formatString(String text, int width) {
		// A tagged run needs a body without angle brackets and a one-letter closing tag; text that
		// doesn't fit this stays plain, brackets included.
		String regex = "<[cfibsCFIBSA-Fa-f0-9:]+>[^<>]+</[scfibCFIBS]>";
		Pattern pattern = Pattern.compile(regex);

		String[] blocks = text.split("\n");

		for (String block : blocks) {
			Matcher m = pattern.matcher(block);
			int preIndex = 0;
			boolean newLine = true;
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				if (preIndex != start) {
					String plainText = block.substring(preIndex, start);
					StringDrawItem plainItem = new StringDrawItem(plainText, width);
					if (newLine) {
						plainItem.setNewLine(newLine);
						newLine = false;
					}
					items.add(plainItem);
				}
				preIndex = end;
				String taggedRun = m.group();
				StringDrawItem item = null;

				// For "<cFF0000>red</c>" this is "<c".
				String tag = taggedRun.substring(0, 2);
				Class<? extends StringDrawItem> clazz = StringDraw.itemMap.get(tag);

				if (clazz != null) {
					try {
						Constructor<? extends StringDrawItem> cons = clazz.getConstructor(new Class[] { String.class, int.class });
						item = cons.newInstance(new Object[] { taggedRun, width });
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
			// Text after the last tagged run, or the whole block if none matched.
			if (preIndex != block.length()) {
				String plainText = block.substring(preIndex);
				StringDrawItem plainItem = new StringDrawItem(plainText, width);
				if (newLine) {
					plainItem.setNewLine(newLine);
				}
				items.add(plainItem);
			} else {
				if (block.equals("")) {
					StringDrawItem plainItem = new StringDrawItem("", width);
					if (newLine) {
						plainItem.setNewLine(newLine);
					}
					items.add(plainItem);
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

	/**
	 * Line count from the last arrange, including lines made by wrapping.
	 */
	public int length() {
		return length;
	}

	/**
	 * Widest right edge reached by any item during arrange.
	 */
	private int maxWidth;
	/**
	 * Wrap width in pixels; -1 means no wrapping, and arrange then sets it to maxWidth.
	 */
	private int width;

	/**
	 * Positions items line by line; lineSpacing is extra spacing added between lines.
	 */
	public void arrange(Font font, int lineSpacing) {

		List<StringDrawItem> newItems = new ArrayList<StringDrawItem>();

		// line starts at -1 so the first newLine item makes it 0; lineHeight -1 means nothing has
		// been measured yet on the current line.
		int line = -1;
		int offsetx = 0;
		int offsety = 0;
		maxWidth = -1;
		int lineHeight = -1;

		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				line++;
				offsetx = 0;
				if (line == 0) {
					offsety = 0;
				} else {
					// Lines advance by the tallest item seen on the previous line plus lineSpacing.
					offsety += lineHeight + lineSpacing;
					lineHeight = -1;
				}

			}
			item.setOffsetx(offsetx);
			item.setOffsety(offsety);
			int w = item.stringWidth(font);

			// Example: width 100, offsetx 60, an item 80 wide with 10-pixel characters. split
			// counts from 60 and fits 4 characters (60+40=100), so parts[0] holds 4 characters at
			// x 60. parts[1] holds the other 4 at x 0 on the next line; being 40 wide it fits, and
			// offsetx becomes 40.
			if (offsetx + w > width && width != -1) {
				// Each pass leaves parts[0] on the current line and starts a new one; parts[1] is
				// split again while still wider than width, so one run can span several lines.
				StringDrawItem rest = item;
				while (rest != null) {
					StringDrawItem[] parts = rest.split(font);
					if (simpleMode) {
						if (parts[0] instanceof IToStringDrawColorItem) {
							parts[0] = ((IToStringDrawColorItem) parts[0]).toStringDrawColorItem();
						}
						parts[0].setSmall(true);

						if (parts[1] instanceof IToStringDrawColorItem) {
							parts[1] = ((IToStringDrawColorItem) parts[1]).toStringDrawColorItem();
						}
						parts[1].setSmall(true);
					}
					parts[0].setOffsetx(offsetx);
					parts[0].setOffsety(offsety);
					// Only the first piece keeps the original's newLine; every later piece starts
					// its own line.
					parts[0].setNewLine(rest.isNewLine());
					parts[0].setSmall(simpleMode);
					newItems.add(parts[0]);
					if (parts[0].stringWidth(font) + offsetx > maxWidth) {
						maxWidth = parts[0].stringWidth(font) + offsetx;
					}
					if (parts[0].stringHeight(font) > lineHeight) {
						lineHeight = parts[0].stringHeight(font);
					}
					offsetx = 0;
					line++;
					offsety += lineHeight + lineSpacing;
					lineHeight = -1;

					// parts[1] gets x 0 before any further split, since split counts from the
					// item's own offsetx.
					parts[1].setOffsetx(offsetx);
					parts[1].setOffsety(offsety);
					parts[1].setNewLine(true);
					parts[1].setSmall(simpleMode);
					if (parts[1].stringHeight(font) > lineHeight) {
						lineHeight = parts[1].stringHeight(font);
					}

					int restWidth = parts[1].stringWidth(font);
					if (restWidth > width) {
						rest = parts[1];

						continue;
					} else {
						rest = null;
						newItems.add(parts[1]);
						if (parts[1].stringHeight(font) > lineHeight) {
							lineHeight = parts[1].stringHeight(font);
						}
						offsetx += restWidth;
					}
				}
			} else {
				// In simple mode a convertible item is replaced by its color form, placed at the
				// current offsets, and its width is measured again after setSmall.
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
		// The last line's height is added here because no later newLine item adds it.
		totalHeight = offsety + lineHeight + ResolutionHelper.inst().get3dStringEdge() * 2;
		items = newItems;
		length = line + 1;
		needArrange = false;
		line = -1;

		// 对于内嵌有效的情况, 需要将不同高度的文本进行适当的偏移
		SparseArray<Integer> lineHeights = new SparseArray<Integer>();
		// First pass records each line's tallest item by line index; a line is stored when the
		// next one starts, and the final line after the loop.
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				// Lines whose height stayed at or below zero are not stored and fall back to the
				// font height below.
				if (line >= 0 && lineHeight > 0)
					lineHeights.put(line, lineHeight);
				line++;
				lineHeight = -1;
			}
			if (item.stringHeight(font) > lineHeight) {
				lineHeight = item.stringHeight(font);
			}
		}
		lineHeights.put(line, lineHeight);
		line = -1;
		// Every item on a line gets the same lineHeight; items draw bottom-anchored at offsety
		// plus lineHeight, so text of different heights shares one bottom edge.
		for (int i = 0; i < items.size(); i++) {
			StringDrawItem item = items.get(i);
			if (item.isNewLine()) {
				line++;
				lineHeight = lineHeights.get(line, font.getHeight());
			}
			item.setLineHeight(ResolutionHelper.inst().get3dStringEdge() * 2 + lineHeight);
		}
		// An unbounded layout takes the widest line as its width.
		if (width == -1) {
			width = maxWidth;
		}
	}

	public String getSource() {
		return source;
	}

	/**
	 * Items draw relative to (x, y); color items may draw with their own color instead of color.
	 */
	public void draw(Graphics g, int x, int y, int color) {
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

	/**
	 * Shadow is drawn first, one pixel right and down, so the main text covers it.
	 */
	public void drawShadow(Graphics g, int x, int y, int color, int shadowColor) {
		draw(g, x + 1, y + 1, shadowColor);
		draw(g, x, y, color);
	}

	public void draw3D(Graphics g, int x, int y, int color, int bgColor, int maxHeight) {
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

	/**
	 * Returns the live list, so changes to it affect later drawing.
	 */
	public List<StringDrawItem> getItems() {
		return items;
	}

}
