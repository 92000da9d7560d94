/*
 * Navigates the thesaurus to a clicked word: the word is pushed onto the shared history, the view
 * redraws it, and the search field is rewritten to match.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.java2.editor.an.thesaurus.NavigationHistory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.SearchTextUpdater;
import com.lorvoria.editlive.java2.editor.an.thesaurus.ThesaurusView;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class WordClickListener extends MouseAdapter {
  private final ThesaurusView view;
  private final SearchTextUpdater updater;
  private final Word word;
  private final NavigationHistory history;

  public WordClickListener(ThesaurusView view, SearchTextUpdater updater, Word word, NavigationHistory history) {
    this.view = view;
    this.updater = updater;
    this.word = word;
    this.history = history;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    // Push comes first so the redraw's refresh sees the new position and enables back; it also
    // drops any forward entries.
    history.push(word);
    view.showWord(word, history);
    updater.setSearchText(word);
  }
}
