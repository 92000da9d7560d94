package com.lorvoria.editlive.java2.editor.spelling.parser;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hand-written lexer over a char array that yields words to spell check. It skips URLs, email
 * addresses, ignored words and removed content, and trims trailing punctuation.
 */
public class LorvoriaWordParser implements StringParser {

    /**
     * This set is static, so ignoreAll affects every parser instance.
     */
    static final HashSet _ignoringWords = new HashSet();
    final char[] _stringToParse;
    int _currentParserOffset;
    int _emailPatternStartOffset;
    int _startOfTokenOffset;
    final StringBuffer _nextToken;
    boolean _lastCharacterIgnored;
    /**
     * Starts true so that the first hasMoreElements call lexes a token.
     */
    boolean _tokenRetrieved = true;
    static final String DOMAIN_SUFFIXES = "(com|COM|edu|EDU|gov|GOV|us|US|au|AU|info|INFO|org|ORG|net|NET)";
    static final String ACCEPTABLE_LOCAL_PART_CHARACTERS = "[a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.";
    static final String ACCEPTABLE_DOMAIN_PART_CHARACTERS = "([a-zA-Z0-9]+\\.)+(com|COM|edu|EDU|gov|GOV|us|US|au|AU|info|INFO|org|ORG|net|NET)";
    static final String URL_FILE_PART = "(/[a-zA-Z0-9]*\\.[a-zA-Z0-9]*)*";
    static final Pattern urlDomainPattern = Pattern.compile("^([a-zA-Z0-9]+\\.)+(com|COM|edu|EDU|gov|GOV|us|US|au|AU|info|INFO|org|ORG|net|NET)(/[a-zA-Z0-9]*\\.[a-zA-Z0-9]*)*");

    /**
     * Anchored at ^ and applied from the current token start to the end of the text. It only
     * matches an address that begins at that token.
     */
    static final Pattern emailPattern = Pattern.compile("^(" + ACCEPTABLE_LOCAL_PART_CHARACTERS + ")+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");
    /**
     * The last word retrieved by next word. It is the word that occurs before the word returned by the current call
     * to next word.
     */
    String _lastWord;
    /**
     * the word without padding removed.
     */
    private String _wordWithoutRemoves;
    private final OperationManager _operationManager;
    /**
     * The offset of this wordParser in the htmlpane.
     */
    private int _offsetOfWordInDocument;

    public LorvoriaWordParser(String stringToParser, OperationManager operationManager) {
        _operationManager = operationManager;
        _stringToParse = stringToParser.toCharArray();
        _nextToken = new StringBuffer();
        _currentParserOffset = 0;
    }

    /**
     * set the offset where this string will start from the beginning of the document.
     */
    public void setOffsetOfWordInDocument(int startFrom) {
        this._offsetOfWordInDocument = startFrom;
    }

    /**
     * Lexes at most once per nextWord call, so repeated calls return the same answer. An empty
     * token means the text is exhausted.
     */
    public boolean hasMoreElements() {
        if (_tokenRetrieved) {
            getNextToken();
            _tokenRetrieved = false;
        }
        return _nextToken.length() != 0;
    }

    public String nextWord() {
        _tokenRetrieved = true;
        return _nextToken.toString();
    }

    /**
     * Return the word without padded characters removed.
     */
    public String getWordWithoutRemoves() {
        return this._wordWithoutRemoves;
    }

    /**
     * The word that occurred prior to the word returned by getWordWithoutRemoves.
     * Only valid to call next word.
     */
    public String lastWordWithoutRemoves(){
       return this._lastWord;
    }

    public void setCursor(int position) {
        // cursor is zero based, relative to the start of this string.
        _currentParserOffset = position;
    }

    public int getCursor() {
        return _startOfTokenOffset;
    }

    public void ignoreAll(String wordToIgnore) {
        _ignoringWords.add(wordToIgnore);
    }

    private void reset() {
        _nextToken.setLength(0);
    }

    private void lexToken() {
        ignoreNonTokenizableCharacters();
        saveStartOfTokenOffset();
        collectCharactersForToken();
        // Skipped tokens are replaced by lexing the next one in a loop, once per skipped
        // token. The URL check must stay first because it also consumes
        // the rest of the URL. A removed token is skipped only when it is non-empty. Each skip
        // also overwrites _lastWord with the skipped token.
        while (currentWordIsUrl() || currentWordIsEmailAddress() || currentWordIsIgnored() || (currentWordIsRemoved() && notTheEndOfSelection())) {
            _lastWord = _nextToken.toString();
            reset();
            ignoreNonTokenizableCharacters();
            saveStartOfTokenOffset();
            collectCharactersForToken();
        }
        removeValidPunctuationFromToken();
        ignoreNonTokenizableCharacters();
        // Computed from the final token after any skips, using its start offset within this
        // string.
        _wordWithoutRemoves = _operationManager.excludeRemovedWords(_startOfTokenOffset, _nextToken.toString());
    }

    private boolean currentWordIsRemoved() {
        return _operationManager.isRemoved(_offsetOfWordInDocument + _startOfTokenOffset, _offsetOfWordInDocument + _currentParserOffset);
    }

    /**
     * Return true if the current word is not the entire selection.
     */
    private boolean notTheEndOfSelection() {
        int endOffset = _offsetOfWordInDocument + _currentParserOffset;
        int startOffset = _offsetOfWordInDocument + _startOfTokenOffset;
        // Both sides add the same base, so this is true exactly when the token is non-empty.
        return startOffset != endOffset;
    }

    private void saveStartOfTokenOffset() {
        _startOfTokenOffset = _currentParserOffset;
    }

    private boolean currentWordIsIgnored() {
        return _ignoringWords.contains(getCurrentTokenWithoutPunctuation());
    }

    private String getCurrentTokenWithoutPunctuation() {
        String currentToken = _nextToken.toString();
        removeValidPunctuationFromToken();
        String withoutPunctuation = _nextToken.toString();
        _nextToken.setLength(0);
        _nextToken.append(currentToken);
        return withoutPunctuation;
    }

    private void getNextToken() {
        _lastWord = _nextToken.toString();
        reset();
        lexToken();
    }

    private boolean currentWordIsUrl() {
        String word = _nextToken.toString();
        if (isUrl(word)) {
            parseRestOfURL();
            return true;
        }
        return false;
    }


    private boolean isUrl(String word) {
        return wordIsWWWURL(word) ||
                wordIsPrefixedWithURLProtocol(word) ||
                wordIsSuffixedWithAURL(word);
    }

    private boolean currentWordIsEmailAddress() {
        // Takes the whole remaining text rather than the token. Characters that end a token, such
        // as '/' or '=', can still belong to the address this way.
        String word = new String(_stringToParse, _emailPatternStartOffset, _stringToParse.length - _emailPatternStartOffset);
        Matcher matcher = emailPattern.matcher(word);
        return matcher.find();
    }

    private boolean wordIsPrefixedWithURLProtocol(String word) {
        return (word.startsWith("http:") ||
                word.startsWith("https:") ||
                word.startsWith("ftp:"))
                && isDoubleForwardSlash()
                && (prefixIsEndOfString() ||
                noWhiteSpaceFollowingPrefix());
    }

    private boolean wordIsSuffixedWithAURL(String word) {
        Matcher matcher = urlDomainPattern.matcher(word);
        return matcher.find() &&
                (matcher.end() == word.length() || !Character.isLetterOrDigit(word.charAt(matcher.end())));
    }

    private boolean noWhiteSpaceFollowingPrefix() {
        // Only reached when prefixIsEndOfString is false, so this index is within the array.
        return !isWhiteSpace(_stringToParse[_currentParserOffset + 2]);
    }

    private boolean prefixIsEndOfString() {
        return !(_currentParserOffset + 2 < _stringToParse.length);
    }

    private boolean wordIsWWWURL(String word) {
        return word.startsWith("www.") && word.length() > 4;
    }

    private boolean isDoubleForwardSlash() {
        return _currentParserOffset + 1 < _stringToParse.length &&
                _stringToParse[_currentParserOffset] == '/' &&
                _stringToParse[_currentParserOffset + 1] == '/';
    }

    private void ignoreNonTokenizableCharacters() {
        while (hasMoreCharactersToLex() && shouldIgnoreCurrentCharacter()) {
              _currentParserOffset++;
              _lastCharacterIgnored = true;
        }
    }

    /**
     * Characters skipped between tokens: whitespace, isolated symbols, symbols or quotes at a
     * token start, punctuation right after ')', and anything not lexable.
     */
    private boolean shouldIgnoreCurrentCharacter() {
        return currentCharacterWhitespace() ||
                currentCharacterIsolatedAndIgnorable() ||
                currentCharacterIgnoredAtStartOfToken() ||
                currentCharacterPunctuationFollowingParenthesis() ||
                !currentCharacterIsLexable();
    }

    private void collectCharactersForToken() {
        _emailPatternStartOffset = _currentParserOffset;
        while (hasMoreCharactersToLex() && (currentCharacterIsLexable())) {
            moveOffsetForwardByOne();
        }
    }

    private void parseRestOfURL() {
        _emailPatternStartOffset = _currentParserOffset;
        // URL characters are appended to the token, and the whole run is then discarded by the
        // caller's skip.
        while (hasMoreCharactersToLex() && (currentCharacterURLCharacter())) {
            moveOffsetForwardByOne();
        }
    }

    private void moveOffsetForwardByOne() {
        _nextToken.append(_stringToParse[_currentParserOffset]);
        _currentParserOffset++;
        _lastCharacterIgnored = false;
    }

    private void removeValidPunctuationFromToken() {
        removeValidPunctuationFromToken(_nextToken);
    }

    /**
     * Strips either one trailing punctuation mark after a letter, or a valid two-character ending
     * and then one more mark. Examples: "word." gives "word", "word)." gives "word", and "word.\""
     * gives "word".
     */
    private void removeValidPunctuationFromToken(StringBuffer token) {
        if (lastTokenCharacterIsValidPunctuation()) {
            removeLastCharacterInToken(token, 1);
        } else if (lastTwoTokenCharactersValidPunctuation()) {
            removeLastCharacterInToken(token, 2);
            removeAnyRemainingValidPuncuation();
        }
    }

    /**
     * Returns true if the token ends with a single punctuation character or asterix that directly
     * follows a letter.
     */
    private boolean lastTokenCharacterIsValidPunctuation() {
        // A third-from-last punctuation mark blocks removal, so "e.g." keeps its final dot.
        if (nextTokenHasMoreThanTwoCharacters()) {
            return (isLastTokenCharacterPunctuation() || isLastTokenCharacterAsterix()) &&
                    isSecondLastTokenCharacterALetter() &&
                    !isCharacterAtIndexPunctionation(_nextToken.length() - 3);
        } else if (nextTokenHasMoreThanOneCharacter()) {
            return (isLastTokenCharacterPunctuation() || isLastTokenCharacterAsterix()) &&
                    isSecondLastTokenCharacterALetter();
        }
        return false;
    }

    private boolean lastTwoTokenCharactersValidPunctuation() {
        if (nextTokenHasMoreThanTwoCharacters()) {
            char lastCharacter = _nextToken.charAt(_nextToken.length() - 1);
            char penultimateCharacter = _nextToken.charAt(_nextToken.length() - 2);
            return isValidPunctuationFollowedByDoubleQuote(lastCharacter, penultimateCharacter) ||
                    isValidPunctuationFollowedByASingleQuote(lastCharacter, penultimateCharacter) ||
                    isDoubleQuoteFollwedByValidPunctuation(lastCharacter, penultimateCharacter) ||
                    isParenthesisFollowedByValidPunctuation(lastCharacter, penultimateCharacter);
        }
        return false;
    }

    private boolean nextTokenHasMoreThanOneCharacter() {
        return _nextToken.length() > 1;
    }

    private boolean nextTokenHasMoreThanTwoCharacters() {
        return _nextToken.length() > 2;
    }

    private boolean isValidPunctuationFollowedByASingleQuote(char lastCharacter, char penultimateCharacter) {
        return lastCharacter == '\'' &&
                (isPunctuation(penultimateCharacter) || penultimateCharacter == '*' || penultimateCharacter == '%') &&
                penultimateCharacter != '\'';
    }

    private boolean isValidPunctuationFollowedByDoubleQuote(char lastCharacter, char penultimateCharacter) {
        return lastCharacter == '"' &&
                (isPunctuation(penultimateCharacter) || penultimateCharacter == '*' || penultimateCharacter == '%' || penultimateCharacter == '\'') &&
                penultimateCharacter != '"';
    }

    private boolean isParenthesisFollowedByValidPunctuation(char lastCharacter, char penultimateCharacter) {
        return penultimateCharacter == ')' &&
                (isPunctuation(lastCharacter) ||
                        lastCharacter == '*' ||
                        lastCharacter == '%' ||
                        lastCharacter == '\'' ||
                        lastCharacter == '"' ||
                        lastCharacter == '^' ||
                        lastCharacter == '$'
                        );
    }

    /**
     * Validate that based on the the ending two characters.
     * If the last two characters in next token
     * are " followed by a valid punctuation it will return true
     */
    private boolean isDoubleQuoteFollwedByValidPunctuation(char lastCharacter, char penultimateCharacter) {
        return isPunctuation(lastCharacter) &&
                penultimateCharacter == '"' &&
                lastCharacter != '"';
    }

    private void removeAnyRemainingValidPuncuation() {
        if (lastTokenCharacterIsValidPunctuation()) {
            removeLastCharacterInToken(_nextToken, 1);
        }
    }

    /**
     * Assumes the token has at least numberToRemove characters. Both callers check the length
     * first.
     */
    private void removeLastCharacterInToken(StringBuffer token, int numberToRemove) {
        for (int i=0; i < numberToRemove; i++) {
            int lastCharacter = token.length() -1;
            token.deleteCharAt(lastCharacter);
        }
    }

    private boolean isSecondLastTokenCharacterALetter() {
        int lastCharacter = _nextToken.length() -2;
        return Character.isLetter(_nextToken.charAt(lastCharacter));
    }


    private boolean currentCharacterIgnoredAtStartOfToken() {
        // Applies only to the first character of a word that is followed by a non-whitespace
        // character.
        return hasNoProceedingCharacter() && !currentCharacterIsolated() && isCurrentCharacterIgnoredAtStartOfToken();
    }

    private boolean currentCharacterPunctuationFollowingParenthesis() {
        return notAtStartOfStringToParse() &&
                isParenthesisFollowedByValidPunctuation(_stringToParse[_currentParserOffset],
                _stringToParse[_currentParserOffset -1]);
    }

    private boolean notAtStartOfStringToParse() {
        // True from offset 1 on, so there is always a previous character to pair with.
        return !(_currentParserOffset - 1 < 0);
    }

    private boolean currentCharacterIsolatedAndIgnorable() {
        return currentCharacterIgnorableWhenIsolated() && currentCharacterIsolated();
    }

    /**
     * True when the previous character was lexed, when this is the last character, or when
     * whitespace follows.
     */
    private boolean currentCharacterIsolated() {
        return
                (!hasNoProceedingCharacter() ||
                !atLeastOneMoreFollowingCharacterToLex() ||
                isWhiteSpace(_stringToParse[_currentParserOffset + 1]));
    }

    private boolean hasNoProceedingCharacter() {
        // True at the start of the text or right after a skipped character.
        return _lastCharacterIgnored || _currentParserOffset == 0;
    }

    private boolean atLeastOneMoreFollowingCharacterToLex() {
        return _currentParserOffset < _stringToParse.length - 1;
    }

    /**
     * Return true if the last character in the token is valid punctuation.
     */
    private boolean isLastTokenCharacterPunctuation() {
        int lastCharacterIndex = _nextToken.length() - 1;
        return isCharacterAtIndexPunctionation(lastCharacterIndex);
    }

    /**
     * a* is valid
     * assume you cannot place any punctuation before the asterix in a word.
     */
    private boolean isLastTokenCharacterAsterix() {
        return _nextToken.charAt(_nextToken.length() - 1) == '*';
    }

    /**
     * returns true if the character at the specified next token index is valid punctuation.
     * @return  True if the char at index in the token is punctuation that can be lexed.
     */
    private boolean isCharacterAtIndexPunctionation(int index) {
        char character = _nextToken.charAt(index);
        return isPunctuation(character);
    }

    private boolean currentCharacterIsLexable() {
        char character = _stringToParse[_currentParserOffset];
        return Character.isLetterOrDigit(character) ||
                isPunctuation(character) ||
                isLexableSymbol(character) ||
                character == '*' ||
                character == '%';
    }

    private boolean currentCharacterURLCharacter() {
        char character = _stringToParse[_currentParserOffset];
        return Character.isLetterOrDigit(character) ||
                character == '.' ||
                character == '/' ||
                character == '?' ||
                character == '#' ||
                character == '&' ||
                character == '=' ||
                character == '%';
    }

    private boolean isCurrentCharacterIgnoredAtStartOfToken() {
        char character = _stringToParse[_currentParserOffset];
        return isLexableSymbol(character) || isDoubleQuote(character);
    }

    /**
     * Can the current character be ignored when it appears in isolation of text to lex, ie was the
     * last ignored character or is at start of text and no following characters or the next character is whitespace.
     */
    private boolean currentCharacterIgnorableWhenIsolated() {
        char character = _stringToParse[_currentParserOffset];
        // An apostrophe and '(' are lexable symbols but are kept even when isolated.
        return !specialCaseNotIgnoredWhenIsolated(character) &&
                (isLexableSymbol(character) || character == '%');
    }

    private boolean currentCharacterWhitespace() {
        char character = _stringToParse[_currentParserOffset];
        return isWhiteSpace(character);
    }

    private boolean specialCaseNotIgnoredWhenIsolated(char character) {
        return character == '\'' || character == '(';
    }

    private boolean isLexableSymbol(char character) {
        return character == '~' ||
                character == '\'' ||
                character == '(' ||
                character == '@' ||
                character == '#' ||
                character == '$' ||
                character == '^' ||
                character == '&' ||
                character == '_' ||
                character == '+' ||
                character == '|';
    }

    private boolean isPunctuation(char character) {
        return character == ',' || character == '.' || character == '?' ||
                character == '!' || character == ':' || character == ';' || isDoubleQuote(character);
    }

    private boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    private boolean isDoubleQuote(char character) {
        return character == '"';
    }

    private boolean hasMoreCharactersToLex() {
        return _currentParserOffset < _stringToParse.length;
    }
}
