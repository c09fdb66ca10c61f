// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.b;

import android.content.Context;
import android.util.Log;

import f.f.b.a.a.h_2;

/**
 * SDK utilities (string test, null check, logging), plus the app's interstitial in g.
 */
public class k {
    public static final String TAG = "Ads";

    /** The app's interstitial, created by AdLauncher.initialize. */
    public static h_2 g;

    /** True for null, empty or blank strings. */
    public static boolean F(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** checkNotNull */
    public static Object f(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** Whether an interstitial may be shown from this context. */
    public static boolean I(Context context) {
        return true;
    }

    public static void a1(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void X0(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void h1(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
