package app.camera.masks;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.overlay.MaskPresets.PresetMask;

/**
 * Masks listed before the presets in the mask menu. They are built with the type constructor, so
 * positionSet is true and the sticker screen offers them as its default stickers.
 */
public class ExtraMaskSet {

    /**
     * Ids 506 and 507 are the masks whose first pick also switches to filter 24.
     */
    public static final PresetMask[] masks = {
            new PresetMask(506, R.drawable.mask_sunglass_dreamlover, 100),
            new PresetMask(507, R.drawable.mask_sunglass_misskitten, 100),
    };
}
