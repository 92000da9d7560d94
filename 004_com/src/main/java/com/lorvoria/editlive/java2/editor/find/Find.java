/*
 * Keeps the state of one text search: the search string, the document text, and the index the next
 * search starts from. With Match case off, both the string and the document are lower-cased when
 * set, and an unchanged copy of the document is kept so a replacement can follow the case of the
 * text it replaces. A search step is findNext, then found, then isWordFound, which always moves
 * the index past the match. setMatchCase must come before setSearchString and setSearchDocument,
 * because both read the flag.
 */
package com.lorvoria.editlive.java2.editor.find;

public class Find {

    String _searchString;
    String _searchDocument = "";
    String _originalSearchDocument;
    boolean _matchCase;
    /**
     * Where the next indexOf starts; getReplacementString also reads it as the end of the current
     * match.
     */
    int _lastIndexSearchedTo;
    /**
     * Holds -1 after findNext finds nothing.
     */
    int _location;
    boolean _wholeWord;

    void setMatchCase(boolean matchCase) {
        _matchCase = matchCase;
    }

    void setWholeWord(boolean wholeWord) {
        _wholeWord = wholeWord;
    }

    /**
     * With whole-word on, returns true only when the characters beside the match are not letters
     * or digits, or the match touches a document end: for "cat" in "cat catalog", the match at 0
     * passes and the one at 4 fails.
     */
    boolean isWordFound() {
        boolean doSearch = false;
        if (_wholeWord) {
            //Check previous character
            if (getLocation() == 0 || !Character.isLetterOrDigit(searchDocumentCharacterAt(getLocation() - 1))) {
                //Check following character
                if ((getLocation() + getSearchStringLength()) < getSearchDocumentLength()) {
                    if (!Character.isLetterOrDigit(searchDocumentCharacterAt(getLocation() + getSearchStringLength()))) {
                        doSearch = true;
                    }
                } else {
                    doSearch = true;
                }
            }
        } else {
            doSearch = true;
        }
        updateSearchIndex();
        return doSearch;
    }


    void setSearchString(String search) {
        _searchString = convertNonBreakingSpacesToSpaces(search);
        if (!_matchCase) {
            _searchString = _searchString.toLowerCase();
        }
    }

    String getSearchString() {
        return _searchString;
    }

    void setSearchDocument(String document) {
        _searchDocument = convertNonBreakingSpacesToSpaces(document);
        if (_matchCase) {
            _originalSearchDocument = _searchDocument;
        } else {
            _originalSearchDocument = _searchDocument;
            _searchDocument = _searchDocument.toLowerCase();
        }
    }

    String getSearchDocument() {
        return _searchDocument;
    }

    void setLocation(int location) {
        _location = location;
    }

    int getLocation() {
        return _location;
    }

    void setLastIndexSearchedTo(int index) {
        _lastIndexSearchedTo = index;
    }

    int getLastIndexSearchedTo() {
        return _lastIndexSearchedTo;
    }

    int getSearchStringLength() {
        return _searchString.length();
    }

    int getSearchDocumentLength() {
        return _searchDocument.length();
    }

    /**
     * Null is returned unchanged.
     */
    static String convertNonBreakingSpacesToSpaces(String text) {
        if (text != null) {
            // Need to convert any &nbsp; to spaces to make sure
            // html strings match the exact text which in the document
            // model.
            text = text.replace('\u00A0', ' ');
        }
        return text;
    }

    boolean found() {
        return (_location != -1);
    }

    void findNext() {
        _location = indexOf(_lastIndexSearchedTo);
    }

    int indexOf(int searchIndex) {
        return _searchDocument.indexOf(_searchString, searchIndex);
    }

    char searchDocumentCharacterAt(int index) {
        return _searchDocument.charAt(index);
    }

    void updateSearchIndex() {
        setLastIndexSearchedTo(_location + _searchString.length());
    }

    /**
     * Valid only once the index has moved past the match. With Match case off, a match of "CAT"
     * turns "dog" into "DOG" and a match of "Cat" turns it into "Dog"; other matches leave it
     * unchanged.
     */
    public String getReplacementString(String replacement) {
        String originalStr = _originalSearchDocument.substring(_location, _lastIndexSearchedTo);
        if (originalStr.length() != 0 && !_matchCase) {

            if (isAllUpperCase(originalStr)) {
                replacement = replacement.toUpperCase();
            } else {
                if (isAllUpperCase(originalStr.substring(0, 1)) && replacement.length() != 0) {
                    replacement = (new StringBuffer()).append(replacement.substring(0, 1).toUpperCase()).append(replacement.substring(1)).toString();
                }

            }
        }
        return replacement;
    }

    /**
     * Any non-letter gives false, so "A1" is not all capitals; an empty string gives true.
     */
    private boolean isAllUpperCase(String text) {
        char[] textArray = text.toCharArray();
        for (int x = 0; x < textArray.length; x++) {
            if (Character.isLetter(textArray[x])) {
                if (!Character.isUpperCase(textArray[x])) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
