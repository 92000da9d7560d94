/*
 * Replaces the word around the caret with a chosen thesaurus word, first selecting that word so
 * replaceSelection overwrites it rather than inserting next to it.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.editlive.java2.editor.selection.SelectWordAction;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.event.ActionEvent;

public final class ThesaurusReplacer {


  private final EditorPane editor;

  public ThesaurusReplacer(EditorPane editor) {
    this.editor = editor;
  }

  public final void insertWord(Word word) {
    if (!word.toString().isEmpty()) {
      final SelectWordAction selectItem = new SelectWordAction();
      ActionEvent ae = new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "selectwordaction");
      selectItem.actionPerformed(ae);
      // getWord drops any sense in parentheses, so "fast (quick)" inserts "fast".
      editor.replaceSelection(word.getWord());
    }
  }
}
