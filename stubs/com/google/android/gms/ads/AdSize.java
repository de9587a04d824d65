/*
 * Plain stand-in for Google Mobile Ads (not served by any registry, and no ad server is reachable
 * here): initialize completes, and every ad request reports no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Fixed at 50 dp tall in this stub. The real smart banner is 32, 50 or 90 dp tall, depending
     * on the screen's height.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        if (width < 0) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
