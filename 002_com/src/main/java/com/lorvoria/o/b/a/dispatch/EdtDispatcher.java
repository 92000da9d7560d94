/*
 * Runs tasks and suppliers on the Swing event dispatch thread, checking the current thread first
 * where running inline is allowed.
 */
package com.lorvoria.o.b.a.dispatch;

import com.lorvoria.functional.SwingListeners;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.o.b.a.edt.SwingResults;

import javax.swing.SwingUtilities;

public final class EdtDispatcher implements Dispatcher {

  public final void invokeLater(Task task) {
    SwingUtilities.invokeLater(SwingListeners.toRunnable(task));
  }

  public final void invokeIfNeeded(Task task) {
    if (SwingUtilities.isEventDispatchThread()) {
      // Already on the EDT, so the task runs inline and finishes before this call returns.
      task.perform();
    } else {
      SwingUtilities.invokeLater(SwingListeners.toRunnable(task));
    }
  }

  public final <A> A callOnEdt(Supplier<A> la) {
    if (SwingUtilities.isEventDispatchThread()) {
      return la.get();
    } else {
      // Off the EDT, SwingResults queues the supplier and blocks this thread until it finishes,
      // rethrowing any error wrapped in a RuntimeException.
      return SwingResults.awaitOnEdt(la);
    }
  }

}
