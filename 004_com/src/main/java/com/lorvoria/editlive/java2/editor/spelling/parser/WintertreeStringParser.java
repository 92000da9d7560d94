package com.lorvoria.editlive.java2.editor.spelling.parser;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.wintertree.ssce.StringWordParser;

import java.util.NoSuchElementException;

/**
 * Adapts StringWordParser to StringParser, joining neighbouring words whose gap is entirely
 * removed content.
 */
public class WintertreeStringParser implements StringParser {

    private final StringWordParser _delegate;
    /**
     * The current word.
     */
    private String _currentWord;
    /**
     * The last word from the parser.
     */
    private String _lastWord;
    /**
     * the current word after removes are considered.
     */
    private String _wordWithoutRemoves;
    private final String _stringToCheck;
    private final OperationManager _operationManager;
    /**
     * The offset of this wordParser in the htmlpane.
     */
    private int _offsetOfWordInDocument;

    public WintertreeStringParser(String stringToCheck, OperationManager operationManager, boolean splitHyphonatedWords) {
        _delegate = new StringWordParser(stringToCheck, splitHyphonatedWords);
        _stringToCheck = stringToCheck;
        _operationManager = operationManager;
    }

    public int getCursor() {
        return _delegate.getCursor();
    }

    public String nextWord() throws NoSuchElementException {
        _lastWord = _currentWord;
        // Read before nextWord, so it is the start offset of the returned word.
        int offset = _delegate.getCursor();
        _currentWord = _delegate.nextWord();
        _currentWord = includeRemovedWords(offset, _currentWord, _delegate, _operationManager, _stringToCheck);
        _wordWithoutRemoves = _operationManager.excludeRemovedWords(_offsetOfWordInDocument + offset, _currentWord);
        return _currentWord;
    }

    /**
     * Add any following words that are separated from the current word only by removed content.
     */
    private String includeRemovedWords(int offset, String currentWord, StringWordParser stringLexer, OperationManager operationManager, String stringToCheck) {
        // Keeps merging while the text between the current word's end and the lexer's cursor is
        // removed. For example, with "ab" at 0, the cursor at 4 and [2,4) removed, the word
        // becomes the substring from 0 to 4 plus the next word's length.
        while (stringLexer.hasMoreElements() &&
                operationManager.isRemoved(_offsetOfWordInDocument + offset + currentWord.length(),
                _offsetOfWordInDocument + stringLexer.getCursor())) {
            int startOfSecondWord = stringLexer.getCursor();
            final String nextWord = stringLexer.nextWord();
            currentWord = stringToCheck.substring(offset, startOfSecondWord + nextWord.length());
        }
        return currentWord;
    }

    /**
     * The word that occurred prior to the word returned by getWordWithoutRemoves.
     * Only valid to call next word.
     */
    public String lastWordWithoutRemoves(){
       // Returns the previous result of nextWord, with any removed content still included.
       return this._lastWord;
    }

    /**
     * Return the word without padded characters removed.
     */
    public String getWordWithoutRemoves() {
        return _wordWithoutRemoves;
    }

    /**
     * Intentionally empty, because this parser keeps no ignore list.
     */
    public void ignoreAll(String wordToIgnore) {
    }

    public boolean hasMoreElements() {
        return _delegate.hasMoreElements();
    }

    public void setCursor(int position) {
        _delegate.setCursor(position);
    }

    /**
     * set the offset where this string will start from the beginning of the document.
     */
    public void setOffsetOfWordInDocument(int startFrom) {
        this._offsetOfWordInDocument = startFrom;
    }
}
