/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.schema;

import welmefen.app.Equation;

public class MSpace extends Box {
    public MSpace(Equation eq) {
        super(eq);
    }

    public MSpace(Box parent) {
        super(parent);
    }
}
