/*
 * Shows the symbol-picker dialog and inserts what the user picks. showSymbolDialog opens the
 * dialog with the font at the caret and registers a new handler as its OK listener. The handler's
 * actionPerformed then reads the picked entity names and turns them into characters, which it
 * inserts at the caret in HTML panes. For other editors it broadcasts the raw string as a text
 * event instead. Either way, focus then returns to the editor.
 */
package com.lorvoria.editlive.java2.editor.symbol;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.tidy.EntityTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class SymbolHandler implements ActionListener {
  private static final Log log = LogFactory.getLog(SymbolHandler.class);
  private final JTextComponent editorPane;
  private final InsertSymbol symbol;
  private final DocumentModifier modifier;
  private final EditorEventBroadcaster broadcaster;

  public SymbolHandler(JTextComponent editorPane,
                       DocumentModifier modifier,
                       EditorEventBroadcaster broadcaster,
                       InsertSymbol symbol)
  {
    this.editorPane = editorPane;
    this.modifier = modifier;
    this.broadcaster = broadcaster;
    this.symbol = symbol;
  }

  public static void showSymbolDialog(JTextComponent editorPane,
                                      DocumentModifier modifier,
                                      EditorEventBroadcaster broadcaster,
                                      XMLConfig config)
  {
    Font currFont;

    // In an HTML pane the font is the style sheet's rendering of the character at the selection
    // start, so symbols are previewed in the surrounding text's font; other components use their
    // own font.
    if (editorPane instanceof HTMLPane) {
      LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) editorPane.getDocument();
      LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) htmlDoc.getStyleSheet();
      Element element = htmlDoc.getCharacterElement(editorPane.getSelectionStart());

      currFont = htmlDoc.getFont(styleSheet.getStyleAttributesFor(element));
    } else {
      currFont = editorPane.getFont();
    }

    InsertSymbol symbol = InsertSymbol.getSymbolDialog(
      JOptionPane.getFrameForComponent(editorPane),
      currFont,
      config);

    // Each dialog gets its own handler, bound to this editor, modifier and broadcaster.
    symbol.addOkListener(new SymbolHandler(editorPane, modifier,
      broadcaster, symbol));
    symbol.setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    // The value is read before the dialog is disposed. It holds entity names separated by
    // semicolons, so "copy;reg;" splits into copy and reg, because split drops trailing empty
    // pieces.
    String symStr = symbol.getValue();
    symbol.dispose();
    String[] individualSymbols = symStr.split(";");
    log.debug("Symbol string: " + symStr);
    try {
      if (editorPane instanceof HTMLPane) {
        EntityTable table = EntityTable.getDefaultEntityTable();
        StringBuffer symChars = new StringBuffer();
        int symInt;

        for (String individualSymbol : individualSymbols) {
          // OK with nothing picked gives one empty piece; it and any unknown name (code 0) add
          // nothing.
          if (individualSymbol.length() == 0) {
            continue;
          }
          // The semicolon is put back for the lookup: "copy" is looked up as "copy;", and its code
          // 169 becomes the character ©.
          symInt = table.entityCode(individualSymbol + ';');
          if (symInt > 0) {
            symChars.append((char) symInt);
          }
        }
        // All symbols go in as one insertion at the caret, using the pane's current input
        // attributes; an HTML pane is treated as a JTextPane here.
        if (symChars.length() > 0) modifier.insertString(editorPane.getCaretPosition(),
          ((JTextPane) editorPane).getInputAttributes(),
          String.valueOf(symChars)
        );
      } else {
        // other editors receive the raw entity string as a text event
        broadcaster.broadcastEvent(new TextEvent(
          editorPane, 82, symStr,
          2));
      }
    } catch (BadLocationException ex) {
      ex.printStackTrace();
    }

    // Runs whether or not the insertion failed, and returns keyboard focus from the closed dialog
    // to the editor.
    editorPane.requestFocus();
  }
}
