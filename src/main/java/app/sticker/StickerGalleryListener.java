package app.sticker;

import app.model.StickerItem;

/**
 * Told when a sticker of a StickerGalleryFragment page is picked.
 */
public interface StickerGalleryListener {
    void onStickerSelected(StickerItem item, int position);
}
