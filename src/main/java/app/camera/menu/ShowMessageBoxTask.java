/*
 * A Runnable, posted to the main looper, that shows the at-once hint at a height derived from the
 * anchor view's position in the menu's view.
 */
package app.camera.menu;

import android.view.View;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

public class ShowMessageBoxTask implements Runnable {

    public final ScreenLayoutMenu menu;
    public final View anchorView;

    public ShowMessageBoxTask(ScreenLayoutMenu menu, View anchorView) {
        this.menu = menu;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // For example, menu height 1000, anchor top at 800 in the window and anchor height 100
            // give an offset of 200 + 50 = 250.
            int messageBoxYDisplacement = menu.view.getHeight() - location[1];
            menu.messageBox.showMessageBox(
                    R.string.message_box_multi_capture_at_once,
                    messageBoxYDisplacement + (anchorView.getHeight() / 2)
            );
        }
    }
}
