/*
 * A tap on the message box runs the owner's containerUpdater at once instead of waiting for the
 * delayed post that MessageBoxPositioner schedules.
 */
package app.capture.fragment;

import android.view.View;

public final class MessageBoxClickListener implements View.OnClickListener {
    public final PhotoViewFragment owner;

    public MessageBoxClickListener(PhotoViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.containerUpdater.run();
    }
}
