/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.editor;

import welmefen.schema.Box;

/** The insertion point: the box it stands in. */
public class Cursor {
    private Box box;

    public Cursor(Box box) {
        this.box = box;
    }

    public Box getBox() { return box; }
    private int position;

    public void setBox(Box b) { setBox(b, 0); }

    /** Puts the cursor in a box, at a position in its text. */
    public void setBox(Box b, int position) {
        box = b;
        this.position = position;
    }

    public Box getParent() { return box == null ? null : box.getParent() == null ? box : box.getParent(); }
    public boolean isAtBegin() { return position == 0; }
    public void destroy() { box = null; }
}
