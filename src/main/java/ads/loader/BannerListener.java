/*
 * Banner outcome callbacks: onDisabled when ads are off, otherwise onFailed.
 */
package ads.loader;

public interface BannerListener {
    void onFailed();

    void onDisabled();
}
