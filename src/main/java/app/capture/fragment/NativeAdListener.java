/*
 * Puts a loaded ad into a NativeAdFragment's views. A banner AdView is moved into the fragment's
 * ad container and requested, the container is shown and the placeholder is hidden. A
 * UnifiedNativeAd is bound to the fragment's native ad view, with each optional asset shown or
 * hidden by whether it is present; the placeholder is shown and the banner container is hidden. A
 * failed load hides both.
 */
package app.capture.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ads.loader.NativeListener;

public class NativeAdListener implements NativeListener {

    public final NativeAdFragment fragment;

    public NativeAdListener(NativeAdFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Object ad) {
        // A null ad is ignored, leaving visibility as the layout set it.
        if (ad != null) {
            if (ad instanceof AdView) {
                AdView adView = (AdView) ad;
                // A view can have only one parent, so an AdView still attached elsewhere is
                // detached first; addView would otherwise throw IllegalStateException.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                fragment.adContainer.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());

                fragment.adContainer.setVisibility(View.VISIBLE);
                fragment.placeholderView.setVisibility(View.GONE);
            } else if (ad instanceof UnifiedNativeAd) {
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) ad;
                UnifiedNativeAdView newNativeAdView = fragment.nativeAdView;

                nativeAd.getVideoController().setVideoLifecycleCallbacks(new NativeAdVideoCallback(fragment));

                newNativeAdView.setMediaView(fragment.mediaView);

                // Images the media view adds for the ad are switched to center-crop by
                // MediaCropListener.
                fragment.mediaView.setOnHierarchyChangeListener(new MediaCropListener(fragment));

                // Each asset view is registered on the native ad view before its content is set,
                // so the getters below return these same views. The layout must contain every one
                // of them, or the casts and setVisibility calls below fail.
                newNativeAdView.setHeadlineView(newNativeAdView.findViewById(R.id.ad_headline));
                newNativeAdView.setBodyView(newNativeAdView.findViewById(R.id.ad_body));
                newNativeAdView.setCallToActionView(newNativeAdView.findViewById(R.id.ad_call_to_action));
                newNativeAdView.setIconView(newNativeAdView.findViewById(R.id.ad_app_icon));
                newNativeAdView.setPriceView(newNativeAdView.findViewById(R.id.ad_price));
                newNativeAdView.setStarRatingView(newNativeAdView.findViewById(R.id.ad_stars));
                newNativeAdView.setStoreView(newNativeAdView.findViewById(R.id.ad_store));
                newNativeAdView.setAdvertiserView(newNativeAdView.findViewById(R.id.ad_advertiser));

                ((TextView) newNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) newNativeAdView.getBodyView()).setText(nativeAd.getBody());
                ((Button) newNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

                // Optional assets (icon, price, store, star rating and advertiser) are hidden when
                // the ad leaves them null, so the view shows no leftover value when an ad omits
                // one.
                if (nativeAd.getIcon() == null) {
                    newNativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) newNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    newNativeAdView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    newNativeAdView.getPriceView().setVisibility(View.GONE);
                } else {
                    newNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) newNativeAdView.getPriceView()).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    newNativeAdView.getStoreView().setVisibility(View.GONE);
                } else {
                    newNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) newNativeAdView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    newNativeAdView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) newNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    newNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    newNativeAdView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) newNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    newNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                try {
                    // The ad is bound last, after every asset view is registered and filled, as
                    // the Mobile Ads SDK expects.
                    newNativeAdView.setNativeAd(nativeAd);
                } catch (Exception e) {
                }

                fragment.adContainer.setVisibility(View.GONE);
                fragment.placeholderView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailed() {
        fragment.placeholderView.setVisibility(View.GONE);
        fragment.adContainer.setVisibility(View.GONE);
    }
}
