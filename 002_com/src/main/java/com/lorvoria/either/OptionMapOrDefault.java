/*
 * Reads an Option2 through mapOr: a some gives the mapper's result, and a none gives the stored
 * default without calling the mapper.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.Function;

final class OptionMapOrDefault<A, B> implements Function<Option2<A>, B> {
    private Function<A, B> mapper;
    private B defaultValue;

    OptionMapOrDefault(Function<A, B> mapper, B defaultValue) {
        this.mapper = mapper;
        this.defaultValue = defaultValue;
    }

    public B apply(Option2<A> option) {
        return option.mapOr(mapper, defaultValue);
    }
}
