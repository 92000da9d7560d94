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

    public static MAction makeToggle(Box parent, EEquation eq) { return action(parent, "toggle", 2); }
    public static MAction makeLink(Box parent, EEquation eq) { return action(parent, "link", 1); }
    public static MAction makeMouseover(Box parent, EEquation eq) { return action(parent, "tooltip", 2); }
    public static MAction makeStatusline(Box parent, EEquation eq) { return action(parent, "statusline", 2); }
    public static MAction makeHighlight(Box parent, EEquation eq) { return action(parent, "highlight", 1); }
    public static MAction makeNestedAction(Box parent, EEquation eq) { return action(parent, "nested", 1); }
}
