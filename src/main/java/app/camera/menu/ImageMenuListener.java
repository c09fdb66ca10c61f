/*
 * Callback for item selection and attachment events from an ImageMenuView.
 */
package app.camera.menu;

import com.sellatia.camera.main.ui.submenu.ImageMenuView;

public interface ImageMenuListener {
    void onItemSelected(ImageMenuView mv, MenuItem item, boolean isChecked);
    void onMenuAttached(ImageMenuView mv);
}
