/*
 * Hosts one ad slot: it inflates an ad layout, keeps references to its banner container, native ad
 * view, placeholder and media view, and starts an ad load whose result NativeAdListener writes
 * into those views. The layout comes from the "layoutId" argument, with a default layout when no
 * arguments are given or the value is -1.
 */
package app.capture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ads.loader.AdConfig;
import ads.loader.AdLauncher;
import ads.loader.NativeChain;

public class NativeAdFragment extends Fragment {
    public int layoutId;
    public UnifiedNativeAdView nativeAdView;
    public View placeholderView;
    public FrameLayout adContainer;
    public MediaView mediaView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args == null || (this.layoutId = args.getInt("layoutId", -1)) == -1) {
            this.layoutId = R.layout.layout_admob_native;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(this.layoutId, viewGroup, false);
        this.adContainer = (FrameLayout) root.findViewById(R.id.bannerAds);
        this.nativeAdView = (UnifiedNativeAdView) root.findViewById(R.id.tnaRoot);
        this.placeholderView = root.findViewById(R.id.rlt_ads_container);
        mediaView = (MediaView) root.findViewById(R.id.ad_media);

        Context context = requireContext();
        // With configured ad types, the first one is loaded through a NativeChain wrapping the
        // listener; otherwise the "am" type is loaded with the listener directly. The view fields
        // are assigned first so they are in place whenever the listener writes to them.
        if (AdConfig.getInstance().hasAdTypes()) {
            AdLauncher.loadNativeAd(context, AdConfig.getInstance().adTypes.get(0), new NativeChain(new NativeAdListener(this), context));
        } else {
            AdLauncher.loadNativeAd(context, "am", new NativeAdListener(this));
        }
        return root;
    }
}
