package app.capture.fragment;

/**
 * Run by the logo menu after a logo is picked: redraws the photo so the new logo is burned in.
 */
public class LogoMenuCallback implements Runnable {
    public final PhotoViewFragment fragment;

    public LogoMenuCallback(PhotoViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.renderFrame();
    }
}
