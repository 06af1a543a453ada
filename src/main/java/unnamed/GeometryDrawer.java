package unnamed;

import android.opengl.Matrix;

// draws a geometry with a texture, placed by a model-view-projection matrix
public class GeometryDrawer
{
    private Geometry geometry;
    private int textureId = -1;
    private float[] matrix = new float[16];

    public GeometryDrawer(final Geometry geometry)
    {
        this.geometry = geometry;
        Matrix.setIdentityM(matrix, 0);
    }

    public void setTexture(final int textureId)
    {
        this.textureId = textureId;
    }

    public void setMatrix(final float[] matrix)
    {
        this.matrix = matrix;
    }

    // needs the GL context of the program current
    public void draw(final TextureProgram program)
    {
        program.draw(matrix, geometry, textureId);
    }
}
