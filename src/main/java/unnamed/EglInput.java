package unnamed;

import android.opengl.GLES20;

// the input texture (e.g. a SurfaceTexture's) with the program that draws it
public class EglInput
{
    private TextureProgram program;
    private int textureId;

    // needs a current GL context
    public EglInput(final TextureProgram program)
    {
        this.program = program;

        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        final int target = program.getTarget();
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
    }

    public int getTextureId()
    {
        return textureId;
    }

    public TextureProgram getProgram()
    {
        return program;
    }

    /**
     * deleteObjects deletes the texture and the program, which needs their context current; false
     * only drops them, when the context is already gone.
     */
    public void release(final boolean deleteObjects)
    {
        if (program != null)
        {
            if (deleteObjects)
            {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                program.release();
            }
            program = null;
        }
    }
}
