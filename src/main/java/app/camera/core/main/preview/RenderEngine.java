package app.camera.core.main.preview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.camera.filter.MaskItem;
import app.camera.filter.ShapeSettings;

/**
 * Composes each preview frame on the GL thread: the whole frame with the chosen filter, or one
 * region per multi-filter cell with that cell's filter. Owns the camera texture and the program.
 */
public class RenderEngine {
    public final FilterSettings settings;
    private int texture;

    public RenderEngine(FilterSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the filter of one multi-filter cell. Callers hold the overlay monitor; without
     * shapes nothing changes.
     */
    public void setFilter(int cell, MaskItem item) {
        ShapeSettings shapes = settings.shapeOverlay.shapes;
        if (shapes != null) {
            shapes.cells[cell] = item;
            settings.requestRender();
        }
    }

    /**
     * GL thread, new context: builds the program and the camera texture and returns the texture.
     */
    int prepare() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        settings.renderer.prepare();
        return texture;
    }

    /**
     * GL thread: draws the latest camera image into a width x height surface.
     */
    void draw(float[] texMatrix, int width, int height) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShapeOverlay overlay = settings.shapeOverlay;
        if (!overlay.previewStarted || width <= 0 || height <= 0) {
            return;
        }
        ShapeRenderer renderer = settings.renderer;
        MaskItem filter;
        float intensity;
        synchronized (renderer) {
            filter = renderer.filter;
            intensity = renderer.intensity;
        }
        ShapeSettings shapes;
        MaskItem[] cells = null;
        Rect crop;
        RectF shown;
        boolean blur;
        synchronized (overlay) {
            shapes = settings.shapesEnabled ? overlay.shapes : null;
            if (shapes != null) {
                cells = shapes.cells.clone();
            }
            crop = overlay.getCropRect(width, height);
            shown = overlay.getShownArea(width, height);
            blur = overlay.isBlurActive();
        }
        renderer.begin(texture, texMatrix, width, height, shown, blur);
        if (cells == null) {
            renderer.drawRegion(new Rect(0, 0, width, height), filter, intensity);
        } else {
            for (int i = 0; i < cells.length; i++) {
                renderer.drawRegion(shapes.cellRect(crop, i), cells[i], cells[i].intensity);
            }
        }
    }

    /**
     * Frees the program and the texture on the GL thread. The engine draws nothing afterwards;
     * callers drop their reference.
     */
    public void release() {
        settings.queue(new Runnable() {
            @Override
            public void run() {
                settings.renderer.release();
                if (texture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                    texture = 0;
                }
            }
        });
    }
}
