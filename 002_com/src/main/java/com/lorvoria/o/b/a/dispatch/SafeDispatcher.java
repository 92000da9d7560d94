/*
 * Decorates an EdtDispatcher: each task or supplier is first wrapped by OomSafe, then dispatched
 * with the same threading rules as EdtDispatcher.
 */
package com.lorvoria.o.b.a.dispatch;

import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

public final class SafeDispatcher implements Dispatcher {

  /**
   * Each instance gets its own EdtDispatcher, which has no fields.
   */
  private final Dispatcher delegate = new EdtDispatcher();

  public final void invokeLater(Task task) {
    delegate.invokeLater(OomSafe.guardTask(task));
  }

  public final void invokeIfNeeded(Task task) {
    delegate.invokeIfNeeded(OomSafe.guardTask(task));
  }

  public final <A> A callOnEdt(Supplier<A> la) {
    return delegate.callOnEdt(OomSafe.guard(la));
  }
}
