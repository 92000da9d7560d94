/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 */
package welmefen.constants;

/**
 * Which glyphs the engine uses for some characters. The stand-in's renderer (JEuclid) draws
 * every character in the font that has it; the setting is kept.
 */
public class FontMapper {
    private static boolean differentialDDoubleStruck = false;

    /** Whether U+2146 (differential d) is drawn double-struck rather than as an italic d. */
    public static void setDifferentialDDoubleStruck(boolean b) {
        differentialDDoubleStruck = b;
    }
}
