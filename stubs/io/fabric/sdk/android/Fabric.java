// Stand-in for the unavailable crash reporting library: with() returns an instance that holds
// nothing; no kit is started and nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point that starts no kits.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Ignores the context and kits and returns an empty instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
