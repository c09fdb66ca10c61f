package ads.loader;

import android.content.Context;

/**
 * Holder of the video ad unit, created once by AdLauncher.initialize. Nothing in the app shows a
 * video ad, so init() has nothing to load.
 */
public class AdManager {
    public static AdManager instance;

    public String videoId;

    public AdManager(Context context) {
    }

    public void init() {
    }
}
