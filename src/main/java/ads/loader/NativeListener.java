/*
 * Native outcome: onLoaded receives a banner view or native result; otherwise onFailed.
 */
package ads.loader;

public interface NativeListener {
    void onFailed();

    void onLoaded(Object object);
}
