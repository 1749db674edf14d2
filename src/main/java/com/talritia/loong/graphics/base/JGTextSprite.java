/*
 * Text node that splits a string into lines once, at construction, and draws only the first
 * showLength characters across those lines, so raising showLength reveals the text gradually. Its
 * content size is the widest line plus 10 pixels, by the number of lines times the font height.
 */
package com.talritia.loong.graphics.base;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text控件
 */
public class JGTextSprite extends JGNode {

    private int fontSize;
    private int color;
    private int maxWidth;
    /**
     * Counts characters that are drawn across all lines, so newlines removed during wrapping are
     * not included.
     */
    private int showLength;
    private int totalLength;
    private String text;
    private String[] showStrings;
    private Font font;

    public JGTextSprite(String text, int color, int fontSize, int width) {
        this.text = text;
        this.showLength = text.length();
        this.color = color;
        this.fontSize = fontSize;
        maxWidth = width;
        font = Font.getFont(0, 0, fontSize);

        // With a width of -1, newlines are not handled and the whole text is one line as wide as
        // the text.
        if (width == -1) { // 如果没设置最大宽度
            maxWidth = font.stringWidth(text);
            showStrings = new String[] { text };
        } else { // 如果设置了宽度使用换行
            List<String> lines = new ArrayList<String>();
            String line = "";
            char[] chars = text.toCharArray();
            for (char c : chars) {
                // The width is measured before c is added; if adding c would go past maxWidth, the
                // line is closed and c starts the next one. Example: maxWidth 20 with 8-pixel
                // characters gives "ab" (16), and a third character (24) begins a new line.
                int currWidth = font.stringWidth(line);
                int charWidth = font.charWidth(c);
                // The newline ends the line and is dropped; two newlines in a row produce an empty
                // line.
                if (c == '\n') {
                    lines.add(line);
                    line = "";
                } else {
                    if (currWidth + charWidth > maxWidth) {
                        lines.add(line);
                        line = String.valueOf(c);
                    } else {
                        line += c;
                    }
                }
            }
            // A text ending in '\n' adds no trailing empty row.
            if (!line.equals("")) {
                lines.add(line);
            }
            showStrings = new String[lines.size()];
            lines.toArray(showStrings);
            // 计算出真正显示的字符长度
            showLength = 0;
            for (String shownLine : showStrings) {
                showLength += shownLine.length();
            }
        }

        this.totalLength = showLength;
        if (showStrings.length > 0) {

            // 计算出最大的宽度
            int max = 0;
            for (String line : showStrings) {
                // Each line gets 10 pixels of padding. maxWidth can only shrink to this value, so
                // in the -1 case it keeps the unpadded text width.
                int w = font.stringWidth(line) + 10;
                if (w > max)
                    max = w;
            }
            if (max < maxWidth)
                maxWidth = max;

            setContentSize(new Point(maxWidth, showStrings.length
                    * font.getHeight()));
        } else {
            setContentSize(new Point(0, 0));

        }
    }

    @Override
    public void draw(Graphics g) {
        // Nothing is drawn when there are no lines or no characters to show.
        if (showStrings == null || showStrings.length == 0 || showLength == 0) {
            return;
        }
        int drawLength = 0;
        int drawy = 0;
        int bkColor = g.getColor();
        Font bkFont = g.getFont();

        g.setFont(font);
        g.setColor(color);
        for (String line : showStrings) {
            boolean breakDraw = false;
            String strDraw;
            // A line is drawn whole while it ends before showLength; otherwise it is cut and
            // drawing stops. Example: lines "abc" and "de" with showLength 4 draw "abc", then "d".
            if (line.length() + drawLength < showLength) {
                strDraw = line;
                drawLength += line.length();
            } else {
                breakDraw = true;
                strDraw = line.substring(0, showLength - drawLength);
            }
            g.drawString(strDraw, 0, drawy, Graphics.LEFT | Graphics.TOP);
            drawy += font.getHeight();
            if (breakDraw) {
                break;
            }
        }
        // Restores the caller's color and font.
        g.setColor(bkColor);
        g.setFont(bkFont);
    }

    /**
     * 显示多少个字符
     */
    public int getShowLength() {
        return showLength;
    }

    public void setShowLength(int showLength) {
        this.showLength = showLength;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getStringRows() {
        return showStrings.length;
    }

}
