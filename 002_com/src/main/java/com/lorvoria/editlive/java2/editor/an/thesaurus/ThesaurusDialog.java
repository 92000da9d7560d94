/*
 * Builds and shows the thesaurus window. create seeds one PlainDocument with the search text; that
 * same document backs the search field, is handed to the lookup action, and is rewritten by
 * SearchTextUpdater as the user browses. The view draws the first word with a fresh
 * NavigationHistory and reports chosen words to selectWord, which passes them to the replacer. The
 * close button, the escape key and a selection all end in closeDialog, which disposes the window
 * and hands focus back.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.thesaurus.ThesaurusReplacer;
import com.lorvoria.editlive.java2.editor.an.thesaurus.ui.DefaultThesaurusView;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.LookupActionListener;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ThesaurusDialog extends JDialog {

  private static final Log LOG = LogFactory.getLog(ThesaurusDialog.class);
  /**
   * Receives focus after every close path, via closeDialog.
   */
  private final Component returnFocus;
  private JLabel label;
  private JButton closeButton;
  private JButton findButton;
  private JButton insertButton;
  private JTextField searchField;
  private Document document;
  private JScrollPane scrollPane;
  private final LookupActionListener searchAction;
  private final ThesaurusReplacer model;
  private final ThesaurusView view;

  /**
   * Shared by the close button and the escape key so both close the window the same way.
   */
  private final ActionListener disposeListener = new ActionListener() {
    @Override
    public final void actionPerformed(ActionEvent e) {
      closeDialog();
    }
  };

  /**
   * Reached from the view's word listener; the word is inserted through the replacer before the
   * window is disposed.
   */
  public final void selectWord(Word word) {
    model.insertWord(word);
    closeDialog();
  }

  private void closeDialog() {
    dispose();
    returnFocus.requestFocus();
  }

  /**
   * Only creates the bare components and stores collaborators; create does all the wiring because
   * the word listener needs the finished dialog instance.
   */
  private ThesaurusDialog(Frame owner, Document document, ThesaurusView view, LookupActionListener searchAction, Component returnFocus, final ThesaurusReplacer model) {
    super(owner);
    this.label = ComponentFactory.createLabel();
    this.findButton = ComponentFactory.createButton();
    this.insertButton = ComponentFactory.createButton();
    this.closeButton = ComponentFactory.createButton();
    this.scrollPane = new JScrollPane();
    this.searchField = ComponentFactory.createTextField();
    this.document = document;
    this.searchAction = searchAction;
    this.view = view;
    this.returnFocus = returnFocus;
    this.model = model;
  }

  public final static ThesaurusDialog create(Component parent, String searchText, final ThesaurusReplacer model, Component returnFocus) {
    Document document = new PlainDocument();

    // AbstractDocument ignores a null or empty string here, leaving the field blank.
    try {
      document.insertString(0, searchText, new MapAttributeSet());
    }
    catch (BadLocationException e) {
      // On failure the dialog is still built, just with an empty search field.
      LOG.error("Failed to insert search text.", e);
    }

    SearchTextUpdater searchTextUpdater = new SearchTextUpdater(document);
    Word word = new Word(searchText, false);
    ThesaurusView view = new DefaultThesaurusView(searchTextUpdater);
    // A one-entry history sits at both start and end, so both arrow buttons begin disabled.
    view.showWord(word, new NavigationHistory(word));
    LookupActionListener lookupAction = new LookupActionListener(view, document);
    // getFrameForComponent climbs to the parent's Frame, falling back to the shared root frame
    // when there is none.
    final ThesaurusDialog dialog = new ThesaurusDialog(JOptionPane.getFrameForComponent(parent), document, view, lookupAction, returnFocus, model);

    // Captures the final local dialog, so a chosen word closes this window.
    view.addWordListener(new Consumer<Word>() {
      @Override
      public void perform(Word word) {
        dialog.selectWord(word);
      }
    });

    ComponentFactory.addEscapeListener(dialog, dialog.disposeListener);

    final JComponent resultsPanel = dialog.view.getResultsPanel();
    final JComponent navigationPanel = dialog.view.getNavigationPanel();

    dialog.scrollPane.setViewportView(resultsPanel);
    // Each scroll step moves 16 pixels.
    dialog.scrollPane.getVerticalScrollBar().setUnitIncrement(16);

    //Always show the vertical scroll bar
    dialog.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    dialog.label.setText(Languages.getString(1447));
    dialog.findButton.setText(Languages.getString(1446));
    // The Find button and Enter in the search field trigger the same lookup action.
    dialog.findButton.addActionListener(dialog.searchAction);

    dialog.searchField.setName("searchTextField");
    // Swapping in the shared document makes the field show and edit the text the updater rewrites.
    dialog.searchField.setDocument(dialog.document);
    dialog.searchField.addActionListener(dialog.searchAction);

    dialog.closeButton.setText(Languages.getString(29));
    dialog.closeButton.addActionListener(dialog.disposeListener);

    final JPanel searchPanel = new JPanel();
    searchPanel.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
    searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
    dialog.searchField.setPreferredSize(new java.awt.Dimension(110, 20));
    searchPanel.add(navigationPanel);
    searchPanel.add(Box.createHorizontalStrut(25));
    searchPanel.add(dialog.label);
    searchPanel.add(dialog.searchField);

    searchPanel.add(dialog.findButton);
    dialog.getContentPane().add(searchPanel, BorderLayout.NORTH);

    final JPanel contentPanel = new JPanel();
    contentPanel.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(dialog.scrollPane, BorderLayout.CENTER);
    dialog.getContentPane().add(contentPanel, BorderLayout.CENTER);

    final FlowLayout flowLayout = new FlowLayout(FlowLayout.TRAILING);
    final JPanel buttonPanel = new JPanel(flowLayout);
    buttonPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));
    buttonPanel.add(dialog.closeButton);

    //The view supplies a filler component for the button row.
    final JComponent fillerPanel = dialog.view.getFillerPanel();
    // The filler is an empty 0 by 0 panel placed after the close button.
    buttonPanel.add(fillerPanel);

    dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // pack lays out the children first; setSize then replaces the packed size with a fixed 521 by
    // 500 window that the user cannot resize.
    dialog.pack();
    dialog.setResizable(false);
    dialog.setSize(521, 500);
    DialogUtils.center(dialog);
    dialog.setTitle(Languages.getString(1440));

    // Goes through the overridden setVisible below before the dialog is returned.
    dialog.setVisible(true);
    return dialog;
  }

  @Override
  public final void setVisible(boolean b) {
    ComponentFactory.prepareDialog(this);
    insertButton.setEnabled(false);
    super.setVisible(b);
    searchField.requestFocus();
  }
}
