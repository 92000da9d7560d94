/*
 * Splits a list into groups at separator elements using a builder: flush moves the current group
 * into the result only if it is non-empty, and finish flushes the last group. splitOn drops the
 * separators, while splitKeepingSeparators keeps each one as its own group.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.List;

public final class Partitions {

    public static <T> List<List<T>> splitKeepingSeparators(Function<T, Boolean> isSeparator, List<T> input) {
        PartitionBuilder<T> builder = new PartitionBuilder<T>();
        for (T item : input) {
            if (isSeparator.apply(item)) {
                // For input a, |, b with | as separator, this gives [a], [|], [b]; flushing both
                // before and after the separator is what isolates it.
                builder.flush();
                builder.add(item);
                builder.flush();
            } else {
                builder.add(item);
            }
        }
        return builder.finish();
     }
    
    public static <T> List<List<T>> splitOn(Function<T, Boolean> isSeparator, List<T> input) {
        PartitionBuilder<T> builder = new PartitionBuilder<T>();
        for (T item : input) {
            if (isSeparator.apply(item)) {
                // Adjacent separators make no empty group, because flush ignores an empty current
                // list; for a, |, |, b the result is [a], [b].
                builder.flush();
            } else {
                builder.add(item);
            }
        }
        return builder.finish();
     }

    final static class PartitionBuilder<T> {
        private final List<List<T>> groups;
        private List<T> current;
        private PartitionBuilder() {
            this.groups = new ArrayList<List<T>>();
            this.current = new ArrayList<T>();
        }
        public final void add(T token) {
            current.add(token);
        }
        public final void flush() {
            if (!current.isEmpty()) {
                groups.add(new ArrayList<T>(current));
                current.clear();
            }
        }
        public final List<List<T>> finish() {
            flush();
            return groups;
        }
    }
}
