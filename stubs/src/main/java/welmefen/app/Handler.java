/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Component;
import java.awt.image.ImageObserver;

/** Ties the engine to the top window that hosts it (dialog, frame or applet). */
public class Handler {
    public static final int CONTINUE_IN_NUMERATOR = 1;
    public static final int CONTINUE_IN_DENOMINATOR = 2;
    public static final int CONTINUE_IN_FRACTION = 3;

    private Component top;
    private String[] args;
    private String defaultStatus = "";

    public void setParameters(Object top, String[] args) {
        this.top = (Component) top;
        this.args = args;
    }

    public Component getComponent() { return top; }
    public ImageObserver getImageObserver() { return top; }
    public void setDefaultStatus(String s) { defaultStatus = s; }
}
