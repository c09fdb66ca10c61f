package app.camera.core.main.preview;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.camera.filter.BeautyFilter;
import app.camera.filter.BeautyLayer;
import app.camera.filter.MaskItem;

/**
 * Draws the camera texture with the chosen filter, skin smoothing and touch blur. Holds those
 * settings (it is the monitor for the filter and intensity) and the one GLSL program that applies
 * them. BitmapCaptureRequest applies the same steps to photos without the GPU.
 */
public class ShapeRenderer {

    /**
     * Touch blur: radius as a fraction of the frame's longer side, center normalized with y up.
     */
    public static class BlurParams {
        public float radius = 0.4f;
        public PointF center = new PointF(0.5f, 0.5f);
    }

    public final BlurParams blurParams = new BlurParams();
    public final BeautyFilter beautyFilter = new BeautyFilter();
    /**
     * Filter of the whole preview when no multi-filter shapes are shown.
     */
    public MaskItem filter;
    public float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Smoothing samples at this distance in pixels (1/200 of the longer side).
     */
    public static int smoothRadius(int longerSide) {
        return Math.max(1, longerSide / 200);
    }

    /**
     * The touch blur averages over this distance in pixels (1/40 of the longer side).
     */
    public static int blurRadius(int longerSide) {
        return Math.max(2, longerSide / 40);
    }

    /**
     * Share of the blurred image at distance d from the blur center (both in longer-side units):
     * sharp inside 3/4 of the radius, fully blurred from the radius on.
     */
    public static float blurWeight(float d, float radius) {
        float t = (d - radius * 0.75f) / (radius * 0.25f);
        return t < 0f ? 0f : (t > 1f ? 1f : t);
    }

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aPos;\n"
                    + "varying vec2 vPos;\n"
                    + "void main() { gl_Position = aPosition; vPos = aPos; }\n";

    // vPos is the frame position, 0..1 with y up. uArea is left, bottom, right, top of the part
    // that is kept bright; the rest is dimmed.
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "uniform mat4 uColor;\n"
                    + "uniform float uIntensity;\n"
                    + "uniform float uSmoothing;\n"
                    + "uniform vec2 uSmoothStep;\n"
                    + "uniform vec2 uBlurStep;\n"
                    + "uniform float uBlurRadius;\n"
                    + "uniform vec2 uBlurCenter;\n"
                    + "uniform vec2 uAspect;\n"
                    + "uniform vec4 uArea;\n"
                    + "varying vec2 vPos;\n"
                    + "vec3 pixel(vec2 p) { return texture2D(uTexture, (uTexMatrix * vec4(p, 0.0, 1.0)).xy).rgb; }\n"
                    + "vec3 ring(vec2 p, vec2 s) {\n"
                    + "  return (pixel(p + vec2(s.x, 0.0)) + pixel(p - vec2(s.x, 0.0)) + pixel(p + vec2(0.0, s.y))\n"
                    + "    + pixel(p - vec2(0.0, s.y)) + pixel(p + s) + pixel(p - s) + pixel(p + vec2(s.x, -s.y))\n"
                    + "    + pixel(p - vec2(s.x, -s.y))) * 0.125;\n"
                    + "}\n"
                    + "vec3 colour(vec3 c) { return mix(c, clamp((uColor * vec4(c, 1.0)).rgb, 0.0, 1.0), uIntensity); }\n"
                    + "void main() {\n"
                    + "  vec3 c = pixel(vPos);\n"
                    + "  if (uSmoothing > 0.0) {\n"
                    + "    vec3 b = ring(vPos, uSmoothStep);\n"
                    + "    float edge = abs(dot(c - b, vec3(0.299, 0.587, 0.114)));\n"
                    + "    c = mix(c, b, uSmoothing * max(0.0, 1.0 - 4.0 * edge));\n"
                    + "  }\n"
                    + "  c = colour(c);\n"
                    + "  if (uBlurRadius > 0.0) {\n"
                    + "    float d = length((vPos - uBlurCenter) * uAspect);\n"
                    + "    float t = clamp((d - uBlurRadius * 0.75) / (uBlurRadius * 0.25), 0.0, 1.0);\n"
                    + "    c = mix(c, colour((ring(vPos, uBlurStep) + ring(vPos, uBlurStep * 0.5)) * 0.5), t);\n"
                    + "  }\n"
                    + "  if (vPos.x < uArea.x || vPos.y < uArea.y || vPos.x > uArea.z || vPos.y > uArea.w) c *= 0.3;\n"
                    + "  gl_FragColor = vec4(c, 1.0);\n"
                    + "}\n";

    // x, y, then frame position u, v for a full-screen triangle strip.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    private int program;
    private int aPosition, aPos;
    private int uTexMatrix, uColor, uIntensity, uSmoothStep, uBlurStep, uBlurRadius, uBlurCenter, uAspect, uArea;
    private FloatBuffer quad;
    private int frameHeight;
    private final float[] colorMatrix = new float[16];

    /**
     * GL thread: builds the program for the current context. The smoothing layer is created with
     * it.
     */
    public void prepare() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aPos = GLES20.glGetAttribLocation(program, "aPos");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        uColor = GLES20.glGetUniformLocation(program, "uColor");
        uIntensity = GLES20.glGetUniformLocation(program, "uIntensity");
        uSmoothStep = GLES20.glGetUniformLocation(program, "uSmoothStep");
        uBlurStep = GLES20.glGetUniformLocation(program, "uBlurStep");
        uBlurRadius = GLES20.glGetUniformLocation(program, "uBlurRadius");
        uBlurCenter = GLES20.glGetUniformLocation(program, "uBlurCenter");
        uAspect = GLES20.glGetUniformLocation(program, "uAspect");
        uArea = GLES20.glGetUniformLocation(program, "uArea");
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        beautyFilter.layer = new BeautyLayer(GLES20.glGetUniformLocation(program, "uSmoothing"),
                beautyFilter.smoothing);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * GL thread: sets what every region of this frame shares. shown is the bright part of the
     * frame in pixels (y down); blur is false when the touch blur is off.
     */
    public void begin(int texture, float[] texMatrix, int width, int height, RectF shown, boolean blur) {
        frameHeight = height;
        int longer = Math.max(width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        float smooth = smoothRadius(longer);
        float spread = blurRadius(longer);
        GLES20.glUniform2f(uSmoothStep, smooth / width, smooth / height);
        GLES20.glUniform2f(uBlurStep, spread / width, spread / height);
        GLES20.glUniform2f(uAspect, (float) width / longer, (float) height / longer);
        GLES20.glUniform4f(uArea, shown.left / width, 1f - shown.bottom / height,
                shown.right / width, 1f - shown.top / height);
        BlurParams params = blurParams;
        PointF center = params.center;
        GLES20.glUniform1f(uBlurRadius, blur ? params.radius : 0f);
        GLES20.glUniform2f(uBlurCenter, center.x, center.y);
        BeautyLayer layer = beautyFilter.layer;
        if (layer != null) {
            layer.apply();
        }
        quad.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPosition);
        quad.position(2);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPos);
    }

    /**
     * GL thread: draws region (pixels, y down) with the filter at amount.
     */
    public void drawRegion(Rect region, MaskItem filter, float amount) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(region.left, frameHeight - region.bottom, region.width(), region.height());
        // The ColorMatrix rows go into a column-major mat4; the offset column becomes the fourth
        // column, scaled to 0..1.
        float[] m = filter.matrix;
        float[] c = colorMatrix;
        for (int row = 0; row < 3; row++) {
            c[row] = m[row * 5];
            c[4 + row] = m[row * 5 + 1];
            c[8 + row] = m[row * 5 + 2];
            c[12 + row] = m[row * 5 + 4] / 255f;
        }
        c[3] = 0f;
        c[7] = 0f;
        c[11] = 0f;
        c[15] = 1f;
        GLES20.glUniformMatrix4fv(uColor, 1, false, c, 0);
        GLES20.glUniform1f(uIntensity, amount);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * GL thread: frees the program. The smoothing layer goes with it.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        beautyFilter.layer = null;
    }
}
