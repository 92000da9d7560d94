/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MRow;

/** Empty templates inserted from the toolbar and menus. */
public class Template {
    private static MAction action(Box parent, String type, int branches) {
        MAction a = new MAction(parent);
        a.attributes.put("actiontype", type);
        for (int i = 0; i < branches; i++)
            a.addChild(new MRow(a));
        return a;
    }

    public static Box makeMEnclose(Box parent, EEquation eq) {
        MEnclose e = new MEnclose(parent);
        e.addChild(new MRow(e));
        return e;
    }

    public static Box makeMFrac(Box parent, EEquation eq) { return element(parent, "mfrac", 2); }
    public static Box makeMSub(Box parent, EEquation eq) { return element(parent, "msub", 2); }

    /** An integral with lower and upper limits, an integrand and the differential. */
    public static Box makeDefiniteIntegral(Box parent, EEquation eq) {
        Box row = element(parent, "mrow", 0);
        Box limits = element(row, "msubsup", 0);
        Box integral = element(limits, "mo", 0);
        integral.setAData("\u222B");
        limits.addChild(integral);
        limits.addChild(new MRow(limits));
        limits.addChild(new MRow(limits));
        row.addChild(limits);
        row.addChild(new MRow(row));
        Box d = element(row, "mo", 0);
        d.setAData("\u2146");
        row.addChild(d);
        row.addChild(new MRow(row));
        return row;
    }

    private static Box element(Box parent, String tag, int emptyChildren) {
        Box b = new Box(parent);
        b.tag = tag;
        for (int i = 0; i < emptyChildren; i++)
            b.addChild(new MRow(b));
        return b;
    }

    public static MAction makeToggle(Box parent, EEquation eq) { return action(parent, "toggle", 2); }
    public static MAction makeLink(Box parent, EEquation eq) { return action(parent, "link", 1); }
    public static MAction makeMouseover(Box parent, EEquation eq) { return action(parent, "tooltip", 2); }
    public static MAction makeStatusline(Box parent, EEquation eq) { return action(parent, "statusline", 2); }
    public static MAction makeHighlight(Box parent, EEquation eq) { return action(parent, "highlight", 1); }
    public static MAction makeNestedAction(Box parent, EEquation eq) { return action(parent, "nested", 1); }
}
