package com.valrevia.ec.citizencard.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a TabLayout's tabs to the screen: up to four tabs share the screen width, more scroll at a
 * quarter of it each.
 */
public class TabLayoutUtils {

    private static final int MAX_VISIBLE_TABS = 4;

    /** Call after the tabs exist (after setupWithViewPager). */
    public static void reflex(TabLayout tabLayout, int screenWidth) {
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        if (strip == null || strip.getChildCount() == 0) {
            return;
        }
        int minWidth = screenWidth / Math.min(strip.getChildCount(), MAX_VISIBLE_TABS);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setMinimumWidth(minWidth);
        }
        strip.requestLayout();
    }
}
