package app.camera.filter;

import android.opengl.GLES20;

/**
 * The smoothing stage of the preview shader: holds the uniform it drives and the value set on it
 * each frame. Lives only while the GL program does.
 */
public class BeautyLayer {
    public float smoothing;
    public final int uniform;

    public BeautyLayer(int uniform, float smoothing) {
        this.uniform = uniform;
        this.smoothing = smoothing;
    }

    /**
     * GL thread, with the preview program in use.
     */
    public void apply() {
        GLES20.glUniform1f(uniform, smoothing);
    }
}
