/*
 * Holds one of three colour choices: leave unchanged, reset to the default, or use a given colour
 * string. The choice is a three-way Either3 whose first two cases both carry
 * ActionResult.INSTANCE, so they differ only by position. Callers branch with select, and
 * fromString turns a menu label into a setting.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Either3;
import com.lorvoria.h.f.Predicates;

public final class ColorSetting {
    private final Either3<ActionResult, ActionResult, String> delegate;

    private ColorSetting(Either3<ActionResult, ActionResult, String> delegate) {
        this.delegate = delegate;
    }

    public <T>  T select(Function<ActionResult, T> unchanged, Function<ActionResult, T> useDefaultColor, Function<String, T> specifyColor) {
        return delegate.fold(unchanged, useDefaultColor, specifyColor);
    }

    /**
     * All three values are evaluated by the caller before the call, and only the one matching the
     * held case is returned.
     */
    public <T>  T select(T unchanged, T useDefaultColor, T specifyColor) {
        return delegate.fold(
            Predicates.constant(unchanged),
            Predicates.constant(useDefaultColor),
            Predicates.constant(specifyColor)
        );
    }

    public static ColorSetting unchanged() {
        return new ColorSetting(Either3.<ActionResult, ActionResult, String>first(ActionResult.INSTANCE));
    }

    public static ColorSetting defaultValue() {
        return new ColorSetting(Either3.<ActionResult, ActionResult, String>second(ActionResult.INSTANCE));
    }

    /**
     * The more label maps to unchanged, null or the reset label maps to the default, and any other
     * string, even an empty one, is kept as the colour.
     */
    public static ColorSetting fromString(final String s) {
        if (ColorMenuAction.MORE_LABEL.equals(s)) return unchanged();
        if (s == null || ColorMenuAction.RESET_LABEL.equals(s)) return defaultValue();
        return new ColorSetting(Either3.<ActionResult, ActionResult, String>third(s));
    }

    public boolean equals(Object o) {
        ColorSetting other = (ColorSetting) o;
        return delegate.isEqual(other.delegate);
    }

    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        return delegate.fold(
            Predicates.constant("(no change)"),
            Predicates.constant("(default)"),
            Predicates.<String>identity()
        );
    }
}
