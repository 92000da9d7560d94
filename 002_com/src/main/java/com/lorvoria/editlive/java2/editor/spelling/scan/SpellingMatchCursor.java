/*
 * Walks a SpellingScanner one reported word at a time. Each step copies the scanner's current
 * result into this object's fields and returns the same object, or returns null once the scanner
 * finds nothing more.
 */
package com.lorvoria.editlive.java2.editor.spelling.scan;

import com.lorvoria.editlive.java2.editor.spelling.settings.SpellingSettings;

public final class SpellingMatchCursor extends SpellingMatch {
    private final SpellingScanner scanner;
    private final SpellingSettings settings;
    public SpellingMatchCursor(final SpellingScanner scanner, final SpellingSettings settings) {
        this.scanner = scanner;
        this.settings =settings;
    }
    public final SpellingMatch seekTo(final int offset) {
        // Offset 0 leaves the scanner where it stands; any other offset moves it first.
        if (offset != 0) scanner.seek(offset);
        return loadCurrent();
    }
    private SpellingMatch loadCurrent() {
        if (scanner.findNext()) {
            // start takes the scanner's wordEnd, which findNext sets to the token's start offset.
            // end adds the length of the token string.
            this.start = scanner.getWordEnd();
            this.end = this.start + scanner.getWord().length();
            this.word = scanner.getCurrentWord();
            this.status = scanner.getStatus();
            this.suggestions = scanner.getSuggestions();
            return this;
        }
        return null;
    }
    public final SpellingMatch next() {
        return loadCurrent();
    }
    public final SpellingMatch learnWord() {
        // The word is recorded as learned in settings before moving on, so later scans accept it
        // through isLearned.
        settings.learn(getWord());
        return loadCurrent();
    }
}
