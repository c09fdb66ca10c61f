package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import ads.defaults.AdUnitDefaults;
import ads.prefs.AdPrefs;
import ads.store.AdIdStore;

import f.f.b.a.b.k;
import f.f.b.a.e.a.b20;
import f.f.b.a.e.a.c10;
import f.f.b.a.e.a.g10;
import f.f.b.a.e.a.g90;
import f.f.b.a.e.a.h10;
import f.f.b.a.e.a.j30;
import f.f.b.a.e.a.k30;
import f.f.b.a.e.a.m10;
import f.f.b.a.e.a.me0;
import f.f.b.a.e.a.s00;
import f.f.b.a.e.a.w10;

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

                // When k.F is true for the stored id, no view is created and the frame is hidden
                // so the empty slot takes no space.
                if (k.F(adUnitId)) {
                    frameLayout.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onFailed();
                    return;
                }


                f.f.b.a.a.e_2 adView = new f.f.b.a.a.e_2(activity);


                adView.setAdUnitId(adUnitId);

                // set Ad Size
                if (type == 2) {
                    adView.setAdSize(f.f.b.a.a.d_2.h);
                } else if (type == 3) {
                    adView.setAdSize(f.f.b.a.a.d_2.j);
                } else if (type == 1) {
                    adView.setAdSize(f.f.b.a.a.d_2.d);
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
                f.f.b.a.a.c_2.a adRequestBuilder = new f.f.b.a.a.c_2.a();
                adView.a(adRequestBuilder.a());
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
                if (k.F(id)) {
                    // load banner
                    id = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.bannerId);
                    if (k.F(id)) {
                        if (listener != null)
                            listener.onFailed();
                        return;
                    }

                    f.f.b.a.a.e_2 adView = new f.f.b.a.a.e_2(context);
                    adView.setAdUnitId(id);
                    adView.setAdSize(f.f.b.a.a.d_2.h);
                    if (listener != null)
                        listener.onLoaded(adView);
                } else {
                    // Build the native ad loader
                    k.f(context, "context cannot be null");
                    c10 adClient = m10.c();
                    me0 adapterCreator = new me0();
                    w10 builder = c10.a(context, false, new g10(adClient, context, id, adapterCreator));
                    NativeAdListener nativeAdListener = new NativeAdListener(listener);
                    // Each builder step catches RemoteException separately, so one failed
                    // registration does not skip the later steps; failures are only logged, but
                    // a loader that cannot be built reports onFailed.
                    try {
                        builder.p3(new g90(nativeAdListener));
                    } catch (RemoteException e) {
                        k.a1("Failed to add google native ad listener", e);
                    }
                    try {
                        builder.g1();
                    } catch (RemoteException e) {
                        k.X0("Failed to build AdLoader.", e);
                    }
                    NativeAdLoadListener adListener = new NativeAdLoadListener(listener);
                    try {
                        builder.E0(new s00(adListener));
                    } catch (RemoteException e) {
                        k.a1("Failed to set AdListener.", e);
                    }
                    f.f.b.a.a.b_2 adLoader;
                    try {
                        adLoader = new f.f.b.a.a.b_2(context, builder.g1());
                    } catch (RemoteException e) {
                        k.X0("Failed to build AdLoader.", e);
                        if (listener != null)
                            listener.onFailed();
                        return;
                    }
                    // Create an ad request.
                    f.f.b.a.a.c_2.a adRequestBuilder = new f.f.b.a.a.c_2.a();
                    adLoader.a(adRequestBuilder.a());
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
     * onFailed, so chains stop instead of trying further types. Inside "am", a failed k.I check, a
     * null k.g or an unready ad report onFailed.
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

                if (k.I(context)) {
                    if (k.g != null) {
                        // The listener is attached before showing so that the show result reaches
                        // the caller.
                        k.g.b(new InterstitialAdListener(listener));
                        j30 adManager = k.g.a;
                        boolean loaded = false;
                        try {
                            b20 adService = adManager.e;
                            if (adService != null) loaded = adService.W2();
                        } catch (RemoteException e) {
                            // A RemoteException leaves loaded false, so the not-ready branch runs.
                            k.h1("#008 Must be called on the main UI thread.", e);
                        }
                        // Check the return value and show the ad if the interstitial is ready.
                        if (loaded) {
                            k.g.e();
                        } else {
                            // Fails at once and requests a fresh ad, so a later call may find one
                            // ready.
                            if (listener != null) listener.onFailed();
                            k.g.a(new f.f.b.a.a.c_2.a().a());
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

    /**
     * Loads stored ids from the preferences file named by mame. A value replaces its
     * AdUnitDefaults field only when k.F is false for it, otherwise the default stays. The show
     * methods read AdUnitDefaults, AdConfig and k.g, which are set here, so this should run first.
     */
    public static void initialize(Context context, String mame) {
        AdPrefs.prefsName = mame;
        String adId = context.getSharedPreferences(mame, Context.MODE_PRIVATE).getString("am_ba", null);
        if (!k.F(adId)) {
            AdUnitDefaults.bannerId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_in", null);
        if (!k.F(adId)) {
            AdUnitDefaults.interstitialId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_na", null);
        if (!k.F(adId)) {
            AdUnitDefaults.nativeId = adId;
        }
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("am_vi", null);
        if (!k.F(adId)) {
            AdUnitDefaults.videoId = adId;
        }
        // The remaining ids are only checked, not stored
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_ba", null);
        k.F(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_re", null);
        k.F(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_in", null);
        k.F(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_na", null);
        k.F(adId);
        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("fb_vi", null);
        k.F(adId);

        adId = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("sa_id", null);
        k.F(adId);

        // ad_type_list holds a JSON array of type strings in priority order. Malformed JSON is
        // logged and leaves adTypes as it was.
        String adTypes = context.getSharedPreferences(AdPrefs.prefsName, Context.MODE_PRIVATE).getString("ad_type_list", null);
        if (!k.F(adTypes)) {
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

        k30 instance = k30.b();
        // Holding the k30.d lock means concurrent calls create instance.a at most once.
        synchronized (k30.d) {
            if (instance.a == null) {
                try {
                    c10 adClient = m10.c();
                    instance.a = c10.a(context, false, new h10(adClient, context));
                    instance.a.Q2();
                } catch (RemoteException e) {
                    k.a1("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(context);
        }
        AdManager.instance.videoId = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.videoId);
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager(context);
        }
        AdManager.instance.init();
        // The interstitial is created and requested here so it can be ready before
        // showInterstitial. If the id fails k.F, k.g keeps its previous value.
        String adAmInterstitialId = AdIdStore.getInstance().getAdId(context, AdUnitDefaults.interstitialId);
        if (!k.F(adAmInterstitialId)) {
            k.g = new f.f.b.a.a.h_2(context);
            k.g.c(adAmInterstitialId);
            k.g.a(new f.f.b.a.a.c_2.a().a());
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
