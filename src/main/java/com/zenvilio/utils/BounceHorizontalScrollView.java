/*
 * A HorizontalScrollView whose overscroll distance is fixed at a density-scaled constant instead
 * of the value the framework passes in.
 */
package com.zenvilio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that lets its content be pulled past either end, then springs back.
 */
public class BounceHorizontalScrollView extends HorizontalScrollView {

    private static final int MAX_OVERSCROLL_DP = 60;
    private final int maxOverScroll;

    public BounceHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 60 dp to pixels: at density 2.0 the content can be pulled 120 pixels past
        // either end.
        maxOverScroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the horizontal limit is replaced; the vertical arguments pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScroll, maxOverScrollY, isTouchEvent);
    }
}
