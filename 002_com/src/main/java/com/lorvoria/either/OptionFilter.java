/*
 * Function that filter hands to Option2.bind: when the predicate accepts the value it returns the
 * stored option itself, and otherwise none.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.Function;

final class OptionFilter<T> implements Function<T, Option2<T>> {

    private Option2<T> option;
    private Function<T, Boolean> predicate;

    OptionFilter(Option2<T> option, Function<T, Boolean> predicate) {
        this.option = option;
        this.predicate = predicate;
    }

    @Override
    public Option2<T> apply(T value) {
        return predicate.apply(value) ? option : Option2.<T>none();
    }
}
