/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Component;

/** Makes display-only equations. */
public class DEquationFactory {
    public static EquationProvider instantiateEquationProvider(String mathml, EquationOptions opts, Component c)
            throws EquationException {
        return instantiateEquationProvider(mathml, opts.getPointsize(), opts.getForegroundColor(),
                opts.getBackgroundColor(), c);
    }

    public static EquationProvider instantiateEquationProvider(String mathml, int pointsize, Color fg, Color bg,
            Component c) throws EquationException {
        try {
            ImageWriter.parse(mathml);
        } catch (Exception e) {
            throw new EquationException("Invalid MathML: " + e.getMessage());
        }
        return new DEquation(mathml, pointsize, fg, bg);
    }

    /** Colors given as names or #rrggbb. */
    public static EquationProvider instantiateEquationProvider(String mathml, String pointsize, String fg, String bg,
            Component c) throws EquationException {
        Color f = welmefen.constants.ColorDictionary.resolveColor(fg);
        Color b = welmefen.constants.ColorDictionary.resolveColor(bg);
        return instantiateEquationProvider(mathml, Integer.parseInt(pointsize), f == null ? Color.black : f,
                b == null ? Color.white : b, c);
    }
}
