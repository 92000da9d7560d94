package com.lorvoria.editor.tasks;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.core.Task;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.o.deferred.ops.BackgroundRunner;

/**
 * Constructs tasks that will run in background threads with an insurance policy against out of memory
 * errors.
 */
public final class EditorTasks {

  /**
   * Each perform starts a fresh background run of task, wrapped by OomSafe.guardTask.
   */
  public static Task runInEditor(final Task task) {
    return new Task() {
      @Override
      public void perform() {
        BackgroundRunner.start(OomSafe.guardTask(task));
      }
    };
  }

  /**
   * Each value given to the result is handed to its own background run.
   */
  public static <T> Consumer<T> wrapConsumerInEditor(Consumer<T> consumer) {
    return new WrappedConsumer(consumer);
  }
}
