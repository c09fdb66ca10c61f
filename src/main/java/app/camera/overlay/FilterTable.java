/*
 * Holds the colour filters of the strip as static data and looks them up by id. Each FilterItem
 * turns six numbers into a ColorMatrix array once, when the class loads. menuGaps splits the strip
 * into groups matching the blocks of menuItems: slot 0 holds id 0, slot 1 is empty, slots 2 to 10
 * hold the nine ids 19 to 60, and so on up to slot 36, 32 items plus 5 gaps.
 */
package app.camera.overlay;

import android.graphics.ColorMatrix;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.menu.MenuItem;

/**
 * Static table of the colour filters in the filter strip. Each filter is defined once here, as a
 * colour matrix; the preview shader and the photo capture both read that matrix.
 */
public class FilterTable {

    /**
     * Slot indices of the strip that stay empty (group separators). Ascending and below
     * menuGaps.length + menuItems.length, as FilterController.initMenu requires.
     */
    public static final int[] menuGaps = {1, 11, 20, 28, 31};

    /**
     * Dense list in menu order. Id 0 is the "no filter" entry.
     */
    public static final FilterItem[] menuItems = {
            new FilterItem(0, R.drawable.ic_filter_0, R.string.filter_label_0, 1.0f, 1.0f, 0f, 1.0f, 1.0f, 1.0f),

            new FilterItem(19, R.drawable.ic_filter_19, R.string.filter_label_19, 0.9f, 0.9f, 12f, 1.02f, 1.0f, 1.0f),
            new FilterItem(23, R.drawable.ic_filter_23, R.string.filter_label_23, 1.05f, 1.0f, 5f, 1.08f, 0.97f, 1.0f),
            new FilterItem(24, R.drawable.ic_filter_24, R.string.filter_label_24, 1.0f, 1.0f, 8f, 1.08f, 1.0f, 0.92f),
            new FilterItem(26, R.drawable.ic_filter_26, R.string.filter_label_26, 0.8f, 0.85f, 25f, 1.0f, 1.0f, 1.0f),
            new FilterItem(44, R.drawable.ic_filter_44, R.string.filter_label_44, 1.1f, 1.05f, 15f, 1.05f, 1.02f, 0.98f),
            new FilterItem(54, R.drawable.ic_filter_54, R.string.filter_label_54, 1.1f, 1.0f, 5f, 1.1f, 1.02f, 0.85f),
            new FilterItem(56, R.drawable.ic_filter_56, R.string.filter_label_56, 1.15f, 1.0f, 10f, 1.05f, 0.98f, 1.05f),
            new FilterItem(59, R.drawable.ic_filter_59, R.string.filter_label_59, 0.85f, 0.95f, 15f, 1.05f, 1.03f, 0.95f),
            new FilterItem(60, R.drawable.ic_filter_60, R.string.filter_label_60, 1.0f, 1.0f, 10f, 1.1f, 0.96f, 1.02f),

            new FilterItem(86, R.drawable.ic_filter_86, R.string.filter_label_86, 0.7f, 1.1f, 0f, 1.1f, 1.0f, 0.85f),
            new FilterItem(88, R.drawable.ic_filter_88, R.string.filter_label_88, 0.6f, 0.8f, 30f, 1.0f, 1.0f, 1.0f),
            new FilterItem(90, R.drawable.ic_filter_90, R.string.filter_label_90, 0.5f, 0.9f, 15f, 1.1f, 1.0f, 0.8f),
            new FilterItem(99, R.drawable.ic_filter_99, R.string.filter_label_99, 1.3f, 1.05f, 5f, 1.08f, 1.02f, 0.9f),
            new FilterItem(101, R.drawable.ic_filter_101, R.string.filter_label_101, 1.1f, 1.0f, 8f, 0.95f, 1.02f, 1.1f),
            new FilterItem(102, R.drawable.ic_filter_102, R.string.filter_label_102, 0.9f, 1.1f, -10f, 1.05f, 0.9f, 1.05f),
            new FilterItem(128, R.drawable.ic_filter_128, R.string.filter_label_128, 1.0f, 1.05f, 0f, 1.15f, 1.0f, 0.75f),
            new FilterItem(132, R.drawable.ic_filter_132, R.string.filter_label_132, 1.2f, 1.15f, -10f, 1.05f, 0.95f, 1.0f),

            new FilterItem(201, R.drawable.ic_filter_201, R.string.filter_label_201, 1.0f, 1.0f, 5f, 0.92f, 1.08f, 1.0f),
            new FilterItem(203, R.drawable.ic_filter_203, R.string.filter_label_203, 1.1f, 1.0f, 0f, 0.85f, 1.0f, 1.15f),
            new FilterItem(206, R.drawable.ic_filter_206, R.string.filter_label_206, 1.0f, 1.05f, -5f, 0.9f, 1.1f, 0.9f),
            new FilterItem(211, R.drawable.ic_filter_211, R.string.filter_label_211, 1.2f, 1.05f, 0f, 1.15f, 0.95f, 0.8f),
            new FilterItem(221, R.drawable.ic_filter_221, R.string.filter_label_221, 0.9f, 1.0f, 10f, 1.05f, 0.92f, 1.12f),
            new FilterItem(224, R.drawable.ic_filter_224, R.string.filter_label_224, 1.15f, 1.0f, 5f, 1.12f, 0.95f, 0.95f),
            new FilterItem(225, R.drawable.ic_filter_225, R.string.filter_label_225, 0.8f, 1.2f, -20f, 0.9f, 0.95f, 1.1f),

            new FilterItem(303, R.drawable.ic_filter_303, R.string.filter_label_303, 0f, 1.0f, 0f, 1.0f, 1.0f, 1.0f),
            new FilterItem(305, R.drawable.ic_filter_305, R.string.filter_label_305, 0f, 1.3f, -15f, 1.0f, 1.0f, 1.0f),

            new FilterItem(2018, R.drawable.ic_filter_2018, R.string.filter_label_2018, 1.5f, 1.1f, 0f, 1.0f, 1.0f, 1.0f),
            new FilterItem(2019, R.drawable.ic_filter_2019, R.string.filter_label_2019, 1.35f, 1.2f, -5f, 1.0f, 1.0f, 1.0f),
            new FilterItem(2021, R.drawable.ic_filter_2021, R.string.filter_label_2021, 0f, 1.0f, 10f, 1.2f, 1.0f, 0.8f),
            new FilterItem(2053, R.drawable.ic_filter_2053, R.string.filter_label_2053, 0.7f, 1.0f, 15f, 0.9f, 1.0f, 1.15f),
            new FilterItem(2201, R.drawable.ic_filter_2201, R.string.filter_label_2201, 1.6f, 1.25f, -10f, 1.0f, 0.9f, 1.15f),
    };

    /**
     * Returns the filter with the id, or null when the table has none.
     */
    public static FilterItem find(int id) {
        // Linear scan in menu order; the first item with a matching id wins.
        for (FilterItem item : menuItems) {
            if (item.id == id) {
                return item;
            }
        }
        // MaskItem reads .matrix from the result at once, so ids given to it must be in the table.
        return null;
    }

    /**
     * One filter of the strip. The matrix is a ColorMatrix array (4 rows of 5, offsets in 0..255):
     * the saturation is applied first, then contrast around mid grey, the brightness offset and a
     * per-channel tint.
     */
    public static class FilterItem extends MenuItem {
        /**
         * 20 floats, row-major: red row at 0..4, green at 5..9, blue at 10..14, alpha at 15..19,
         * with column 4 of each row an offset in 0..255 units.
         */
        public final float[] matrix;

        /**
         * Saturation 1, contrast 1, brightness 0 and tints 1 give the identity matrix, as entry id
         * 0 uses.
         */
        public FilterItem(int id, int iconResId, int labelResId, float saturation, float contrast,
                          float brightness, float red, float green, float blue) {
            super(id, iconResId, labelResId);
            ColorMatrix m = new ColorMatrix();
            // Saturation 0 makes every pixel grey before the contrast and tint step, as in ids
            // 303, 305 and 2021.
            m.setSaturation(saturation);
            // Contrast scales each channel around 128: 128 * contrast + 128 * (1 - contrast) =
            // 128, so mid grey only moves by brightness. For id 132, 128 * (1 - 1.15) - 10 =
            // -29.2, which the red tint 1.05 turns into -30.66.
            float offset = 128f * (1f - contrast) + brightness;
            // postConcat puts this matrix after the saturation step. The tint multiplies both the
            // scale and the offset, so each channel ends as tint * (contrast * value + offset);
            // the alpha row stays identity.
            m.postConcat(new ColorMatrix(new float[]{
                    red * contrast, 0, 0, 0, offset * red,
                    0, green * contrast, 0, 0, offset * green,
                    0, 0, blue * contrast, 0, offset * blue,
                    0, 0, 0, 1, 0}));
            // MaskItem.apply and the photo capture read these 20 floats directly.
            matrix = m.getArray();
        }
    }
}
