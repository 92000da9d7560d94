package com.lorvoria.o.b.a.dispatch;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

/**
 * Implementations choose how work reaches the EDT. EdtDispatcher uses Swing directly;
 * SafeDispatcher wraps each task or supplier with an OomSafe guard, then delegates.
 */
public interface Dispatcher {

  /**
   * Run a {@link Task} on the EDT.
   * <p>
   * 
   * The task will run asynchronously even
   * if we are already on the EDT.
   * 
   * @param task The task to run.
   */
  void invokeLater(Task task);

  /**
   * Run a {@link Task} on the EDT, <b>possibly asynchrously</b>.
   * <p>
   * 
   * If we are currently on the event dispatch thread, the task
   * will run immediately.
   * <p>
   * 
   * If we are not on the EDT right now, however, then the task
   * will be run asynchrously.
   * 
   * @param task The task to run, possibly asynchrously.
   */
  void invokeIfNeeded(Task task);

  /**
   * Run a supplier on the EDT, blocking if necessary.
   * <p>
   * 
   * If we are currently on the EDT, then run it immediately,
   * otherwise block until we can get a result.
   * 
   * @param la The operation to run.
   * @return The value.
   */
  <A> A callOnEdt(Supplier<A> la);

}
