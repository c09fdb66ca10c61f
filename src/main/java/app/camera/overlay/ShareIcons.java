/*
 * Declares one static table of menu items for sharing, created once when the class loads.
 */
package app.camera.overlay;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.menu.MenuItem;

// Share menu icons
public class ShareIcons {

    /**
     * Each id equals its index, from 0 to 11, and several ids reuse one drawable, so callers must
     * tell the items apart by id rather than by icon.
     */
    public static final MenuItem ITEMS[] = {
            new MenuItem(0, R.drawable.ic_share),
            new MenuItem(1, R.drawable.ic_facebook),
            new MenuItem(2, R.drawable.ic_instagram),
            new MenuItem(3, R.drawable.ic_whatsapp),
            new MenuItem(4, R.drawable.ic_messenger),
            new MenuItem(5, R.drawable.ic_wechat),
            new MenuItem(6, R.drawable.ic_wechat),
            new MenuItem(7, R.drawable.ic_wechat),
            new MenuItem(8, R.drawable.ic_wechat),
            new MenuItem(9, R.drawable.ic_line),
            new MenuItem(10, R.drawable.ic_line),
            new MenuItem(11, R.drawable.ic_line),
    };
}
