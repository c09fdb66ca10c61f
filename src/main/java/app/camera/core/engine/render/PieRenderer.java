package app.camera.core.engine.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

/**
 * Draws the focus ring, the touch blur area and the (item-less) pie circle. state is 0 idle,
 * 1 focusing, 2 finishing a focus and 8 while the pie menu is open. PhotoUI writes most fields
 * directly and then calls update().
 */
public class PieRenderer extends OverlayRenderer implements FocusIndicator {

    /**
     * Told when the pie opens and closes, and where a tap focus goes.
     */
    public interface PieListener {
        void onPieOpened(int centerX, int centerY);

        void onPieClosed();

        void setFocusPosition(int x, int y);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    public static final int STATE_PIE = 8;

    private static final int FOCUS_SCANNING = 0;
    private static final int FOCUS_SUCCESS = 1;
    private static final int FOCUS_FAIL = 2;

    /**
     * How long a finished focus ring stays on screen, in ms.
     */
    private static final int DISAPPEAR_DELAY = 800;

    public PieListener listener;
    /**
     * No focus ring is drawn while suppressed (pinch zoom, no focus area support).
     */
    public boolean suppressed;
    public boolean touchBlurActive;
    /**
     * Radius of the sharp circle of the touch blur, in pixels.
     */
    public int blurRadius;
    /**
     * The preview area the blur hint is drawn in.
     */
    public Rect blurRect;
    public int state = STATE_IDLE;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ends a finished focus: back to idle with no ring.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            state = STATE_IDLE;
            update();
        }
    };
    public int focusX;
    public int focusY;
    public Bitmap blurMask;
    public Canvas blurCanvas;
    public boolean blurEnabled;
    public int centerX;
    public int centerY;
    public boolean menuOpen;

    private int focusResult = FOCUS_SCANNING;
    private int pieRadius;
    private final int focusRadius;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        focusRadius = (int) (36 * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        piePaint.setColor(0x66000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (state == STATE_PIE && menuOpen) {
            canvas.drawCircle(centerX, centerY, pieRadius, piePaint);
        }

        // The blur hint lays a light veil over everything outside the sharp circle around the
        // focus point.
        if (touchBlurActive && blurEnabled && blurMask != null) {
            blurMask.eraseColor(0x80FFFFFF);
            blurCanvas.drawCircle(focusX, focusY, blurRadius, clearPaint);
            canvas.save();
            canvas.clipRect(blurRect);
            canvas.drawBitmap(blurMask, 0, 0, null);
            canvas.restore();
            ringPaint.setColor(Color.WHITE);
            canvas.drawCircle(focusX, focusY, blurRadius, ringPaint);
        }

        if (!suppressed && (state == STATE_FOCUSING || state == STATE_FINISHING)) {
            int color = Color.WHITE;
            if (focusResult == FOCUS_SUCCESS) {
                color = Color.GREEN;
            } else if (focusResult == FOCUS_FAIL) {
                color = Color.RED;
            }
            ringPaint.setColor(color);
            canvas.drawCircle(focusX, focusY, focusRadius, ringPaint);
        }
    }

    public void clearTouchBlur() {
        touchBlurActive = false;
        update();
    }

    public void moveFocus(int x, int y) {
        focusX = x;
        focusY = y;
        update();
    }

    public boolean isOpen() {
        return state == STATE_PIE && menuOpen;
    }

    /**
     * Back to idle, dropping a pending ring reset.
     */
    public void resetState() {
        handler.removeCallbacks(resetRunnable);
        state = STATE_IDLE;
        update();
    }

    /**
     * Until a tap moves it, the focus point is the centre of the area.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        focusX = getWidth() / 2;
        focusY = getHeight() / 2;
    }

    /**
     * The pie circle takes a quarter of the shorter side.
     */
    public void layoutPie() {
        pieRadius = Math.min(getWidth(), getHeight()) / 4;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        update();
    }

    /**
     * Closing leaves the pie state. The listener hears about both.
     */
    public void setMenuOpen(boolean open) {
        menuOpen = open;
        if (!open && state == STATE_PIE) {
            state = STATE_IDLE;
        }
        if (open) {
            listener.onPieOpened(centerX, centerY);
        } else {
            listener.onPieClosed();
        }
        update();
    }

    @Override
    public void showStart() {
        if (state == STATE_PIE) {
            return;
        }
        handler.removeCallbacks(resetRunnable);
        state = STATE_FOCUSING;
        focusResult = FOCUS_SCANNING;
        update();
    }

    @Override
    public void showSuccess(boolean timeout) {
        finishFocus(FOCUS_SUCCESS);
    }

    @Override
    public void showFail(boolean timeout) {
        finishFocus(FOCUS_FAIL);
    }

    /**
     * A result only counts while focusing; the ring then stays for DISAPPEAR_DELAY ms.
     */
    private void finishFocus(int result) {
        if (state != STATE_FOCUSING) {
            return;
        }
        state = STATE_FINISHING;
        focusResult = result;
        update();
        handler.postDelayed(resetRunnable, DISAPPEAR_DELAY);
    }

    /**
     * Removes the focus ring, except while the pie is open.
     */
    @Override
    public void clear() {
        if (state == STATE_PIE) {
            return;
        }
        handler.removeCallbacks(resetRunnable);
        state = STATE_IDLE;
        update();
    }
}
