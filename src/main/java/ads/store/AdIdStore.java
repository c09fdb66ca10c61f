package ads.store;

import android.content.Context;

/**
 * Hands out the ad unit id to use for a unit. Nothing in the app stores a replacement id, so the
 * id passed in is the one returned.
 */
public class AdIdStore {
    public static AdIdStore instance;

    public static AdIdStore getInstance() {
        if (instance == null) {
            instance = new AdIdStore();
        }
        return instance;
    }

    public String getAdId(Context context, String defaultId) {
        return defaultId;
    }
}
