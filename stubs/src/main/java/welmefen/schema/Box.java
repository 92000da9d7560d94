/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.app.Equation;

public class Box {
    /** The element name, e.g. mrow, mo. */
    public String tag;
    public Vector children = new Vector();
    public Box parent;
    public Equation my_view;
    public int kind;
    public int type;
    /** Attributes read from the MathML, by name. */
    public Hashtable attributes = new Hashtable();
    /** Attributes set through the editor, by key. */
    private Hashtable keyed = new Hashtable();
    private String data = "";
    private boolean reverseVideo;

    public Box(Equation eq) {
        my_view = eq;
        tag = defaultTag();
    }

    public Box(Box parent) {
        this(parent == null ? null : parent.my_view);
        this.parent = parent;
    }

    private String defaultTag() {
        String n = getClass().getName();
        n = n.substring(n.lastIndexOf('.') + 1).toLowerCase();
        return n.equals("box") ? "mrow" : n.equals("contentbox") ? "semantics" : n;
    }

    public Box getParent() { return parent; }
    public int getNumChildren() { return children.size(); }
    public Box getChild(int i) { return (Box) children.elementAt(i); }

    /** @return the index of this box among its siblings */
    public int getBoxID() { return parent == null ? 0 : parent.children.indexOf(this); }

    public void addChild(Box b) {
        b.parent = this;
        children.addElement(b);
    }

    public void insertChildAt(Box b, int i) {
        b.parent = this;
        children.insertElementAt(b, i);
    }

    public void setChild(Box b, int i) {
        b.parent = this;
        children.setElementAt(b, i);
    }

    public Box removeChildAt(int i) {
        Box b = getChild(i);
        children.removeElementAt(i);
        b.parent = null;
        return b;
    }

    public void setAttributeByKey(short key, String value) { keyed.put(new Short(key), value); }
    public void removeAttributeByKey(short key) { keyed.remove(new Short(key)); }
    public String getAttributeByKey(short key) { return (String) keyed.get(new Short(key)); }
    public String getExplicitAttribute(short key) { return (String) keyed.get(new Short(key)); }
    public String getAttributeAsString(short key) {
        String s = getExplicitAttribute(key);
        return s == null ? "" : s;
    }

    /** @return the first of the two attributes that is set */
    public String getDeprecatedAttributePair(short key, short deprecatedKey) {
        String s = getExplicitAttribute(key);
        return s != null ? s : getExplicitAttribute(deprecatedKey);
    }

    /** @return the color an attribute names, or the equation's background/foreground */
    public Color resolveColor(short key) {
        Color c = welmefen.constants.ColorDictionary.resolveColor(getExplicitAttribute(key));
        if (c != null) return c;
        if (parent != null) return parent.resolveColor(key);
        return my_view == null ? Color.white : my_view.getBackground();
    }

    /** Text of a token element. */
    public String getAData() { return data; }
    public void setAData(String s) { data = s == null ? "" : s; }
    public void setUData(String s) { setAData(s); }
    public void addData(String s) { data = data + s; }

    public boolean isReverseVideo() { return reverseVideo; }
    public void setReverseVideo(boolean b) { reverseVideo = b; }

    public int getNotation() { return 0; }

    /** The layout is done by JEuclid when the equation is painted. */
    public void layout() { }

    public int getHeight() { return my_view == null ? 0 : my_view.getEquationHeight(); }

    /** Paints the whole equation at x, y (top left). */
    public void paint(Graphics g, int x, int y) {
        if (my_view != null) my_view.paintEquation(g, x, y);
    }

    /** Writes this element as MathML. */
    public void write(StringBuffer out, String prefix, boolean indent, int level) {
        if (indent) for (int i = 0; i < level; i++) out.append("  ");
        out.append('<').append(prefix).append(tag);
        for (java.util.Enumeration e = attributes.keys(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            out.append(' ').append(k).append("=\"").append(escape((String) attributes.get(k))).append('"');
        }
        if (children.isEmpty() && data.length() == 0) {
            out.append("/>");
        } else if (children.isEmpty()) {
            out.append('>').append(escape(data)).append("</").append(prefix).append(tag).append('>');
        } else {
            out.append('>');
            for (int i = 0; i < children.size(); i++) {
                if (indent) out.append('\n');
                getChild(i).write(out, prefix, indent, level + 1);
            }
            if (indent) {
                out.append('\n');
                for (int i = 0; i < level; i++) out.append("  ");
            }
            out.append("</").append(prefix).append(tag).append('>');
        }
    }

    static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else if (c > 127) b.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
            else b.append(c);
        }
        return b.toString();
    }
}
