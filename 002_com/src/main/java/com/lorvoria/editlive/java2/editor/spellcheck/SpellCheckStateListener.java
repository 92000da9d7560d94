/*
 * Shows the user an information dialog that matches the spell checker's load state. A failed state
 * shows a failure message, and an initial state shows its own message. A loading state shows a
 * progress message. On the first such notification across all instances, it also hands the
 * load-task consumer a callback that later reports whether the service loaded. Every dialog is
 * posted as a task through EditorDispatch rather than shown on the calling thread.
 */
package com.lorvoria.editlive.java2.editor.spellcheck;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.java2.editor.spelling.SpellCheckService;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.either.Option2;
import com.lorvoria.o.cache.LoadState;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class SpellCheckStateListener {
  // Shared by all instances so the load callback is only registered once.
  private static boolean loadStarted = false;
  private final Consumer<Consumer<Option2<SpellCheckService>>> loadTasks;
  private final Component parent;

  public SpellCheckStateListener(Consumer<Consumer<Option2<SpellCheckService>>> loadTasks, final Component parent) {
    this.loadTasks = loadTasks;
    this.parent = parent;
  }

  public final void onStateChanged(LoadState loadState) {
    if (loadState == LoadState.FAILED) {
      showLoadFailure();
    } else if (loadState == LoadState.LOADING) {
      showMessage(Languages.getString(1620));
      if (!loadStarted) {
        // Some means the service loaded. None leads to the same message used for LoadState.FAILED.
        loadTasks.perform(new Consumer<Option2<SpellCheckService>>() {public final void perform(final Option2<SpellCheckService> loadResult) {
          if (loadResult.isSome()) {
            showMessage(Languages.getString(65));
          } else {
            showLoadFailure();
          }
        }});
        // The flag is set only on this path. Later LOADING notifications still show the progress
        // message but register no further callback.
        loadStarted = true;
      }
    } else if (loadState == LoadState.INITIAL) {
      showMessage(Languages.getString(1619));
    }
  }

  final void showLoadFailure() {
    showMessage(Languages.getString(314));
  }

  private void showMessage(final String message) {
    EditorDispatch.postTask(new Task() {
      public final void perform() {
        JOptionPane.showMessageDialog(parent, message, Languages.getString(864),  JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }
}
