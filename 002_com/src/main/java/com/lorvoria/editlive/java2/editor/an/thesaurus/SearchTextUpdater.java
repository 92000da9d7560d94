/*
 * Overwrites a Swing document's whole text with a word's text, so the thesaurus search field
 * follows whatever word is being browsed.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchTextUpdater {
  private static final Log LOG = LogFactory.getLog(SearchTextUpdater.class);
  private final Document document;

  public SearchTextUpdater(Document document) {
    this.document = document;
  }

  public final void setSearchText(Word word) {
    try {
      // Removing the full length and then inserting at 0 replaces everything; if either call
      // throws, the error is only logged at debug level and the text may be left empty.
      document.remove(0, document.getLength());
      document.insertString(0, word.getWord(), new MapAttributeSet());
    }
    catch (BadLocationException e) {
      LOG.debug("Unable to change search text in Thesaurus", e);
    }
  }
}
