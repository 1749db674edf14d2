/*
 * Holds the drawing parameters of one image frame in an animation and reads them from a binary
 * stream in a fixed field order. load consumes nine ints (id, position, anchor, two scales, angle,
 * delay) and then two bytes (alpha, flip), so the writer must use the same order and widths.
 */
package com.talritia.loong.graphics.animation.data;

import android.graphics.Point;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 动画图片帧对象
 */
public class AniFrameData {

    private int frameId;
    private Point position;
    private Point anchorPoint;
    private float scaleX;
    private float scaleY;
    private int angle;
    /**
     * AniFrame divides this by 1000 to get seconds.
     */
    private int delay;
    /**
     * Stays fully opaque for instances that are built without calling load.
     */
    private int alpha = 255;
    /**
     * load never reads this, so it stays true unless the setter changes it.
     */
    private boolean lockScaleXY = true;
    private int flip = 0;

    public void load(DataInputStream dis) throws IOException {
        frameId = dis.readInt();
        position = new Point(dis.readInt(), dis.readInt());
        anchorPoint = new Point(dis.readInt(), dis.readInt());
        // Scale is stored as an integer percentage: 150 becomes 1.5.
        scaleX = dis.readInt() / 100f;
        scaleY = dis.readInt() / 100f;
        angle = dis.readInt();
        delay = dis.readInt();
        // Masking makes the byte unsigned, so a stored 0xFF gives 255 rather than -1.
        alpha = dis.readByte() & 0xff;
        // Read without a mask, so flip is a signed value from -128 to 127.
        flip = dis.readByte();
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public Point getAnchorPoint() {
        return anchorPoint;
    }

    public void setAnchorPoint(Point anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isLockScaleXY() {
        return lockScaleXY;
    }

    public void setLockScaleXY(boolean lockScaleXY) {
        this.lockScaleXY = lockScaleXY;
    }

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }
}
