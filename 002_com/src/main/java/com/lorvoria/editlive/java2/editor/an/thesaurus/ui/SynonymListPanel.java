/*
 * Shows a word list as a wrapping row of comma-separated clickable labels. Every label shares the
 * view, updater and history given at construction, so a click pushes into the same history the
 * rest of the dialog uses.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.java2.editor.an.thesaurus.NavigationHistory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.SearchTextUpdater;
import com.lorvoria.editlive.java2.editor.an.thesaurus.ThesaurusView;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.components.ComponentFactory;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class SynonymListPanel extends JPanel {
  private final ThesaurusView view;
  private final SearchTextUpdater updater;
  private final NavigationHistory history;

  public SynonymListPanel(ThesaurusView view, SearchTextUpdater updater, NavigationHistory history) {
    this.view = view;
    this.updater = updater;
    this.history = history;
    // WrapLayout wraps at a fixed 450-pixel width.
    setLayout(new WrapLayout());
    setBackground(UIManager.getColor("TextField.background"));
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY),
        BorderFactory.createEmptyBorder(4, 0, 3, 0)));
  }

  /**
   * Appends labels without clearing existing ones; an empty list adds nothing and never reaches
   * words.get.
   */
  public final void setWords(final List<Word> words) {
    for (Word word : words) {
      final String label = word.getWord();
      // A word equal to the list's last entry gets no comma: [a, b, c] renders "a," "b," "c".
      final String suffix = word.equals(words.get(words.size() - 1)) ? "" : ",";
      JLabel synonym = ComponentFactory.createLabel(label + suffix);
      synonym.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      //Update hover state of the label when mouse hovers over and out from the label.
      synonym.addMouseListener(new WordHoverListener(synonym, label, suffix));
      synonym.addMouseListener(new WordClickListener(view, updater, word, history));
      add(synonym);
    }
  }
}
