/*
 * Base view for decorations placed on an editing layer, with default hooks that subclasses can
 * override: hitTest() always reports a miss, getData() returns null, and selection and matrix
 * changes are ignored. Its one working step is removeDecorateView().
 */
package decorate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.photo.editor.ui.data.DecorateData;
import app.photo.editor.ui.data.TransformMatrix;

/**
 * 贴附在编辑图层上的显示控件
 */

public class DecorateView extends View {

    public interface TouchUpListener {

    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public TouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public void setDecorateViewSelected(boolean selected) {
    }

    public float getDragDirection(float x, float y) {
        return -2;
    }

    public void removeDecorateView(View view) {
        // The callback is called on this view, not on the removed one, and only when the view had
        // a parent, so removing an already detached view does nothing.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
            onDecorateRemoved();
        }
    }

    public void setMatrix(final TransformMatrix matrix) {
    }

    public boolean hitTest(float x, float y) {
        return false;
    }

    /**
     * 删除后的回调
     */
    public void onDecorateRemoved() {
    }

    public DecorateData getData() {
        return null;
    }

}
