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

    public Box() {
        this((Equation) null);
    }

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

    /** @return the box of a DOM element and its content, as a child of parent */
    public static Box fromElement(org.w3c.dom.Element e, Box parent) {
        Box b = new Box(parent);
        b.tag = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
        org.w3c.dom.NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            org.w3c.dom.Node a = atts.item(i);
            if (!a.getNodeName().startsWith("xmlns"))
                b.attributes.put(a.getLocalName() != null ? a.getLocalName() : a.getNodeName(), a.getNodeValue());
        }
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element)
                b.addChild(fromElement((org.w3c.dom.Element) n, b));
            else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE || n.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
                b.addData(n.getNodeValue().trim());
        }
        return b;
    }

    /** Writes this element as MathML. */
    public void write(StringBuffer out, String prefix, boolean indent, int level) {
        write(out, prefix, indent, level, 1);
    }

    /**
     * @param encoding how characters beyond ASCII are written: 0 entity names (numeric where a
     *        character has none), 1 numeric references, 2 the characters themselves
     */
    public void write(StringBuffer out, String prefix, boolean indent, int level, int encoding) {
        if (indent) for (int i = 0; i < level; i++) out.append("  ");
        out.append('<').append(prefix).append(tag);
        for (java.util.Enumeration e = attributes.keys(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            out.append(' ').append(k).append("=\"").append(escape((String) attributes.get(k), encoding)).append('"');
        }
        if (children.isEmpty() && data.length() == 0) {
            out.append("/>");
        } else if (children.isEmpty()) {
            out.append('>').append(escapeSpecial ? escape(data, encoding) : data).append("</").append(prefix).append(tag).append('>');
        } else {
            out.append('>');
            for (int i = 0; i < children.size(); i++) {
                if (indent) out.append('\n');
                getChild(i).write(out, prefix, indent, level + 1, encoding);
            }
            if (indent) {
                out.append('\n');
                for (int i = 0; i < level; i++) out.append("  ");
            }
            out.append("</").append(prefix).append(tag).append('>');
        }
    }

    static String escape(String s, int encoding) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else if (c > 127 && encoding != 2) {
                String name = encoding == 0 ? welmefen.constants.EntityNames.getPreferredName(c) : null;
                if (name != null) b.append('&').append(name).append(';');
                else b.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
            }
            else b.append(c);
        }
        return b.toString();
    }
    // Layout results, filled by the engine's layout; the stand-in lets JEuclid lay out the
    // whole equation, so these stay at zero for boxes inside it.
    public int left, top, absleft, abstop, width, height, ascent, descent, xheight, depth;
    public Color fgcolor = Color.black;
    public Color bgcolor = Color.white;
    public boolean reverse_video;
    public boolean emptyTag;
    private boolean escapeSpecial = true;

    /** Computes this box's size; done by JEuclid for the whole equation. */
    public void size() { }
    public void setFontDepth(int depth) { this.depth = depth; }
    public int getWidth() { return my_view == null ? width : my_view.getEquationWidth(); }
    public int getAscent() { return ascent; }
    public int getDescent() { return descent; }
    public Color getFG() { return fgcolor; }
    public Color getBG() { return bgcolor; }
    public void setKind(int kind) { this.kind = kind; }
    public void setEscapeSpecial(boolean b) { escapeSpecial = b; }

    public void paintBackground(Graphics g, int x, int y) {
        if (reverse_video) {
            g.setColor(bgcolor);
            g.fillRect(x + left, y + top, width, height);
        }
    }

    public void removeAttribute(String name) { attributes.remove(name); }

    public Box getPreviousSibling(boolean wrap) {
        int i = getBoxID();
        return parent == null || i == 0 ? null : parent.getChild(i - 1);
    }

    public Box getNextSibling(boolean wrap) {
        int i = getBoxID();
        return parent == null || i + 1 >= parent.getNumChildren() ? null : parent.getChild(i + 1);
    }

    /** @return a copy of this box and, when deep, of its children */
    public Box cloneNode(boolean deep) {
        Box b;
        try {
            b = (Box) getClass().getConstructor(new Class[] { Equation.class }).newInstance(new Object[] { my_view });
        } catch (Exception e) {
            b = new Box(my_view);
        }
        b.tag = tag;
        b.kind = kind;
        b.type = type;
        b.attributes.putAll(attributes);
        b.keyed.putAll(keyed);
        b.data = data;
        if (deep)
            for (int i = 0; i < getNumChildren(); i++)
                b.addChild(getChild(i).cloneNode(true));
        return b;
    }

    public Box getCopy() { return cloneNode(true); }

    // Text nodes: the children that hold text.
    public boolean hasTextNodes() { return getNumDisplayTextNodes() > 0; }
    public int getDataLength() { return data.length(); }
    public int getNumDisplayTextNodes() { return children.size(); }
    public TextNode getTextNode(int i) {
        return i < 0 || i >= children.size() || !(getChild(i) instanceof TextNode) ? null : (TextNode) getChild(i);
    }
    public TextNode getDisplayTextNode(int i) { return getTextNode(i); }
    public int getTextNodeIndex(Box b) { return children.indexOf(b); }
    public int getDisplayTextNodeIndex(Box b) { return children.indexOf(b); }
}
