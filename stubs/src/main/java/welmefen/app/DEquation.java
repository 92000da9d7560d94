/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

/** An equation shown, not edited: MathML drawn with given size and colors. */
public class DEquation implements EquationProvider {
    private final String mathml;
    private final ImageWriter writer = new ImageWriter();

    public DEquation(String mathml, int pointsize, Color fg, Color bg) {
        this.mathml = mathml;
        writer.setPointsize(pointsize);
        writer.setFGColor(fg.getRed(), fg.getGreen(), fg.getBlue());
        writer.setBGColor(bg.getRed(), bg.getGreen(), bg.getBlue());
    }

    public Image instantiateImage() {
        return writer.getImage(mathml);
    }

    /** @return the equation at the given point size and colors */
    public Image getEquationImage(int pointsize, int a1, String fg, String bg, int padding, boolean a5,
            String a6, String a7, int a8, int a9, int a10, int a11) {
        writer.setPointsize(pointsize);
        Color f = welmefen.constants.ColorDictionary.resolveColor(fg);
        Color b = welmefen.constants.ColorDictionary.resolveColor(bg);
        if (f != null) writer.setFGColor(f.getRed(), f.getGreen(), f.getBlue());
        if (b != null) writer.setBGColor(b.getRed(), b.getGreen(), b.getBlue());
        writer.setPadding(padding);
        return writer.getImage(mathml);
    }
}
