package com.sellatia.camera.main.ui.timestamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.core.main.util.TimeTickHelper;
import app.camera.menu.TimeStampLayoutLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Picker for the time stamp: a "none" choice followed by one choice per layout, each showing what
 * the stamp looks like now. Positions count the same way as app_pref_time_stamp_selected: 0 is
 * none, otherwise the layout index plus one. While shown, the samples follow the clock.
 */
public class TimeSelectionView extends LinearLayout implements TimeTickHelper.Listener {

    public interface OnTimeStampSelectedListener {
        /**
         * item is null for none.
         */
        void onTimeStampSelected(TimeStampLayoutLoader.Layout item, int position, boolean applyToPreview);
    }

    public boolean shown;

    private TimeTickHelper timeTickHelper;
    private ArrayList<TimeStampLayoutLoader.Layout> layouts = new ArrayList<TimeStampLayoutLoader.Layout>();
    private OnTimeStampSelectedListener listener;
    private int position;

    public TimeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTimeTickHelper(TimeTickHelper helper) {
        timeTickHelper = helper;
    }

    public void setLayouts(ArrayList<TimeStampLayoutLoader.Layout> layouts) {
        this.layouts = layouts;
        updateView();
    }

    public void setListener(OnTimeStampSelectedListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Marks the choice at the position; nobody is told.
     */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setVisible(boolean visible) {
        shown = visible;
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            updateView();
        }
        if (visible) {
            timeTickHelper.addListener(this);
        } else {
            timeTickHelper.removeListener(this);
        }
    }

    /**
     * Rebuilds the choices with the current time.
     */
    public void updateView() {
        removeAllViews();
        Date now = new Date();
        addChoice(getContext().getString(R.string.time_stamp_none), 0);
        for (int i = 0; i < layouts.size(); i++) {
            String[] lines = layouts.get(i).getLines(now);
            StringBuilder text = new StringBuilder(lines[0]);
            for (int j = 1; j < lines.length; j++) {
                text.append('\n').append(lines[j]);
            }
            addChoice(text.toString(), i + 1);
        }
        setPosition(position);
    }

    @Override
    public void onTimeTick() {
        updateView();
    }

    /**
     * A tap picks the choice and applies it to the preview.
     */
    private void addChoice(String text, final int choice) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.views_item_bg);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(choice);
                listener.onTimeStampSelected(choice == 0 ? null : layouts.get(choice - 1), choice, true);
            }
        });
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
