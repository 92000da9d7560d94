/*
 * Stand-in for the symbol fonts of the equation engine, which is not rebuilt (see README):
 * the engine drew some symbols from packed glyph images. The stand-in draws with JEuclid and
 * system fonts, so the glyph tables are held but their packed data is not unpacked.
 */
package welmefen.symfonts;

/** The ids of the symbol fonts. */
public interface SymFontConstants {
    int fontCODE2000_0_72 = 35;
}
