/*
 * Stand-in for the symbol fonts of the equation engine, which is not rebuilt (see README):
 * the engine drew some symbols from packed glyph images. The stand-in draws with JEuclid and
 * system fonts, so the glyph tables are held but their packed data is not unpacked.
 */
package welmefen.constants;

/** Character constants shared by the symbol fonts. */
public interface CharConstants {
}
