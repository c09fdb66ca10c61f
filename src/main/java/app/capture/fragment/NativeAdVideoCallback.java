/*
 * Receives native ad video lifecycle events and keeps every base class default unchanged.
 */
package app.capture.fragment;

import com.google.android.gms.ads.VideoController;

public class NativeAdVideoCallback extends VideoController.VideoLifecycleCallbacks {
    public NativeAdVideoCallback(NativeAdFragment fragment)
    {
    }
}
