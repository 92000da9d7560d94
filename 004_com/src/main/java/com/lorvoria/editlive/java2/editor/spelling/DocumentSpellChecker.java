package com.lorvoria.editlive.java2.editor.spelling;

/**
 * Spell checks a document. Spell checks from the begining to end of a document. Auto corrects
 * are ignored, and only input from the user dictates when the spell checker stops/starts.
 */
public class DocumentSpellChecker extends SpellingError {

    //The iterator that communicates with the sentry session
    private final SpellingIteratorInterface _misspelledWordIterator;
    
    /**
     * Creates a supplier of spelling errors. Spell checks from the begining to end of a document. Auto corrects 
     * are ignored, and only input from the user dictates when the spell checker stops/starts.
     * @param misspelledWordIterator the iterator interface which actually does the work
     */
    public DocumentSpellChecker (SpellingIteratorInterface misspelledWordIterator) {
        this._misspelledWordIterator = misspelledWordIterator;
    }

    /**
     * Moves to the first find of an error from the begining of the document.
     * @return returns itself with new errorType, incorrectWord, startOffset
     */
    SpellingError start () {
        // An offset of 0 skips setOffset, so the iterator keeps its own starting position.
        return start (0);
    }

    /**
     * Moves to the first find of an error from the given offset
     * @param offset start the search from that character offset
     * @return returns itself with new errorType, incorrectWord, startOffset
     */
    SpellingError start (int offset) {
        if (offset != 0) {
            _misspelledWordIterator.setOffset (offset);
        }
        return nextSpellingError ();
    }

    /**
     * Finds the next error
     * @return returns itself with new errorType, incorrectWord, startOffset
     */
    private SpellingError nextSpellingError () {
        // Returns null when the iterator finds no further error. Otherwise this same object is
        // overwritten and returned, so a result a caller kept earlier changes too.
        if (_misspelledWordIterator.next ()) {

            _startOffset = _misspelledWordIterator.getOffset ();
            // The end offset uses the length of getWord, but the reported word comes from
            // getWordWithoutRemoves, so the two can differ in length.
            _endOffset = _startOffset + _misspelledWordIterator.getWord ().length ();
            _incorrectWord = _misspelledWordIterator.getWordWithoutRemoves ();
            _errorType = _misspelledWordIterator.getResult ();
            _suggestedReplacement = _misspelledWordIterator.getAutoCorrectWord ();

            return this;
        } else {
            return null;
        }
    }

    /**
     * Find the next error from where this error ends.
     * @return returns itself with new errorType, incorrectWord, startOffset
     */
    public SpellingError ignore () {
        // Nothing is recorded for the current word; the iterator just advances past it.
        return nextSpellingError ();
    }

    /**
     * Ignore this error and all following errors of the same word.
     * @return returns itself with new errorType, incorrectWord, startOffset
     */
    public SpellingError ignoreAll () {
        // Needs a current error, since it passes this error's word to the iterator before
        // advancing.
        _misspelledWordIterator.ignoreAll (getIncorrectWord ());
        return  nextSpellingError();
    }


    /**
     * These delegate to the superclass getters and expose the fields set by nextSpellingError.
     */
    public String getSuggestedReplacement () {
        return super.getSuggestedReplacement ();
    }

    public int getErrorType () {
        return super.getErrorType ();
    }

    public String getIncorrectWord () {
        return super.getIncorrectWord ();
    }

    public int getEndOffset () {
        return super.getEndOffset ();
    }

    public int getStartOffset () {
        return super.getStartOffset ();
    }
}
