/*
 * Stand-in for the symbol fonts of the equation engine, which is not rebuilt (see README):
 * the engine drew some symbols from packed glyph images. The stand-in draws with JEuclid and
 * system fonts, so the glyph tables are held but their packed data is not unpacked.
 */
package welmefen.symfonts;

/** One glyph of a symbol font: its metrics and its packed image data. */
public class SymChar {
    public final int alphaBaseline;
    public final int alphaLineHeight;
    public final int minVertAdj;
    public final int minHorizAdj;
    public final int horizontalSize;
    public final int dataObjectSize;
    public final int font;
    private final int[] data;

    public SymChar(int alphaBaseline, int alphaLineHeight, int minVertAdj, int minHorizAdj, int horizontalSize,
            int[] data, int dataObjectSize, int font) {
        this.alphaBaseline = alphaBaseline;
        this.alphaLineHeight = alphaLineHeight;
        this.minVertAdj = minVertAdj;
        this.minHorizAdj = minHorizAdj;
        this.horizontalSize = horizontalSize;
        this.data = data;
        this.dataObjectSize = dataObjectSize;
        this.font = font;
    }
}
