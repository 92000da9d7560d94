package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.core.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Refreshes the comments when the document changes or content is pasted.
 */
public final class CommentRefresher implements PasteFilter, PropertyChangeListener {
  final CommentManager commentManager;

  public CommentRefresher(final CommentManager commentManager) {
    this.commentManager = commentManager;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent evt) {
    // Only a replacement of the whole document triggers a refresh. Other property changes are
    // ignored.
    if ("document".equalsIgnoreCase(evt.getPropertyName())) {
      refresh();
    }
  }

  /**
   * The pasted HTML is returned unchanged. The refresh is posted so it runs after the paste.
   */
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

  /**
   * Collecting and updating run together in one task through getSync. scheduleRefresh posts this
   * method instead.
   */
  final void refresh() {
    EditorDispatch.getSync((Effect) new Task() {
      @Override
      public final void perform() {
        List files = commentManager.collectComments();
        commentManager.updateComments(files);
      }
    });
  }
}
