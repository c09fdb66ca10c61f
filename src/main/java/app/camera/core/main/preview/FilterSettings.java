package app.camera.core.main.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.camera.filter.MaskItem;
import app.camera.filter.ShapeSettings;

/**
 * Renderer of the camera preview GLSurfaceView and the filter state it draws: the chosen filter
 * and intensity, skin smoothing, the screen-layout overlay and the multi-filter shapes. It owns the
 * SurfaceTexture the camera previews into and hands it to the listener as a TextureView would.
 * Photo and preview captures are queued on its GL thread.
 */
public class FilterSettings implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Receives the camera SurfaceTexture (the TextureView callbacks) and the captured pictures.
     */
    public interface Listener extends TextureView.SurfaceTextureListener {
        /**
         * UI thread. thumbnailPass is the flag the capture request was given: true for the
         * thumbnail decode of a photo, false for the full decode and for preview captures.
         */
        void onCapturedBitmap(Bitmap bitmap, int orientation, boolean thumbnailPass);
    }

    public final Context context;
    /**
     * Monitor for filter changes; also holds the blur and smoothing settings.
     */
    public final ShapeRenderer renderer = new ShapeRenderer();
    public final ShapeOverlay shapeOverlay = new ShapeOverlay(renderer);
    /**
     * Null once released; nothing is drawn then.
     */
    public RenderEngine renderEngine = new RenderEngine(this);
    public ShapeSettings shapeSettings;
    /**
     * Whether the multi-filter shapes are drawn instead of the single filter.
     */
    public boolean shapesEnabled;
    /**
     * Id of the loaded (or loading) filter; reloadFilter loads it.
     */
    public int filterId;
    public float intensity;
    /**
     * True from reloadFilter until the filter is loaded on the GL thread.
     */
    public volatile boolean reloadRequired;
    /**
     * Captures may be queued once the view is attached.
     */
    public boolean captureReady;
    public GLSurfaceView surfaceView;
    public Listener listener;

    int width, height;
    private volatile SurfaceTexture cameraTexture;
    private boolean textureAttached;
    private final float[] texMatrix = new float[16];
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FilterSettings(Context context) {
        this.context = context;
        renderer.filter = new MaskItem(context, filterId);
    }

    /**
     * Makes this the view's renderer. From API 26 the camera texture is created at once, detached
     * from GL, and announced to the listener after the current UI work; it is attached when the GL
     * surface comes up. Before API 26 it is created with the GL surface.
     */
    public void attachView(GLSurfaceView view, Listener listener) {
        this.surfaceView = view;
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SurfaceTexture st = new SurfaceTexture(false);
            st.setOnFrameAvailableListener(this);
            cameraTexture = st;
            announce(st);
        }
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                SurfaceTexture st = cameraTexture;
                if (st != null) {
                    FilterSettings.this.listener.onSurfaceTextureDestroyed(st);
                }
            }
        });
        captureReady = true;
    }

    /**
     * Loads the filter filterId on the GL thread, after captures already queued. Callers hold the
     * renderer monitor.
     */
    public void reloadFilter() {
        reloadRequired = true;
        final int id = filterId;
        queue(new Runnable() {
            @Override
            public void run() {
                MaskItem item = new MaskItem(context, id);
                synchronized (renderer) {
                    renderer.filter = item;
                    if (filterId == id) {
                        reloadRequired = false;
                    }
                }
                requestRender();
            }
        });
    }

    /**
     * Drops the multi-filter shapes. Callers hold the overlay monitor and clear shapesEnabled.
     */
    public void releaseShapes() {
        shapeOverlay.clear();
        shapeSettings = null;
        requestRender();
    }

    void queue(Runnable r) {
        if (surfaceView != null) {
            surfaceView.queueEvent(r);
        } else {
            r.run();
        }
    }

    void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Hands a finished capture to the listener on the UI thread.
     */
    void deliver(final Listener target, final Bitmap bitmap, final int orientation, final boolean thumbnailPass) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onCapturedBitmap(bitmap, orientation, thumbnailPass);
            }
        });
    }

    private void announce(final SurfaceTexture st) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceTextureAvailable(st, surfaceView.getWidth(), surfaceView.getHeight());
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    /**
     * A new GL context: the waiting detached texture is attached to it; otherwise a new camera
     * texture replaces the one of the lost context and is announced.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        RenderEngine engine = renderEngine;
        if (engine == null) {
            return;
        }
        int texture = engine.prepare();
        SurfaceTexture st = cameraTexture;
        if (st != null && !textureAttached) {
            st.attachToGLContext(texture);
            textureAttached = true;
            return;
        }
        if (st != null) {
            st.release();
        }
        st = new SurfaceTexture(texture);
        st.setOnFrameAvailableListener(this);
        textureAttached = true;
        cameraTexture = st;
        announce(st);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    /**
     * GL thread: latches the newest camera image and draws it. Trackers taken off the overlay are
     * dropped first.
     */
    void drawFrame() {
        synchronized (shapeOverlay.trackers) {
            shapeOverlay.trackers.clear();
        }
        RenderEngine engine = renderEngine;
        SurfaceTexture st = cameraTexture;
        if (engine == null || st == null || !textureAttached) {
            return;
        }
        st.updateTexImage();
        st.getTransformMatrix(texMatrix);
        engine.draw(texMatrix, width, height);
    }
}
