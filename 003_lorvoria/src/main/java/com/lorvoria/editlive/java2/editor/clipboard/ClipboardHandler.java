/*
 * Exports the editor selection to the clipboard as HTML, pulls plain text from a document range,
 * and records selection ranges for the start and end of an import or export. beginExport saves the
 * selection as the pending range and notes whether the action is a move. exportDone then deletes
 * that range after a move and clears all recorded ranges. beginImport saves the selection that
 * getRange returns until clearPending or exportDone resets it. Each begin call clears the range
 * the other one set.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.wordhtml.WordHtmlCleaner;
import com.lorvoria.editlive.java2.editor.table.TableKeyHandler;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.ui.text.SelectionRange;
import com.lorvoria.editlive.util.core.operations.Operation;
import com.lorvoria.editlive.util.core.operations.OperationGuard;
import com.lorvoria.editlive.util.core.operations.TransferState;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class ClipboardHandler {
  private static final Log LOG = LogFactory.getLog(ClipboardHandler.class);
  final EditorCommandHandler commandHandler;
  final ClipboardConverter serializer;
  /**
   * Set by beginExport when the action is a move and read through isCut; exportDone leaves it
   * unchanged, so only clearPending or the next beginExport resets it.
   */
  private boolean cutPending;
  /**
   * Selection saved by beginExport; exportDone deletes it only when the action is a move.
   */
  private SelectionRange pendingRange;
  /**
   * Selection saved by beginImport; it stays null after an export has begun.
   */
  private SelectionRange currentRange;
  private final OperationGuard transferFactory;

  public ClipboardHandler(EditorCommandHandler ec) {
    commandHandler = ec;
    serializer = new ClipboardConverter(ec);
    transferFactory = new OperationGuard(ec);
  }

  public final Transferable createTransferable(JComponent jc) {
    final EditorPane ep = (EditorPane) jc;
    // a bare caret has nothing to copy unless table cells are selected
    final int selStart = ep.getSelectionStart();
    final int selEnd = ep.getSelectionEnd();

    if (selStart == selEnd && !ep.getEditorCaret().isCellSelecting()) return null;

    // WordHtmlCleaner.serialize does the HTML work inside an Operation, which goes to the guard
    // together with the range captured above.
    Operation op = new Operation() {
      public String perform() throws IOException, BadLocationException {
        return WordHtmlCleaner.serialize(serializer, ep, commandHandler.getConfig());
      }
    };

    return transferFactory.runInRange(selStart, selEnd, op);
  }

  /**
   * Builds text one character at a time over [start, end): break elements become '\n', and with
   * multi-line import a '\n' goes before the first character of a new parent when the previous
   * parent was a paragraph; for "ab" in one paragraph and "c" in the next the result is "ab\nc".
   */
  public final String extractText(EditorPane jc, int start, int end) {
    StringBuilder ret = new StringBuilder();
    EditorDocument doc = (EditorDocument) jc.getDocument();
    Element prevParent = null;
    // When true, paragraph boundaries add no newline, and only break elements produce line breaks.
    final boolean singleline = commandHandler.getConfig().textImport_oneLineBreakPerParagraph();

    for (int i = start; i < end; i++) {
      Element e = doc.getCharacterElement(i);
      Element parent = e.getParentElement();

      if (ElementUtils.isBrTag(e)) {
        ret.append('\n');
      }
      else {
        try {
          if (!singleline && (prevParent != null && prevParent != parent) && ElementUtils.isParentParagraphTag(prevParent)) {
            ret.append('\n');
          }
          ret.append(doc.getText(i, 1));
        }
        catch (BadLocationException ex) {
          LOG.error("Unable to retrieve text from document. Only partial clipboard contents will be available.", ex);
        }
      }
      // This also updates after a break element, so a break that ends a paragraph is not followed
      // by a second newline unless the parent changes.
      prevParent = parent;
    }

    return ret.toString();
  }

  public final void exportDone(JComponent jc, int action) {
    // The delete runs only if beginExport saved a range; a copy or a missing beginExport leaves
    // the document unchanged.
    if (pendingRange != null && action == DnDConstants.ACTION_MOVE) {
      JTextComponent comp = (JTextComponent) jc;
      EditorCaret sc = (EditorCaret) comp.getCaret();
      // The caret goes back to the exported selection first, so the delete removes what was
      // dragged rather than whatever is selected now.
      sc.restore(pendingRange.snapshot);
      if (sc.isCellSelecting()) {
        new TableKeyHandler(commandHandler.getEPane().tableSupport, (EditorPane)comp).deleteSelection();
      } else {
        comp.replaceSelection("");
      }
    }
    // Both ranges and the shared TransferState are cleared for every action, so a later export
    // cannot delete a stale range.
    pendingRange = null;
    currentRange = null;
    TransferState.clear();
  }

  public final void beginImport(JComponent jc) {
    // record range on import
    EditorPane ep = (EditorPane) jc;
    currentRange = ep.getSelectionRange();
    pendingRange = null;
  }

  public final void beginExport(JComponent jc, int action) {
    // record range on export
    EditorPane ep = (EditorPane) jc;
    pendingRange = ep.getSelectionRange();
    currentRange = null;
    cutPending = (action == DnDConstants.ACTION_MOVE);
  }

  public final SelectionRange getRange() {
    return currentRange;
  }

  public final boolean isCut() {
    return cutPending;
  }

  /**
   * The pending export range is left as it is, so exportDone can still act on it.
   */
  public final void clearPending() {
    cutPending = false;
    currentRange = null;
  }
}
