/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Color;

/** How an equation is rendered: size, colors, margins, alignment. */
public class EquationOptions {
    public int pointsize = 18;
    public Color foreground = Color.black;
    public Color background = Color.white;
    public int padding, leftMargin, width, height, breakWidth, pageWidth;
    public String overflow = "scroll", align = "left", valign = "baseline";
    public boolean allowCut = true;

    public int getPointsize() { return pointsize; }
    public Color getForegroundColor() { return foreground; }
    public Color getBackgroundColor() { return background; }
    public int getPadding() { return padding; }
    public int getLeftMargin() { return leftMargin; }
    public String getOverflow() { return overflow; }
    public boolean getAllowCut() { return allowCut; }
    public String getAlign() { return align; }
    public String getVAlign() { return valign; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getBreakWidth() { return breakWidth; }
    public int getPageWidth() { return pageWidth; }
}
