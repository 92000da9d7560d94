/*
 * Builds ready-made Effect closures: a performer, no-op effects in plain and exception-declaring
 * forms, sequencers that run an array of effects in order, and wrappers that view a plain effect
 * as one declaring a throwable type.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.Effect1E;
import com.lorvoria.functional.closures.EffectE;

public class Effects {
  /**
   * Runs whatever effect it is given, for passing to code that applies an Effect1 to each element.
   */
  public static final Effect1<Effect> performF = new Effect1<Effect>() {
    public void perform(final Effect effect) {
      effect.perform();
    }
  };

  private Effects() {
  }

  public static final Effect noOp = new Effect() {
    public void perform() {
      doNothing();
    }
  };

  /**
   * The type parameter C only widens the declared throws clause; nothing is thrown.
   */
  public static <C extends Throwable> EffectE<C> noOpE() {
    return new EffectE<C>() {
      public void perform() throws C{
        doNothing();
      }
    };
  }


  public static <T, C extends Throwable> Effect1E<T, C> noOp1E() {
    return new Effect1E<T, C>() {
      public void perform(final T t) throws C {
        doNothing();
      }
    };
  }

  /**
   * Runs the effects in array order; an empty array does nothing, and an exception stops the rest
   * from running. The array is captured, not copied, so later writes to its elements change what
   * runs.
   */
  public static Effect sequence(final Effect[] effects) {
    return new Effect() {
      public void perform() {
        for (final Effect effect : effects) {
          effect.perform();
        }
      }
    };
  }

  public static <A> Effect1<A> sequence(final Effect1<A>[] effects) {
    return new Effect1<A>() {
      public void perform(final A a) {
        for (final Effect1<A> effect : effects) {
          effect.perform(a);
        }
      }
    };
  }

  public static <V> Effect1<V> noOp1() {
    return new Effect1<V>() {
      public void perform(final  V v) {
        doNothing();
      }
    };
  }

  public static <E extends Throwable> EffectE<E> effectToEffectE(final Effect e) {
    return new EffectE<E>() {
      public void perform() throws E {
        e.perform();
      }
    };
  }

  public static <T, E extends Throwable> Effect1E<T, E> effect1ToEffect1E(final Effect1<T> e) {
    return new Effect1E<T, E>() {
      public void perform(final T t) throws E {
        e.apply(t);
      }
    };
  }

  private static void doNothing() {

  }
}
