/*
 * Draws thesaurus results into one reusable panel. showWord clears and rebuilds it: a header with
 * the word and an insert link, then one row per synonym with its sense, an insert link and a
 * wrapping list of that synonym's own lookups. Insert links fire the word listeners, which the
 * dialog uses to insert and close; clicking a word instead pushes it into the shared history and
 * redraws through WordClickListener. The navigation arrows redraw through updateListener, which
 * calls showWord without pushing.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.events2.ListenerRegistry;
import com.lorvoria.editlive.java2.editor.an.thesaurus.NavigationHistory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.SearchTextUpdater;
import com.lorvoria.editlive.java2.editor.an.thesaurus.ThesaurusView;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.WordLookup;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Unit;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class DefaultThesaurusView implements ThesaurusView {
  /**
   * The same instance is returned by getResultsPanel and rebuilt in place, so the scroll pane's
   * viewport never has to change.
   */
  private final JPanel panel;
  private final SearchTextUpdater updater;
  /**
   * The BiFunction tells the registry how to call one listener with the fired word.
   */
  private final ListenerRegistry<Function<Word, Unit>, Word> wordListeners =
      ListenerRegistry.create(new BiFunction<Function<Word, Unit>, Word, Unit>() {
        @Override
        public final Unit apply(Function<Word, Unit> listener, Word word) {
          return listener.apply(word);
        }
      });
  private final NavigationButtons navigationPanel;
  /**
   * Field initializers run before the constructor body, so this is already set when it is handed
   * to NavigationButtons.
   */
  private BiConsumer<Word, NavigationHistory> updateListener = new BiConsumer<Word, NavigationHistory>() {
    @Override
    public final void accept(Word word, NavigationHistory nav) {
      showWord(word, nav);
    }
  };

  public DefaultThesaurusView(SearchTextUpdater updater) {
    panel = new JPanel();
    panel.setBackground(Color.WHITE);
    this.updater = updater;
    navigationPanel = new NavigationButtons(updater, updateListener);
  }

  @Override
  public final void showWord(final Word word, final NavigationHistory nav) {
    // Every call starts from an empty panel and a fresh vertical BoxLayout.
    panel.removeAll();
    //Set the layout to hold only one component per line
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    // Arrows are rebuilt first from the history's current position, even when the word is missing
    // and nothing else is drawn.
    navigationPanel.refresh(nav);
    if (!word.isMissing()) {

      JPanel headerPanel = new JPanel();
      headerPanel.setLayout(new BorderLayout());
      headerPanel.setBackground(UIManager.getColor("TextField.background"));
      headerPanel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createEmptyBorder(0, 0, 10, 5),
          BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY)));

      JLabel wordLabel = ComponentFactory.createLabel(word.getWord());

      ComponentSupport.setFontSize(wordLabel, 22);

      headerPanel.add(wordLabel, BorderLayout.BEFORE_LINE_BEGINS);

      // Fires the header word itself, as opposed to a synonym.
      ActionListener insert = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          wordListeners.fire(word);
        }
      };
      headerPanel.add(LinkButtonFactory.createLinkButton(insert, "insertThisWord"), BorderLayout.AFTER_LINE_ENDS);

      Dimension headerPanelPrefSize = headerPanel.getPreferredSize();
      // The fixed 450-pixel width matches WrapLayout's MAX_WIDTH; capping the maximum at the
      // preferred size stops BoxLayout stretching the header.
      headerPanel.setPreferredSize(new Dimension(450, headerPanelPrefSize.height));
      headerPanel.setMaximumSize(headerPanel.getPreferredSize());

      panel.add(headerPanel);
      // findWords runs once here and again for each synonym below, so one render does one lookup
      // per synonym plus one.
      for (final Word synonym : WordLookup.findWords(word)) {
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;

        final JPanel synonymEntry = new JPanel(new GridBagLayout());
        synonymEntry.setBackground(UIManager.getColor("TextField.background"));

        final JLabel synonymLabel = ComponentFactory.createLabel(synonym.getWord());

        ComponentSupport.setFontSize(synonymLabel, 16);

        c.gridwidth = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        synonymEntry.add(synonymLabel, c);

        // The no-results entry stays a bare label with no hover, click, sense, link or sublist; it
        // is recognised by its toString text.
        if (!synonym.toString().equals(WordLookup.noResultsMessage)) {
          //Update hover state of the label when mouse hovers over and out from the label.
          synonymLabel.addMouseListener(new WordHoverListener(synonymLabel, synonym.getWord(), ""));
          synonymLabel.addMouseListener(new WordClickListener(this, updater, synonym, nav));

          final JLabel senseLabel = ComponentFactory.createLabel(synonym.getSense());
          ComponentSupport.setPlainFontSize(senseLabel, 13);
          c.insets = new Insets(2, 10, 0, 0);
          synonymEntry.add(senseLabel, c);

          ActionListener insertAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              wordListeners.fire(synonym);
            }
          };
          JButton linkButton = LinkButtonFactory.createLinkButton(insertAction, "insertWord");
          // REMAINDER ends the row after the link, pushing the sublist onto the next grid row.
          c.gridwidth = GridBagConstraints.REMAINDER;//End row
          c.anchor = GridBagConstraints.LINE_END;
          c.insets = new Insets(0, 0, 0, 5);
          synonymEntry.add(linkButton, c);

          List<Word> words = WordLookup.findWords(synonym);
          final SynonymListPanel synonymListPanel = new SynonymListPanel(this, updater, nav);
          synonymListPanel.setWords(words);
          c.insets = new Insets(0, 0, 0, 0);
          // The sublist may grow vertically to take the rows WrapLayout computes.
          c.weighty = 1.0;
          c.fill = GridBagConstraints.VERTICAL;
          c.anchor = GridBagConstraints.LINE_START;
          synonymEntry.add(synonymListPanel, c);
        }
        // Same cap as the header, so BoxLayout keeps each row at its preferred size.
        synonymEntry.setMaximumSize(synonymEntry.getPreferredSize());
        panel.add(synonymEntry);
      }
    }
    //Refresh UI
    panel.updateUI();
  }

  @Override
  public final JComponent getResultsPanel() {
    return panel;
  }

  @Override
  public final JComponent getNavigationPanel() {
    return navigationPanel;
  }

  /**
   * Returns a new empty 0 by 0 panel on each call.
   */
  @Override
  public final JComponent getFillerPanel() {
    final JPanel panel = new JPanel();
    panel.setPreferredSize(new Dimension(0, 0));
    return panel;
  }

  @Override
  public final void addWordListener(Consumer<Word> wordConsumer) {
    wordListeners.add(wordConsumer);
  }
}
