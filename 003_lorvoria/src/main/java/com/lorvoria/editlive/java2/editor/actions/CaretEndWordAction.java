/*
 * Moves the caret to the end of the word at or after it, extending the selection when the
 * constructor flag asks for it. A selection is first reduced to one offset by the shared
 * start-of-word helper. A locale-aware word BreakIterator over the paragraph text then finds the
 * next boundary after that offset.
 */
package com.lorvoria.editlive.java2.editor.actions;

import java.text.BreakIterator;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class CaretEndWordAction extends CaretAction {
  
  public CaretEndWordAction(final boolean select) {
    super("caret-end-word", select);
  }

  @Override
  protected final void performAction(final Object object) {
    if (object instanceof JTextComponent) {
      final JTextComponent textComponent = (JTextComponent) object;
      try {
        moveCaret(textComponent, findWordEnd(textComponent, textComponent.getCaretPosition(), textComponent.getSelectionStart(), textComponent.getSelectionEnd()));
      } catch (BadLocationException ex) {
        UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
      }
    }
  }

  public static int findWordEnd(final JTextComponent textComponent, final int offset, final int selectionStart, final int selectionEnd) throws BadLocationException {
    final Document doc = textComponent.getDocument();
    int o = CaretBeginWordAction.findWordStartInDocument(doc, offset, selectionStart, selectionEnd);
    final Element paragraph = Utilities.getParagraphElement(textComponent, o);
    if (paragraph == null) {
      throw new BadLocationException("No word at " + o, o);
    } else {
      int paraStart = paragraph.getStartOffset();
      int paraEnd = Math.min(paragraph.getEndOffset(), doc.getLength());
      final String paraText = doc.getText(paraStart, paraEnd - paraStart);
      if (paraText == null || paraText.isEmpty()) {
        return o;
      } else {
        final BreakIterator wordBreaks = BreakIterator.getWordInstance(textComponent.getLocale());
        wordBreaks.setText(paraText);
        int textOffset = o - paraStart;
        // An offset at or past the text end clamps to its last character. A caret on a space right
        // after a non-space steps back one so following() lands on the end of the word just
        // passed: in "ab cd" a caret at 2 gives textOffset 1, following(1) is 2, and the caret
        // stays at the end of "ab".
        if (textOffset >= wordBreaks.last()) {
          textOffset = wordBreaks.last() - 1;
        } else if (textOffset > 0 && (paraText.charAt(textOffset) == ' ' && paraText.charAt(textOffset - 1) != ' ')) {
          --textOffset;
        }
        int nextWordBreak = wordBreaks.following(textOffset);
        // With no later boundary inside the text, the result is the paragraph's last position, one
        // before its end offset.
        if (nextWordBreak == -1 || nextWordBreak == wordBreaks.last()) {
          return paragraph.getEndOffset() - 1;
        }
        o = paraStart + nextWordBreak;
      }
    }
    return o;
  }
}
