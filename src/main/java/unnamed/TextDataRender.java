package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

// отрисовка текста в YUV-кадр
public class TextDataRender implements OverlayRenderer
{
    /**
     * The atlas is a YUV 4:2:0 buffer: a Y plane of atlasWidth×atlasHeight bytes followed by
     * interleaved U,V bytes. Glyphs sit in an 8×8 grid of cellWidth×cellHeight cells, and
     * prepare sets all of these sizes.
     */
    private byte[] atlasData = null;
    private float scale = 0.0f;
    private int atlasWidth, atlasHeight;
    private int cellWidth, cellHeight;
    private int viewWidth, viewHeight;

    public TextDataRender()
    {
    }

    /**
     * No native resources are held, and the atlas stays in memory.
     */
    @Override
    public void release()
    {

    }

    /**
     * Converts ARGB pixels to a Y plane followed by interleaved U,V pairs, using BT.601
     * studio-range coefficients in 8-bit fixed point with +128 rounding. Alpha is ignored, and the
     * output is width*height*3/2 bytes, so 4×2 gives 8 Y bytes and 4 chroma bytes.
     */
    private static byte[] convertToYuv(int[] rgbData, int width, int height)
    {
        int Y;
        int U;
        int V;
        int yPos = 0;
        int uvPos = width * height;

        final int vRatio = 1;
        final byte[] yuv = new byte[width * height * 3 / 2];

        int rgbPos = 0;
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                int r = (rgbData[rgbPos] & 0xff0000) >> 16;
                int g = (rgbData[rgbPos] & 0xff00) >> 8;
                int b = (rgbData[rgbPos] & 0xff);

                // White gives (56100+128)>>8 = 219, plus 16 = 235, and black gives 16.
                Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;

                if (Y < 0)
                {
                    Y = 0;
                }
                else if (Y > 255)
                {
                    Y = 255;
                }

                yuv[yPos++] = (byte) Y;

                // цветность берется по чётности общего индекса пикселя
                if ((j & vRatio) > 0 && (rgbPos & 1) > 0)
                {
                    // A pair is written only on odd rows where the running pixel index is odd.
                    // With an even width that is every second column of every second row, a
                    // quarter of the pixels, which fills the 3/2 buffer exactly.
                    U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                    if (U < 0)
                    {
                        U = 0;
                    }
                    else if (U > 255)
                    {
                        U = 255;
                    }

                    if (V < 0)
                    {
                        V = 0;
                    }
                    else if (V > 255)
                    {
                        V = 255;
                    }

                    yuv[uvPos++] = (byte) U;
                    yuv[uvPos++] = (byte) V;
                }
                ++rgbPos;
            }
        }
        return yuv;
    }

    /**
     * Returns null until prepare has built the atlas, and also when any step throws.
     * Characters not in FontTable become blank gaps of 40*scale columns.
     */
    @Override
    public OverlayImage createText(String text, float left)
    {
        YuvFrame frame = null;

        if (atlasData == null)
        {
            return frame;
        }
        try
        {
            // считаем размер изображения
            final int imageHeight = cellHeight;
            int totalWidth = 0;

            // из скольких букв состоит изображение
            final int[] glyphIndexes = new int[text.length()];
            for (int i = 0; i < text.length(); i++)
            {
                final char glyph = text.charAt(i);
                final int glyphIndex = FontTable.indexOf(glyph);
                glyphIndexes[i] = glyphIndex;

                if (glyphIndex != -1)
                {
                    // A glyph takes (int) ((2 + width) * scale) * 2 columns, as many as are copied
                    // below, so width 5 at scale 4 gives 56.
                    totalWidth += (int) ((2 + FontTable.widths[glyphIndex]) * scale) * 2;
                }
                else
                {
                    totalWidth += 40 * scale;
                }
            }

            // новый буфер
            final byte[] data = new byte[imageHeight * totalWidth * 3 / 2];

            // создаем буфер для пробела
            final byte[] spaceY = new byte[(int) (40 * scale)];
            // In studio range, Y 16 is black and chroma 128 is neutral, so gaps come out black.
            for (int i = 0; i < spaceY.length; i++) spaceY[i] = 16;
            final byte[] spaceUV = new byte[(int) (40 * scale)];
            for (int i = 0; i < spaceUV.length; i++) spaceUV[i] = (byte) (128);

            // разворачиваем из атласа
            int xPos = 0;
            for (int glyphIndex : glyphIndexes)
            {
                int realWidth = 0;
                if (glyphIndex != -1)
                {
                    realWidth = (int) ((2 + FontTable.widths[glyphIndex]) * scale) * 2;

                    // The index divided by 8 picks the row of cells and the remainder picks the
                    // cell within that row. For example, index 10 starts 2*cellWidth columns in
                    // and cellHeight rows down.
                    final int row = glyphIndex / 8;
                    final int column = glyphIndex % 8;

                    // y
                    int offset = column * cellWidth + row * cellHeight * atlasWidth;
                    for (int i = 0; i < cellHeight; i++)
                    {
                        // Destination rows are totalWidth apart, which is the stride of the output
                        // image.
                        System.arraycopy(atlasData, offset, data, xPos + (i * totalWidth), realWidth);
                        offset += atlasWidth;
                    }

                    // UV
                    offset = atlasWidth * atlasHeight +
                            row * cellHeight * atlasWidth / 2 + column * cellWidth;
                    // Chroma has half as many rows, and the output chroma plane starts after
                    // totalWidth*cellHeight Y bytes.
                    for (int i = 0; i < cellHeight / 2; i++)
                    {
                        System.arraycopy(atlasData, offset,
                                data, totalWidth * cellHeight + xPos + (i * totalWidth), realWidth);
                        offset += atlasWidth;
                    }
                }
                else
                {
                    // просто делаем пробелы
                    for (int i = 0; i < cellHeight; i++)
                    {
                        System.arraycopy(spaceY, 0, data, xPos + (i * totalWidth), spaceY.length);
                    }
                    for (int i = 0; i < cellHeight / 2; i++)
                    {
                        System.arraycopy(spaceUV, 0, data, totalWidth * cellHeight + xPos + i * totalWidth, spaceUV.length);
                    }
                    realWidth = spaceY.length;
                }
                xPos += realWidth;
            }
            frame = new YuvFrame(data, totalWidth, (int) left);
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("TextDataRender", "buildTextObject", ex);
        }
        return frame;
    }

    /**
     * Writes the text over the bottom cellHeight rows of a viewWidth×viewHeight YUV 4:2:0 buffer,
     * starting frame.left columns from the left. Chroma rows land at the matching place in the
     * chroma plane, and cellHeight must match the one used when the frame was built.
     */
    @Override
    public void drawOverlay(byte[] dataBuffer, OverlayImage frameObject)
    {
        if (dataBuffer == null || frameObject == null)
        {
            return;
        }

        try
        {
            final YuvFrame frame = (YuvFrame) frameObject;
            // The width is clipped so inset plus text fits the view: viewWidth 640, inset 16 and
            // width 700 give 624. A result of zero or less draws nothing.
            final int textWidth = frame.width + frame.left > viewWidth ? viewWidth - frame.left : frame.width;

            if (textWidth > 0)
            {
                // строчку рисуем
                int srcOffset = 0;
                // For example, 640×480 with cellHeight 20 starts at row 460.
                int dstOffset = viewWidth * viewHeight - cellHeight * viewWidth + frame.left;
                for (int i = 0; i < cellHeight; i++)
                {
                    System.arraycopy(frame.data, srcOffset, dataBuffer, dstOffset, textWidth);
                    srcOffset += frame.width;
                    dstOffset += viewWidth;
                }

                // половину строчки
                srcOffset = frame.width * cellHeight;
                // The chroma plane starts at viewWidth*viewHeight, and half the Y offset lands on
                // chroma row (viewHeight - cellHeight)/2, which is 230 in that example.
                dstOffset = viewWidth * viewHeight + (viewWidth * viewHeight - cellHeight * viewWidth) / 2 + frame.left;
                for (int i = 0; i < cellHeight / 2; i++)
                {
                    System.arraycopy(frame.data, srcOffset, dataBuffer, dstOffset, textWidth);
                    srcOffset += frame.width;
                    dstOffset += viewWidth;
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logError("TextDataRender", "draw", ex);
        }
    }

    /**
     * Sets scale and the view size and rebuilds the atlas from R.drawable.font, so it must run
     * before createText and drawOverlay. scale is fontSize/4, so fontSize 16 scales the atlas by
     * 4. It returns false if anything throws, and fields set before the failure stay changed.
     */
    @Override
    public boolean prepare(float fontSize, int viewW, int viewH)
    {
        boolean result = true;
        try
        {
            scale = fontSize / 4.0f;
            viewWidth = viewW;
            viewHeight = viewH;

            // подготавливаем атлас символов
            final Bitmap font = BitmapFactory.decodeResource(
                    CoreApplication.getInstance().getResources(),
                    R.drawable.font);

            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            final Bitmap resizedBitmap = Bitmap.createBitmap(font, 0, 0, font.getWidth(),
                    font.getHeight(), matrix, true);
            atlasWidth = resizedBitmap.getWidth();
            atlasHeight = resizedBitmap.getHeight();
            // The atlas holds 8 cells across and 8 down, and integer division drops any remainder.
            cellWidth = atlasWidth / 8;
            cellHeight = atlasHeight / 8;

            final int[] data = new int[atlasWidth * atlasHeight];
            resizedBitmap.getPixels(data, 0, atlasWidth, 0, 0, atlasWidth, atlasHeight);

            // конвертируем в yuv
            atlasData = convertToYuv(data, atlasWidth, atlasHeight);
        }
        catch (Exception e)
        {
            ErrorLogger.logError("TextDataRender", "create", e);
            result = false;
        }
        return result;
    }
}
