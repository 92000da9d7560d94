/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.schema;

import welmefen.app.Equation;

public class MOver extends Box {
    public MOver(Equation eq) {
        super(eq);
    }

    public MOver(Box parent) {
        super(parent);
    }
}
