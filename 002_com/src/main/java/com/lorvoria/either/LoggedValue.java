/*
 * Value paired with a list of log messages, both reached through suppliers that the anonymous
 * subclass built in create returns. Factories wrap plain values and logs in constant suppliers,
 * while map, appendLog and prependLog compose new suppliers over the old ones through
 * Lists.mapSupplier, which applies its function only when the supplier is read. flatMap, sequence
 * and runWithLog read values at once, and flatMap and sequence concatenate logs in order.
 */
package com.lorvoria.either;

import com.lorvoria.functional.Adapters;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.equality.Equivalence;
import com.lorvoria.equality.Equivalences;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Lazies;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LoggedValue<A> {
  public abstract Supplier<A> valueSupplier();
  public abstract Supplier<List<String>> logSupplier();

  public final A value() {
    return valueSupplier().get();
  }

  public final List<String> log() {
    return logSupplier().get();
  }

  /**
   * The log supplier is the shared emptyLog constant, so no list is built per instance.
   */
  public static <A> LoggedValue<A> of(final A value) {
    return create(
      Adapters.supplierOf(value),
      emptyLog);
  }

  public static <A> LoggedValue<A> ofMessage(
    final A value,
    final String message) {
    return ofLog(value, Arrays.asList(message));
  }

  public static <A> LoggedValue<A> ofLog(
    final A value,
    final List<String> log) {
    return create(Adapters.supplierOf(value), Adapters.supplierOf(log));
  }

  private static <A> LoggedValue<A> fromSuppliers(
    final Supplier<A> value,
    final Supplier<List<String>> log) {
    return create(  Lazies.memoize(value), Lazies.memoize(log));
  }

  /**
   * The only place a concrete LoggedValue is made; the anonymous subclass just returns the two
   * suppliers it was given.
   */
  private static <A> LoggedValue<A> create(
    final Supplier<A> valueSource,
    final Supplier<List<String>> logSource) {
    return new LoggedValue<A>() {
      public Supplier<A> valueSupplier() {
        return valueSource;
      }
      public Supplier<List<String>> logSupplier() {
        return logSource;
      }
    };
  }

  /**
   * Applies f eagerly and copies its value out; the new log is this log followed by f's, so log
   * [a] and f giving log [b] yield [a, b].
   */
  public final <B> LoggedValue<B> flatMap(final Function<A, LoggedValue<B>> f) {
    final LoggedValue<B> apply = f.apply(valueSupplier().get());
    return LoggedValue.ofLog(
      apply.valueSupplier().get(),
      Concatenation.concat(log(), apply.log()));
  }

  /**
   * f is not applied here: Lists.mapSupplier wraps it into the new value supplier, and the log
   * supplier is reused.
   */
  public final <B> LoggedValue<B> map(Function<A, B> f) {
    return fromSuppliers(Lists.mapSupplier(f, valueSupplier()), logSupplier());
  }

  /**
   * Mirror of map for the log: the value supplier is reused and logModifier is applied when the
   * log is read through the new supplier.
   */
  private LoggedValue<A> mapLog(final Function<List<String>, List<String>> logModifier) {
    return fromSuppliers(valueSupplier(), Lists.mapSupplier(logModifier, logSupplier()));
  }

  /**
   * The given list is added after the current log: [x] with [y] appended becomes [x, y].
   */
  public final LoggedValue<A> appendLog(final List<String> log) {
    final Supplier<List<String>> list = Adapters.supplierOf(log);
    final Function<List<String>, List<String>> f = new AppendLogFunction(list);
    return mapLog(f);
  }

  /**
   * The given list goes before the current log: [x] with [y] prepended becomes [y, x];
   * LoggedOptional uses this to keep earlier steps' messages first.
   */
  public final LoggedValue<A> prependLog(final List<String> log) {
    final Supplier<List<String>> list = Adapters.supplierOf(log);
    final Function<List<String>, List<String>> f = new PrependLogFunction(list);
    return mapLog(f);
  }

  /**
   * The consumer sees the log before the value supplier is read.
   */
  public final A runWithLog(final Consumer<Collection<String>> consumer) {
    consumer.perform(log());
    return valueSupplier().get();
  }

  /**
   * Reads every element's log and value in list order, so the values line up with the order of
   * their messages; an empty list gives an empty value list and an empty log.
   */
  public static <T> LoggedValue<List<T>> sequence(final List<LoggedValue<T>> list) {
    final List<String> logs = new ArrayList<String>();
    final List<T> values = new ArrayList<T>();
    for (LoggedValue<T> e : list) {
      logs.addAll(e.log());
      values.add(e.valueSupplier().get());
    }
    return ofLog(values, logs);
  }

  private static final Supplier<List<String>> emptyLog = Adapters.supplierOf(Collections.<String>emptyList());

  @Override
  public int hashCode() { return 42; }

  @Override
  public boolean equals(final Object that) {
    // Two LoggedValues are equal when their values are equal under strict equivalence and their
    // logs are equal.
    return that instanceof LoggedValue
      && equalityOf(Equivalences.strict()).areEqual((LoggedValue) LoggedValue.this, (LoggedValue) that);
  }

  /**
   * Only the value comparison is pluggable; the logs are always compared with strict equivalence.
   */
  public static <T> Equivalence<LoggedValue<T>> equalityOf(final Equivalence<T> i) {
    return new Equivalence<LoggedValue<T>>() {
      public boolean areEqual(LoggedValue<T> a, LoggedValue<T> b) {
        return i.areEqual(a.value(), b.value())
          && Equivalences.strict().areEqual(a.log(), b.log());
      }
    };
  }

  /**
   * Sorts a copy, so the caller's list is untouched; Collections.sort is stable, so entries with
   * equal values keep their relative order, and each comparison reads both values through value().
   */
  public static <T extends Comparable<T>> List<LoggedValue<T>> sortByValue(final List<LoggedValue<T>> values) {
    final Comparator<LoggedValue<T>> comp = new Comparator<LoggedValue<T>>() {
      public int compare(final LoggedValue<T> a, final LoggedValue<T> b) {
        return a.value().compareTo(b.value());
      }
    };
    final ArrayList<LoggedValue<T>> result = new ArrayList<LoggedValue<T>>(values);
    Collections.sort(result, comp);
    return result;
  }

  @Override
  public String toString() {
    return "value: " + valueSupplier().get() + ", log: " + log();
  }

  public static <A, B> LoggedValue<List<B>> applyTo(final Function<A, B> f, final LoggedValue<List<A>> aList) {
    return mapLogged(f, aList);
  }

  /**
   * Maps each element of the wrapped list with f through map, so the work is deferred as in map
   * and the log is kept.
   */
  public static <A, B> LoggedValue<List<B>> mapLogged(final Function<A, B> f, LoggedValue<List<A>> aList) {
    return aList.map(new Function<List<A>, List<B>>() {
      public List<B> apply(List<A> as) {
        return Lists.mapCollection(f, as);
      }
    });
  }
}
