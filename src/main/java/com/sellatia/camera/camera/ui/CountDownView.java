package com.sellatia.camera.camera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

/**
 * Timer label over the preview. Idle, it shows the timer setting; counting, it shows the seconds
 * left, ticking once a second (with a beep when playSound is set), and calls the listener once
 * when it reaches zero.
 */
public class CountDownView extends FrameLayout {

    public interface CountDownListener {
        void onCountDownFinished();
    }

    public static final int MSG_TICK = 1;

    /**
     * Above 0 while counting.
     */
    public int remainingSeconds;
    public boolean playSound;
    /**
     * Carries the one-second tick messages (what = 1).
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                updateRemainingSeconds(remainingSeconds - 1);
            }
        }
    };

    private TextView remainingText;
    private CountDownListener listener;
    private ToneGenerator toneGenerator;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        remainingText = (TextView) findViewById(R.id.remaining_seconds);
    }

    public void setCountDownFinishedListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a number of seconds.
     */
    public void setText(int seconds) {
        remainingText.setText(String.valueOf(seconds));
    }

    /**
     * Shows the new value and schedules the next tick one second later. At zero the view hides
     * and the listener is told.
     */
    public void updateRemainingSeconds(int seconds) {
        handler.removeMessages(MSG_TICK);
        remainingSeconds = seconds;
        if (remainingSeconds == 0) {
            setVisibility(INVISIBLE);
            listener.onCountDownFinished();
            return;
        }
        setText(remainingSeconds);
        if (playSound) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
        }
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_TICK);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDetachedFromWindow();
    }
}
