/*
 * Moves the caret to the start of a word. A non-empty selection first collapses to its first or
 * last non-space character, depending on which end the caret is on. A locale-aware word
 * BreakIterator run over the caret's paragraph then picks the boundary before that point.
 * findWordStartInDocument is also used by the end-of-word action, and any BadLocationException is
 * turned into the look-and-feel's error feedback by performAction.
 */
package com.lorvoria.editlive.java2.editor.actions;

import java.text.BreakIterator;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class CaretBeginWordAction extends CaretAction {
  
  public CaretBeginWordAction() {
    super("caret-begin-word", false);
  }

  @Override
  protected final void performAction(final Object object) {
    if (object instanceof JTextComponent) {
      final JTextComponent textComponent = (JTextComponent) object;
      try {
        moveCaret(textComponent, findWordStart(textComponent, textComponent.getCaretPosition(), textComponent.getSelectionStart(), textComponent.getSelectionEnd()));
      } catch (BadLocationException ex) {
        UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
      }
    }
  }

  /**
   * Returns offset unchanged for an empty selection or one made only of spaces. Example: selection
   * "ab  " over 10..14 with the caret at 14 scans back past two spaces and returns 11, the offset
   * of 'b'. A caret on neither selection end throws IllegalArgumentException.
   */
  public static int findWordStartInDocument(Document doc, int offset, int selectionStart, int selectionEnd) throws BadLocationException {
    if (selectionStart != selectionEnd) {
      final String selectedText = doc.getText(selectionStart, selectionEnd - selectionStart);
      if (offset == selectionEnd) {
        for (int i = selectedText.length() - 1; i >= 0; i--) {
          if (selectedText.charAt(i) != ' ') {
            return selectionStart + i;
          }
        }
      } else if (offset == selectionStart) {
        for (int i = 0; i < selectedText.length(); i++) {
          if (selectedText.charAt(i) != ' ') {
            return selectionStart + i;
          }
        }
      } else {
        throw new IllegalArgumentException("The caret position must match either the selectionStart or the selectionEnd");
      }
    }
    return offset;
  }

  public static int findWordStart(final JTextComponent textComponent, final int offset, final int selectionStart, final int selectionEnd) throws BadLocationException {
    final Document doc = textComponent.getDocument();
    int o = findWordStartInDocument(doc, offset, selectionStart, selectionEnd);
    final Element paragraph = Utilities.getParagraphElement(textComponent, o);
    if (paragraph == null) {
      throw new BadLocationException("No word at " + o, o);
    } else {
      final int paraStart = paragraph.getStartOffset();
      // The paragraph's end offset can pass the document length because of the implicit trailing
      // newline, so it is capped before reading text.
      final int paraEnd = Math.min(paragraph.getEndOffset(), doc.getLength());
      final String paraText = doc.getText(paraStart, paraEnd - paraStart);
      if (paraText == null || paraText.isEmpty()) {
        return Math.min(o, doc.getLength());
      } else {
        // A trailing space acts as a sentinel so that a caret at the paragraph end still has a
        // valid index in content.
        final String content = paraText + ' ';
        final BreakIterator wordBreaks = BreakIterator.getWordInstance(textComponent.getLocale());
        wordBreaks.setText(content);
        int textOffset = o - paraStart;
        // Offsets past the text clamp to the sentinel. A caret on the first letter of a word after
        // a space moves one right so preceding() returns that word's own start: in "ab cd " a
        // caret at 3 becomes 4 and preceding(4) gives 3, whereas preceding(3) would give 2, the
        // end of "ab".
        if (textOffset>= content.length()) {
          textOffset = content.length() - 1;
        } else if (textOffset > 0 && (textOffset < content.length() - 1) && (content.charAt(textOffset - 1) == ' ' && content.charAt(textOffset) != ' ')) {
          textOffset++;
        }
        // preceding() gives -1 when textOffset is 0, which maps to the paragraph start; a boundary
        // at the sentinel leaves o unchanged.
        int newStart = wordBreaks.preceding(textOffset);
        if (newStart != content.length() - 1) {
          if (newStart == -1) {
            o = paraStart;
          } else {
            o = paraStart + newStart;
          }
        }
      }
    }
    return Math.min(o, doc.getLength());
  }
}
