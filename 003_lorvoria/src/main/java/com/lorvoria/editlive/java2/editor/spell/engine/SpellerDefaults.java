package com.lorvoria.editlive.java2.editor.spell.engine;

import java.util.Locale;

/**
 * What a spelling engine is loaded for: the language of the editor's locale.
 */
public final class SpellerDefaults {
    public final Locale locale;

    private SpellerDefaults(Locale locale) {
        this.locale = locale;
    }

    public static SpellerDefaults create() {
        return new SpellerDefaults(Locale.getDefault());
    }
}
