package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.clipboard.importer.html.TableImporter;
import com.lorvoria.editlive.java2.editor.clipboard.importer.html.TablesCannotMergeException;
import com.lorvoria.editlive.java2.editor.clipboard.importer.image.ImageImporter;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.im.InputContext;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * Dude this class pastes clipboard and drag and drop data!
 * It juggles several helper classes that do a bit of work each, to support
 * this function. Super cool.
 */
public class ImportClipboard {
  private static final Log log = LogFactory.getLog(ImportClipboard.class);
  private final DataRetriever dataRetriever;
  private final ImageImporter imageImport;
  private final EditorCommandHandler edCommand;
  private final DocumentModifier documentModifier;
  private final LorvoriaPasteFilter pasteFilter;
  private final TableImporter tableImport;
  private final ClipboardParser clipboardParser;

  public ImportClipboard(EditorCommandHandler edCommand, DocumentModifier documentModifier) {
    this.edCommand = edCommand;
    this.documentModifier = documentModifier;
    clipboardParser = new ClipboardParser(edCommand);
    imageImport = new ImageImporter(edCommand, documentModifier);
    pasteFilter = new LorvoriaPasteFilter(edCommand);
    tableImport = new TableImporter(edCommand);
    dataRetriever = new DataRetriever();
  }

  /**
   * Imports the transferable into the pane: images go through the image importer,
   * anything else is read as text and parsed.
   */
  public void handleReaderImport(HTMLPane comp, DataFlavor flavor, Transferable transferable) throws BadLocationException {
    // Ends any input method composition before the pasted content is inserted.
    InputContext ic = comp.getInputContext();
    if (ic != null) {
      ic.endComposition();
    }

    // The image check passes no transferable, so it is decided by the flavor alone.
    if (imageImport.canImport(flavor, null)) {
      imageImport.importData(transferable, flavor, comp);
    } else if (dataRetriever.canImport(flavor, transferable)) {
      go(transferable, flavor, comp);
    }
  }

  //Reader or Stream return a StringBuffer which is where the magic happens
  private void go(Transferable transferable, DataFlavor flavor, HTMLPane comp) {
    String firstData = dataRetriever.retrieve();
    if (log.isDebugEnabled()) log.debug("Clipboard data: " + firstData);
    pasteFilter.setEncoding(edCommand.getCharset());
    StringBuffer data = clipboardParser.parse(flavor, firstData, comp, transferable, pasteFilter);
    // Null means the paste options cancelled the paste.
    if (data != null) {
      // A leading or trailing space in the raw data is put back around the parsed result, one
      // space on each side.
      if (firstData.startsWith(" "))
        data.insert(0, ' ');
      if (firstData.endsWith(" "))
        data.append(' ');
      if (pasteFilter.getStyles() != null) {
        ((HTMLDocument) comp.getDocument()).getStyleSheet().addRule(pasteFilter.getStyles());
        edCommand.getStoredEditor().populateStylesCombo();
      }
      try {
        //Make sure we don't try and put table elements into non tables if this looks like a complete table.
        tableImport.importTable(comp, data.toString(), firstData.startsWith("<table") && firstData.endsWith("</table>") && firstData.indexOf("<table", "<table".length()) == -1);
      } catch (TablesCannotMergeException e) {
        // When the tables cannot merge, the content is inserted as plain HTML instead.
        CustomAction.insertHTMLAction(
            comp,
            documentModifier,
            //If we appear to start with an li tag that's not in a list behaviour - wrap in a list unordered list
            data.toString().trim().startsWith("<li") && ListActions.isList(comp) <= -1 ? data.insert(0, "<ul>").append("</ul>").toString() : data.toString()
        );
      }
    }
  }
}
