/*
 * Starts a new thesaurus lookup from the whole text of a search document when an action fires,
 * shows that word in the view with a navigation history starting at it, and then disables the
 * view's filler panel.
 */
package com.lorvoria.editlive.java2.editor.thesaurus.lookup;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.NavigationHistory;
import com.lorvoria.editlive.java2.editor.an.thesaurus.ThesaurusView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Looks up the text of the search document when an action is performed.
 */
public class LookupActionListener implements ActionListener {

  /** Logging facilities for this class. */
  private static final Log log = LogFactory.getLog(LookupActionListener.class);

  private final ThesaurusView thesaurus;

  private final Document document;

  public LookupActionListener(ThesaurusView thesaurus, Document document) {
    this.thesaurus = thesaurus;
    this.document = document;
  }

  public void actionPerformed(ActionEvent e) {
    final String searchText = getSearchText();
    // false marks the word as typed rather than found; WordLookup inverts this flag, so the search
    // goes through findKeys.
    final Word w = new Word(searchText, false);
    thesaurus.showWord(w, new NavigationHistory(w));
    thesaurus.getFillerPanel().setEnabled(false);
  }

  private String getSearchText() {
    try {
      return document.getText(0, document.getLength());
    } catch (BadLocationException e1) {
      log.error("Failed to retrieve search text.", e1);
      // The null returned here becomes the Word's text, which Word.isMissing then reports as
      // missing.
      return null;
    }
  }
}
