// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * An ad request, built with AdRequest.Builder.
 */
public class AdRequest {
    /** The error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
