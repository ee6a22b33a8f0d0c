// Stand-in for the unavailable ads library: an empty ad request. It carries no targeting data.
package com.google.android.gms.ads;

/**
 * An ad request that holds nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an empty {@link AdRequest}.
     */
    public static final class Builder {

        /**
         * Returns a new, empty request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
