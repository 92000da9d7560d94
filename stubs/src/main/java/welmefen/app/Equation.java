/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;

import org.w3c.dom.Document;

import welmefen.schema.Box;

public class Equation extends JComponent {
    public Box root;
    public Box markupRoot;
    public Box leftmostSelection;
    public Box rightmostSelection;
    public boolean haveSelection;
    public boolean generatingImage;
    public Image my_face;
    public int offsetx;
    public int offsety;
    public int padding;
    public int indent;
    public Vector breaks = new Vector();

    protected Handler handler;
    private final ImageWriter writer = new ImageWriter();
    private final Stack undoStack = new Stack();
    private boolean tainted;
    private boolean nonMMLDisplayable;
    private int pointSize = 18;
    private int zoomFactor = 100;
    private Color fg = Color.black;

    public Equation() {
        this(null);
    }

    public Equation(Handler handler) {
        this.handler = handler;
        setRoot(new Box(this), null);
        root.tag = "math";
        setBackground(Color.white);
    }

    public void setRoot(Box root, Box markupRoot) {
        this.root = root;
        this.markupRoot = markupRoot;
    }

    public Handler getHandler() { return handler; }

    /** Replaces the equation with the parsed MathML; invalid MathML leaves it as it was. */
    public boolean setMathML(String mathml) {
        try {
            Document doc = ImageWriter.parse(mathml);
            Box b = new Box(this);
            b = Box.fromElement(doc.getDocumentElement(), b);
            b.parent = null;
            setRoot(b, null);
            leftmostSelection = rightmostSelection = null;
            haveSelection = false;
            redraw();
            return true;
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
            return false;
        }
    }

    /** @return the boxes of a MathML fragment, under a math element */
    public Box parseBox(String mathml) throws Exception {
        Box top = Box.fromElement(ImageWriter.parse(mathml).getDocumentElement(), new Box(this));
        top.parent = null;
        return top;
    }

    /**
     * @param markupType 0 plain, 1 with the MathML namespace
     * @param stripFlag 1 to write it on one line, 0 to indent it
     * @param encodingType 0 entity names, 1 numeric character references, 2 UTF-8 characters
     */
    public String getFormattedMathML(int markupType, int stripFlag, boolean useDeclaration,
            String nsPrefix, int encodingType, boolean forClipboard) {
        StringBuffer out = new StringBuffer();
        if (useDeclaration)
            out.append("<?xml version=\"1.0\"?>\n");
        String prefix = nsPrefix == null ? "" : nsPrefix;
        Box top = root;
        String saved = (String) top.attributes.get("xmlns");
        String ns = "http://www.w3.org/1998/Math/MathML";
        if (prefix.length() > 0)
            top.attributes.put("xmlns:" + prefix.replace(":", ""), ns);
        else
            top.attributes.put("xmlns", ns);
        top.write(out, prefix, stripFlag == 0, 0, encodingType);
        top.attributes.remove("xmlns:" + prefix.replace(":", ""));
        if (saved == null) top.attributes.remove("xmlns");
        return out.toString();
    }

    /**
     * @param withCursor mark the cursor with a processing instruction, as the source view
     *        expects; the stand-in's cursor stands after the whole equation
     */
    public String getFormattedMathML(int markupType, int stripFlag, boolean useDeclaration,
            String nsPrefix, int encodingType, boolean forClipboard, boolean withCursor, boolean withNonMML) {
        String s = getFormattedMathML(markupType, stripFlag, useDeclaration, nsPrefix, encodingType, forClipboard);
        if (!withCursor) return s;
        int end = s.lastIndexOf("</");
        return end < 0 ? s : s.substring(0, end) + "<?cursor?>" + s.substring(end);
    }

    public String getMathML() {
        return getFormattedMathML(1, 1, false, "", 0, false);
    }

    /** Stores the whole equation so that undo() can bring it back. */
    public void storeUndoInfo() {
        undoStack.push(getMathML());
        tainted = true;
    }

    public void undo() {
        if (!undoStack.isEmpty())
            setMathML((String) undoStack.pop());
    }

    public void clearUndoInfo() { undoStack.clear(); }
    public boolean canUndo() { return !undoStack.isEmpty(); }

    public boolean isTainted() { return tainted; }
    public void setTainted(boolean t) { tainted = t; }

    public welmefen.editor.Cursor getECursor() { return new welmefen.editor.Cursor(root); }

    public boolean canGroup() { return false; }
    public boolean canUngroup() { return false; }
    public boolean isAtTop() { return true; }
    public boolean isNonMMLDisplayable() { return nonMMLDisplayable; }
    public void setNonMMLDisplayable(boolean b) { nonMMLDisplayable = b; }

    public void setPointSize(int size) { pointSize = size; redraw(); }
    public int getPointSize() { return pointSize; }
    /** The zoom in percent. */
    public void setZoomFactor(int z) { zoomFactor = z; redraw(); }
    public int getZoomFactor() { return zoomFactor; }

    public void initBG(Color c) { if (c != null) setBackground(c); }
    public void initBG() { }
    public void initFG(Color c) { if (c != null) fg = c; }
    public void initFG() { }
    public void setPadding(int p) { padding = p; }
    public int getPadding() { return padding; }
    public void setLeftMargin(int m) { indent = m; }
    public int getLeftMargin() { return indent; }
    public void setOverflow(String s) { }
    public void setAllowCut(boolean b) { }
    public void setAlign(String s) { }
    public void setVAlign(String s) { }
    public void setLinebreak(boolean b) { }
    public void setPageWidth(int w) { }
    public void fixSize(int w, int h) { setPreferredSize(new Dimension(w, h)); }
    public void drawMarkerAt(int pos) { }
    public void clearMarkerAt(int pos) { }

    private ImageWriter writer() {
        writer.setPointsize(pointSize * zoomFactor / 100);
        writer.setFGColor(fg.getRed(), fg.getGreen(), fg.getBlue());
        Color bg = getBackground();
        writer.setBGColor(bg.getRed(), bg.getGreen(), bg.getBlue());
        writer.setPadding(padding);
        return writer;
    }

    /** Lays the equation out again and repaints it. */
    public void redraw() {
        my_face = null;
        revalidate();
        repaint();
    }

    /** @return the equation painted on an image of its own size */
    public Image getFace() {
        if (my_face == null)
            my_face = writer().getImage(getMathML());
        return my_face;
    }

    public int getEquationWidth() { measure(); return writer.getEquationWidth(); }
    public int getEquationHeight() { measure(); return writer.getEquationHeight(); }
    public int getEquationAscent() { measure(); return writer.getEquationAscent(); }

    private void measure() {
        try {
            writer().layout(ImageWriter.parse(getMathML()), new java.awt.image.BufferedImage(1, 1,
                    java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics());
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
        }
    }

    public void paintEquation(Graphics g, int x, int y) {
        writer().paintEquation(getMathML(), g, x + offsetx, y + offsety);
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        return new Dimension(getEquationWidth() + 20, getEquationHeight() + 20);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintEquation(g, 10, 10);
    }
    // Structure editor: non-MathML markup display, and the text output of the cursor.
    public boolean outputCursor;
    public boolean inHLMode;
    private int nonMMLDisplayTypes;
    public void setNonMMLDisplayTypes(int types) { nonMMLDisplayTypes = types; }
    public int getNonMMLDisplayTypes() { return nonMMLDisplayTypes; }

    /** Turns the entity references &amp;lt; &amp;gt; &amp;quot; &amp;amp; back into characters. */
    public static String unescapeMathML(String s) {
        if (s == null) return null;
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public static String urlDecodeString(String s) {
        try {
            return s == null ? null : java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
