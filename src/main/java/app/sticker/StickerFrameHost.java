package app.sticker;

/**
 * Implemented by the activity that hosts StickerFrameFragment.
 */
public interface StickerFrameHost {
    /** The sticker shop entry of the tab strip was clicked. */
    void openShop();

    /** The tab strip was clicked: the sticker tabs should be shown. */
    void openStickers();
}
