/*
 * Static visibility checks for a View. Both write into one shared Rect, which each call
 * overwrites.
 */
package com.calsavik.sharkweather.ad;

import android.graphics.Rect;
import android.view.View;

/**
 * view是否可见的判断工具
 */
public class ViewVisibilityUtil {

    /**
     * Shared by both methods; after a call it holds only the latest view's rectangle.
     */
    private static volatile Rect visibleRect = new Rect();

    /**
     * 对不可见的View，局部可见区域top为0时返回false；其余情况返回true
     */
    public static boolean isNotYetShown(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.getLocalVisibleRect(visibleRect);
            return visibleRect.top != 0;
        }
        return true;
    }

    /**
     * View是否在屏幕上可见
     */
    public static boolean isGloballyVisible(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return false;
        // Returns false when no part of the view is on screen, for example a visible view scrolled
        // fully out of its parent.
        return view.getGlobalVisibleRect(visibleRect);

    }
}
