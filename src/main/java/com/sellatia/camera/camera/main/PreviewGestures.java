/*
 * Every touch on the overlay enters through dispatchTouch, which routes it one of two ways for the
 * rest of that touch. A down inside the visible time stamp starts a drag that takes every later
 * event and keeps both detectors blind. Otherwise the tap/fling detector and the scale detector
 * share the events, until a pinch begins. From then on only the scale detector hears that touch,
 * and the zoom renderer decides the zoom. mCurrent carries the event being dispatched into the
 * scale callback, and mZooming and mStampDragStart are reset on each down.
 */
package com.sellatia.camera.camera.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.gson.Gson;
import com.sellatia.camera.camera.ui.RenderOverlay;

import app.camera.core.engine.render.PieRenderer;
import app.camera.core.engine.render.ZoomRenderer;
import app.camera.core.main.ui.stamp.TimeStampRenderer;

/**
 * Turns touches on the preview overlay into gestures: a tap (focus), a fling (switch camera or
 * filter), a pinch (zoom, through the zoom renderer) and a drag of the shown time stamp, whose
 * new place is saved in pref_time_stamp_draw_rect.
 */
public class PreviewGestures {

    public interface SingleTapListener {
        public void onSingleTapUp(View v, int x, int y);

        public void onShowPress(View v, int x, int y);
    }

    public interface FlingListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy);
    }

    private final Context mContext;
    private final SingleTapListener mTapListener;
    private final FlingListener mFlingListener;
    private final ZoomRenderer mZoom;
    private final PieRenderer mPie;
    private final TimeStampRenderer mStamp;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScale;
    private RenderOverlay mOverlay;
    private boolean mEnabled = true;
    private boolean mZoomEnabled;
    // Set once a pinch starts; the rest of that touch is no tap or fling.
    private boolean mZooming;
    /**
     * The event being dispatched, kept so onScaleBegin, which runs inside mScale.onTouchEvent, can
     * copy it.
     */
    private MotionEvent mCurrent;
    // Stamp drag: the stamp rect and the touch point at the down event.
    private Rect mStampDragStart;
    private float mDownX;
    private float mDownY;

    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // No focus tap while the pie menu is open.
                    if (mPie.isOpen()) {
                        return false;
                    }
                    // Coordinates are truncated to whole pixels, and the overlay set by
                    // setRenderOverlay is passed as the view.
                    mTapListener.onSingleTapUp(mOverlay, (int) e.getX(), (int) e.getY());
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    mTapListener.onShowPress(mOverlay, (int) e.getX(), (int) e.getY());
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    // The down event of a fling can be null; such a fling is not passed on and
                    // counts as unhandled.
                    return e1 != null && mFlingListener.onFling(e1, e2, vx, vy);
                }
            };

    private final ScaleGestureDetector.OnScaleGestureListener mScaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning false declines the pinch, so mZooming stays false and taps and
                    // flings keep working.
                    if (!mZoomEnabled || mPie.isOpen()) {
                        return false;
                    }
                    mZooming = true;
                    // A cancel copy of the current event makes the gesture detector drop its
                    // pending tap or long press, so lifting the fingers after a pinch is no tap.
                    // The copy is recycled because obtain made a new event.
                    MotionEvent cancel = MotionEvent.obtain(mCurrent);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mGestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    return mZoom.onScaleBegin(detector);
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    return mZoom.onScale(detector);
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    mZoom.onScaleEnd(detector);
                }
            };

    public PreviewGestures(Context context, Handler handler, SingleTapListener tapListener,
                           FlingListener flingListener, ZoomRenderer zoom, PieRenderer pie,
                           TimeStampRenderer stamp) {
        mContext = context;
        mTapListener = tapListener;
        mFlingListener = flingListener;
        mZoom = zoom;
        mPie = pie;
        mStamp = stamp;
        mGestureDetector = new GestureDetector(context, mGestureListener, handler);
        // Both detectors get the handler, so their delayed callbacks (such as show press) run on
        // its looper.
        mScale = new ScaleGestureDetector(context, mScaleListener, handler);
        // Only a two-finger pinch zooms.
        mScale.setQuickScaleEnabled(false);
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setZoomEnabled(boolean enable) {
        mZoomEnabled = enable;
    }

    /**
     * Every touch on the overlay comes here. Returns false while gestures are disabled.
     */
    public boolean dispatchTouch(MotionEvent m) {
        if (!mEnabled) {
            return false;
        }
        mCurrent = m;
        int action = m.getActionMasked();
        // Each new touch starts with no zoom and no drag.
        if (action == MotionEvent.ACTION_DOWN) {
            mZooming = false;
            mStampDragStart = null;
            // The hit test uses the stamp rect in overlay coordinates; returning true keeps the
            // rest of the touch coming here.
            if (mStamp.visible && mStamp.stampRect != null
                    && mStamp.stampRect.contains((int) m.getX(), (int) m.getY())) {
                mStampDragStart = new Rect(mStamp.stampRect);
                mDownX = m.getX();
                mDownY = m.getY();
                return true;
            }
        }
        // While dragging, neither detector sees the events, so a drag never turns into a tap,
        // fling or zoom.
        if (mStampDragStart != null) {
            dragStamp(m, action);
            return true;
        }
        // Once a pinch has started, the gesture detector gets nothing more until the next down.
        if (!mZooming) {
            mGestureDetector.onTouchEvent(m);
        }
        // The scale detector sees every event, the down included, so it can follow each pointer.
        mScale.onTouchEvent(m);
        return true;
    }

    /**
     * Moves the stamp with the finger, kept inside the overlay, and saves the place when the finger
     * lifts after a move.
     */
    private void dragStamp(MotionEvent m, int action) {
        // Offset from the down point, truncated to whole pixels.
        int dx = (int) (m.getX() - mDownX);
        int dy = (int) (m.getY() - mDownY);
        if (action == MotionEvent.ACTION_MOVE) {
            Rect rect = new Rect(mStampDragStart);
            rect.offset(dx, dy);
            // Pushes the rect back inside the overlay: with width 1080, a rect from -10 to 200
            // moves by +10, and one from 900 to 1090 moves by -10.
            rect.offset(Math.max(0, -rect.left) - Math.max(0, rect.right - mStamp.getWidth()),
                    Math.max(0, -rect.top) - Math.max(0, rect.bottom - mStamp.getHeight()));
            mStamp.drawRect = rect;
            mStamp.update();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mStampDragStart = null;
            // A touch that ends where it began saves nothing.
            if ((dx != 0 || dy != 0) && mStamp.drawRect != null) {
                // The rect is stored as Gson JSON of its fields; apply writes it in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("pref_time_stamp_draw_rect", new Gson().toJson(mStamp.drawRect))
                        .apply();
            }
        }
    }
}
