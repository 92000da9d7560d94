/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a tree of MathML elements (Box), serialized to MathML and laid out and
 * painted by JEuclid; the members here answer what that model can give.
 */
package welmefen.app;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import welmefen.editor.ConfigToolbar;
import welmefen.editor.SelectionAttributes;
import welmefen.schema.Box;

/**
 * The editor panel around one equation. The stand-in edits the equation as a whole:
 * set and get its MathML, undo of whole-equation changes, and a clipboard of MathML.
 */
public class EditorPanel extends JPanel implements java.awt.datatransfer.ClipboardOwner {
    private static final int[] ZOOM_TABLE = { 50, 75, 100, 150, 200, 300, 400 };

    public Handler handler;
    public int mode;
    public Window window;
    public javax.swing.JApplet ownerApplet;
    public EEquation eq;
    public SelectionAttributes sAttribs = new SelectionAttributes();
    public DesignScrollPane scrollpane;
    public JPanel designViewPanel;
    public Color myColor;
    public Color myColorDark;
    public ConfigToolbar toolbar;
    public java.awt.Component toolbarContainer;
    public String toolbarName = "";
    public boolean tbShown;
    public Box clipboard;
    public Clipboard systemClipboard;
    public int currentView;

    protected int zoomIndex = 2;
    private String promptString = "";
    private Object host;

    public EditorPanel() {
    }

    public EditorPanel(Handler handler, int mode) {
        this(handler, mode, null, null);
    }

    public EditorPanel(Handler handler, int mode, Color fg, Color bg) {
        this.handler = handler;
        this.mode = mode;
        initialize(fg, bg);
        initUI();
        initEQ();
    }

    protected void initialize(Color fg, Color bg) {
        myColor = bg != null ? bg : welmefen.constants.UIConstants.MAIN_PANEL_BACKGROUND;
        myColorDark = myColor.darker();
        setLayout(new BorderLayout());
        try {
            systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (Exception e) {
            systemClipboard = new Clipboard("equation");
        }
        eq = new EEquation(handler);
        if (fg != null) eq.initFG(fg);
        eq.setFocusable(true);
        eq.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent e) {
                processKeyPress(e.getKeyCode(), e.getKeyChar(), e.isShiftDown(), e.isControlDown(), e.isAltDown(),
                        e.isMetaDown());
            }
        });
        eq.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                eq.requestFocusInWindow();
            }
        });
        java.awt.Component top = handler == null ? null : handler.getComponent();
        if (top instanceof Window) window = (Window) top;
        if (top instanceof javax.swing.JApplet) ownerApplet = (javax.swing.JApplet) top;
    }

    protected void initUI() {
        initDesignViewUI();
    }

    protected void initDesignViewUI() {
    }

    public void initEQ() {
        eq.setMathML("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"/>");
        eq.clearUndoInfo();
        eq.setTainted(false);
    }

    public void createDesignViewScrollpane() {
        scrollpane = new DesignScrollPane(eq);
    }

    /** Holds the equation in a scroll pane. */
    public static class DesignScrollPane {
        private final JScrollPane pane;

        public DesignScrollPane(Equation eq) {
            pane = new JScrollPane(eq);
        }

        public JScrollPane getScrollPane() { return pane; }
        public Insets getInsets() { return pane.getInsets(); }
        public Adjustable getHAdjustable() { return pane.getHorizontalScrollBar(); }
    }

    /** Puts the panel in the host window. */
    public Container getContentPane(Object host) {
        if (host instanceof Window) window = (Window) host;
        else if (host instanceof java.awt.Component) window = SwingUtilities.getWindowAncestor((java.awt.Component) host);
        if (host instanceof javax.swing.JApplet) ownerApplet = (javax.swing.JApplet) host;
        return this;
    }

    public void setHost(Object host) { this.host = host; }
    public Handler getHandler() { return handler; }
    public javax.swing.JApplet getOwnerApplet() { return ownerApplet; }
    public boolean isRunningInApplet() { return ownerApplet != null; }
    public EEquation getMathMLDocument() { return eq; }
    public int getCurrentView() { return currentView; }
    public Clipboard getSystemClipboard() { return systemClipboard; }

    /** @return false when the MathML is invalid; the equation then stays as it was */
    public boolean setMathML(String mathml) {
        eq.storeUndoInfo();
        boolean ok = eq.setMathML(mathml);
        if (!ok) eq.undo();
        repaintAll();
        return ok;
    }

    public String getMathML() { return getMathMLTags(false); }

    protected String getMathMLTags(boolean forClipboard) {
        return eq.getFormattedMathML(1, 1, false, "", 0, forClipboard);
    }

    public String getPackedMathML() { return eq.getFormattedMathML(1, 1, false, "", 0, false); }

    /**
     * @param display true for display mode (block), false for inline
     */
    public String getFormattedMathML(int pixelWidth, int pixelHeight, boolean display, String tagName, int numberFormat) {
        if (display) eq.root.attributes.put("display", "block");
        else eq.root.attributes.remove("display");
        return eq.getFormattedMathML(1, 1, false, "", numberFormat, false);
    }

    public boolean isEquationEmpty() { return eq.root.getNumChildren() == 0; }
    public boolean isTainted() { return eq.isTainted(); }
    public void clearCurrentEquation() { eq.storeUndoInfo(); initEQ(); repaintAll(); }
    public void resetState() { clearSelection(); }
    public void clearSelection() { eq.haveSelection = false; eq.leftmostSelection = eq.rightmostSelection = null; }
    public boolean isEquationSelectable() { return false; }

    public void eqUndo() { eq.undo(); repaintAll(); }
    public void eqClearUndoInfo() { eq.clearUndoInfo(); }

    public void eqCopy() {
        clipboard = eq.root;
        systemClipboard.setContents(new StringSelection(getMathMLTags(true)), null);
        enablePasteMenu();
    }

    public void eqCut() {
        eqCopy();
        eq.storeUndoInfo();
        initEQ();
        repaintAll();
    }

    /** Pastes MathML from the system clipboard; @return the pasted equation, or null */
    public Box eqPaste() {
        try {
            String s = (String) systemClipboard.getData(DataFlavor.stringFlavor);
            if (s != null && setMathML(s)) return eq.root;
        } catch (Exception e) {
            System.err.println("Nothing to paste: " + e.getMessage());
        }
        return null;
    }

    public boolean haveClipboard() { return clipboard != null; }
    public void resetClipboard() { clipboard = null; }

    public void insertBoxFromToolbar(Box b) { insertBoxFromToolbar(b, false); }
    public void insertBoxFromToolbar(Box b, boolean select) {
        eq.storeUndoInfo();
        eq.root.addChild(b);
        repaintAll();
    }
    public void insertCombining(String name) { }
    public void charGroup() { }
    public void charUngroup() { }

    public void setZoomIndex(int i) {
        zoomIndex = Math.max(0, Math.min(ZOOM_TABLE.length - 1, i));
        eq.setZoomFactor(ZOOM_TABLE[zoomIndex]);
    }
    public int getZoomIndex() { return zoomIndex; }
    public void setPointSize(int size) { eq.setPointSize(size); }
    public int getPointSize() { return eq.getPointSize(); }

    private String fgName = "black";
    private String bgName = "white";
    public void setEquationForeground(String c) { fgName = c; eq.initFG(welmefen.constants.ColorDictionary.resolveColor(c)); }
    public void setEquationBackground(String c) { bgName = c; eq.initBG(welmefen.constants.ColorDictionary.resolveColor(c)); }
    public String getEquationForeground() { return fgName; }
    public String getEquationBackground() { return bgName; }

    public int getPreferredWidth() { return eq.getEquationWidth(); }
    public int getPreferredHeight() { return eq.getEquationHeight(); }
    public int getPreferredAscent() { return eq.getEquationAscent(); }

    private int atDPI(int v, int dpi) { return (int) Math.round(v * dpi / 96.0); }
    public int getPreferredWidth(int dpi) { return atDPI(getPreferredWidth(), dpi); }
    public int getPreferredHeight(int dpi) { return atDPI(getPreferredHeight(), dpi); }
    public int getPreferredAscent(int dpi) { return atDPI(getPreferredAscent(), dpi); }

    /** @return the equation painted in the given colors on an image of at least the given size */
    public Image getEquationImage(int width, int height, String bgcolor, String fgcolor, String scope,
            String layout, int a6, int a7, int a8, int a9) {
        Color bg = welmefen.constants.ColorDictionary.resolveColor(bgcolor);
        Color fg = welmefen.constants.ColorDictionary.resolveColor(fgcolor);
        Color oldBg = eq.getBackground();
        if (bg != null) eq.initBG(bg);
        if (fg != null) eq.initFG(fg);
        eq.my_face = null;
        Image face = eq.getFace();
        BufferedImage img = new BufferedImage(Math.max(width, face.getWidth(null)), Math.max(height, face.getHeight(null)),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(bg != null ? bg : Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(face, 0, 0, null);
        g.dispose();
        eq.initBG(oldBg);
        eq.initFG(welmefen.constants.ColorDictionary.resolveColor(fgName));
        eq.my_face = null;
        return img;
    }

    public void repaintAll() { eq.redraw(); repaint(); }
    public void repaintEquation() { eq.redraw(); }
    public void forceRepaintEquation() { eq.redraw(); }
    public void renewFocus() { eq.requestFocusInWindow(); }
    public void notifyComponentShown() { renewFocus(); }
    public void notifyComponentHidden() { }
    public void hideToolbarSubMenus() { }
    public void returnToNormalMode() { }
    public void highlightSyntax(boolean b) { }

    /** Commands that the engine itself handles; the stand-in has none beyond the callers' own. */
    public void processCommandID(int id) { processCommandID(id, null); }
    public void processCommandID(int id, String value) { }

    public void setPromptString(String s) { promptString = s; }

    public boolean setToolbarNameAndConfig(String name, String config) { return setToolbarNameAndConfig(name, config, false); }

    /**
     * Shows a predefined toolbar by name, or the toolbar defined in a file (the name, or the
     * configuration file, is its path).
     */
    public boolean setToolbarNameAndConfig(String name, String configFile, boolean reload) {
        String def = name == null ? null : getToolbarDefByName(name);
        if (def == null) {
            String path = configFile != null ? configFile : name;
            try {
                def = path == null ? null : getEquationFromFile(path);
            } catch (java.io.IOException e) {
                def = null;
            }
        }
        if (def == null || !rebuildToolbar(def, reload)) return false;
        toolbarName = name;
        return true;
    }

    // Edit options and menus belong to the engine's editing, which the stand-in does not have.
    public void setSpacebarBehavior(int b) { }
    public void setAutoStretchy(boolean b) { }
    public void setAutoItalics(boolean b) { }
    public void setAutoFunctions(boolean b) { }
    public void setUpperGreekNormal(boolean b) { }
    public void disableUndoMenu() { }
    public void enableUndoMenu() { }
    public void disablePasteMenu() { }
    public void enablePasteMenu() { }
    public void updateMenu() { }

    // Members of the structure editor and applets.
    public javax.swing.JPopupMenu sourcePopupMenu;
    public boolean scrollbarDisabled;
    public boolean toolbarChanged;
    public String toolbarConfigString = "";
    public boolean eqInitialized;
    public boolean isValidMathML = true;
    private welmefen.util.ErrorHandlerInterface errorHandler;
    private boolean displayStyle;

    /** Zoom factors in percent; the zoom index points into this table. */
    public int[] getZoomTable() { return ZOOM_TABLE; }
    public int getZoomFactor() { return eq.getZoomFactor(); }
    public void eqMagnify() { setZoomIndex(zoomIndex + 1); }
    public void eqShrink() { setZoomIndex(zoomIndex - 1); }
    public void eqSelectAll() { }
    public void eqValidate() { }
    public void drawCursor() { }
    public void eraseCursor() { }

    public Window getHostWindow() { return window; }
    public void setTainted(boolean t) { eq.setTainted(t); }
    public void setErrorHandler(welmefen.util.ErrorHandlerInterface h) { errorHandler = h; }
    public String getToolbarName() { return toolbarName; }

    /** Builds the toolbar from a toolbar definition and puts it in place of the current one. */
    public boolean rebuildToolbar(String config, boolean force) {
        if (!force && toolbar != null && config.equals(toolbarConfigString)) return true;
        ConfigToolbar tb = new ConfigToolbar((StyleEditorPanel) this, window, myColor);
        try {
            if (!new welmefen.editor.ConfigToolbarParser().buildToolbar(config, tb)) return false;
        } catch (welmefen.parser.mathml.ParseException e) {
            System.err.println(e.getMessage());
            return false;
        }
        setConfigToolbar(tb);
        toolbarChanged = true;
        toolbarConfigString = config;
        return true;
    }

    public boolean setToolbarString(String config) { return rebuildToolbar(config, true); }

    public ConfigToolbar getConfigToolbar() { return toolbar; }
    public void setConfigToolbar(ConfigToolbar tb) { toolbar = tb; }

    /** @return the definition of a predefined toolbar, such as #standard */
    protected String getToolbarDefByName(String name) {
        return welmefen.editor.ConfigToolbarParser.getToolbarDefinition(name);
    }

    public void showMessageBox(String message, String title, int type) {
        javax.swing.JOptionPane.showMessageDialog(this, message, title, type);
    }

    /** @return the answer, JOptionPane.YES_OPTION or NO_OPTION */
    public int showWarningDialog(String message) {
        return javax.swing.JOptionPane.showConfirmDialog(this, message, "Warning",
                javax.swing.JOptionPane.YES_NO_OPTION);
    }

    /** Sets the equation without touching the source view. */
    public boolean setMathMLSourceOnly(String mathml) { return initDesignViewMathML(mathml); }
    public boolean initDesignViewMathML(String mathml) { return initDesignViewMathML(mathml, true); }
    public boolean initDesignViewMathML(String mathml, boolean storeUndo) {
        if (storeUndo) eq.storeUndoInfo();
        boolean ok = eq.setMathML(mathml);
        eqInitialized = eqInitialized || ok;
        repaintAll();
        return ok;
    }

    /** @return the text of a MathML file */
    public String getEquationFromFile(String path) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8");
    }

    /** @return 0 when the file was loaded, 1 when it cannot be read, 2 when it is not MathML */
    public int loadEquation(String path) {
        try {
            return initDesignViewMathML(getEquationFromFile(path)) ? 0 : 2;
        } catch (java.io.IOException e) {
            return 1;
        }
    }

    /** Shows the host's about box; the engine's own menu calls it, and hosts override it. */
    protected void showAboutBox() { }

    /**
     * A key pressed in the equation. The stand-in types at the end of the equation: a letter
     * becomes an identifier, digits a number, other characters an operator; Backspace removes
     * the last character; Ctrl keys go to processControlShortcut.
     */
    public void processKeyPress(int vk, char ch, boolean shift, boolean ctrl, boolean alt, boolean meta) {
        if (ctrl || meta) {
            processControlShortcut(vk, shift);
            return;
        }
        Box root = eq.root;
        if (vk == java.awt.event.KeyEvent.VK_BACK_SPACE) {
            if (root.getNumChildren() > 0) {
                eq.storeUndoInfo();
                Box last = root.getChild(root.getNumChildren() - 1);
                String text = last.getAData();
                if (last.getNumChildren() == 0 && text.length() > 1) last.setAData(text.substring(0, text.length() - 1));
                else root.removeChildAt(root.getNumChildren() - 1);
                repaintAll();
            }
            return;
        }
        if (ch == java.awt.event.KeyEvent.CHAR_UNDEFINED || Character.isISOControl(ch) || ch == ' ') return;
        eq.storeUndoInfo();
        Box last = root.getNumChildren() == 0 ? null : root.getChild(root.getNumChildren() - 1);
        if (Character.isDigit(ch) && last != null && "mn".equals(last.tag)) {
            last.addData(String.valueOf(ch));
        } else {
            Box token = new Box(root);
            token.tag = Character.isDigit(ch) ? "mn"
                : Character.isLetter(ch) ? "mi"
                : welmefen.constants.OperatorDictionary.isOperator(String.valueOf(ch)) ? "mo" : "mi";
            token.setAData(String.valueOf(ch));
            root.addChild(token);
        }
        repaintAll();
    }

    public void lostOwnership(Clipboard clipboard, java.awt.datatransfer.Transferable contents) { }

    /** Keyboard shortcuts with Ctrl: undo, cut, copy, paste; @return true when the key was handled */
    protected boolean processControlShortcut(int keyCode, boolean shift) {
        switch (keyCode) {
        case java.awt.event.KeyEvent.VK_Z: eqUndo(); return true;
        case java.awt.event.KeyEvent.VK_X: eqCut(); return true;
        case java.awt.event.KeyEvent.VK_C: eqCopy(); return true;
        case java.awt.event.KeyEvent.VK_V: eqPaste(); return true;
        default: return false;
        }
    }

    public void eqOpen() { }
    public void eqSave() { }

    public void insertMathMLAtCursor(String mathml) {
        try {
            Box math = eq.parseBox(mathml);
            eq.storeUndoInfo();
            while (math.getNumChildren() > 0) eq.root.addChild(math.removeChildAt(0));
            repaintAll();
        } catch (Exception e) {
            System.err.println("Invalid MathML: " + e.getMessage());
        }
    }

    // The selection is the whole equation in the stand-in.
    public String getSelection() { return getPackedMathML(); }
    public String getContentSelection() { return getContentMathML(); }
    public String getFormattedMathMLSelection(int offset, int width, boolean isXML, String prefix, int encoding) {
        return eq.getFormattedMathML(1, width == 0 ? 1 : 0, isXML, prefix, encoding, false);
    }

    /** Content MathML is not produced by the stand-in: the presentation MathML is given. */
    public String getContentMathML() { return getPackedMathML(); }
    public String getPackedContentMathML() { return getPackedMathML(); }
    public String getURLEncodedMathML() { return urlEncode(getPackedMathML()); }
    public String getURLEncodedContentMathML() { return urlEncode(getContentMathML()); }
    public String getDoubleEscapedMathML() { return escape(escape(getPackedMathML())); }
    public String getDoubleEscapedContentMathML() { return escape(escape(getContentMathML())); }

    private static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void setDisplayStyle(boolean b) {
        displayStyle = b;
        if (b) eq.root.attributes.put("display", "block");
        else eq.root.attributes.remove("display");
    }
    public boolean getDisplayStyle() { return displayStyle; }
    public void setUnsignedClipboardEnabled(boolean b) { }
    public void setDefaultContentHints(String hints) { }
    public void setFunctionNameList(String names) { }

    /** @return the height the applet needs for the equation */
    public int getAppletHeight() { return getPreferredHeight() + 2 * 10; }
    public int getAppletHeight(int pointSize) {
        int old = getPointSize();
        setPointSize(pointSize);
        int h = getAppletHeight();
        setPointSize(old);
        return h;
    }

    public Image getEquationImage() { return eq.getFace(); }
    public Image getEquationImage(int pointSize) { return getEquationImage(pointSize, "png"); }
    public Image getEquationImage(int pointSize, String format) {
        int old = getPointSize();
        setPointSize(pointSize);
        eq.my_face = null;
        Image img = eq.getFace();
        setPointSize(old);
        eq.my_face = null;
        return img;
    }
}
