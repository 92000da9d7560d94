/*
 * Deletes the selection, or one character or embedded element before or after the caret as the
 * backward flag says, through the shared DocumentModifier. A single-character delete widens to two
 * chars for a UTF-16 surrogate pair, and an embed under that character is removed as a whole
 * element. Range deletes go through deleteRange, which repairs paragraphs after a removed newline
 * and places the caret. The look-and-feel gives error feedback when no branch applies.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.editable.ContentEditableChecker;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.util.html.HtmlParagraphFixer;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.effect.ExceptionalEffect;
import com.lorvoria.functional.effect.ExceptionalRunnable;

import java.awt.event.ActionEvent;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

public class DeleteCharAction extends TextAction {
  private static final Log LOG = LogFactory.getLog(DeleteCharAction.class);

  private final DocumentModifier modifier;
  private final boolean backward;

  /**
   * Removes a whole embed element through the modifier; it is applied via Maybe.foreach to the
   * element found next to the caret.
   */
  private ExceptionalEffect<Element, BadLocationException> elementRemover = new ExceptionalEffect<Element, BadLocationException>() {
    @Override
    public final void apply(final Element e) throws BadLocationException {
      modifier.remove(e);
    }
  };

  public DeleteCharAction(final boolean backward, final DocumentModifier modifier) {
    super(DefaultEditorKit.deleteNextCharAction);
    this.modifier = modifier;
    this.backward = backward;
  }

  public void actionPerformed(final ActionEvent evt) {
    final JTextPane target = (JTextPane) getTextComponent(evt);
    // Stays true unless a branch hands the delete on. An exception thrown before that point leaves
    // it true, so the failure is both logged and signalled as feedback.
    boolean didNothing = true;
    if (target != null && target.isEditable()) {
      final Caret caret = target.getCaret();
      try {
        final EditorDocument htmlDoc = (EditorDocument) target.getDocument();
        final int startA = target.getSelectionStart();
        final int startB = target.getSelectionEnd();
        if (startA != startB) {
          deleteRange(htmlDoc, caret, startA, startB);
          didNothing = false;
        } else if (backward) {
          // Only delete backwards when the caret and the previous character share the same table.
          boolean canRemoveWhole = false;
          // At the body's first offset there is no previous character, so a backward delete does
          // nothing. Otherwise the nearest TABLE ancestors of the two paragraphs must be the same
          // element, or both absent, or nothing is deleted.
          if (startA != ElementUtils.getBodyElement(htmlDoc).getStartOffset()) {
            final Element paragraph = htmlDoc.getParagraphElement(startA);
            final Element previousParagraph = htmlDoc.getParagraphElement(startA - 1);
            canRemoveWhole = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, paragraph) == ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, previousParagraph);
          }
          if (canRemoveWhole) {
            final Maybe<Element> maybeElement = EmbedElements.findEmbedElement(htmlDoc.getCharacterElement(startA - 1));
            maybeElement.foreach(elementRemover);
            if (maybeElement.isNone()) {
              // startA - 2 checks whether the two chars before the caret form a pair: with a high
              // surrogate at 3, a low one at 4 and the caret at 5, the range 3..5 is deleted.
              final int surrogatePairLength = surrogatePairLength(htmlDoc, startA - 2);
              deleteRange(htmlDoc, caret, startA - surrogatePairLength, startA);
            }
            didNothing = false;
          }
        } else if (!backward && startA < htmlDoc.getLength()) {
          final Maybe<Element> maybeElement = EmbedElements.findEmbedElement(htmlDoc.getCharacterElement(startA));
          maybeElement.foreach(elementRemover);
          if (maybeElement.isNone()) {
            final int surrogatePairLength = surrogatePairLength(htmlDoc, startA);
            deleteRange(htmlDoc, caret, startA, startA + surrogatePairLength);
          }
          didNothing = false;
        }
      } catch (Exception ex) {
        LOG.error("Failed to delete character.", ex);
      }
    }
    if (didNothing) UIManager.getLookAndFeel().provideErrorFeedback(target);
  }

  /**
   * Returns 2 only when the chars at start and start+1 are a high surrogate (D800-DBFF) followed
   * by a low one (DC00-DFFF). A negative start, or one with no following char, gives 1.
   */
  private static int surrogatePairLength(final EditorDocument htmlDoc, final int start) throws BadLocationException {
    int surrogateLength = 1;
    if (start >= 0 && start < htmlDoc.getLength() - 1) {
      final String twoChars = htmlDoc.getText(start, 2);
      final char char1 = twoChars.charAt(0);
      final char char2 = twoChars.charAt(1);
      final boolean isSurrogatePair = char1 >= 0xD800 && char1 <= 0xDBFF && (char2 >= 0xDC00 && char2 <= 0xDFFF);
      if (isSurrogatePair) {
        surrogateLength = 2;
      }
    }
    return surrogateLength;
  }

  private void deleteRange(final EditorDocument htmlDoc, final Caret caret, final int startA, final int startB) throws BadLocationException {
    final ExceptionalRunnable<BadLocationException> edit = new ExceptionalRunnable<BadLocationException>() {
      @Override
      public final void run() throws BadLocationException {
        final int end = Math.max(startA, startB);
        final int start = Math.min(startA, startB);
        // The text is read before removal because only it shows whether a paragraph break is being
        // removed.
        final String text = htmlDoc.getText(start, end - start);
        final boolean didRemove = modifier.remove(start, end);
        final boolean containsNewline = text.indexOf('\n') != -1;
        if (containsNewline) {
          // The removed text spanned a paragraph break.
          HtmlParagraphFixer.fixParagraphs(htmlDoc, start);
        }
        // Backward deletes always put the caret at the range start; forward ones move it to the
        // end only when the modifier reports it removed nothing.
        if (backward) {
          caret.setDot(start);
        } else if (!didRemove) {
          caret.setDot(end);
        }
      }
    };
    // A writable document is edited directly. Otherwise the edit runs batched only if both ends
    // are content-editable and outside embeds, and is skipped if not, while the caller still
    // counts the action as done.
    if (htmlDoc.isWritable()) {
      edit.run();
    } else if (ContentEditableChecker.isContentEditableAt(htmlDoc, startA) && ContentEditableChecker.isContentEditableAt(htmlDoc, startB) &&
        !EmbedElements.isInEmbedAt(htmlDoc, startA) && !EmbedElements.isInEmbedAt(htmlDoc, startB)) {
      LOG.debug("Allowing delete in a disabled document, the edges of the selection are editable");
      htmlDoc.runBatched(edit);
    }
  }
}
