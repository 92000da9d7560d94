package com.lorvoria.editlive.java2.config;

import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.either.NonBlankString;

/**
 * A content language the configuration offers: the name shown, the language code, and its text
 * direction.
 */
public final class LangDirConfig {

    public final NonBlankString display;
    public final NonBlankString language;
    public final DirectionValue direction;

    private LangDirConfig(final NonBlankString display, final NonBlankString language, final DirectionValue direction) {
        this.display = display;
        this.language = language;
        this.direction = direction;
    }

    public static LangDirConfig of(final NonBlankString display, final NonBlankString language, final DirectionValue direction) {
        return new LangDirConfig(display, language, direction);
    }

    @Override
    public String toString() {
        return display.toString();
    }
}
