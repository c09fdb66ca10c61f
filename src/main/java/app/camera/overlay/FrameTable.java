package app.camera.overlay;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.menu.MenuItem;

/**
 * Logos offered by the logo menu of the photo view. The stored pref_photo_logo_index is an index
 * into this table.
 */
public class FrameTable {

    /**
     * Entry 0, id 0, is "no logo": its icon is only the hint shown over the photo and it is never
     * drawn into the picture. All icons share one size, since the overlay is placed using the size
     * of no_logo.
     */
    public static final MenuItem[] logos = {
            new MenuItem(0, R.drawable.no_logo),
            new MenuItem(1, R.drawable.logo_01),
            new MenuItem(2, R.drawable.logo_02),
    };

    /**
     * The same table under the name the photo view uses.
     */
}
