/*
 * Parses "true" or "false" in any letter case into a present Boolean and any other string, null
 * included, into none; booleanParser offers the same parse as a Function.
 */
package com.lorvoria.editlive.util;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

public final class BooleanParsers {
    public static final Function<String, Option2<Boolean>> booleanParser = new Function<String, Option2<Boolean>>() {
        @Override
        public Option2<Boolean> apply(String str) {
            return parseBoolean(str);
        }
    };

    public static Option2<Boolean> parseBoolean(final String str) {
        if ("true".equalsIgnoreCase(str)) {
            return Option2.some(true);
        } else if ("false".equalsIgnoreCase(str)) {
            return Option2.some(false);
        } else {
            return Option2.none();
        }
    }
}
