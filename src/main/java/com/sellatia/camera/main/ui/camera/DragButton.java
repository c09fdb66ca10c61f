/*
 * Moves the button under the finger once a touch travels past the system touch slop. Otherwise it
 * reports the touch as a click through DragButtonListener. ACTION_DOWN records the finger's raw
 * screen position and the button's position, and later moves add the finger's offset to that
 * start. ACTION_DOWN must come first, because moves and releases rely on its saved values. Every
 * handled event returns true, so clicks reach only the DragButtonListener and never a regular
 * OnClickListener.
 */
package com.sellatia.camera.main.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

/**
 * Button the user can drag around. A touch that moves past the touch slop drags the button and
 * ends with onDragFinished; any other touch is a click.
 */
public class DragButton extends Button {

    public interface DragButtonListener {
        void onDragFinished(View v);

        void onClick(View v);
    }

    /**
     * The button is kept inside these bounds (parent coordinates) while dragged. Empty bounds
     * leave it free.
     */
    public Rect bounds = new Rect();

    private DragButtonListener listener;
    private final int touchSlop;
    /**
     * Raw screen coordinates are used because the button moves under the finger, which would shift
     * coordinates taken relative to the view.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragButtonListener(DragButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // The test only starts a drag. With a slop of 24, an offset of (15, 20) has length
                // 25 and starts dragging, which then lasts until the finger lifts even if it comes
                // back.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    float x = downX + dx;
                    float y = downY + dy;
                    if (!bounds.isEmpty()) {
                        // With bounds from 0 to 1000 and a 200-wide button, x is kept between 0
                        // and 800.
                        x = Math.max(bounds.left, Math.min(x, bounds.right - getWidth()));
                        y = Math.max(bounds.top, Math.min(y, bounds.bottom - getHeight()));
                    }
                    setX(x);
                    setY(y);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (listener != null) {
                    if (dragging) {
                        listener.onDragFinished(this);
                    } else {
                        listener.onClick(this);
                    }
                }
                dragging = false;
                return true;
            // A cancelled touch reports a finished drag but never a click.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (dragging && listener != null) {
                    listener.onDragFinished(this);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
