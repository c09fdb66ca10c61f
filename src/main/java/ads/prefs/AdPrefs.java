package ads.prefs;

/**
 * Name of the SharedPreferences file that holds the ad ids and the ad type list.
 */
public class AdPrefs {
    public static final String DEFAULT_NAME = "ad_prefs";

    /** Set by AdLauncher.initialize. */
    public static String prefsName = DEFAULT_NAME;
}
