/*
 * Checks CountDownView's tick loop. It inflates the timer layout and advances the main looper
 * clock in fixed steps, then reads the label, counts listener calls in an int array, and counts
 * beeps through the ToneGenerator shadow.
 */
package com.sellatia.camera.camera.ui;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {
    /** The timer label as PhotoUI inflates and starts it: one second a tick, a beep a tick, the listener once at zero. */
    @Test
    public void countsDownAndCallsTheListenerOnceAtZero() {
        CountDownView view = (CountDownView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.count_down_to_capture2, null);
        TextView text = view.findViewById(R.id.remaining_seconds);
        int[] finished = new int[1];
        view.setCountDownFinishedListener(() -> finished[0]++);
        view.setVisibility(View.VISIBLE);
        // Set directly so that each tick beeps. The counts 3, 2 and 1 make three tones.
        view.playSound = true;
        view.updateRemainingSeconds(3);
        assertEquals("3", text.getText().toString());
        idle(1000);
        assertEquals("2", text.getText().toString());
        idle(1000);
        assertEquals("1", text.getText().toString());
        // At 2990 ms the listener has not run; the next 10 ms reach 3000 ms, when it runs once.
        idle(990);
        assertEquals(0, finished[0]);
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
        idle(10);
        assertEquals(1, finished[0]);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Five more seconds prove there is no further tick, listener call or tone after zero.
        idle(5000);
        assertEquals(1, finished[0]);
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
