/*
 * Integer rectangle stored as top-left x and y plus width and height, with tests for point
 * containment, rectangle containment and overlap, an intersection builder and conversion to an
 * android Rect. Edges are inclusive: points on right() and bottom() count as inside.
 */
package com.talritia.loong.graphics.data;

import android.graphics.Point;
import android.graphics.Rect;

public class Rectangle implements Cloneable {

    // 左上角坐标x值
    public int x;
    // 左上角坐标y值
    public int y;
    // 宽
    public int width;
    // 高
    public int height;

    public Rectangle() {
    }

    @Override
    public Rectangle clone() {
        // Because the class is Cloneable, super.clone copies the four int fields; null is returned
        // only if that call throws.
        Rectangle rectangle = null;
        try {
            rectangle = (Rectangle) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return rectangle;
    }

    public Rectangle(int x, int y, int width, int height) {
        initWith(x, y, width, height);
    }

    public void initWith(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean containsPoint(float px, float py) {
        // Edges are inclusive: (0,0,10,10) contains (10,10).
        return (px >= x) && (py >= y) && (px <= x + width)
                && (py <= y + height);
    }

    public boolean containsPoint(int px, int py) {
        return (px >= x) && (py >= y) && (px <= x + width)
                && (py <= y + height);
    }

    public boolean containsPoint(Point point) {
        return containsPoint(point.x, point.y);
    }

    public boolean containsRect(int rx, int ry, int rw, int rh, boolean full) {
        int r = x + width;
        int b = y + height;
        int rr = rx + rw;
        int rb = ry + rh;
        // With full set, the other rectangle must lie entirely inside this one; otherwise any
        // overlap is enough, as tested by intersectWith.
        return full ? (rx >= x && ry >= y && rr <= r && rb <= b)
                : intersectWith(rx, ry, rw, rh);
    }

    public boolean intersectWith(int rx, int ry, int rw, int rh) {
        int nx = Math.max(rx, x);
        int ny = Math.max(ry, y);
        int nr = Math.min(rx + rw, x + width);
        int nb = Math.min(ry + rh, y + height);

        int nw = nr - nx;
        int nh = nb - ny;
        // Touching edges count as an overlap: (0,0,10,10) and (10,0,5,5) give nw 0, so the result
        // is true.
        return (nw >= 0 && nh >= 0);
    }

    public boolean containsRect(Rectangle rect, boolean full) {
        return containsRect(rect.x, rect.y, rect.width, rect.height, full);
    }

    public boolean intersectWith(Rectangle rect) {
        return intersectWith(rect.x, rect.y, rect.width, rect.height);
    }

    public Rectangle intersectRect(Rectangle rect) {
        return intersectRect(rect, true);
    }

    public Rectangle intersectRect(Rectangle rect, boolean zeroWH) {
        int nx = Math.max(rect.x, x);
        int ny = Math.max(rect.y, y);
        int nr = Math.min(rect.x + rect.width, x + width);
        int nb = Math.min(rect.y + rect.height, y + height);

        int nw = nr - nx;
        int nh = nb - ny;
        // For disjoint rectangles the size comes out negative: (0,0,10,10) with (20,0,5,5) gives
        // nw -10. zeroWH clamps this to 0; without it the negative value is returned.
        if (zeroWH) {
            if (nw < 0)
                nw = 0;
            if (nh < 0)
                nh = 0;
        }
        return new Rectangle(nx, ny, nw, nh);
    }

    @Override
    public String toString() {
        return "RECT[" + x + "," + y + "," + width + "," + height + "]";
    }

    public Rect toAndroidRect() {
        // android Rect takes left, top, right and bottom, so width and height are turned into edge
        // coordinates.
        return new Rect(x, y, x + width, y + height);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }
}
