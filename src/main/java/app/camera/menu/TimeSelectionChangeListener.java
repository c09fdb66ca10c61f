/*
 * Applies the chosen time-stamp layout to the owner's overlay, hiding the overlay for a null
 * layout, and when applyToPreview is true stores position in the preference TimeStampController
 * reads at startup, where 0 means no stamp and n means layout n-1.
 */
package app.camera.menu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sellatia.camera.main.ui.timestamp.TimeSelectionView;

public class TimeSelectionChangeListener implements TimeSelectionView.OnTimeStampSelectedListener {
    public final TimeStampController owner;

    public TimeSelectionChangeListener(TimeStampController owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeStampSelected(TimeStampLayoutLoader.Layout item, int position, boolean applyToPreview) {
        if (owner.overlay != null) {
            owner.overlay.setLayout(item);
            owner.overlay.visible = item != null;
            owner.overlay.update();
            owner.overlay.setTime(null);
        }

        if (applyToPreview) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.activity).edit();
            editor.putInt("app_pref_time_stamp_selected", position);
            editor.apply();
        }
    }
}
