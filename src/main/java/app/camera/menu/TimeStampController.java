/*
 * Holds time-stamp UI state in public fields that the button and selection listeners read and
 * write. The constructor wires the selection button, reads the saved position and, if it maps to a
 * loaded layout, applies that layout and any saved draw rect to the overlay and makes it visible.
 * hideOnBack closes the coach before the picker.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.camera.RectTypeToken;
import app.camera.core.main.ui.stamp.TimeStampRenderer;
import app.camera.core.main.util.TimeTickHelper;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.ui.timestamp.TimeSelectionView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TimeStampController {
    public Activity activity;

    public ViewGroup container;
    public TimeSelectionView timeSelectionView;
    public View selectionButton;

    public TimeStampRenderer overlay;
    public TimeTickHelper timeTickHelper;

    public int selectedIndex;
    public View coachView;

    public TimeStampController(Activity activity, ViewGroup container,
                               TimeStampRenderer overlay, TimeTickHelper timeTickHelper) {
        this.activity = activity;
        this.container = container;
        this.overlay = overlay;
        this.timeTickHelper = timeTickHelper;

        // container must hold a view with id btn_time_selection, since it is used with no null
        // check.
        this.selectionButton = container.findViewById(R.id.btn_time_selection);
        this.selectionButton.setOnClickListener(new TimeStampButtonClickListener(this));

        selectedIndex = PreferenceManager.getDefaultSharedPreferences(activity).getInt("app_pref_time_stamp_selected", 0);

        // A stored index of 0 means no time stamp; otherwise it is the layout position plus one
        if (selectedIndex > 0 && this.overlay != null) {
            int index = selectedIndex - 1;
            ArrayList<TimeStampLayoutLoader.Layout> t = TimeStampLayoutLoader.loadLayouts(activity);
            // A stored index past the list is ignored: with 2 layouts, a stored 3 gives index 2,
            // which fails this test, so the overlay is left unchanged.
            if (index < t.size()) {
                this.overlay.setLayout(t.get(index));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(overlay.getContext());
                Rect drawRect = null;
                String rectJson = prefs.getString("pref_time_stamp_draw_rect", null);
                // The rect is stored as JSON and parsed with Gson through RectTypeToken; with no
                // stored value the overlay keeps its current drawRect.
                if (rectJson != null) {
                    drawRect = new Gson().fromJson(rectJson, new RectTypeToken().getType());
                }
                if (drawRect != null) {
                    overlay.drawRect = drawRect;
                }
                this.overlay.visible = true;
                this.overlay.update();
            }
        }
    }

    /**
     * Closes one layer per call and returns true if it did, so with both coach and picker open a
     * second back press is needed.
     */
    public boolean hideOnBack() {
        if (coachView != null && coachView.getVisibility() == View.VISIBLE) {
            coachView.setVisibility(View.GONE);
            return true;
        }
        if (timeSelectionView != null && timeSelectionView.shown) {
            timeSelectionView.setVisible(false);
            return true;
        }
        return false;
    }
}
