// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * The banner sizes the app picks.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
