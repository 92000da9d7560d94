/*
 * Toolbar button that opens a popup grid of sub-buttons, inserts MathML at the editor's cursor, or
 * runs an editing command on the toolbar's StyleEditorPanel. determineCommandID must run after any
 * setInsertMathML or setDisplayMathML call and before the first click. It turns the label into
 * insert MathML (a character element or a TEMPLATES entry) and stores the keyword that
 * actionPerformed matches against commands. makeImage renders displayMathML as the button's icon;
 * the toolbar calls it for its own buttons, and a palette calls it for its sub-buttons the first
 * time it opens.
 */
package welmefen.editor;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

import welmefen.app.ImageWriter;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;

/**
 * A toolbar button. Its label is MathML to show and insert, a character (entity name or
 * #xNNNN) to insert, or a keyword: a template (FRAC, SQRT, MATRIX2X2, ...), an editing
 * command (UNDO, CUT, BIGGER, ...) or a palette, whose sub-buttons open in a popup.
 */
public class ConfigButton extends JButton implements ActionListener
{
  /**
   * Each empty slot of a template is written as this empty mrow.
   */
  private static final String E = "<mrow/>";
  private static final Hashtable TEMPLATES = new Hashtable();
  static {
    // Pairs of keyword and MathML body; the body is wrapped in a math element only when
    // determineCommandID picks it for a label.
    String[][] t = {
      { "FRAC", "<mfrac>" + E + E + "</mfrac>" }, { "SQRT", "<msqrt>" + E + "</msqrt>" },
      { "ROOT", "<mroot>" + E + E + "</mroot>" }, { "SUP", "<msup>" + E + E + "</msup>" },
      { "SUB", "<msub>" + E + E + "</msub>" }, { "SUBSUP", "<msubsup>" + E + E + E + "</msubsup>" },
      { "PRESUP", "<mmultiscripts>" + E + "<mprescripts/><none/>" + E + "</mmultiscripts>" },
      { "PRESUB", "<mmultiscripts>" + E + "<mprescripts/>" + E + "<none/></mmultiscripts>" },
      { "PRESUBSUP", "<mmultiscripts>" + E + "<mprescripts/>" + E + E + "</mmultiscripts>" },
      { "UNDER", "<munder>" + E + E + "</munder>" }, { "OVER", "<mover>" + E + E + "</mover>" },
      { "UNDEROVER", "<munderover>" + E + E + E + "</munderover>" },
      { "PARENS", fence("(", ")") }, { "BRACKETS", fence("[", "]") }, { "BRACES", fence("{", "}") },
      { "ABSBARS", fence("|", "|") }, { "NORMBARS", fence("\u2016", "\u2016") },
      { "ANGLES", fence("\u2329", "\u232A") }, { "FLOORS", fence("\u230A", "\u230B") },
      { "CEILS", fence("\u2308", "\u2309") },
      { "MATRIX2X2", matrix(2, 2) }, { "MATRIX3X3", matrix(3, 3) }, { "MATRIX2X1", matrix(2, 1) },
      { "MATRIX1X2", matrix(1, 2) },
      { "SUM", "<munderover><mo>\u2211</mo>" + E + E + "</munderover>" },
      { "PROD", "<munderover><mo>\u220F</mo>" + E + E + "</munderover>" },
      { "LOWSUM", "<munder><mo>\u2211</mo>" + E + "</munder>" },
      { "LOWPROD", "<munder><mo>\u220F</mo>" + E + "</munder>" },
      { "DEFINT", "<mrow><msubsup><mo>\u222B</mo>" + E + E + "</msubsup>" + E + "<mo>\u2146</mo>" + E + "</mrow>" },
      { "INDEFINT", "<mrow><mo>\u222B</mo>" + E + "<mo>\u2146</mo>" + E + "</mrow>" },
      { "LIMIT", "<munder><mo>lim</mo>" + E + "</munder>" },
      { "DDX", "<mfrac><mo>\u2146</mo><mrow><mo>\u2146</mo><mi>x</mi></mrow></mfrac>" },
      { "DELDELX", "<mfrac><mo>\u2202</mo><mrow><mo>\u2202</mo><mi>x</mi></mrow></mfrac>" },
      { "GRAD", "<mo>\u2207</mo>" }, { "DIV", "<mrow><mo>\u2207</mo><mo>\u22C5</mo></mrow>" },
      { "CURL", "<mrow><mo>\u2207</mo><mo>\u00D7</mo></mrow>" },
      { "VEC", accent("\u2192") }, { "HAT", accent("^") }, { "BAR", accent("\u00AF") },
      { "TILDE", accent("~") }, { "DOT", accent("\u02D9") }, { "DDOT", accent("\u00A8") },
      { "UBAR", "<munder>" + E + "<mo>\u0332</mo></munder>" },
      { "PRIME", "<mo>\u2032</mo>" }, { "INVISIBLETIMES", "<mo>\u2062</mo>" },
      { "APPLYFUNCTION", "<mo>\u2061</mo>" },
      { "THINSPACE", "<mspace width='thinmathspace'/>" },
      { "THINNEGSPACE", "<mspace width='negativethinmathspace'/>" } };
    for (int i = 0; i < t.length; i++)
      TEMPLATES.put(t[i][0], t[i][1]);
    // Each function template is the lower-cased name as an mi, the same operator as APPLYFUNCTION,
    // and an empty argument slot; for example SIN gives an mrow holding mi sin, that mo and an
    // empty mrow.
    String[] functions = { "SIN", "COS", "TAN", "SEC", "CSC", "COT", "ARCSIN", "ARCCOS", "ARCTAN" };
    for (int i = 0; i < functions.length; i++)
      TEMPLATES.put(functions[i], "<mrow><mi>" + functions[i].toLowerCase() + "</mi><mo>\u2061</mo>" + E + "</mrow>");
  }

  /**
   * Puts one empty slot between an opening and a closing mo, as PARENS and the other fence
   * keywords use.
   */
  private static String fence(String open, String close)
  {
    return "<mrow><mo>" + open + "</mo>" + E + "<mo>" + close + "</mo></mrow>";
  }

  private static String accent(String mark)
  {
    return "<mover accent='true'>" + E + "<mo>" + mark + "</mo></mover>";
  }

  /**
   * Builds rows of mtd cells, each holding an empty slot, inside parentheses; matrix(2, 1) gives
   * two mtr elements of one mtd each.
   */
  private static String matrix(int rows, int cols)
  {
    StringBuffer b = new StringBuffer("<mrow><mo>(</mo><mtable>");
    for (int r = 0; r < rows; r++) {
      b.append("<mtr>");
      for (int c = 0; c < cols; c++)
        b.append("<mtd>").append(E).append("</mtd>");
      b.append("</mtr>");
    }
    return b.append("</mtable><mo>)</mo></mrow>").toString();
  }

  private final ConfigToolbar toolbar;
  private final ConfigButton parentButton;
  private final Vector buttons = new Vector();
  private String displayMathML = "";
  private String insertMathML = "";
  private String type = "";
  private String keyword = "";
  /**
   * Popup grid columns, and the minimum face width and height in pixels; makeImage never makes a
   * face smaller than this width and height.
   */
  private int columns = 4;
  private int width = 28;
  private int height = 25;
  private int inset = 2;
  /**
   * Set after the first popup, so sub-button faces are rendered only once.
   */
  private boolean imagesMade;

  public ConfigButton(ConfigToolbar toolbar, ConfigButton parent, String label)
  {
    super(label);
    this.toolbar = toolbar;
    this.parentButton = parent;
    setMargin(new java.awt.Insets(1, 1, 1, 1));
    addActionListener(this);
  }

  public ConfigButton getParentButton() { return parentButton; }

  /** Adds a sub-button, shown in this button's popup. */
  public ConfigButton addButton(String label)
  {
    ConfigButton b = new ConfigButton(toolbar, this, label);
    buttons.addElement(b);
    return b;
  }

  /** Adds a button next to this one. */
  public ConfigButton addSibling(String label)
  {
    // A top-level button adds its sibling to the toolbar; a sub-button adds it to the same
    // palette.
    return parentButton == null ? toolbar.addButton(label) : parentButton.addButton(label);
  }

  public void setDisplayMathML(String s) { displayMathML = s; }
  public void setInsertMathML(String s) { insertMathML = s; }
  public void setNumberColumns(int n) { columns = n; }
  public void setHeight(int h) { height = h; }
  public void setWidth(int w) { width = w; }
  public void setInset(int i) { inset = i; }
  public void setType(String t) { type = t; }

  /** The cue is shown as the button's tool tip. */
  public void setCue(String c)
  {
    setToolTipText(c);
  }

  /**
   * Works out what the button does from its label.
   * @return false when the label is FORMAT or REDO, which only the source view toolbar may use
   */
  public boolean determineCommandID()
  {
    String l = getText() == null ? "" : getText().trim();
    if (l.equals("FORMAT") || l.equals("REDO"))
      return false;
    // The label is turned into insert MathML only when none was set explicitly, so explicit MathML
    // always takes priority over the label.
    if (insertMathML.length() == 0) {
      String element = null;
      char c = 0;
      // A label of #x followed by hex gives the character code directly; for example #x3B1 gives
      // 0x3B1. Bad hex leaves the code at 0, and the label then falls through to the template
      // lookup.
      if (l.startsWith("#x")) {
        try {
          c = (char) Integer.parseInt(l.substring(2), 16);
        } catch (NumberFormatException e) {
          c = 0;
        }
      } else if (l.length() > 0 && Character.isLowerCase(l.charAt(0))) {
        c = EntityNames.get(l);
      }
      // Code 0 and U+FFFD both count as no character. Operators become mo and other characters mi,
      // written as a hex character reference, and the same MathML also serves as the face.
      if (c != 0 && c != '\ufffd') {
        element = OperatorDictionary.isOperator("" + c) ? "mo" : "mi";
        insertMathML = "<math><" + element + ">&#x" + Integer.toHexString(c) + ";</" + element + "></math>";
        displayMathML = insertMathML;
      } else if (TEMPLATES.containsKey(l)) {
        // Template keywords get no displayMathML here, so their face stays the label text unless a
        // face was set.
        insertMathML = "<math>" + TEMPLATES.get(l) + "</math>";
      }
    }
    // Every label is kept as the keyword, but actionPerformed matches it against commands only
    // when there is no insert MathML.
    keyword = l;
    // The label becomes the tool tip only when setCue has not already set one.
    if (getToolTipText() == null)
      setToolTipText(l);
    return true;
  }

  /** Shows the MathML of the button as its face. */
  void makeImage()
  {
    // If the image comes back null, the label text stays. A palette keyword with no face loses its
    // PALETTE suffix and keeps a capital first letter, so GREEKPALETTE shows as Greek; the length
    // check keeps a bare PALETTE unchanged.
    if (displayMathML.length() > 0) {
      Image img = new ImageWriter().getImage(displayMathML);
      if (img != null) {
        setIcon(new ImageIcon(img));
        setText(null);
      }
    }
    else if (keyword.endsWith("PALETTE") && keyword.length() > 7)
      setText(keyword.charAt(0) + keyword.substring(1, keyword.length() - 7).toLowerCase());
    // The size grows to at least width by height but never below the natural size; with the
    // defaults, a 20 by 30 face becomes 28 by 30.
    Dimension d = getPreferredSize();
    setPreferredSize(new Dimension(Math.max(width, d.width), Math.max(height, d.height)));
  }

  public void actionPerformed(ActionEvent e)
  {
    StyleEditorPanel panel = toolbar.getEditorPanel();
    // A button with sub-buttons acts only as a palette. Its popup shows them in a grid of at least
    // one column just below the button, and a new popup is built on every click.
    if (!buttons.isEmpty()) {
      JPopupMenu popup = new JPopupMenu();
      popup.setLayout(new GridLayout(0, Math.max(1, columns)));
      for (int i = 0; i < buttons.size(); i++) {
        ConfigButton b = (ConfigButton) buttons.elementAt(i);
        if (!imagesMade)
          b.makeImage();
        popup.add(b);
      }
      imagesMade = true;
      popup.show(this, 0, getHeight());
      return;
    }
    // A sub-button first hides the popup that holds it, then acts.
    if (parentButton != null && getParent() instanceof JPopupMenu)
      getParent().setVisible(false);
    // Insert MathML takes priority over the keyword; a keyword that matches none of the commands
    // does nothing.
    if (insertMathML.length() > 0) {
      panel.insertMathMLAtCursor(insertMathML);
      return;
    }
    String l = keyword;
    if (l.equals("UNDO"))
      panel.eqUndo();
    else if (l.equals("CUT"))
      panel.eqCut();
    else if (l.equals("COPY"))
      panel.eqCopy();
    else if (l.equals("PASTE"))
      panel.eqPaste();
    else if (l.equals("BIGGER"))
      panel.eqMagnify();
    else if (l.equals("SMALLER"))
      panel.eqShrink();
  }
}
