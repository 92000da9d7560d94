/*
 * Stand-in for the symbol fonts of the equation engine, which is not rebuilt (see README):
 * the engine drew some symbols from packed glyph images. The stand-in draws with JEuclid and
 * system fonts, so the glyph tables are held but their packed data is not unpacked.
 */
package welmefen.symfonts;

import java.util.Hashtable;

/** A symbol font: its glyphs by character. */
public class SymFont {
    protected Hashtable charHash;

    /** @return the glyph of a character, or null when the font has none */
    public SymChar getSymChar(char c) {
        return charHash == null ? null : (SymChar) charHash.get(new Character(c));
    }
}
