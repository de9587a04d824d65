/*
 * Plain stand-in for the native-ad template view of Google's native templates (not served by any
 * registry): an empty frame that would show the native ad it is given.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    private UnifiedNativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // The ad is only stored here. The real view fills its headline, icon and button from the
        // ad.
        this.nativeAd = nativeAd;
    }
}
