// Stand-in for the unavailable ads library: a full-screen ad that loads and shows nothing.
// isLoaded() is always false and no listener method is ever called.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public final class InterstitialAd {

    /**
     * Creates an ad for the given context.
     */
    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Ignores the listener: no ad event ever happens.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Always false: nothing is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing.
     */
    public void show() {
    }
}
