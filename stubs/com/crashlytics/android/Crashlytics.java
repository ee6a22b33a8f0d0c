// Stand-in for the unavailable crash reporting library: a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * A crash reporting kit that does nothing.
 */
public class Crashlytics extends Kit {

    /**
     * Creates the kit.
     */
    public Crashlytics() {
    }
}
