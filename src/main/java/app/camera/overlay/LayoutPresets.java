/*
 * Defines fixed tables of layout items, each a menu item that also carries an aspect ratio, a grid
 * of columns by rows and a selectable flag. LAYOUTS is the main list and extraLayouts holds one
 * more 4:3 two-by-one entry; both are static arrays built once when the class loads.
 */
package app.camera.overlay;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.aspect.AspectRatio;
import app.camera.menu.MenuItem;

public class LayoutPresets {

    /**
     * This is the only entry built with selectable set to true; every item in LAYOUTS passes
     * false.
     */
    public static final LayoutItem[] extraLayouts = {
            new LayoutItem(101, R.drawable.ic_screenlayout_4to3_2by1, AspectRatio.Ratio_4to3, 2, 1, true)};

    /**
     * Entries are not ordered by id, and the array holds null slots, so any loop over it must
     * check each element for null before reading its fields. The last item, id -1, has a
     * zero-by-zero grid.
     */
    public final static LayoutItem[] LAYOUTS = {

            new LayoutItem(10, R.drawable.ic_multiscreen_11, AspectRatio.Ratio_1to1, 1, 1, false),
            new LayoutItem(0, R.drawable.ic_multiscreen_43, AspectRatio.Ratio_4to3, 1, 1, false),

            null,

            new LayoutItem(1, R.drawable.ic_multiscreen_43_21, AspectRatio.Ratio_4to3, 2, 1, false),
            new LayoutItem(2, R.drawable.ic_multiscreen_43_31, AspectRatio.Ratio_4to3, 3, 1, false),

            new LayoutItem(3, R.drawable.ic_multiscreen_43_12, AspectRatio.Ratio_4to3, 1, 2, false),
            new LayoutItem(4, R.drawable.ic_multiscreen_43_13, AspectRatio.Ratio_4to3, 1, 3, false),

            new LayoutItem(5, R.drawable.ic_multiscreen_43_22, AspectRatio.Ratio_4to3, 2, 2, false),
            new LayoutItem(6, R.drawable.ic_multiscreen_43_33, AspectRatio.Ratio_4to3, 3, 3, false),

            new LayoutItem(11, R.drawable.ic_multiscreen_11_21, AspectRatio.Ratio_1to1, 2, 1, false),
            new LayoutItem(12, R.drawable.ic_multiscreen_11_31, AspectRatio.Ratio_1to1, 3, 1, false),

            new LayoutItem(13, R.drawable.ic_multiscreen_11_12, AspectRatio.Ratio_1to1, 1, 2, false),
            new LayoutItem(14, R.drawable.ic_multiscreen_11_13, AspectRatio.Ratio_1to1, 1, 3, false),

            new LayoutItem(15, R.drawable.ic_multiscreen_11_22, AspectRatio.Ratio_1to1, 2, 2, false),
            new LayoutItem(16, R.drawable.ic_multiscreen_11_33, AspectRatio.Ratio_1to1, 3, 3, false),

            null,
            new LayoutItem(-1, R.drawable.btn_multicapture, AspectRatio.Ratio_1to1, 0, 0, false)
    };

    public static class LayoutItem extends MenuItem {

        public AspectRatio ratio;
        public int rows;
        public int columns;
        public boolean selectable;

        /**
         * The fourth and fifth arguments are columns then rows, so id 1 with 2, 1 gets two columns
         * and one row.
         */
        public LayoutItem(int id, int iconId, AspectRatio ratio, int columns, int rows, boolean selectable) {
            super(id, iconId);
            this.ratio = ratio;
            this.rows = rows;
            this.columns = columns;
            this.selectable = selectable;
        }
    }
}
