package ads.defaults;

/**
 * Ad unit ids used when the ad prefs hold none. No id is built in, so until AdLauncher.initialize
 * finds one in the prefs the "am" paths fail at once and the chains move on.
 */
public class AdUnitDefaults {
    public static String bannerId;
    public static String interstitialId;
    public static String nativeId;
    public static String videoId;
}
