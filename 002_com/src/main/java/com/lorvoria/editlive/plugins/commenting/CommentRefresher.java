/*
 * Re-applies comment styling when the editor's "document" property changes or when HTML is pasted.
 * Both paths end in refresh, which asks the CommentingStore for every comment element and restyles
 * them inside one EditorDispatch.getSync task. A paste only queues that work with postTask and
 * passes the HTML through unchanged.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.text.Element;

/**
 * Refreshes the comments when the document changes or content is pasted.
 */
public final class CommentRefresher implements PasteFilter, PropertyChangeListener {
  final CommentingStore commentManager;

  public CommentRefresher(final CommentingStore commentManager) {
    this.commentManager = commentManager;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent evt) {
    // The property name is matched case-insensitively, and any other property change is ignored.
    if ("document".equalsIgnoreCase(evt.getPropertyName())) {
      refresh();
    }
  }

  @Override
  public final String filterIn(final String html) {
    scheduleRefresh();
    return html;
  }

  public final void scheduleRefresh() {
    EditorDispatch.postTask(new Task() {
      @Override
      public final void perform() {
        CommentRefresher.this.refresh();
      }
    });
  }

  final void refresh() {
    EditorDispatch.getSync(new Task() {
      @Override
      public final void perform() {
        // The lookup and the restyling run in the same synchronous task, so exactly the element
        // list just fetched is what gets styled.
        List<Element> files = commentManager.getAllCommentsInDocument();
        commentManager.applyStylesToDocument(files);
      }
    });
  }
}
