/*
 * Keeps comment styling in the document current. When the editor reports a new document, styles
 * are applied at once. A paste leaves the text unchanged but queues a restyle on the Swing event
 * thread. Both paths end in addStyles.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.PasteFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Handles inserting styles for any comments that are in the document.
 */
public class CommentStyleInserter implements PropertyChangeListener, PasteFilter, Runnable {
  final CommentingStore commentingStore;

  public CommentStyleInserter(CommentingStore commentingStore) {
    this.commentingStore = commentingStore;
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equalsIgnoreCase("document")) {
      addStyles();
    }
  }

  public String filterIn(String source) {
    // The restyle runs later on the event thread, after filterIn has returned the source.
    invokeLaterAddStyles();
    return source;
  }

  public void invokeLaterAddStyles() {
    SwingUtilities.invokeLater(this);
  }

  public void run() {
    addStyles();
  }

  void addStyles() {
    // Fetches the store's full comment list and hands it back to the same store to apply.
    final List allCommentsInDocument = commentingStore.getAllCommentsInDocument();
    commentingStore.applyStylesToDocument(allCommentsInDocument);
  }
}
