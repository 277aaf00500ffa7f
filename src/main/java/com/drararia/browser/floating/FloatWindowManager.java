/*
 * Holds the last position of the floating back button in a lazily created, process-wide singleton.
 * Every access is synchronized, and positions are copied in and out, so no caller shares the
 * stored Point.
 */
package com.drararia.browser.floating;

import android.graphics.Point;

/**
 * 悬浮返回按钮的位置管理, 保存按钮最后停靠的位置
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;
    // 最后保存的位置, 未保存时为 (0, 0)
    private final Point savedPosition = new Point(0, 0);

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private FloatWindowManager() {
    }

    /**
     * Returns a copy, so callers cannot move the saved position by changing the point.
     */
    public synchronized Point getSavedPosition() {
        return new Point(savedPosition);
    }

    public synchronized void savePosition(Point point) {
        // Copies the coordinates rather than keeping the caller's Point.
        savedPosition.set(point.x, point.y);
    }
}
