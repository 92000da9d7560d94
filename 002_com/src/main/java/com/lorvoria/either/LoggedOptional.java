/*
 * Optional value that carries a list of log messages, stored as a LoggedValue holding an Option2,
 * so an empty result still keeps the messages that explain it. Chaining methods such as flatMap,
 * mapOptional and filterLogged go through foldWithLog, which reads the log once and hands it to a
 * value branch or an empty branch. The value branches put the existing log ahead of any log the
 * step adds, and the empty branch keeps the log unchanged. Static factories build instances from
 * values, options, nullable references, messages or throwables, and sequence and zipWith combine
 * several instances, concatenating their logs in argument order.
 */
package com.lorvoria.either;

import com.lorvoria.functional.Adapters;
import com.lorvoria.h.combinators.Functions;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.dump.Dumper;
import com.lorvoria.equality.Equivalences;
import com.lorvoria.functional.fn.ListFunctions;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.TriFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A combination of Option2 and LoggedValue.
 *
 * @param <A> the type to wrap
 */
public final class LoggedOptional<A> implements Iterable<A> {
  /**
   * The only state; the final field is never reassigned, and every method that edits the log
   * returns a new instance built through wrap.
   */
  final LoggedValue<Option2<A>> value;

  private LoggedOptional(final LoggedValue<Option2<A>> value) {
    this.value = value;
  }

  public Option2<A> getValue() { return value.value(); }
  public List<String> getLog() { return value.log(); }
  public LoggedValue<Option2<A>> valueLogged() { return value; }

  /**
   * The consumer receives the whole log before the option is returned, so a caller can print or
   * record the messages and then branch on the value.
   */
  public Option2<A> runWithLog(final Consumer<Collection<String>> consumer) {
    consumer.perform(value.log());
    return getValue();
  }

  /**
   * Reads the log once and binds it into both branches: ifNonEmpty gets the log together with the
   * present value, ifEmpty gets only the log, and Option2.fold decides which one runs.
   */
  private <B> B foldWithLog(
    final BiFunction<List<String>, A, B> ifNonEmpty,
    final Function<List<String>, B> ifEmpty) {

    final List<String> log = value.log();

    return getValue().fold(
      Partials.bindCurried(ifNonEmpty, log),
      Partials.bindSupplier(ifEmpty, log));
  }

  public <B> LoggedOptional<B> map(final Function<A, B> f) {
    return ofOptionLog(getValue().flatMap(f), value.log());
  }

  /**
   * The function's LoggedValue result is wrapped as a present value, with this instance's log
   * placed before the log the function produced.
   */
  public <B> LoggedOptional<B> flatMapLogged(final Function<A, LoggedValue<B>> f) {
    return foldWithLog(new LoggedValueFlatMap<A, B>(f), new EmptyWithLogFunction<B>());
  }

  /**
   * Logs run in call order: some 3 with log [a] and a function returning some 6 with log [b] give
   * some 6 with [a, b]; an empty instance with log [a] stays empty with [a].
   */
  public <B> LoggedOptional<B> flatMap(final Function<A, LoggedOptional<B>> f) {
    return foldWithLog(new LoggedOptionalFlatMap<A, B>(f), new EmptyWithLogFunction<B>());
  }

  /**
   * Unlike flatMap, the function receives the current log and its result is returned as it is, so
   * the function must carry that log forward itself if it is to survive.
   */
  public <B> LoggedOptional<B> flatMapWithLog(final BiFunction<List<String>, A, LoggedOptional<B>> f) {
    return foldWithLog(f, new EmptyWithLogFunction<B>());
  }

  /**
   * The function's option becomes the result while the log stays exactly as it was; the function
   * cannot add messages.
   */
  public <B> LoggedOptional<B> mapOptional(final Function<A, Option2<B>> f) {
    return foldWithLog(new OptionFlatMap<A, B>(f), new EmptyWithLogFunction<B>());
  }

  private LoggedOptional<A> appendLog(final List<String> log) {
    return wrap(value.appendLog(log));
  }

  public LoggedOptional<A> prependLog(final List<String> log) {
    return wrap(value.prependLog(log));
  }

  /**
   * Option2.choose picks the empty list or the one-message list depending on the option's state,
   * and the pick goes before the existing log.
   */
  public LoggedOptional<A> prependMessage(final String message) {
    return prependLog(getValue().choose(
      Collections.<String>emptyList(),
      Collections.singletonList(message)));
  }

  /**
   * Passes an empty list in choose's first slot and the message in its second, so the message is
   * appended in only one of the option's two states.
   */
  public LoggedOptional<A> withMessage(final String message) {
    final List<String> none = Collections.emptyList();
    return withLogs(none, Collections.singletonList(message));

  }

  private LoggedOptional<A> withLogs(final List<String> none, final List<String> logIfSome) {
    return appendLog(getValue().choose(none, logIfSome));
  }

  /**
   * Each message sits in its own one-element list, so exactly one of the two is appended,
   * whichever state the option is in.
   */
  public LoggedOptional<A> withMessages(final String noneMessage, final String someMessage) {
    return withLogs(
      Collections.singletonList(noneMessage),
      Collections.singletonList(someMessage));
  }

  /**
   * With a value, applies onSomeValue to it and appends the resulting text as one log entry; with
   * no value, appends the empty list, leaving the log unchanged.
   */
  public LoggedOptional<A> mapMessage(final Function<A, String> onSomeValue) {
    return appendLog(getValue().fold(Functions.compose(ListFunctions.<String>wrapAsList(), onSomeValue), Adapters.supplierOf(Collections.<String>emptyList())));
  }

  public boolean isPresent() {
    return getValue().isSome();
  }

  public boolean isEmpty() {
    return getValue().isNone();
  }

  /**
   * The fallback is an already computed value wrapped in a constant supplier, so the caller
   * evaluates it even when a value is present.
   */
  public A orElseGet(final A other) {
    return getValue().orSupplied(Adapters.supplierOf(other));
  }

  /**
   * The predicate's verdict keeps or drops the value and its log follows the existing one: some 5
   * with [a] and a predicate giving false with [too small] become empty with [a, too small].
   */
  public LoggedOptional<A> filterLogged(final Function<A, LoggedValue<Boolean>> predicate) {
    return flatMap(new Function<A, LoggedOptional<A>>() {
      public LoggedOptional<A> apply(final A a) {
        final LoggedValue<Boolean> apply = predicate.apply(a);
        LoggedOptional<A> loggedOptional = LoggedOptional.ofOptionLog(
          apply.value()
            ? LoggedOptional.this.getValue()
            : Option2.<A>none(),
          apply.log());
        return loggedOptional;
      }
    });
  }

  /**
   * Filters this instance's own option and adds no messages; flatMap still places the existing log
   * first, so the log comes out unchanged.
   */
  public LoggedOptional<A> filter(final Function<A, Boolean> f) {
    return flatMap(new Function<A, LoggedOptional<A>>() {
      public LoggedOptional<A> apply(final A a) {
        return LoggedOptional.ofOption(LoggedOptional.this.getValue().filter(f));
      }
    });
  }

  @Override
  public boolean equals(final Object that) {
    // Equal means equal options under strict equivalence and equal logs, checked by
    // LoggedOptionalEquivalence on the wrapped LoggedValues.
    return that instanceof LoggedOptional<?>
      && new LoggedOptionalEquivalence(Equivalences.strict())
          .areEqual(LoggedOptional.this, (LoggedOptional<?>) that);
  }

  @Override
  public int hashCode() {
    // Equal instances have equal logs, so the log alone gives a consistent hash.
    return getLog().hashCode();
  }

  /**
   * Logs run a's then b's: some 2 with [x] and some 3 with [y] under addition give some 5 with [x,
   * y]; an empty a takes flatMap's empty branch and keeps only a's log.
   */
  public static <A, B, C> LoggedOptional<C> zipWith(
    final LoggedOptional<A> a,
    final LoggedOptional<B> b,
    final BiFunction<A, B, C> f) {
    return a.flatMap(new ZipWithFunction<A, B, C>(b, f));
  }

  /**
   * The value of a is bound as f's first argument, then b and c are zipped with the rest, so the
   * logs come out in the order a, b, c.
   */
  public static <A, B, C, D> LoggedOptional<D> zipWith(
    final LoggedOptional<A> a,
    final LoggedOptional<B> b,
    final LoggedOptional<C> c,
    final TriFunction<A, B, C, D> f) {
    return a.flatMap(new ZipWithBound<A, B, C, D>(b, c, f));
  }

  /**
   * Delegates to the option's iterator, which lets for-each loops such as the one in
   * Lists.collectLogged take the value out.
   */
  public Iterator<A> iterator() {
    return getValue().iterator();
  }

  @Override
  public String toString() {
    return "Loptional{" +
      value +
      '}';
  }

  public <B> LoggedOptional<Pair<A, B>> zip(final LoggedOptional<B> that) {
    return zipWith(this, that, new PairFactory<A, B>());
  }

  /**
   * All logs are gathered before any value is checked, so messages after the first empty element
   * are kept: [some 1 with [a], empty with [b], some 3 with [c]] gives empty with [a, b, c].
   */
  public static <T> LoggedOptional<List<T>> sequence(final List<LoggedOptional<T>> optionals) {
    final List<String> logs = new LinkedList<String>();
    for (final LoggedOptional<T> e : optionals) {
      logs.addAll(e.value.log());
    }

    final List<T> values = new LinkedList<T>();
    // Stops at the first empty element and returns empty with the whole gathered log; someOrDie is
    // reached only for elements already found present.
    for (final LoggedOptional<T> e : optionals)
      if (e.getValue().isNone())
        return ofOptionLog(Option2.<List<T>>none(), logs);
      else
        values.add(e.getValue().someOrDie());

    return ofLog(values, logs);
  }

  /**
   * Maps each element of the wrapped list with f and leaves the log untouched.
   */
  public static <A, B> LoggedOptional<List<B>> mapElements(LoggedOptional<List<A>> l, final Function<A, B> f) {
    return l.map(new Function<List<A>, List<B>>() {
      public List<B> apply(final List<A> a) {
        return Lists.mapCollection(f, a);
      }
    });
  }


  private static <A> LoggedOptional<A> wrap(final LoggedValue<Option2<A>> valueLogged) {
    return new LoggedOptional<A>(valueLogged);
  }

  public static <A> LoggedOptional<A> ofOption(final Option2<A> value) {
    return wrap(LoggedValue.of(value));
  }

  public static <A> LoggedOptional<A> ofOptionMessage(
    final Option2<A> value,
    final String message) {
    return wrap(LoggedValue.ofMessage(value, message));
  }

  public static <A> LoggedOptional<A> ofOptionLog(
    final Option2<A> value,
    final List<String> log) {
    return wrap(LoggedValue.ofLog(value, log));
  }

  /**
   * The value is mapped into a present option through Option2.someFunction and the log is kept as
   * it is.
   */
  public static <A> LoggedOptional<A> fromLogged(final LoggedValue<A> logged) {
    return wrap(logged.map(Option2.<A>someFunction()));
  }

  public static <T> LoggedOptional<T> empty() {
    return wrap(LoggedValue.of(Option2.<T>none()));
  }

  public static <T> LoggedOptional<T> emptyWithMessage(final String message) {
    return ofOptionMessage(Option2.<T>none(), message);
  }

  public static <T> LoggedOptional<T> emptyWithLog(List<String> anEmpty) {
    return ofOptionLog(Option2.<T>none(), anEmpty);
  }

  public static <T> LoggedOptional<T> of(final T value) {
    return wrap(LoggedValue.of(Option2.some(value)));
  }

  public static <T> LoggedOptional<T> ofMessage(final T value, final String message) {
    return ofOptionMessage(Option2.some(value), message);
  }

  public static <T> LoggedOptional<T> ofLog(
    final T value,
    final List<String> log) {
    return ofOptionLog(Option2.some(value), log);
  }

  /**
   * The throwable's stack trace text becomes the single log message of an empty result.
   */
  public static <T> LoggedOptional<T> ofFailure(final Throwable throwable) {
    final String logMessage = Dumper.stackTraceOf(throwable);
    return ofOptionMessage(Option2.<T>none(), logMessage);
  }

  public static LoggedOptional<Unit> unit() {
    return of(Unit.INSTANCE);
  }

  public static LoggedOptional<Unit> unitWithMessage(String message) {
    return ofMessage(Unit.INSTANCE, message);
  }
  
  /**
   * Wraps a possibly null value through Option2.ofNullable, then hands the message to withMessage,
   * which appends it in only one of the two states.
   */
  public static <T> LoggedOptional<T> ofNullableWithMessage(final T value, final String message) {
    return wrap(LoggedValue.of(Option2.ofNullable(value))) .withMessage(message);
  }
public static <T> LoggedOptional<T> ofNullable(final T value) {
    return wrap(LoggedValue.of(Option2.ofNullable(value)));
  }

  public static <T> LoggedOptional<T> ofOptionWithMessage(
    final Option2<T> some,
    final String message) {
    return LoggedOptional.ofOption(some).withMessage(message);
  }

  /**
   * Starts from an instance with an empty log, so the result's log is whatever f's result carries.
   */
  public static <A, B> LoggedOptional<B> flatMapValue(
    final Function<A, LoggedOptional<B>> f,
    final Option2<A> value) {
    return ofOption(value).flatMap(f);
  }


  // The callers name some of the factories above in other words; each of these hands on to the
  // one that does the work.

  public static <T> LoggedOptional<T> failure(final Throwable throwable) {
    return ofFailure(throwable);
  }

  public static <T> LoggedOptional<T> fromException(final Throwable throwable) {
    return ofFailure(throwable);
  }

  public static <T> LoggedOptional<T> failure(final String message) {
    return emptyWithMessage(message);
  }

  public static <T> LoggedOptional<T> error(final String message) {
    return emptyWithMessage(message);
  }

  public static <T> LoggedOptional<T> failed(final String message) {
    return emptyWithMessage(message);
  }

  public static <T> LoggedOptional<T> fail(final String message) {
    return emptyWithMessage(message);
  }

  public static <T> LoggedOptional<T> withLog(final Option2<T> value, final List<String> log) {
    return ofOptionLog(value, log);
  }

  public static <T> LoggedOptional<T> logOnly(final List<String> log) {
    return emptyWithLog(log);
  }

  public static <T> LoggedOptional<T> fromOption(final Option2<T> value, final String noneMessage) {
    return ofOptionWithMessage(value, noneMessage);
  }

  public static <T> LoggedOptional<T> fromNullable(final T value) {
    return ofNullable(value);
  }

  public static <T> LoggedOptional<T> fromNullable(final T value, final String nullMessage) {
    return ofNullableWithMessage(value, nullMessage);
  }

  public static LoggedOptional<Unit> start(final String message) {
    return unitWithMessage(message);
  }

  public static <A, B, C> LoggedOptional<C> combine(
    final LoggedOptional<A> a,
    final LoggedOptional<B> b,
    final BiFunction<A, B, C> f) {
    return zipWith(a, b, f);
  }

  public Option2<A> toOption() {
    return getValue();
  }

  public boolean isSome() {
    return isPresent();
  }

  public boolean isValid() {
    return isPresent();
  }

  public boolean isSuccess() {
    return isPresent();
  }

  public A orDefault(final A other) {
    return orElseGet(other);
  }

  public A getOrElse(final A other) {
    return orElseGet(other);
  }

  public Option2<A> toOption(final Consumer<Collection<String>> consumer) {
    return runWithLog(consumer);
  }

  public Option2<A> logWith(final Consumer<Collection<String>> consumer) {
    return runWithLog(consumer);
  }

  public Option2<A> onFailure(final Consumer<Collection<String>> consumer) {
    return runWithLog(consumer);
  }

  public LoggedOptional<A> orFail(final String message) {
    return withMessage(message);
  }

  public LoggedOptional<A> withErrorMessage(final String message) {
    return withMessage(message);
  }

  /**
   * When empty, every message of the log is prefixed, so failures tell where they arose; a value
   * keeps its log as it is.
   */
  public LoggedOptional<A> prefixErrors(final String prefix) {
    // A present value returns this same instance, log and all.
    if (isPresent()) {
      return this;
    }
    final List<String> prefixed = new ArrayList<String>();
    for (final String message : getLog()) {
      prefixed.add(prefix + ' ' + message);
    }
    // Prefix and message are joined by one space: prefix "load" turns [missing] into [load
    // missing].
    return emptyWithLog(prefixed);
  }

  public LoggedOptional<A> withContext(final String context) {
    // The colon is added before prefixErrors inserts its space, so context "load" turns [missing]
    // into [load: missing].
    return prefixErrors(context + ':');
  }

  /**
   * Appends the success message after a value, or the failure message after an empty result.
   */
  public LoggedOptional<A> logResult(final String successMessage, final String failureMessage) {
    return appendLog(Collections.singletonList(isPresent() ? successMessage : failureMessage));
  }

  /**
   * With a value, gives what the supplier gives, after this log; empty stays empty.
   */
  public <B> LoggedOptional<B> flatMapSupplied(final Supplier<LoggedOptional<B>> supplier) {
    return flatMap(new Function<A, LoggedOptional<B>>() {
      public LoggedOptional<B> apply(final A ignored) {
        return supplier.get();
      }
    });
  }

  public static <A, B> LoggedOptional<List<B>> transform(final LoggedOptional<List<A>> l, final Function<A, B> f) {
    return mapElements(l, f);
  }

}
