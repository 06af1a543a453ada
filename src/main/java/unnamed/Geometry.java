package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// vertex and texture coordinates of a shape, drawn as a triangle strip
public class Geometry
{
    public enum GeometryType
    {
        RECTANGLE }

    // the full frame, -1..1, with the texture's 0..1
    private static final float[] RECTANGLE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] RECTANGLE_TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final int COORDS_PER_VERTEX = 2;

    private FloatBuffer vertices;
    private FloatBuffer textureCoords;
    private int vertexCount;

    public Geometry(final GeometryType type)
    {
        switch (type)
        {
            case RECTANGLE:
                vertices = toBuffer(RECTANGLE_VERTICES);
                textureCoords = toBuffer(RECTANGLE_TEXTURE);
                vertexCount = RECTANGLE_VERTICES.length / COORDS_PER_VERTEX;
                break;
        }
    }

    // GL reads vertex data from direct buffers in native order
    private static FloatBuffer toBuffer(final float[] values)
    {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public FloatBuffer getVertices()
    {
        return vertices;
    }

    public FloatBuffer getTextureCoords()
    {
        return textureCoords;
    }

    public int getVertexCount()
    {
        return vertexCount;
    }
}
