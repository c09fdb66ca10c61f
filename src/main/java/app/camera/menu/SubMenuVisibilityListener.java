/*
 * Receives a sub-menu content view and its requested visibility state.
 */
package app.camera.menu;

import android.view.View;

public interface SubMenuVisibilityListener {
    void OnSubMenuVisibilityChanged(View view, boolean visible);
}
