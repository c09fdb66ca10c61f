package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Stores the favorite filter ids, in the order they were added, as space-separated ids under
 * app_pref_camera_filter_favorites_key in the default preferences.
 */
public class FavoritesStore {
    private static final String KEY = "app_pref_camera_filter_favorites_key";

    /**
     * Returns a fresh list on every call, so callers may change it, or null when nothing is
     * stored.
     */
    public static ArrayList<Integer> loadFavorites(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        if (saved == null || saved.length() == 0) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String token : saved.split(" ")) {
            ids.add(Integer.parseInt(token));
        }
        return ids;
    }

    /**
     * Appends id unless it is already stored and returns its slot, which is its position in the
     * stored list and so in the favorites section of the strip.
     */
    public static int addFavorite(Context context, int id) {
        ArrayList<Integer> ids = loadFavorites(context);
        if (ids == null) {
            ids = new ArrayList<Integer>();
        }
        int slot = ids.indexOf(id);
        if (slot < 0) {
            ids.add(id);
            slot = ids.size() - 1;
            save(context, ids);
        }
        return slot;
    }

    /**
     * Removing the last id removes the key, so loadFavorites returns null again.
     */
    public static void removeFavorite(Context context, int id) {
        ArrayList<Integer> ids = loadFavorites(context);
        if (ids != null && ids.remove(Integer.valueOf(id))) {
            save(context, ids);
        }
    }

    private static void save(Context context, ArrayList<Integer> ids) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (ids.isEmpty()) {
            editor.remove(KEY);
        } else {
            StringBuilder sb = new StringBuilder();
            for (Integer id : ids) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(id);
            }
            editor.putString(KEY, sb.toString());
        }
        editor.apply();
    }
}
