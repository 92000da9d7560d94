/*
 * Contract between the dialog and its renderer: draw a word against a history, hand out three
 * panels for layout, and report chosen words to listeners.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus;

import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.functional.function.Consumer;

import javax.swing.JComponent;

public interface ThesaurusView {
  void showWord(Word word, NavigationHistory nav);

  JComponent getResultsPanel();

  JComponent getNavigationPanel();

  JComponent getFillerPanel();

  void addWordListener(Consumer<Word> wordConsumer);
}
