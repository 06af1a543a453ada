package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Shader program that draws a texture with the video effects applied. The effect values are
 * shared by every program, the preview's and the encoder's, and are read from the preferences
 * when a program is created and on loadEffects.
 */
public class TextureProgram
{
    public enum TextureTarget
    {
        // camera frames from a SurfaceTexture
        TEXTURE_EXT(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        private final int glTarget;

        TextureTarget(final int glTarget)
        {
            this.glTarget = glTarget;
        }
    }

    // positions in the values of effectValues
    public static final int SATURATION = 0;
    public static final int BRIGHTNESS = 1;
    public static final int CONTRAST = 2;
    public static final int RED = 3;
    public static final int GREEN = 4;
    public static final int BLUE = 5;
    public static final int MONOCHROME = 6;
    public static final int NEGATIVE = 7;

    // slider position that leaves the picture unchanged (the dialogs' default and reset value)
    private static final int NEUTRAL = 50;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    // colour balance, then contrast around mid grey and brightness, then saturation (monochrome
    // takes it to none), then negative
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float uSaturation;\n" +
            "uniform float uBrightness;\n" +
            "uniform float uContrast;\n" +
            "uniform vec3 uBalance;\n" +
            "uniform float uMonochrome;\n" +
            "uniform float uNegative;\n" +
            "void main() {\n" +
            "    vec3 c = texture2D(sTexture, vTextureCoord).rgb * uBalance;\n" +
            "    c = clamp((c - 0.5) * uContrast + 0.5 + uBrightness, 0.0, 1.0);\n" +
            "    float y = dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "    c = clamp(mix(vec3(y), c, uSaturation * (1.0 - uMonochrome)), 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(c, 1.0 - c, uNegative), 1.0);\n" +
            "}\n";

    // the values every program draws with, indexed by SATURATION .. NEGATIVE
    static volatile float[] effects = effectValues(NEUTRAL, NEUTRAL, NEUTRAL, NEUTRAL, NEUTRAL, NEUTRAL, false, false);

    private TextureTarget target;
    private int program;
    private float[] textureMatrix = new float[16];

    private int positionLocation;
    private int textureCoordLocation;
    private int mvpMatrixLocation;
    private int textureMatrixLocation;
    private int samplerLocation;
    private int saturationLocation;
    private int brightnessLocation;
    private int contrastLocation;
    private int balanceLocation;
    private int monochromeLocation;
    private int negativeLocation;

    // needs a current GL context
    public TextureProgram(final TextureTarget target)
    {
        this.target = target;
        Matrix.setIdentityM(textureMatrix, 0);
        loadEffects();

        final int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        final int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_EXT);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // the program keeps them; they go when it is deleted
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE)
        {
            final String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("link: " + log);
        }

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        samplerLocation = GLES20.glGetUniformLocation(program, "sTexture");
        saturationLocation = GLES20.glGetUniformLocation(program, "uSaturation");
        brightnessLocation = GLES20.glGetUniformLocation(program, "uBrightness");
        contrastLocation = GLES20.glGetUniformLocation(program, "uContrast");
        balanceLocation = GLES20.glGetUniformLocation(program, "uBalance");
        monochromeLocation = GLES20.glGetUniformLocation(program, "uMonochrome");
        negativeLocation = GLES20.glGetUniformLocation(program, "uNegative");
    }

    private static int loadShader(final int type, final String source)
    {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE)
        {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader " + type + ": " + log);
        }
        return shader;
    }

    /**
     * The effect prefs (sliders 0..100, 50 = unchanged) as the shader's values: saturation,
     * contrast and the colour gains 0..2 (1 = unchanged), brightness -0.5..0.5 added, monochrome
     * and negative 0 or 1. Indexed by SATURATION .. NEGATIVE.
     */
    public static float[] effectValues(final int saturation, final int brightness, final int contrast,
                                       final int red, final int green, final int blue,
                                       final boolean monochrome, final boolean negative)
    {
        final float[] values = new float[8];
        values[SATURATION] = saturation / (float) NEUTRAL;
        values[BRIGHTNESS] = (brightness - NEUTRAL) / 100f;
        values[CONTRAST] = contrast / (float) NEUTRAL;
        values[RED] = red / (float) NEUTRAL;
        values[GREEN] = green / (float) NEUTRAL;
        values[BLUE] = blue / (float) NEUTRAL;
        values[MONOCHROME] = monochrome ? 1f : 0f;
        values[NEGATIVE] = negative ? 1f : 0f;
        return values;
    }

    // re-reads the video effect prefs for every program
    public static void loadEffects()
    {
        final PrefStore prefs = CoreApplication.getPrefs();
        effects = effectValues(
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_SATURATION, NEUTRAL),
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_BRIGHTNESS, NEUTRAL),
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_CONTRAST, NEUTRAL),
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_COLOR_RED, NEUTRAL),
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_COLOR_GREEN, NEUTRAL),
                prefs.getIntValue(VideoPrefKey.VIDEO_EFFECT_COLOR_BLUE, NEUTRAL),
                prefs.getBooleanValue(VideoPrefKey.VIDEO_EFFECT_MONOCHROME, false),
                prefs.getBooleanValue(VideoPrefKey.VIDEO_EFFECT_NEGATIVE, false));
    }

    public int getTarget()
    {
        return target.glTarget;
    }

    // the texture's own transform, e.g. SurfaceTexture.getTransformMatrix
    public void setMatrix(final float[] textureMatrix)
    {
        this.textureMatrix = textureMatrix;
    }

    // draws the geometry with the texture; needs this program's GL context current
    public void draw(final float[] mvpMatrix, final Geometry geometry, final int textureId)
    {
        final float[] values = effects;

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target.glTarget, textureId);
        GLES20.glUniform1i(samplerLocation, 0);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        GLES20.glUniform1f(saturationLocation, values[SATURATION]);
        GLES20.glUniform1f(brightnessLocation, values[BRIGHTNESS]);
        GLES20.glUniform1f(contrastLocation, values[CONTRAST]);
        GLES20.glUniform3f(balanceLocation, values[RED], values[GREEN], values[BLUE]);
        GLES20.glUniform1f(monochromeLocation, values[MONOCHROME]);
        GLES20.glUniform1f(negativeLocation, values[NEGATIVE]);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, Geometry.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Geometry.COORDS_PER_VERTEX * 4, geometry.getVertices());
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, Geometry.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                Geometry.COORDS_PER_VERTEX * 4, geometry.getTextureCoords());

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, geometry.getVertexCount());

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(target.glTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release()
    {
        GLES20.glDeleteProgram(program);
        program = -1;
    }
}
