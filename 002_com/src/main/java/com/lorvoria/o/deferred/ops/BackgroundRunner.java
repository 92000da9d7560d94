/*
 * Starts each task on its own new minimum-priority thread and returns without waiting for it.
 */
package com.lorvoria.o.deferred.ops;

import com.lorvoria.functional.SwingListeners;
import com.lorvoria.functional.core.Task;

public final class BackgroundRunner {

  public static void start(Task task) {
    Runnable r = SwingListeners.toRunnable(task);
        Thread t;
    (t = new Thread(r)).setPriority(Thread.MIN_PRIORITY);
    t.start();
  }

}
