/*
 * Checks that AdLauncher.initialize loads ad unit ids and the ad type list from the named
 * SharedPreferences file into AdUnitDefaults and AdConfig, and that banner, interstitial and
 * native requests walk that list in order until it runs out. Each test seeds the prefs through
 * init, then drains the main looper with idle so that posted callbacks run before any assertion,
 * and reset clears the static state afterwards.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import ads.defaults.AdUnitDefaults;
import ads.prefs.AdPrefs;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ad chains through the stand-in SDK, where no ad ever fills. */
@RunWith(RobolectricTestRunner.class)
public class AdLauncherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void init(String adTypes) {
        // commit writes synchronously, so the values are stored before initialize reads them on
        // the next line.
        context.getSharedPreferences("ads_test", Context.MODE_PRIVATE).edit().putString("am_ba", "banner-id")
                .putString("am_in", "interstitial-id").putString("am_na", "native-id")
                .putString("ad_type_list", adTypes).commit();
        AdLauncher.initialize(context, "ads_test");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        // These fields are static and outlive a single test; left set, AdConfig.getInstance would
        // hand the next test the previous type list.
        AdConfig.instance = null;
        AdUnitDefaults.bannerId = AdUnitDefaults.interstitialId = AdUnitDefaults.nativeId = null;
        AdPrefs.prefsName = AdPrefs.DEFAULT_NAME;
        AdLauncher.interstitialAd = null;
    }

    @Test
    public void initializeReadsTheNamedPrefsAndKeepsTypesOnMalformedList() {
        init("[\"fb\",\"sa\",\"am\"]");
        assertEquals(Arrays.asList("banner-id", "interstitial-id", "native-id"),
                Arrays.asList(AdUnitDefaults.bannerId, AdUnitDefaults.interstitialId, AdUnitDefaults.nativeId));
        assertEquals(Arrays.asList("fb", "sa", "am"), AdConfig.getInstance().adTypes);
        // A truncated JSON list cannot be parsed, so the list loaded by the earlier call must stay
        // in place.
        init("[\"am\",");
        assertEquals(Arrays.asList("fb", "sa", "am"), AdConfig.getInstance().adTypes);
    }

    @Test
    public void bannerFromConfigTriesEachTypeInOrderAndHidesTheFrame() {
        init("[\"am\",\"fb\",\"am\"]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        AdLauncher.showBannerFromConfig(activity, frame, 3, false);
        idle();
        // a banner view for the first "am" and, once "fb" has failed, one for the third type
        assertEquals(2, frame.getChildCount());
        // Once every type has failed, the frame is hidden.
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void interstitialFromConfigCompletesOnceForOneTwoAndThreeTypes() {
        // The completion callback must run exactly once whatever the list length; the types string
        // names the failing case in the assertion message.
        for (String types : new String[] {"[\"am\"]", "[\"am\",\"am\"]", "[\"am\",\"am\",\"am\"]"}) {
            init(types);
            int[] completed = {0};
            AdLauncher.showInterstitialFromConfig(context, () -> completed[0]++, false);
            idle();
            assertEquals(types, 1, completed[0]);
        }
    }

    @Test
    public void nativeChainEndsInOneFailure() {
        init("[\"am\",\"fb\",\"am\"]");
        int[] failedLoaded = {0, 0};
        AdLauncher.loadNativeAd(context, "am", new NativeChain(new NativeListener() {
            @Override
            public void onFailed() {
                failedLoaded[0]++;
            }

            @Override
            public void onLoaded(Object ad) {
                failedLoaded[1]++;
            }
        }, context));
        idle();
        // Walking am, fb, am with no fill must end in one onFailed and never onLoaded.
        assertEquals("[1, 0]", Arrays.toString(failedLoaded));
    }
}
