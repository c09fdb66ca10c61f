package com.sellatia.camera.camera.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

/**
 * A toast-like message that stays on screen until cancelled. It is a small window of its own over
 * the activity, which passes no touches and takes no focus.
 */
public class OnScreenHint {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final TextView mView;
    private boolean mShown;

    private OnScreenHint(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = (TextView) LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.setTitle("OnScreenHint");
    }

    /**
     * context should be the activity, whose window the hint belongs to.
     */
    public static OnScreenHint makeText(Context context, CharSequence text) {
        OnScreenHint hint = new OnScreenHint(context);
        hint.setText(text);
        return hint;
    }

    public void setText(CharSequence text) {
        mView.setText(text);
    }

    public void show() {
        if (!mShown) {
            mWindowManager.addView(mView, mParams);
            mShown = true;
        }
    }

    public void cancel() {
        if (mShown) {
            mWindowManager.removeView(mView);
            mShown = false;
        }
    }
}
