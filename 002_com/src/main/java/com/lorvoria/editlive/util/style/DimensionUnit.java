package com.lorvoria.editlive.util.style;

import java.util.Locale;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * The CSS float of an embedded item: the side it keeps to, or none.
 */
public enum DimensionUnit {
    LEFT("left"),
    RIGHT("right"),
    NONE("none");

    /**
     * Reads a CSS float value, ignoring case and spaces; other text gives none.
     */
    public static final Function<String, Option2<DimensionUnit>> PARSER = new Function<String, Option2<DimensionUnit>>() {
        public Option2<DimensionUnit> apply(final String value) {
            if(value != null) {
                final String key = value.trim().toLowerCase(Locale.ENGLISH);
                for(final DimensionUnit unit : values()) {
                    if(unit.cssName.equals(key)) {
                        return Option2.some(unit);
                    }
                }
            }
            return Option2.none();
        }
    };

    private final String cssName;

    DimensionUnit(final String cssName) {
        this.cssName = cssName;
    }

    public String cssValue() {
        return cssName;
    }

    public String getCssName() {
        return cssName;
    }
}
