package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.defaults.AdUnitDefaults;
import ads.prefs.AdPrefs;
import ads.store.AdIdStore;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static entry points that pick an ad path from a type string. Only "am" loads anything; "sa",
 * "fb" and unknown types report at once, so a fallback listener can move on to the next configured
 * type.
 */
public class AdLauncher {

    /** The app's interstitial, created by initialize. */
    public static InterstitialAd interstitialAd;

    /**
     * type sets the banner size: 1, 2 or 3, and any other value leaves the size unset. Every exit
     * without a load calls onDisabled or onFailed, but only when listener is non-null.
     */
    public static void showBanner(final Activity activity, final ViewGroup frameLayout, final int type, final boolean adsDisabled, String adType, final BannerListener listener) {
        if (adsDisabled) {
            frameLayout.setVisibility(View.GONE);
            if (listener != null)
                listener.onDisabled();
            return;
        }
        if (adType == null) {
            if (listener != null)
                listener.onFailed();
            return;
        }
        switch (adType) {
            case "am": {
                String adUnitId = AdIdStore.getInstance().getAdId(activity, AdUnitDefaults.bannerId);
                if (adsDisabled) {
                    frameLayout.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onDisabled();
                    return;
                }

                // When the stored id is empty or blank, no view is created and the frame is hidden
                // so the empty slot takes no space.
                if (Strings.isEmptyOrWhitespace(adUnitId)) {
                    frameLayout.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onFailed();
                    return;
                }


                AdView adView = new AdView(activity);


                adView.setAdUnitId(adUnitId);

                // set Ad Size
                if (type == 2) {
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                } else if (type == 3) {
                    adView.setAdSize(AdSize.SMART_BANNER);
                } else if (type == 1) {
                    adView.setAdSize(AdSize.BANNER);
                }
                // Without a listener no ad listener is attached, so load results are not reported
                // anywhere.
                if (listener != null) {
                    adView.setAdListener(new BannerAdListener(frameLayout, listener));
                }
                // The view joins the frame before the request is made, so it stays there whatever
                // the load outcome.
                frameLayout.addView(adView);

                // Create an ad request.
                adView.loadAd(new AdRequest.Builder().build());
                break;
            }
            // These types have no loader here; failing lets a fallback listener try the next type.
            case "sa":
            case "fb":
                if (listener != null) listener.onFailed();
                break;

            default:
                if (listener != null) listener.onFailed();
        }
    }


    /**
     * onLoaded receives either a banner view or what the native listeners deliver; onFailed fires
     * for a null or unsupported type, when neither id passes or when the loader cannot be built.
     */
    public static void loadNativeAd(Context context, String adType, NativeListener listener) {
        if (adType == null) {
            if (listener != null)
                listener.onFailed();
            return;
        }
        switch (adType) {
            case "am": {
                String id = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.nativeId);
                // When the native id fails, the banner id is used instead. That view is passed on
                // without a request being made, so the receiver must load it.
                if (Strings.isEmptyOrWhitespace(id)) {
                    // load banner
                    id = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.bannerId);
                    if (Strings.isEmptyOrWhitespace(id)) {
                        if (listener != null)
                            listener.onFailed();
                        return;
                    }

                    AdView adView = new AdView(context);
                    adView.setAdUnitId(id);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    if (listener != null)
                        listener.onLoaded(adView);
                } else {
                    // Build the native ad loader; a loader that cannot be built reports onFailed.
                    AdLoader adLoader = new AdLoader.Builder(context, id)
                            .forUnifiedNativeAd(new NativeAdListener(listener))
                            .withAdListener(new NativeAdLoadListener(listener))
                            .build();
                    if (adLoader == null) {
                        if (listener != null)
                            listener.onFailed();
                        return;
                    }
                    // Create an ad request.
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                break;
            }
            case "sa":
            case "fb":
                if (listener != null)
                    listener.onFailed();
                break;
            default:
                if (listener != null)
                    listener.onFailed();
        }
    }

    /**
     * Unlike showBanner, disabled ads, a null type and non-"am" types report onFinished, not
     * onFailed, so chains stop instead of trying further types. Inside "am", a failed
     * mayShowInterstitial check, a null interstitialAd or an unready ad report onFailed.
     */
    public static void showInterstitial(final Context context, boolean adsDisabled, String adType, final InterstitialListener listener) {
        if (adsDisabled) {
            if (listener != null)
                listener.onFinished();
            return;
        }
        if (adType == null) {
            if (listener != null)
                listener.onFinished();
            return;
        }
        switch (adType) {
            case "am": {
                if (adsDisabled) {
                    if (listener != null)
                        listener.onFinished();
                    return;
                }

                if (mayShowInterstitial(context)) {
                    if (interstitialAd != null) {
                        // The listener is attached before showing so that the show result reaches
                        // the caller.
                        interstitialAd.setAdListener(new InterstitialAdListener(listener));
                        // Check the return value and show the ad if the interstitial is ready.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            // Fails at once and requests a fresh ad, so a later call may find one
                            // ready.
                            if (listener != null) listener.onFailed();
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    } else {
                        if (listener != null) listener.onFailed();
                    }
                } else {
                    if (listener != null) listener.onFailed();
                }
                break;
            }
            case "sa":
            case "fb":
                if (listener != null) listener.onFinished();
                break;

            default:
                if (listener != null) listener.onFinished();
        }
    }

    /** Whether an interstitial may be shown from this context. */
    private static boolean mayShowInterstitial(Context context) {
        return true;
    }

    /**
     * Loads stored ids from the preferences file named by mame. A value replaces its
     * AdUnitDefaults field only when it is not empty or blank, otherwise the default stays. The show
     * methods read AdUnitDefaults, AdConfig and interstitialAd, which are set here, so this should
     * run first.
     */
    public static void initialize(Context context, String mame) {
        AdPrefs.prefsName = mame;
        String adId = context.getSharedPreferences(mame, Context.MODE_PRIVATE).getString("am_ba", null);
        if (!Strings.isEmptyOrWhitespace(adId)) {
            AdUnitDefaults.bannerId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_in", null);
        if (!Strings.isEmptyOrWhitespace(adId)) {
            AdUnitDefaults.interstitialId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_na", null);
        if (!Strings.isEmptyOrWhitespace(adId)) {
            AdUnitDefaults.nativeId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_vi", null);
        if (!Strings.isEmptyOrWhitespace(adId)) {
            AdUnitDefaults.videoId = adId;
        }
        // The remaining ids are only checked, not stored
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_ba", null);
        Strings.isEmptyOrWhitespace(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_re", null);
        Strings.isEmptyOrWhitespace(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_in", null);
        Strings.isEmptyOrWhitespace(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_na", null);
        Strings.isEmptyOrWhitespace(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_vi", null);
        Strings.isEmptyOrWhitespace(adId);

        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("sa_id", null);
        Strings.isEmptyOrWhitespace(adId);

        // ad_type_list holds a JSON array of type strings in priority order. Malformed JSON is
        // logged and leaves adTypes as it was.
        String adTypes = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("ad_type_list", null);
        if (!Strings.isEmptyOrWhitespace(adTypes)) {
            try {
                JSONArray adTypesArray = new JSONArray(adTypes);
                List<String> adTypesList = new ArrayList<>();
                for (int i = 0; i < adTypesArray.length(); i++) {
                    adTypesList.add(adTypesArray.optString(i));
                }
                AdConfig.getInstance().adTypes = adTypesList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MobileAds.initialize(context);

        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(context);
        }
        AdManager.instance.videoId = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.videoId);
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(context);
        }
        AdManager.instance.init();
        // The interstitial is created and requested here so it can be ready before
        // showInterstitial. If the id is empty or blank, interstitialAd keeps its previous value.
        String adAmInterstitialId = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.interstitialId);
        if (!Strings.isEmptyOrWhitespace(adAmInterstitialId)) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adAmInterstitialId);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Tries the first configured type with a fallback listener. With no list it uses "am" and no
     * listener, so failures go unreported.
     */
    public static void showBannerFromConfig(final Activity activity, final ViewGroup frameLayout, final int type, final boolean adsDisabled) {
        if (AdConfig.getInstance().hasAdTypes()) {
            // load from ad config
            AdLauncher.showBanner(activity, frameLayout, type, adsDisabled, AdConfig.getInstance().adTypes.get(0), new BannerFallbackListener(null, frameLayout, activity, type, adsDisabled));
        } else
            AdLauncher.showBanner(activity, frameLayout, type, adsDisabled, "am", null);
    }

    /**
     * completion runs once, when an interstitial finishes or every option has failed. Types are
     * tried in order from adTypes index 0, then 1, then 2.
     */
    public static void showInterstitialFromConfig(final Context context, final CompletionListener completion, boolean adsDisabled) {
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onFailed() {
                if (completion != null) completion.onComplete();
            }

            @Override
            public void onFinished() {
                if (completion != null) completion.onComplete();
            }
        };

        if (AdConfig.getInstance().hasAdTypes()) {
            AdLauncher.showInterstitial(context, adsDisabled, AdConfig.getInstance().adTypes.get(0), new InterstitialChain(completion, context, adsDisabled, listener));
        } else
            AdLauncher.showInterstitial(context, adsDisabled, "am", listener);
    }
}
