/*
 * Gives each child added to the watched view group an empty DecorateView touch-up listener;
 * removing a child does nothing.
 */
package app.photoeditor.sticker.listener;

import android.view.View;
import android.view.ViewGroup;

import decorate.DecorateView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Sets a TouchUpListener on each child DecorateView that is added
public class ChildViewChangeListener implements ViewGroup.OnHierarchyChangeListener {
    public final StickerActivity activity;

    public ChildViewChangeListener(StickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Every added child is cast to DecorateView, so adding any other kind of view throws
     * ClassCastException.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
        });
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
