package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.version.info.VersionInfo;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * Inserts typed text. First it takes the caret out of a list, or opens a new p beside a nested
 * block the caret is against.
 */
public class DefaultTypedAction extends TextAction {
  private static final Log LOG = LogFactory.getLog(DefaultTypedAction.class);

  private final VersionInfo platform;

  public DefaultTypedAction(final VersionInfo platform) {
    super(DefaultEditorKit.defaultKeyTypedAction);
    this.platform = platform;
  }

  public void actionPerformed(final ActionEvent evt) {
    final JTextComponent target = getTextComponent(evt);
    if (evt == null || target == null) return;

    if (target.isEditable() && target.isEnabled()) {
      int modifiers = evt.getModifiers();
      String content = evt.getActionCommand();
      // Meta on Mac and Alt elsewhere, together with Ctrl, mark a shortcut rather than typed text.
      final int mod = VersionUtils.isMac(platform) ? ActionEvent.META_MASK : ActionEvent.ALT_MASK;
      // Only the first character is checked. Control characters below 0x20 and DEL are not
      // inserted.
      if (content != null && content.length() > 0 && content.charAt(0) >= 0x20 && content.charAt(0) != 0x7F) {
        if ((modifiers & (ActionEvent.CTRL_MASK | mod)) == 0) {
          JTextComponent c = target;
          Caret caret;
          if ((caret = target.getCaret()) instanceof EditorCaret) {
            EditorCaret editorCaret = (EditorCaret) caret;
            // The caret is clamped into the body before its start element is read.
            editorCaret.clampToBody();
            Element e = editorCaret.getStartElement();
            if (e != null) {
              HTML.Tag tag = (HTML.Tag) e.getAttributes().getAttribute(AttributeSet.NameAttribute);
              // If we are editing right before or after a block, make
              // a p on that side of the block and move the caret into it.
              if ((tag == HTML.Tag.LI) || (tag == HTML.Tag.OL) || (tag == HTML.Tag.UL)) {
                // we can assume in a list.
                try {
                  // The cast assumes the target is an EditorPane. A failure is logged, and the
                  // text is still inserted.
                  ListActions.removeListFromSelection((EditorPane) c);
                } catch (BadLocationException ex) {
                  LOG.error("Failed to handle typing in list.", ex);
                }
              } else if (tag != HTML.Tag.CONTENT && tag.isBlock()) {
                // If we are directly in a block, find the nearest ancestor
                // that is a nested block and put a p next to it.
                Element ep = e;
                // If no nested block ancestor exists, no p is added and the text goes in at the
                // current caret.
                while (ep != null && !EditorCaret.isNestedBlock(ep)) {
                  ep = ep.getParentElement();
                }
                e = ep;
                if (e != null) {
                  EditorDocument htmlDoc = (EditorDocument) c.getDocument();
                  try {
                    // Forward bias puts the caret before the block, so the p goes before it. The
                    // caret moves to one before the block's new start, inside that p.
                    if (editorCaret.getDotBias() == Position.Bias.Forward) {
                      htmlDoc.insertBeforeStart(e, "<p></p>");
                      c.setCaretPosition(e.getStartOffset() - 1);
                    } else {
                      // At the end of the document there is nothing after the element,
                      // so rewrite the element with a p appended.
                      if (htmlDoc.getLength() < e.getEndOffset()) {
                        String serializedElement = EditorHtmlWriter.serializeElement(htmlDoc, e);
                        // The new p is last in the document, so the caret moves to the end.
                        htmlDoc.setOuterHTML(e, serializedElement + "<p></p>");
                        c.setCaretPosition(htmlDoc.getLength());
                      } else {
                        htmlDoc.insertAfterEnd(e, "<p></p>");
                        c.setCaretPosition(e.getEndOffset());
                      }
                    }
                  } catch (Exception ex) {
                    LOG.error("Failed to insert p.", ex);
                  }
                }
              }
            }
          }
          // This runs even when no EditorCaret was found or inserting the p failed, and it inserts
          // the whole action command.
          target.replaceSelection(evt.getActionCommand());
        }
      }
    }
  }
}
