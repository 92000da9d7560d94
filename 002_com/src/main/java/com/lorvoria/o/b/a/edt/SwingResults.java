package com.lorvoria.o.b.a.edt;

import com.lorvoria.cell.Slot;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import javax.swing.SwingUtilities;

public final class SwingResults {

  /**
   * 
   * Run a {@link Supplier} on the EDT, and return the result.
   * <p>
   * If the supplier throws, the error is rethrown wrapped in a
   * {@link RuntimeException}.
   * 
   * @param suply The supplier to run.
   * @return The result.
   */
  public static <A> A awaitOnEdt(Supplier<A> suply) {
    ResultTask<A> rt;
    SwingUtilities.invokeLater(rt = new ResultTask<A>(suply));
    // The task always fills value before error, so none here means the error slot is already
    // filled.
    Option2<A> a = rt.value.take();
    if (a.isNone()) {
      Throwable throwable = rt.error.take().someOrDie();
      throw new RuntimeException(throwable);
    } else {
      // The null fallback is never returned, since a is some on this branch.
      return a.orValue((A) null);
    }    
  }
  
  static final class ResultTask<T> implements Runnable {
    public final Slot<T> value = new Slot<T>();
    public final Slot<Throwable> error = new Slot<Throwable>();
    private final Supplier<T> supplier;
    
    public ResultTask(Supplier<T> supplier) {
      this.supplier = supplier;
    }

    public final void run() {
      try {
        value.put(Option2.some(supplier.get()));
      } catch (Throwable t) {
        value.put(Option2.<T>none());
        error.put(Option2.some(t));
        // Both slots are filled first, so the waiting caller gets its answer even if the error is
        // then rethrown on the EDT.
        ExceptionUtils.rethrowIfUnsafe(t);
      }
    }
  }
}
