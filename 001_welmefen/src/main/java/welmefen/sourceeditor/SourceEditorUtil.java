package welmefen.sourceeditor;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.UndoManager;

import welmefen.parser.mathml.ParseException;

/**
 * Builds the MathML source view (text pane, editor kit, styled document), its menus,
 * popup menu and shortcuts, and passes the view's commands to the document.
 */
public class SourceEditorUtil
{
  protected final Window window;
  private SourceEditorKit kit;
  private SourceEditorTextPane textPane;
  private SourceStyledDocument doc;

  public SourceEditorUtil(Window window)
  {
    this.window = window;
  }

  /** Makes the text pane with the source editor kit and a styled document. */
  public SourceEditorTextPane createTextPane()
  {
    kit = new SourceEditorKit();
    textPane = new SourceEditorTextPane();
    textPane.setEditorKit(kit);
    doc = new SourceStyledDocument(textPane);
    doc.setEditorUtil(this);
    doc.setDocumentFilter(new SourceDocumentFilter());
    doc.addUndoableEditListener(new SourceEditorKit.MyUndoableEditListener());
    textPane.setStyledDocument(doc);
    return textPane;
  }

  public Action getActionByName(String name)
  {
    return kit.getActionByName(name);
  }

  public UndoManager getUndoManger()
  {
    return kit.getUndoManager();
  }

  /** Ctrl+Z undo, Ctrl+Y redo, Ctrl+F find, Ctrl+A select all. */
  public void addCrtlKeys()
  {
    addCtrlKey(KeyEvent.VK_Z, SourceEditorKit.UNDO_ACTION, getActionByName(SourceEditorKit.UNDO_ACTION));
    addCtrlKey(KeyEvent.VK_Y, SourceEditorKit.REDO_ACTION, getActionByName(SourceEditorKit.REDO_ACTION));
    addCtrlKey(KeyEvent.VK_F, SourceEditorKit.FIND_ACTION, getActionByName(SourceEditorKit.FIND_ACTION));
    addCtrlKey(KeyEvent.VK_A, SourceEditorKit.SELECT_All_ACTION, getActionByName(SourceEditorKit.SELECT_All_ACTION));
  }

  public void addCtrlKey(int keyCode, String name, Action action)
  {
    textPane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_MASK), name);
    textPane.getActionMap().put(name, action);
  }

  /** Sets the indent of the pretty printer, in characters. */
  public void setIndent(int indent)
  {
    doc.setppIndent(indent);
  }

  public JPopupMenu createJPopupMenu()
  {
    JPopupMenu popup = new JPopupMenu();
    popup.add(item(DefaultEditorKit.cutAction, "Cut"));
    popup.add(item(DefaultEditorKit.copyAction, "Copy"));
    popup.add(item(DefaultEditorKit.pasteAction, "Paste"));
    popup.addSeparator();
    popup.add(item(SourceEditorKit.UNDO_ACTION, "Undo"));
    popup.add(item(SourceEditorKit.REDO_ACTION, "Redo"));
    popup.addSeparator();
    popup.add(item(SourceEditorKit.SELECT_All_ACTION, "Select All"));
    popup.add(item(SourceEditorKit.FORMAT_ACTION, "Format"));
    popup.add(item(SourceEditorKit.VALIDATE_ACTION, "Validate"));
    return popup;
  }

  private JMenuItem item(String action, String label)
  {
    JMenuItem item = new JMenuItem(getActionByName(action));
    item.setText(label);
    return item;
  }

  public boolean validateHighlightText()
  {
    return validateHighlightText(true);
  }

  /**
   * Parses the source and styles it; a parse error is highlighted in the text.
   * @param report whether the error is also shown in a message box
   * @return true when the source is well-formed MathML
   */
  public boolean validateHighlightText(boolean report)
  {
    try {
      doc.validateHighlightText();
      return true;
    } catch (ParseException e) {
      showStatusline(e.getMessage());
      if (report)
        JOptionPane.showMessageDialog(window, e.getMessage(), "MathML error", JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }

  public boolean isDocEmpty()
  {
    return doc.getDocContents().trim().length() == 0;
  }

  public String getDocContents()
  {
    return doc.getDocContents();
  }

  /** @return the source with the cursor or selection marked by processing instructions */
  public String getTaggedDocContents()
  {
    return doc.getTaggedDocContents();
  }

  public void writePrettyPrintedString()
  {
    doc.writePrettyPrintedString();
  }

  /** Puts the cursor or selection where the marks in the source say. */
  public void processCursorOrHighlight()
  {
    doc.processCursorOrHighlightPI();
  }

  /** Shows a status message; subclasses show it in their status line. */
  protected void showStatusline(String status)
  {
  }

  protected JMenu createFileMenu()
  {
    JMenu menu = new JMenu("File");
    menu.setMnemonic(KeyEvent.VK_F);
    menu.add(item(SourceEditorKit.NEW_ACTION, "New"));
    menu.add(item(SourceEditorKit.OPEN_ACTION, "Open..."));
    menu.add(item(SourceEditorKit.SAVE_ACTION, "Save"));
    menu.add(item(SourceEditorKit.SAVE_AS_ACTION, "Save As..."));
    return menu;
  }

  protected JMenu createEditMenu()
  {
    JMenu menu = new JMenu("Edit");
    menu.setMnemonic(KeyEvent.VK_E);
    menu.add(item(SourceEditorKit.UNDO_ACTION, "Undo"));
    menu.add(item(SourceEditorKit.REDO_ACTION, "Redo"));
    menu.addSeparator();
    menu.add(item(DefaultEditorKit.cutAction, "Cut"));
    menu.add(item(DefaultEditorKit.copyAction, "Copy"));
    menu.add(item(DefaultEditorKit.pasteAction, "Paste"));
    menu.add(item(SourceEditorKit.SELECT_All_ACTION, "Select All"));
    return menu;
  }

  protected JMenu createSourceMenu()
  {
    JMenu menu = new JMenu("Source");
    menu.setMnemonic(KeyEvent.VK_S);
    menu.add(item(SourceEditorKit.FORMAT_ACTION, "Format"));
    menu.add(item(SourceEditorKit.VALIDATE_ACTION, "Validate"));
    return menu;
  }

  protected JMenu createHelpMenu()
  {
    JMenu menu = new JMenu("Help");
    menu.setMnemonic(KeyEvent.VK_H);
    menu.add(item(SourceEditorKit.HELP_ACTION, "Source Editor Help"));
    return menu;
  }
}
