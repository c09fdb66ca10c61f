package com.sellatia.camera.main.ui.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that steps through a fixed list of states on each click, wrapping after the last. The
 * states are the android:entries labels of the view; each click shows the next label and tells
 * the listener.
 */
public class MultiToggleButton extends Button {

    public interface SelectedChangeListener {
        void onSelectedChange(int currentIndex);
    }

    private CharSequence[] entries;
    private int selectIndex;
    private SelectedChangeListener listener;

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        entries = a.getTextArray(0);
        a.recycle();
        setText(entries[0]);
    }

    public void setOnSelectedChangeListener(SelectedChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Shows the state and tells the listener, when the index changes. Indices outside the state
     * list are ignored.
     */
    public void setSelectIndex(int index) {
        if (index < 0 || index >= entries.length || index == selectIndex) {
            return;
        }
        selectIndex = index;
        setText(entries[index]);
        if (listener != null) {
            listener.onSelectedChange(index);
        }
    }

    @Override
    public boolean performClick() {
        setSelectIndex((selectIndex + 1) % entries.length);
        return super.performClick();
    }
}
