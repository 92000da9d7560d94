package com.lorvoria.editlive.java2.editor.spelling.settings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The words the user has told the spell check to accept in this session.
 */
public final class SpellingSettings {

    private final Set<String> learned = Collections.synchronizedSet(new HashSet<String>());

    public void learn(final String word) {
        learned.add(word);
    }

    public boolean isLearned(final String word) {
        return learned.contains(word);
    }
}
