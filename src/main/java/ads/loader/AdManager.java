package ads.loader;

import android.content.Context;

/**
 * Holder of the video ad unit, created once by AdLauncher.initialize. Nothing in the app shows a
 * video ad, so init() has nothing to load.
 */
public class AdManager {
    public static AdManager instance;

    public final Context context;
    public String videoId;

    public AdManager(Context context) {
        this.context = context;
    }

    public void init() {
    }
}
