/*
 * Provides the editor's Swing HTML kit. The constructor builds one view factory bound to the
 * command handler, each new document gets a fresh style sheet loaded from default.css, and write
 * picks a writer by document type. install attaches two listeners to the pane.
 * LinkCursorController picks a cursor on mouse moves and flags a pointer near a table edge, so the
 * next click selects a whole row or column. CaretTracker refreshes the kit's input attributes when
 * the caret moves or the document is replaced. deinstall removes both listeners and resets the
 * controller.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.view.TableView;
import com.lorvoria.editlive.java2.editor.table.TableEditor;
import com.lorvoria.editlive.java2.editor.caret.TableCaret;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * HTML editor kit for the editor. It supplies the view factory, the documents,
 * the default style sheet and the writer, and tracks the mouse and caret to
 * set cursors and input attributes.
 */
public class LorvoriaEditorKit extends HTMLEditorKit {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.LorvoriaEditorKit");
  /**
   * Link controller that also shows table selection cursors near table edges
   */
  protected LinkController linkController = new LinkCursorController();

  /**
	 * Caret tracker for inputattributes
	 */
  protected CaretTracker caretTracker = new CaretTracker();

  /**
   * The master command handler.
   */
  private EditorCommandHandler commandHandler;

  /** 
   * The view factory that LorvoriaEditorKit will use to create views.
   */
  private ViewFactory viewFactory;

  /**
   * constructs a new editor kit
   */
  public LorvoriaEditorKit(EditorCommandHandler commandHandler) {
    super();
    this.commandHandler = commandHandler;
    setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    // The factory is built here, after commandHandler is set, because createViewFactory passes the
    // handler to it; getViewFactory returns this single instance.
    viewFactory = createViewFactory();
  }

  /** 
   * Creates the HTML view factory for this kit. This is called from the constructor to be sure that 
   * there'll be something to respond to getViewFactory().
   */
  protected ViewFactory createViewFactory() {
    return new LorvoriaViewFactory(commandHandler);
  }

  /** 
   * This overrides EditorKit.write. It uses:
   * 1) HtmlFragmentWriter for an HTMLDocument,
   * 2) MinimalHTMLWriter for any other StyledDocument,
   * 3) super.write otherwise.
   */
  public void write(java.io.Writer out, Document doc, int pos, int len)
    throws IOException, BadLocationException {
    // HTMLDocument is tested first because it is also a StyledDocument; only the range from pos to
    // pos + len is written.
    if (doc instanceof HTMLDocument) {
      HtmlFragmentWriter w = new HtmlFragmentWriter(out, (HTMLDocument) doc, pos, len);
      w.write();
    } else if (doc instanceof StyledDocument) {
      MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument) doc, pos, len);
      w.write();
    } else {
      super.write(out, doc, pos, len);
    }
  }

  /**
   * Get the viewFactory property.
   *
   * @return the view factory
   */
  public ViewFactory getViewFactory() {
    return viewFactory;
  }

  /**
   * Create a style sheet loaded with the default styles.
   *
   * @return the style sheet
   */
  public StyleSheet getStyleSheet() {
    // A new style sheet is built on every call. default.css is looked up next to getKitClass, the
    // runtime class, so a subclass reads it from its own package. Any failure, a missing resource
    // included, is logged and the unloaded sheet is returned.
    StyleSheet s = new LorvoriaStyleSheet();
    try {
      Class kitClass = getKitClass();
      InputStream is = kitClass.getResourceAsStream("default.css");
      Reader r = new BufferedReader(new InputStreamReader(is));
      s.loadRules(r, null);
      r.close();
    }
    catch (Throwable e) {
      log.error("Failed to load default styles.", e);
    }
    return s;
  }
  /**
   * Create an uninitialized text storage model
   * that is appropriate for this type of editor.
   *
   * @return the model
   */
  public Document createDefaultDocument() {
    StyleSheet styles = getStyleSheet();
    // The loaded sheet is passed into a second LorvoriaStyleSheet, and that one becomes the
    // document's sheet.
    LorvoriaStyleSheet ss = new LorvoriaStyleSheet(styles);

    EditorDocument doc = new EditorDocument(commandHandler, ss);
    doc.setParser(getParser());
    // A negative priority means the document is not loaded asynchronously, so reading completes on
    // the calling thread.
    doc.setAsynchronousLoadPriority(-1);
    return doc;
  }

  /**
   * Called when the kit is being installed into the
   * a JEditorPane.
   *
   * @param c the JEditorPane
   */
  public void install(JEditorPane c) {
    // The same tracker serves as caret and property listener, so both caret moves and a document
    // swap refresh the input attributes.
    c.addCaretListener(caretTracker);
    c.addPropertyChangeListener(caretTracker);
    // Input attributes are set from the current caret straight away, so typing before the first
    // caret move uses the right style.
    Caret caret = c.getCaret();
    if (caret != null) {
      int dot = caret.getDot();
      int mark = caret.getMark();
      caretTracker.updateInputAttributes(dot, mark, c);
    }

    // The controller listens to clicks and moves; its resize flags from mouseMoved decide what
    // mouseClicked does.
    c.addMouseListener(linkController);
    c.addMouseMotionListener(linkController);
  }

  /**
   * Called when the kit is being removed from the
   * JEditorPane.  This is used to unregister any
   * listeners that were attached.
   *
   * @param c the editor component
   */
  public void deinstall(JEditorPane c) {
    c.removeCaretListener(caretTracker);
    c.removePropertyChangeListener(caretTracker);
    c.removeMouseListener(linkController);
    c.removeMouseMotionListener(linkController);
    ((LinkCursorController) linkController).reset();
  }

  /**
   * Fetch the class object to use in locating resources.
   */
  public Class getKitClass() {
    return this.getClass();
  }

  /**
   * Link controller that also shows table selection cursors near table edges
   */
  protected static class LinkCursorController extends LinkController {

    /**
     * Set by computeCursor; true when the pointer last rested on an image.
     */
    private boolean overImage = false;
    /**
     * Resize flags, cleared at the start of every mouseMoved and set by computeCursor;
     * mouseClicked reads them to choose row or column selection.
     */
    private boolean horizontalResize = false;
    private boolean verticalResize = false;
    /**
     * One-element out parameter that viewToModel fills with the bias of the hit position.
     */
    private Position.Bias[] bias = new Position.Bias[1];

    /**
     * Custom edge cursors, each loaded on first use and then reused.
     */
    private Cursor upCursor;
    private Cursor downCursor;
    private Cursor leftCursor;
    private Cursor rightCursor;

    public LinkCursorController() {}

    /**
     * Called from deinstall; clears the last bias and the image flag.
     */
    public void reset() {
      bias[0] = null;
      overImage = false;
    }

    public void mouseMoved(MouseEvent event) {
      LorvoriaTextPane c = (LorvoriaTextPane) event.getSource();
      HTMLEditorKit kit = (HTMLEditorKit) c.getEditorKit();
      horizontalResize = false;
      verticalResize = false;

      Document doc = c.getDocument();
      int pos = c.getUI().viewToModel(c, new Point(event.getX(), event.getY()), bias);
      // A backward bias means the hit lies after the character under the pointer, so step back
      // one; the pos > 0 test keeps the offset from going negative.
      if (bias[0] == Position.Bias.Backward && pos > 0) {
        pos--;
      }
      Cursor cursor = c.getCursor();
      if (pos >= 0 && doc instanceof HTMLDocument) {
        Element elem = ((HTMLDocument) doc).getCharacterElement(pos);
        Map viewToSpan = new HashMap();
        // viewAt fills viewToSpan with views mapped to their allocation shapes. If the hit view's
        // shape does not contain the point, such as past the end of a line, the element is dropped
        // and the cursor stays as it is.
        View view = c.viewAt(event.getPoint(), viewToSpan);
        Shape alloc = (Shape) viewToSpan.get(view);
        if (!alloc.contains(event.getPoint())) {
          elem = null;
        }
        overImage = false;
        if (elem != null) {
          cursor = computeCursor(pos, view, viewToSpan, event.getPoint(), kit, elem.getAttributes());
        }
      }

      // setCursor is called only when the chosen cursor object differs from the current one.
      if (c.getCursor() != cursor) {
        c.setCursor(cursor);
      }
    }

    public void mouseClicked(MouseEvent event) {
      JTextComponent textComponent = (JTextComponent) event.getComponent();
      HTMLDocument hdoc = (HTMLDocument) textComponent.getDocument();
      // Ordinary link handling runs unless the last move flagged a table edge and the caret is a
      // TableCaret.
      if (!horizontalResize && !verticalResize || !(textComponent.getCaret() instanceof TableCaret)) {
        super.mouseClicked(event);
      } else {
        // The paragraph under the click is the starting point for climbing to the enclosing row or
        // cell.
        Element e = hdoc.getParagraphElement(textComponent.viewToModel(event.getPoint()));
        TableCaret caret = (TableCaret) textComponent.getCaret();
        Collection selectedCells = caret.getSelectedCells();
        if (horizontalResize && textComponent.getCaret() instanceof TableCaret) {
          // Climbs to the enclosing TR, then replaces the selection with every cell from its first
          // child to its last.
          while (e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.TR) {
            e = e.getParentElement();
          }

          if (e != null) {
            Element firstColumn = e.getElement(0);
            Element lastColumn = e.getElement(e.getElementCount() - 1);
            //OK, so add all of the relevant cells to the collection
            selectedCells.clear();
            TableEditor.addCellsInRange(selectedCells, firstColumn, lastColumn);
            caret.setSelectedCells(selectedCells);
          } else {
            log.debug("Failed to find row to select.");
          }
        } else if (verticalResize) {
          // Climbs to the enclosing TD or TH and replaces the selection with the cells of its
          // column.
          while (e != null
            && !(e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TD)
            && !(e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TH)) {
            e = e.getParentElement();
          }

          if (e != null) {
            selectedCells.clear();
            TableEditor.addCellsInColumn(selectedCells, e);
            caret.setSelectedCells(selectedCells);
          }
        }
      }
    }

    protected Cursor computeCursor(
      int pos,
      View view,
      Map viewToSpan,
      Point point,
      HTMLEditorKit kit,
      AttributeSet attr) {

      // Links keep the kit's default cursor through the empty branch, images and comments get the
      // standard arrow, and other text inside a table may get an edge cursor.
      Cursor cursor = kit.getDefaultCursor();

      if ((AttributeSet) attr.getAttribute(HTML.Tag.A) != null) {
      } else {
        overImage = (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG);
        if (overImage) {
          cursor = Cursor.getDefaultCursor();
        } else if (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT) {
          cursor = Cursor.getDefaultCursor();
        } else {
          EditorDocument d = (EditorDocument) view.getDocument();

          if (d.isInTable(pos) && view != null) {
            // Climbs to the enclosing TableView and uses the allocation viewAt recorded for it to
            // test the 10-pixel edge bands.
            while (view != null && !(view instanceof TableView)) {
              view = view.getParent();
            }

            Shape alloc = (Shape) viewToSpan.get(view);

            if (view != null && alloc == null) {
              log.error(new StringBuffer().append("No allocation for view: ").append(view).toString());
            } else if (view != null) {
              Rectangle rect = alloc.getBounds();

              if (rect.contains(point)) {
                int diff = 10;
                // With rect.y = 100 and height 200, y from 102 to 110 gives the down cursor (y - 1
                // must exceed 100), and y from 290 up gives the up cursor. Left and right bands
                // are tested only when no vertical band matched, so corners count as vertical.
                if (point.y <= rect.y + diff && point.y - 1 > rect.y) {
                  cursor = getDownCursor();
                  verticalResize = true;
                } else if (point.y >= rect.y + rect.height - diff) {
                  cursor = getUpCursor();
                  verticalResize = true;
                } else if (point.x <= rect.x + diff) {
                  cursor = getRightCursor();
                  horizontalResize = true;
                } else if (point.x >= rect.x + rect.width - diff) {
                  cursor = getLeftCursor();
                  horizontalResize = true;
                }
              }
            }
          }
        }
      }
      return cursor;
    }

    protected Cursor getDownCursor() {
      if (downCursor == null) {
        // The point is the cursor's hotspot within its image.
        downCursor = loadCursor("downArrow", new Point(17, 31));
      }
      return downCursor;
    }

    /**
     * Builds the path "images/<name>.gif" relative to getOwnerClass, so "downArrow" becomes
     * "images/downArrow.gif"; the resource name also names the cursor.
     */
    private Cursor loadCursor(String resource, Point point) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      return tk.createCustomCursor(
        tk.createImage(getOwnerClass().getResource(new StringBuffer().append("images/").append(resource).append(".gif").toString())),
        point,
        resource);
    }

    protected Cursor getUpCursor() {
      if (upCursor == null) {
        upCursor = loadCursor("upArrow", new Point(16, 1));
      }
      return upCursor;
    }

    protected Cursor getLeftCursor() {
      if (leftCursor == null) {
        leftCursor = loadCursor("leftArrow", new Point(1, 17));
      }
      return leftCursor;
    }

    protected Cursor getRightCursor() {
      if (rightCursor == null) {
        rightCursor = loadCursor("rightArrow", new Point(31, 16));
      }
      return rightCursor;
    }

    /**
     * Runtime class, so a subclass resolves cursor images in its own package.
     */
    protected Class getOwnerClass() {
      return this.getClass();
    }
  }

  /**
   * Keeps the kit's input attributes in step with the caret position.
   */
  protected class CaretTracker implements CaretListener, PropertyChangeListener, Serializable {

    /**
     * Cache the last element so that we can preserve the font style
     */
    private Element lastElement;

    public CaretTracker() {
    }

    public void updateInputAttributes(int dot, int mark, JTextComponent txtCom) {
      Document doc = txtCom.getDocument();
      if (!(doc instanceof StyledDocument)) {
        return;
      }
      // The selection start is the reference offset.
      int pos = Math.min(dot, mark);
      StyledDocument styledDoc = (StyledDocument) doc;
      Element elem;
      Element pe = styledDoc.getParagraphElement(pos);
      // At a paragraph start or with a selection, the element at pos is used; otherwise the one
      // before the caret, so typing continues the preceding style. Example: paragraph from 0,
      // caret at 5, no selection gives the element at 4, unless it lacks a SPAN attribute and the
      // element at 5 has one, in which case 5 wins.
      if (pe.getStartOffset() == pos || dot != mark) {
        elem = styledDoc.getCharacterElement(pos);
      } else {
        elem = styledDoc.getCharacterElement(Math.max(pos - 1, 0));
        AttributeSet attrs = elem.getAttributes();
        Object span = attrs.getAttribute(HTML.Tag.SPAN);
        if (span == null) {
          Element newElem = styledDoc.getCharacterElement(pos);
          AttributeSet newAttrs = newElem.getAttributes();
          Object newSpan = newAttrs.getAttribute(HTML.Tag.SPAN);
          if (newSpan != null) {
            elem = newElem;
          }
        }
      }
      // Attributes are rebuilt only when the chosen element changes, using the enclosing kit's
      // getInputAttributes and createInputAttributes, which is why CaretTracker is an inner class.
      if (elem != lastElement) {
        lastElement = elem;
        MutableAttributeSet attrs2 = getInputAttributes();
        createInputAttributes(lastElement, attrs2);
      }
    }

    public void propertyChange(PropertyChangeEvent evt) {
      Object newValue = evt.getNewValue();
      Object source = evt.getSource();
      // Any property change whose new value is a Document, such as the pane receiving a new
      // document, resets the input attributes from offset 0.
      if (source instanceof JTextComponent && newValue instanceof Document) {
        updateInputAttributes(0, 0, (JTextComponent) source);
      }
    }

    public void caretUpdate(CaretEvent event) {
      updateInputAttributes(event.getDot(), event.getMark(), (JTextComponent) event.getSource());
    }
  }
}
