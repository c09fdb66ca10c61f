package app.camera.filter;

import android.content.Context;
import android.preference.PreferenceManager;

import app.camera.overlay.FilterTable;

/**
 * The filter of the whole preview or of one cell of a multi-filter layout, built from a filter id:
 * the filter's colour matrix from FilterTable plus the intensity saved for that filter.
 */
public class MaskItem {
    /**
     * ColorMatrix array, 4 rows of 5 with offsets in 0..255.
     */
    public final float[] matrix;
    /**
     * Saved under app_pref_filter_value_<id> by the filter seek bar, 0.5 when nothing is saved.
     */
    public float intensity;

    public MaskItem(Context context, int filterId) {
        matrix = FilterTable.find(filterId).matrix;
        intensity = PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("app_pref_filter_value_" + filterId, 0.5f);
    }

    /**
     * The colour step of the preview shader on one ARGB pixel: the matrix result, clamped, mixed
     * with the input by amount. Amount 0 returns the pixel unchanged; alpha is kept.
     */
    public int apply(int color, float amount) {
        if (amount <= 0f) {
            return color;
        }
        float[] m = matrix;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        float fr = clamp(m[0] * r + m[1] * g + m[2] * b + m[4]);
        float fg = clamp(m[5] * r + m[6] * g + m[7] * b + m[9]);
        float fb = clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
        int nr = Math.round(r + (fr - r) * amount);
        int ng = Math.round(g + (fg - g) * amount);
        int nb = Math.round(b + (fb - b) * amount);
        return (color & 0xff000000) | (nr << 16) | (ng << 8) | nb;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 255f ? 255f : v);
    }
}
