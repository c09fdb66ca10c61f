package app.camera.menu;

import com.sellatia.camera.main.ui.submenu.ImageMenuView;

import app.camera.overlay.MaskPresets;

/**
 * Binds a list row to its position and forwards that preset as a user selection (fromUser
 * true). The adapter's callback must be a MaskSubmenuController, or the cast throws
 * ClassCastException.
 */
public class MaskItemClickListener implements ImageMenuView.OnMenuClickedListener {
    public final MaskAdapter owner;
    public final int position;

    public MaskItemClickListener(MaskAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onMenuClicked(ImageMenuView view, MenuItem item) {
        if (owner.callback != null) {
            MaskPresets.PresetMask mask = owner.items[position];
            ((MaskSubmenuController) owner.callback).selectMask(view, mask, true, position);
        }
    }
}
