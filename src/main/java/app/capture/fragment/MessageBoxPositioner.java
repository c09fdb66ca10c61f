/*
 * Shows a message box just above an anchor view inside a PhotoViewFragment and schedules the
 * fragment's containerUpdater to run five seconds later. On the first run it inflates the box into
 * the fragment's root view, stores it in the fragment's container field and attaches
 * MessageBoxClickListener. Later runs reuse that box. A null anchor makes the run do nothing.
 */
package app.capture.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.util.MenuUtils;

public final class MessageBoxPositioner implements Runnable{
    public final PhotoViewFragment owner;
    public final View anchor;

    public MessageBoxPositioner(PhotoViewFragment owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        PhotoViewFragment fragment = owner;
        View anchor = this.anchor;
        if (anchor != null) {
            int position[] = new int[2];
            anchor.getLocationInWindow(position);
            if (fragment.container == null) {
                View root = fragment.activity.getLayoutInflater()
                        .inflate(R.layout.layout_message_box, (ViewGroup) fragment.rootView, true);
                fragment.container = (ViewGroup) root.findViewById(R.id.message_box_container);
                fragment.container.setOnClickListener(new MessageBoxClickListener(fragment));

            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragment.container.getLayoutParams();
            // The margin is measured from the root's bottom. With a 1920-pixel root, an anchor top
            // at 1700 and a height of 100, it is 1920 - 1700 + 50 = 270, which leaves the box's
            // bottom 50 pixels above the anchor's top when the root spans the window.
            params.bottomMargin = (fragment.rootView.getHeight() - position[1]) + anchor.getHeight() / 2;
            fragment.container.setLayoutParams(params);
            TextView textview = (TextView) fragment.container.findViewById(R.id.message_box_text);
            if (textview != null)
                textview.setText(R.string.switch_watermark);
            MenuUtils.show(fragment.container);
            // Posted through the container, so a later run can remove the earlier updater.
            fragment.container.removeCallbacks(fragment.containerUpdater);
            fragment.container.postDelayed(fragment.containerUpdater, 5000L);
        }


    }
}
