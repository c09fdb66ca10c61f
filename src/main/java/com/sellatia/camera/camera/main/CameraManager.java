/*
 * Opens a camera device by id and wraps it so that each asynchronous camera event reaches client
 * code through a Handler post instead of arriving on the camera's own callback thread. cameraOpen
 * turns a failed Camera.open into a null return plus a posted onDeviceOpenFailure. CameraProxy
 * passes parameter, preview and focus calls straight to the device. Each callback setter wraps the
 * client callback in a platform listener that posts a Runnable carrying the event data and the
 * proxy itself. Releasing the proxy ends use of the wrapped device; CameraHolder, in this package,
 * is what calls it.
 */
package com.sellatia.camera.camera.main;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Opens android.hardware.Camera devices and wraps each one in a CameraProxy. The device is driven
 * directly on the caller's thread; every callback the camera sends is posted to the Handler that
 * was given with it, so the module receives it on that Handler's thread.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    /**
     * Reports why a device could not be opened. Calls arrive on the Handler given to the open.
     */
    public interface CameraOpenErrorCallback {
        public void onCameraDisabled(int cameraId);

        /**
         * Posted by cameraOpen when Camera.open throws; cameraId is the id that was asked for.
         */
        public void onDeviceOpenFailure(int cameraId);

        public void onReconnectionFailure(CameraManager mgr);
    }

    public interface CameraShutterCallback {
        public void onShutter(CameraProxy camera);
    }

    public interface CameraPictureCallback {
        public void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public interface CameraAFCallback {
        public void onAutoFocus(boolean focused, CameraProxy camera);
    }

    public interface CameraAFMoveCallback {
        public void onAutoFocusMoving(boolean moving, CameraProxy camera);
    }

    public interface CameraPreviewDataCallback {
        public void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    public interface CameraFaceDetectionCallback {
        public void onFaceDetection(Camera.Face[] faces, CameraProxy camera);
    }

    /**
     * Package-private, so only code in this package can create a manager; CameraHolder keeps one
     * and opens every device through it.
     */
    CameraManager() {
    }

    /**
     * Opens the device. Returns null when it cannot be opened; the failure is then posted to cb,
     * if there is one.
     */
    CameraProxy cameraOpen(Handler handler, final int cameraId, final CameraOpenErrorCallback cb) {
        try {
            // Camera.open throws a RuntimeException when the device cannot be reached; it is
            // caught below, so the caller gets null instead of the exception.
            return new CameraProxy(Camera.open(cameraId));
        } catch (RuntimeException e) {
            Log.e(TAG, "Fail to connect to camera " + cameraId, e);
            // The failure is reported only through cb; with cb null the caller sees just the null
            // return. When cb is given, handler must not be null.
            if (cb != null) {
                // Posted rather than called directly, so cb runs on the handler's thread after
                // cameraOpen has already returned null to its caller.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onDeviceOpenFailure(cameraId);
                    }
                });
            }
            return null;
        }
    }

    /**
     * One opened device. Methods run on the calling thread; callbacks are posted to the Handler
     * passed with them.
     */
    public static class CameraProxy {
        /**
         * Final: a proxy always wraps the device it was made with, and each successful open makes
         * a new proxy.
         */
        private final Camera mCamera;

        CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        /**
         * Package-private so that only code in this package, such as CameraHolder.strongRelease,
         * frees the device; the proxy must not be used after this.
         */
        void release() {
            mCamera.release();
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        public void enableShutterSound(boolean enable) {
            mCamera.enableShutterSound(enable);
        }

        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                // setPreviewTexture declares IOException; it is rethrown unchecked, so callers
                // need no try block, but the failure still stops them.
                throw new RuntimeException(e);
            }
        }

        public void startPreview() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void setErrorCallback(Camera.ErrorCallback cb) {
            mCamera.setErrorCallback(cb);
        }

        public void addCallbackBuffer(byte[] callbackBuffer) {
            mCamera.addCallbackBuffer(callbackBuffer);
        }

        /**
         * The Camera argument of the platform callback is dropped; the client receives this proxy
         * instead, together with the focus result captured in the Runnable.
         */
        public void autoFocus(final Handler handler, final CameraAFCallback cb) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean focused, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onAutoFocus(focused, CameraProxy.this);
                        }
                    });
                }
            });
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        /**
         * A null callback removes the current one.
         */
        public void setAutoFocusMoveCallback(final Handler handler, final CameraAFMoveCallback cb) {
            // Cleared directly, because a wrapper around a null cb would throw on the handler
            // thread at the first focus-move event.
            if (cb == null) {
                mCamera.setAutoFocusMoveCallback(null);
                return;
            }
            mCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(final boolean moving, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onAutoFocusMoving(moving, CameraProxy.this);
                        }
                    });
                }
            });
        }

        /**
         * raw and postview may be null. Each callback is posted, so it runs after the caller has
         * finished the method that started the capture.
         */
        public void takePicture(Handler handler, CameraShutterCallback shutter,
                                CameraPictureCallback raw, CameraPictureCallback postview,
                                CameraPictureCallback jpeg) {
            // Stays null when shutter is null, so the platform gets no shutter callback at all.
            Camera.ShutterCallback shutterForward = null;
            if (shutter != null) {
                // Final copies for capture by the anonymous class, since the parameters themselves
                // are not declared final.
                final Handler h = handler;
                final CameraShutterCallback s = shutter;
                shutterForward = new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                s.onShutter(CameraProxy.this);
                            }
                        });
                    }
                };
            }
            Camera.PictureCallback rawForward = forward(handler, raw);
            Camera.PictureCallback jpegForward = forward(handler, jpeg);
            // With no postview callback the three-argument takePicture is used, which the platform
            // treats like the four-argument form with a null postview.
            if (postview == null) {
                mCamera.takePicture(shutterForward, rawForward, jpegForward);
            } else {
                mCamera.takePicture(shutterForward, rawForward, forward(handler, postview), jpegForward);
            }
        }

        /**
         * Shared by the raw, postview and jpeg stages; a null cb gives a null callback, so the
         * platform skips that stage.
         */
        private Camera.PictureCallback forward(final Handler handler, final CameraPictureCallback cb) {
            if (cb == null) {
                return null;
            }
            return new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // data is passed on as the camera delivered it, after onPictureTaken
                            // has already returned to the camera.
                            cb.onPictureTaken(data, CameraProxy.this);
                        }
                    });
                }
            };
        }

        public void setFaceDetectionCallback(final Handler handler, final CameraFaceDetectionCallback cb) {
            // Cleared directly for the same reason as in setAutoFocusMoveCallback: wrapping a null
            // cb would throw at the first event.
            if (cb == null) {
                mCamera.setFaceDetectionListener(null);
                return;
            }
            mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(final Camera.Face[] faces, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onFaceDetection(faces, CameraProxy.this);
                        }
                    });
                }
            });
        }

        public void setPreviewDataCallback(Handler handler, CameraPreviewDataCallback cb) {
            // Each frame becomes its own posted Runnable, so if the handler's thread is slower
            // than the preview rate, frames queue up behind one another.
            mCamera.setPreviewCallback(forward(handler, cb));
        }

        /**
         * Frames arrive only in buffers given through addCallbackBuffer; the receiver hands each
         * buffer back when it is done with it.
         */
        public void setPreviewDataCallbackWithBuffer(Handler handler, CameraPreviewDataCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(forward(handler, cb));
        }

        /**
         * Overload of forward for preview frames; a null cb gives a null callback, which clears
         * the platform's preview callback.
         */
        private Camera.PreviewCallback forward(final Handler handler, final CameraPreviewDataCallback cb) {
            if (cb == null) {
                return null;
            }
            return new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The array reaches the receiver only after onPreviewFrame has
                            // returned to the camera; in the buffered mode it stays out of the
                            // camera's queue until addCallbackBuffer hands it back.
                            cb.onPreviewFrame(data, CameraProxy.this);
                        }
                    });
                }
            };
        }
    }
}
