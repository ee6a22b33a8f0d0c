// Stand-in for the unavailable ads library: ad event callbacks. Nothing ever calls them,
// since the stand-in ads never load.
package com.google.android.gms.ads;

/**
 * Ad event callbacks; every method is empty, so overrides may call super.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /** Called when an ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }

    /** Called when an ad is shown. */
    public void onAdOpened() {
    }

    /** Called when the user leaves the app from an ad. */
    public void onAdLeftApplication() {
    }
}
