package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;

/**
 * Iterates over the misspelt words of a string using a spelling dictionary and a word parser.
 */
public class SpellingIterator implements SpellingIteratorInterface {

    protected final SpellingDictionary _session;

    protected final String _stringToCheck;

    private String _word;

    protected final StringParser _parser;

    private int _offset;

    /**
     * Stays -1 until next() runs. next() resets it to 0, and a match sets the dictionary result or
     * one of the codes below.
     */
    private int _checkResult = -1;

    String _wordWithoutRemoves;

    private String _autoCorrect;

    boolean _detectDoubledWords;
    boolean _skipTags;
    
    /**
	 * Used by isOffsetInTag() for caching.
	 */
	int _lastTagEndOffset;

    /**
     * Interactive form: doubled words are reported, and in code view any text inside tags is
     * skipped.
     */
    public SpellingIterator(int startFrom, String stringToCheck, final SpellingDictionary session, final StringParser parser, boolean codeView) {
        this(stringToCheck, session, parser);
        setOffset(startFrom);
        _detectDoubledWords = true;
        _skipTags = codeView;
    }

    /**
     * This form leaves doubled-word detection and tag skipping off.
     */
    public SpellingIterator(String stringToCheck, SpellingDictionary session, StringParser parser) {
        this._stringToCheck = stringToCheck;
        this._session = session;
        this._parser = parser;
    }

    public String getWord() {
        return this._word;
    }

    public int getResult() {
        return this._checkResult;
    }

    /**
     * The previous match is cleared first, so after a false return getWord() is null and
     * getOffset() is -1.
     */
    public boolean next() {
        this._word = null;
        this._autoCorrect = null;
        this._offset = -1;
        _checkResult = 0;
        while (this._parser.hasMoreElements()) { // ie while there are still words to check, but current word is spelled
            // correctly
            int offset = _parser.getCursor();

            String word = _parser.nextWord();
            if (isOffsetInTag(offset)) {
                continue;
            }
            _wordWithoutRemoves = _parser.getWordWithoutRemoves();
            // Order of checks: a dictionary miss wins over a doubled word, which wins over a lone
            // punctuation mark.
            if (isCurrentWordMisspelt()) {
                this._offset = offset;
                this._word = word;
                break;
            }
        }
        return (this._word != null);
    }

    private boolean isCurrentWordMisspelt() {
        // A word left empty after removals is never reported.
        return _wordWithoutRemoves.length() != 0 && isCurrentNonEmptyWordMisspelt();
    }

    private boolean isCurrentNonEmptyWordMisspelt() {
        if (wordIsMisspelt()) {
            this._autoCorrect = this._session.getAutoCorrectWord();
            this._checkResult = _session.getResult();
            return true;
        } else if (doubleWord()) {
            this._autoCorrect = null;
            this._checkResult = 4; // doubled word
            return true;
        } else if (lorvoriaLexerReturnNonLetterSingleCharacter()) {
            // situation where the parser returned a single non letter character as a word - eg "?"
            this._autoCorrect = null;
            this._checkResult = 16; // invalid word
            return true;
        }
        return false;
    }

    private boolean doubleWord() {
        String lastWordWithoutRemoves = _parser.lastWordWithoutRemoves();
        return _detectDoubledWords && lastWordWithoutRemoves != null
                && lastWordWithoutRemoves.equalsIgnoreCase(this._wordWithoutRemoves);
    }

    private boolean lorvoriaLexerReturnNonLetterSingleCharacter() {
        return _wordWithoutRemoves.length() == 1 && !Character.isLetterOrDigit(_wordWithoutRemoves.charAt(0));
    }

    private boolean wordIsMisspelt() {
        return !this._session.check(_wordWithoutRemoves);
    }

    public int getOffset() {
        return this._offset;
    }

    public void setOffset(int offset) {
        // A cursor at the very end is moved onto the last character and the word there is
        // consumed, so next() resumes after it.
        if (offset == _stringToCheck.length()) {
            _parser.setCursor(offset - 1); // ie to validate end of line.
            if (_parser.hasMoreElements()) // sanity check to avoid throwing a nasty
                _parser.nextWord(); // this will be slightly less efficient, but they aren't going to keep hitting the
            // same char eventually
        } else {
            _parser.setCursor(offset);
        }
        // The cursor may move backwards, so tag scanning restarts from the start of the text.
        _lastTagEndOffset = 0;
    }

    /**
     * Gets the current word presented by iterator.
     * 
     * @return Current word that is spell-checked.
     */
    public String getWordWithoutRemoves() {
        return _wordWithoutRemoves;
    }

    public String getAutoCorrectWord() {
        return _autoCorrect;
    }

    /**
     * The parser also records ignored words, but only when LorvoriaWordParser is in use.
     */
    public void ignoreAll(String word) {
        if (StringParserFactory.getUseLorvoriaParser()) {
            this._parser.ignoreAll(word);
        }
        this._session.ignoreAll(word);
    }
    
    /**
     * A '<' opens a tag, and the character after a '>' closes it. In "<b>x", offset 1 is inside a
     * tag and offset 3 is not.
     */
    boolean isOffsetInTag(int offset) {
		if (!_skipTags)
			return false;
		boolean inTag = false;
		for (int i = _lastTagEndOffset; i <= offset; i++) {
			if (_stringToCheck.charAt(i) == '<')
				inTag = true;
			else {
				if (i > 0 && _stringToCheck.charAt(i - 1) == '>') {
					inTag = false;
					_lastTagEndOffset = i;
				}
			}
		}
		return inTag;
	}
}
