/*
 * Handles changes to the multi-capture-at-once toggle. It tells the menu's layout listener the new
 * mode if one is set, then stores the mode under the at-once preference key. While the "new" badge
 * is still visible, it also records that the badge has been seen, so the menu's constructor stops
 * showing it.
 */
package app.camera.menu;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

public class MultiAtOnceListener implements CompoundButton.OnCheckedChangeListener {

    public final ScreenLayoutMenu menu;

    public MultiAtOnceListener(ScreenLayoutMenu menu) {
        this.menu = menu;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (menu.listener != null)
            menu.listener.onMultiCaptureTypeChanged(isChecked);
        PreferenceManager.getDefaultSharedPreferences(menu.activity)
                .edit()
                .putBoolean("app_pref_multicapture_at_once_key", isChecked)
                .apply();
        View newLabel = menu.view.findViewById(R.id.indi_new_multi_capture_at_once);
        if (newLabel != null && newLabel.getVisibility() == View.VISIBLE) {
            PreferenceManager.getDefaultSharedPreferences(menu.activity)
                    .edit()
                    .putBoolean("pref_multi_at_once_new_indi_key", false)
                    .apply();
        }
    }
}
