/*
 * Callbacks for being told a node's new position, scale or visibility.
 */
package com.talritia.loong.graphics.base;

import android.graphics.PointF;

/**
 * JGNode监听器
 */
public interface JGNodeListener {

    void onPositionChanged(PointF position);

    void onScaleChanged(PointF scale);

    void onVisibleChanged(boolean visible);
}
