/*
 * Back and forward arrows for a NavigationHistory, rebuilt on every refresh. A click moves the
 * history cursor, redraws the view through the callback with the same history, then copies the
 * word into the search field.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.java2.editor.an.thesaurus.NavigationHistory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.SearchTextUpdater;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.components.ComponentFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class NavigationButtons extends JPanel {
  private final BiConsumer<Word, NavigationHistory> view;
  private final SearchTextUpdater textUpdater;

  public NavigationButtons(SearchTextUpdater textUpdater, BiConsumer<Word, NavigationHistory> view) {
    this.view = view;
    this.textUpdater = textUpdater;
  }

  /**
   * Called from showWord on each redraw; removeAll drops the previous arrows and their listeners.
   */
  public final void refresh(final NavigationHistory history) {
    removeAll();
    ActionListener back = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Moves the cursor without pushing, so entries ahead stay available for forward; the
        // redraw then calls refresh again with the new position.
        Word w = history.backward();
        view.accept(w, history);
        textUpdater.setSearchText(w);
      }
    };
    ActionListener forward = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Word w = history.forward();
        view.accept(w, history);
        textUpdater.setSearchText(w);
      }
    };
    // Enabled state is fixed at refresh time: history [a,b] at position 1 gives back enabled and
    // forward disabled. A disabled JButton fires no action, so clicks do not reach the
    // out-of-range exceptions.
    add(createArrowButton("arrow-left", !history.atStart(), back));
    add(createArrowButton("arrow-right", !history.atEnd(), forward));
    updateUI();
  }

  private JButton createArrowButton(String filename, boolean enabled, ActionListener back) {
    JButton arrowButton = ComponentFactory.createButton();
    String iconName = "/com/lorvoria/editlive/java2/editor/images/" +
      (enabled ? filename + ".png" : filename + "-disabled.png");
    arrowButton.setIcon(new ImageIcon(getClass().getResource(iconName)));
    arrowButton.addActionListener(back);
    arrowButton.setPreferredSize(new Dimension(20, 22));
    arrowButton.setEnabled(enabled);
    return arrowButton;
  }
}
