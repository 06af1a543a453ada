package unnamed;

/**
 * Glyph table of the drawable font atlas that TextDataRender draws from: 8x8 cells, glyph i in
 * cell row i / 8 and cell column i % 8 (row-major), white on black from the cell's left edge.
 * Glyph i takes (2 + widths[i]) * 2 atlas pixels across. The atlas is 1280x1280 (cells of 160),
 * so at VideoStamp's scale of 1/8 the text is 20 rows high.
 */
public class FontTable
{
    // the glyphs in atlas order; small letters are drawn with the capitals
    private static final String glyphs = "0123456789.:/-%\u26A1ABCDEFGHIJKLMNOPQRSTUVWXYZ,_()+";

    /**
     * Each 2 + width is a multiple of 8, so a glyph is a whole even number of columns at scale
     * 1/8 (e.g. 38 gives 10).
     */
    public static final int[] widths = {
            // 0-9
            38, 38, 38, 38, 38, 38, 38, 38, 38, 38,
            // . : / - % lightning
            22, 22, 30, 30, 54, 38,
            // A-Z
            46, 46, 46, 46, 38, 38, 46, 46, 22, 38, 46, 38, 54,
            46, 46, 46, 46, 46, 46, 38, 46, 46, 62, 46, 46, 38,
            // , _ ( ) +
            22, 38, 22, 22, 38
    };

    // -1 when the atlas has no glyph for c (TextDataRender leaves a gap)
    public static int indexOf(char c)
    {
        return glyphs.indexOf(Character.toUpperCase(c));
    }
}
