// Stand-in for the unavailable banner ad library: an empty FrameLayout that loads nothing.
// It has no children, so with wrap_content it measures to size 0.
package com.common.admobadlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner ad view that stays empty.
 */
public class BannerAdView extends FrameLayout {

    /**
     * Creates the view from code.
     */
    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * Creates the view from layout XML.
     */
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing; the view stays empty.
     */
    public void loadAd(Context context, String adUnitId1, String adUnitId2, boolean darkTheme, int accentColor) {
    }
}
