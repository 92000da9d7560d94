package com.lorvoria.editlive.java2.editor.spelling;

/**
 * A spelling error: where it is, the word, the engine's result bits and the replacement offered.
 * Moving to another error is left to the subclass that finds them.
 */
public abstract class SpellingError {

    int _startOffset;
    int _endOffset;
    String _incorrectWord;
    int _errorType;
    String _suggestedReplacement;

    public abstract SpellingError ignore();

    public abstract SpellingError ignoreAll();

    public String getSuggestedReplacement() {
        return _suggestedReplacement;
    }

    public int getErrorType() {
        return _errorType;
    }

    public String getIncorrectWord() {
        return _incorrectWord;
    }

    public int getEndOffset() {
        return _endOffset;
    }

    public int getStartOffset() {
        return _startOffset;
    }
}
