/*
 * Opens the time-stamp picker on a click of the selection button, building it on the first click
 * and reusing it afterwards, and shows a coach overlay the first time, tracked by a preference.
 */
package app.camera.menu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.ui.timestamp.TimeSelectionView;

public class TimeStampButtonClickListener implements View.OnClickListener {
    public final TimeStampController owner;

    public TimeStampButtonClickListener(TimeStampController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Inflate the time selection view lazily on first click
        if (owner.timeSelectionView == null) {
            LayoutInflater inflater = owner.activity.getLayoutInflater();
            // With attachToRoot true the layout is added to owner.container, so the picker is then
            // found through the container; later clicks skip this block and do not call
            // setPosition again.
            inflater.inflate(R.layout.time_selection_view, owner.container, true);

            owner.timeSelectionView = (TimeSelectionView) owner.container.findViewById(R.id.time_selection_view);
            owner.timeSelectionView.setTimeTickHelper(owner.timeTickHelper);
            owner.timeSelectionView.setLayouts(TimeStampLayoutLoader.loadLayouts(owner.activity));
            owner.timeSelectionView.setListener(new TimeSelectionChangeListener(owner));
            owner.timeSelectionView.setPosition(owner.selectedIndex);
        }

        owner.timeSelectionView.setVisible(true);

        // The default of 1 makes a missing key count as not yet shown; writing 0 at once means the
        // coach appears on the first click only.
        int indiCount = PreferenceManager.getDefaultSharedPreferences(owner.activity).getInt("pref_time_stamp_new_indi_key", 1);
        if (indiCount > 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.activity).edit();
            editor.putInt("pref_time_stamp_new_indi_key", 0);
            editor.apply();

            // Inflating with a root and attachToRoot true returns the root, so coachContainer is
            // owner.container and the coach view is found inside it.
            View coachContainer = owner.activity.getLayoutInflater().
                    inflate(R.layout.coach_timestamp_layout, owner.container, true);
            if (coachContainer == null) {
                return;
            }
            owner.coachView = coachContainer.findViewById(R.id.coach_timestamp_container);
            if (owner.coachView != null) {
                // A tap sets the coach to GONE, after which hideOnBack no longer treats it as
                // open.
                owner.coachView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        if (owner.coachView != null) {
                            owner.coachView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }
}
