// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK set-up; nothing to set up in the stand-in.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
