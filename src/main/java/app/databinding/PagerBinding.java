/*
 * Inflates the sticker frame pager layout and keeps its RecyclerView and root view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

/**
 * View binding of {@code fragment_sticker_frame_pager}, written by hand in the form data binding
 * would generate.
 */
public class PagerBinding {
    public final RecyclerView recycler;
    private final View root;

    private PagerBinding(View root) {
        this.root = root;
        this.recycler = (RecyclerView) root.findViewById(R.id.recycler);
    }

    public static PagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false takes layout params from it without attaching; the view is
        // attached by hand only on request, so parent must not be null then.
        View root = inflater.inflate(R.layout.fragment_sticker_frame_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PagerBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
