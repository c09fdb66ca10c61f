package app.camera.core.main.ui.menu;

import android.app.Activity;
import android.view.View;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.menu.SubMenuController;

/**
 * Controller for the beauty submenu, which holds the skin smoothing bar that FilterController
 * drives. The beauty button on the camera screen opens it and its close button hides it.
 */
public class BeautyController extends SubMenuController {

    public BeautyController(Activity activity, View view) {
        super(activity, view);
        View closeButton = getContentView().findViewById(R.id.btn_submenu_close);
        bindAnimatedVisibilityClicks(view.findViewById(R.id.rlt_cam_beauty), closeButton);
    }

    @Override
    public View getContentView() {
        return view.findViewById(R.id.submenu_beauty);
    }
}
