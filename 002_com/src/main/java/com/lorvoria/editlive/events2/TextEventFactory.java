/*
 * Creates TextEvents, plus lazy suppliers and a function that make them. Every factory except
 * newEventFromSource passes one shared private marker object as the event source, null as the
 * extra object unless one is given, and -1 as the index unless one is given. The supplier and
 * function forms capture their arguments and build a new event each time they are called.
 */
package com.lorvoria.editlive.events2;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

/**
 * Factory methods for TextEvents.
 */
public final class TextEventFactory {
  /**
   * Shared source for all events built here except by newEventFromSource.
   */
  private static final Object marker = new Object();

  public static final Function<Integer, TextEvent> eventFactory = new Function<Integer, TextEvent>() {
    @Override
    public final TextEvent apply(final Integer id) {
      return newEvent(id);
    }
  };

  public static TextEvent newEvent(final int id) {
    return new TextEvent(marker, id, null, -1);
  }

  public static Supplier<TextEvent> supplyEvent(final int id) {
    return new Supplier<TextEvent>() {
      @Override
      public final TextEvent get() {
        return newEvent(id);
      }
    };
  }

  public static TextEvent newEventWithObject(final int id, final Object extra) {
    return new TextEvent(marker, id, extra, -1);
  }

  public static Supplier<TextEvent> supplyEventWithObject(final int id, final Object extra) {
    return new Supplier<TextEvent>() {
      @Override
      public final TextEvent get() {
        return newEventWithObject(id, extra);
      }
    };
  }

  public static TextEvent newEventWithIndex(final int id, final Object extra, final int index) {
    return new TextEvent(marker, id, extra, index);
  }

  public static Supplier<TextEvent> supplyEventWithIndex(final int id, final Object extra, final int index) {
    return new Supplier<TextEvent>() {
      @Override
      public final TextEvent get() {
        return newEventWithIndex(id, extra, index);
      }
    };
  }

  /**
   * Fixed id 352 with no extra object; only the index comes from the caller.
   */
  public static TextEvent newIndexedEvent(final int index) {
    return new TextEvent(marker, 352, null, index);
  }

  /**
   * Caller's source with fixed id 234 and index -1.
   */
  public static TextEvent newEventFromSource(final Object source, final Object extra) {
    return new TextEvent(source, 234, extra, -1);
  }
}
