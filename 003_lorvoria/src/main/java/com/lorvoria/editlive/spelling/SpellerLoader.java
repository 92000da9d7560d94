package com.lorvoria.editlive.spelling;

import com.lorvoria.editlive.java2.editor.spell.engine.SpellerDefaults;

/**
 * Given to the editor by its host: loads the spelling engine the editor checks with.
 */
public interface SpellerLoader {
    SpellChecker load(SpellerDefaults defaults) throws SpellerLoaderException;
}
