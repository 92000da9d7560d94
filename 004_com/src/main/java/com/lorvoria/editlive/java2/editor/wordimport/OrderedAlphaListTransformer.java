/*
 * Rewrites Word-exported HTML so that runs of paragraphs styled with "mso-list:" become nested
 * ordered lists. The buffer is edited in place, and position fields carry state from one step to
 * the next. Each loop pass records the current item's text into _listItems, finds the following
 * item, and decides whether the list goes on. When it ends, the original paragraphs are swapped
 * for the generated <ol> markup and the search resumes after it. The marker text picks type 'i',
 * 'a' or none, and the "level" digit sets nesting; a marker like "1.2" leaves that whole list
 * unreplaced.
 */
package com.lorvoria.editlive.java2.editor.wordimport;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderedAlphaListTransformer {
    /**
     * Index of the '<' that opens the current item's paragraph tag.
     */
    private int _listItemStartIndex;
    /**
     * Index of the '<' of the current item's closing "</p>", or the buffer length; adding 4 steps
     * past that tag.
     */
    private int _endOfListItem;
    /**
     * -1 means no list is in progress; it is set from a list's first item and reset once the list
     * is written out or passed over.
     */
    private int _startOfListIndex = -1;
    /**
     * Where the next call to lookForNextListItem starts searching.
     */
    private int _searchFromIndex;
    /**
     * Index of the current "mso-list:" match, or -1 when none is left, which ends the main loop.
     */
    private int _listIndex;
    private String _listType;
    /**
     * Type of the list's first item, used for the outer <ol>.
     */
    private String _firstType;
    /**
     * The document being rewritten; every index field points into this buffer.
     */
    private StringBuffer _buffer;
    /**
     * Markup for the list being built: <li> items plus any nested <ol> tags.
     */
    private StringBuffer _listItems;
    /**
     * Nesting depth, where 1 is the outer list.
     */
    private int _currentLevel;

    public String transform(String content) {
        initialize(content);
        return transform();
    }

    private String transform() {
        // The next item must be found before the current list is closed, because only the text
        // between the two items shows whether they belong to the same list.
        while (listItemFound()) {
            addListItem();
            locateNextListItemToTranslate();
            handleListItemFound();
            lookForNextListItem();
        }
        // Appends to the document end, not to _listItems; finalizeLastList has normally already
        // brought the level back to 1.
        closeAnyOpenOLTags();
        return translatedContent();
    }

    private void closeAnyOpenOLTags() {
        while (_currentLevel > 1) {
            _buffer.append("</ol>");
            _currentLevel--;
        }
    }

    private void initialize(String content) {
        _buffer = new StringBuffer(content);
        _listItems = new StringBuffer();
        _currentLevel = 1;
        // The first search starts at _searchFromIndex, which this method does not reset.
        lookForNextListItem();
    }

    private boolean listItemFound() {
        return _listIndex > -1;
    }

    private void addListItem() {
        appendCurrentListItemToList(getCurrentListItem());
    }

    private void appendCurrentListItemToList(String listContent) {
        _listItems.append("<li>");
        _listItems.append(listContent);
        _listItems.append("</li>");
    }

    private void handleListItemFound() {
        if (listItemFound()) {
            processNextListItem();
        } else {
            finalizeLastList();
        }
    }

    private void lookForNextListItem() {
        searchForListItemFromIndex(_searchFromIndex);
        // Accepts a match only if the nearest '<' before it opens a tag starting with 'p', so the
        // style sits on a paragraph; otherwise the search resumes 8 characters past the match.
        while (_listIndex > -1) {
            int tagIndex = _listIndex - 1;
            while (tagIndex > -1 && _buffer.charAt(tagIndex) != '<') {
                tagIndex--;
            }
            if (tagIndex <= -1) {
                continue;
            }
            if (_buffer.charAt(tagIndex + 1) == 'p') {
                break;
            }
            searchForListItemFromIndex(_listIndex + 8);
        }
    }

    private void locateNextListItemToTranslate() {
        searchForListItemFromIndex(_endOfListItem);
    }

    private void searchForListItemFromIndex(int fromIndex) {
        int msoListIndex = _buffer.indexOf("mso-list:", fromIndex);
        int msoListNoneIndex = _buffer.indexOf("mso-list:none", fromIndex);
        // Both searches hit the same index exactly when the first match is "mso-list:none". The
        // retry starts 13 characters past that match. When nothing is found, _listIndex is left at -1.
        if (foundAndEqual(msoListIndex, msoListNoneIndex)) {
            searchForListItemFromIndex(msoListNoneIndex + "mso-list:none".length());
        } else {
            _listIndex = msoListIndex;
        }
    }

    private boolean foundAndEqual(int msoListIndex, int msoListNoneIndex) {
        return msoListIndex != -1 && msoListIndex == msoListNoneIndex;
    }

    private String translatedContent() {
        return _buffer.toString();
    }

    private void processNextListItem() {
        removeEmptyParagraphBetweenListItemsIfPresent();
        // The list ends unless only "</p>" and whitespace separate this item from the next.
        if (endOfCurrentList(findListItemsStartIndexInBuffer())) {
            // In this branch replaceListInBufferWithNewList overwrites _searchFromIndex again, so
            // its value is the one that counts.
            updateSearchFromIndex();
            translateFoundListInBuffer();
            resetGeneratedListBuffer();
        } else {
            // The list goes on; searching from just past this item's "</p>" finds the next item
            // again.
            updateSearchFromIndex();
        }
    }

    private void resetGeneratedListBuffer() {
        _listItems.setLength(0);
    }

    final Pattern _nbspPattern = Pattern.compile("^\\s*</p>\\s*<p>&nbsp;</p>\\s*$");
    private int _replacementLength;

    private void removeEmptyParagraphBetweenListItemsIfPresent() {
        int startIndexOfNextListItem = findListItemsStartIndexInBuffer();
        String textBetweenListItems = _buffer.substring(_endOfListItem, startIndexOfNextListItem);
        Matcher matcher = _nbspPattern.matcher(textBetweenListItems);
        if (matcher.find()) {
            // Keeps the current item's "</p>" and drops the blank "<p>&nbsp;</p>" paragraph, so
            // endOfCurrentList then sees only "</p>" and the list is not split.
            _buffer.delete(_endOfListItem + 4, startIndexOfNextListItem);
            // Shifts _listIndex left by the deleted length so it still points at "mso-list:".
            // Example: end 100 and next start 120 delete 16 characters, so 130 becomes 114.
            _listIndex -= startIndexOfNextListItem - (_endOfListItem + 4);
        }
    }

    private void finalizeLastList() {
        replaceListInBufferWithNewList();
    }

    private void translateFoundListInBuffer() {
        replaceListInBufferWithNewList();
        // Restores the default so the next list is replaced unless one of its items sets this
        // false again.
        _replaceList = true;
    }

    private void replaceListInBufferWithNewList() {
        // Closes nested levels first so the generated markup is balanced.
        while (_currentLevel > 1) {
            downOneLevel();
        }
        // When false, the original paragraphs stay as they are and the search resumes at the last
        // item's end.
        if (_replaceList) {
            replace_MSO_List_With_HTML_List();
            resetSearchFromIndexToEndOfReplacedText();
        } else {
            resetSearchFromIndexToEndOfLastListNotReplaced();
        }
        resetStartOfListIndex();
        _firstType = null;
    }

    private void resetStartOfListIndex() {
        _startOfListIndex = -1;
    }

    private void resetSearchFromIndexToEndOfLastListNotReplaced() {
        _searchFromIndex = _endOfListItem;
    }

    private void resetSearchFromIndexToEndOfReplacedText() {
        // The replacement changed the buffer length, so the resume point is computed from the list
        // start plus the new text length.
        _searchFromIndex = _startOfListIndex + _replacementLength;
    }

    private void replace_MSO_List_With_HTML_List() {
        String list = getList();
        // Covers the span from the first item's "<p" through the last item's "</p>" (hence +4).
        _buffer.replace(_startOfListIndex, _endOfListItem + 4, list);
        _replacementLength = list.length();
    }

    private String getList() {
        // _firstType is set only while null, so each list takes its first item's type. An empty
        // type still writes type=''.
        String list = new StringBuffer().append("<ol type='").append(_firstType).append("'>")
                .append(_listItems).append("</ol>").toString();
        _listItems.setLength(0);
        return list;
    }

    private void updateSearchFromIndex() {
        _searchFromIndex = _endOfListItem + 4;
    } // +4 lengths of '</p>'

    final Pattern _endOfListParagraphTagPattern = Pattern.compile("^</p>\\s*$");
    private boolean _replaceList = true;

    private boolean endOfCurrentList(int startOfNextListItem) {
        String possibleEndOfParagraphTag = _buffer.substring(_endOfListItem, startOfNextListItem);
        Matcher matcher = _endOfListParagraphTagPattern.matcher(possibleEndOfParagraphTag);
        // Example: "</p>\n" between two items keeps them together; "</p><p>Text</p>" ends the
        // list.
        return !matcher.find();
    }

    private String getCurrentListItem() {
        _listItemStartIndex = findListItemsStartIndexInBuffer();
        if (_startOfListIndex == -1) {
            _startOfListIndex = _listItemStartIndex;
        }
        // Returns the index just past the marker text, such as "a" or "iv".
        int indexOfListType = setListType();
        if (isACustomListType(indexOfListType)) {
            // For a marker like "1.2" the level is not read, and the list is later left
            // unreplaced.
            _replaceList = false;
        } else {
            checkLevelOfList();
        }
        return getListItem(indexOfListType);
    }

    private void checkLevelOfList() {
        int levelIndex = _buffer.indexOf("level", _listItemStartIndex);
        // Reads only the one character after "level", so "level2" gives 2.
        String levelString = _buffer.substring(levelIndex + 5, levelIndex + 6);
        int level = Integer.parseInt(levelString);
        if (level != _currentLevel) {
            adjustLevelTo(level);
        }
    }

    private void adjustLevelTo(int level) {
        // Opens at most one level per item. Example: at level 1, an item marked level3 appends one
        // "<ol>" and the current level becomes 2.
        if (level > _currentLevel) {
            upOneLevel();
        } else if (level < _currentLevel) {
            while (level != _currentLevel) {
                downOneLevel();
            }
        }
    }

    private void downOneLevel() {
        _listItems.append("</ol>");
        _currentLevel--;
    }

    private void upOneLevel() {
        _listItems.append("<ol");
        // An empty type gives a plain "<ol>".
        if (_listType.length() != 0) {
            _listItems.append(" type='").append(_listType).append('\'');
        }
        _listItems.append('>');
        _currentLevel++;
    }

    private String getListItem(int indexOfListType) {
        int startOfListItem = getStartOfListItemIndex(indexOfListType + 1); // Get item after list style Number.
        // The end is the '<' of "</p>", so the item text excludes that tag.
        _endOfListItem = getEndOfListItemIndex(startOfListItem);
        return _buffer.substring(startOfListItem, _endOfListItem);
    }

    private int setListType() {
        int indexOfListType = findIndexOfListType();
        char characterAfterListType = _buffer.charAt(indexOfListType);
        // Handles markers like "(a)" by stepping over the '('.
        if (characterAfterListType == '(') {
            indexOfListType++;
        }
        indexOfListType = setListTypeFromList(indexOfListType);
        // Steps one more only when the first marker character was ')' or '.'.
        return modifyStartIfFoundEndOfListTypeNumerator(indexOfListType, characterAfterListType);
    }

    private boolean isACustomListType(int indexOfListType) {
        // Example: "1.2" matches; "1." and "12" do not.
        return Pattern.compile("[0-9]\\.[0-9]").matcher(getListItemIndexString(indexOfListType)).find();
    }

    private String getListItemIndexString(int fromIndex) {
        int i = fromIndex;
        int startIndex = i;
        // Collects the run of digits and dots starting at fromIndex.
        while (_buffer.charAt(i) == '.' || Character.isDigit(_buffer.charAt(i))) {
            i++;
        }
        return _buffer.substring(startIndex, i);
    }

    private int setListTypeFromList(int startIndex) {
        int indexOfListType = startIndex;
        _listType = null;
        // Roman numerals are tried first so "i" or "iv" gets type "i" rather than "a".
        int lengthOfRomanNumeral = typeIsLowerCaseRomanNumerals(indexOfListType);
        if (lengthOfRomanNumeral > 0) { // We found a roman numeral.
            _listType = "i";
            indexOfListType += lengthOfRomanNumeral;
        } else {
            // Might be a letter a,b,c,d, etc
            _listType = typeIsLowerCaseLetters(indexOfListType) ? "a" : "";
        }
        if (_firstType == null) {
            _firstType = _listType;
        }
        return indexOfListType;
    }

    private boolean typeIsLowerCaseLetters(int indexOfListType) {
        // Only the first character is checked: "b" gives "a", while "A" or "1" give "".
        return Character.isLowerCase(_buffer.charAt(indexOfListType));
    }

    /**
     * Anchored to the whole candidate; it also matches empty text, which the caller rejects.
     */
    final Pattern _lowerCaseRomanNumeralPattern = Pattern.compile("\\A(?:m{0,4}(?:cm|cd|d?c{0,3})(?:xc|xl|l?x{0,3})(?:ix|iv|v?i{0,3}))\\Z");

    /**
     * True while findStartOfListItemText is past an entity; cleared before that method returns.
     */
    boolean _entityRemoved;

    /**
     * Returns the match length. It returns -1 when there is no candidate, when the candidate
     * contains "&nbsp;", or when the pattern matches only empty text.
     */
    private int typeIsLowerCaseRomanNumerals(int indexOfListType) {
        // The candidate runs from the marker to the first ')' or '.' after it.
        int endOfPossibleNumeral = getPossibleEndOfNumeral(indexOfListType);
        if (endOfPossibleNumeral > 0) {
            String romanNumeral = _buffer.substring(indexOfListType, endOfPossibleNumeral);
            if (!romanNumeral.contains("&nbsp;")) {
                Matcher matcher = _lowerCaseRomanNumeralPattern.matcher(romanNumeral);
                if (matcher.find()) {
                    if (matcher.start() != matcher.end()) {
                        return matcher.end() - matcher.start();
                    }
                }
            }
        }
        return -1;
    }

    private int getPossibleEndOfNumeral(int indexOfListType) {
        int indexOfclosingBracket = _buffer.indexOf(")", indexOfListType);
        int indexOfFullStop = _buffer.indexOf(".", indexOfListType);
        // Takes whichever of the first ')' and the first '.' comes earlier.
        return indexOfclosingBracket > 0 && (indexOfFullStop < 0 || indexOfclosingBracket < indexOfFullStop)
                ? indexOfclosingBracket : indexOfFullStop;
    }

    private int getEndOfListItemIndex(int startOfListItem) {
        int endOfListItem = startOfListItem;
        boolean endOfListFound = false;
        int pointer = startOfListItem;
        while (!endOfListFound) {
            // Grows the item up to a '<' that begins "</p>" (any case) or the buffer end; other
            // inline tags stay in the item text.
            if (indexIsInListItem(pointer)) {
                endOfListItem = ++pointer;
            } else {
                endOfListFound = true;
            }
        }
        return endOfListItem;
    }

    private boolean indexIsInListItem(int pointer) {
        return pointer < _buffer.length() && (_buffer.charAt(pointer) != '<' || notTheEndOfParagraph(pointer));
    }

    private boolean notTheEndOfParagraph(int pointer) {
        // Needs three characters after '<' to compare with "/p>"; otherwise the '<' counts as item
        // content.
        if (pointer + 3 < _buffer.length()) {
            String candidate = _buffer.substring(pointer + 1, pointer + 4);
            if (candidate.equalsIgnoreCase("/p>")) {
                return false;
            }
        }
        return true;
    }

    private int getStartOfListItemIndex(int startOfListItem) {
        // Steps over a ')' or '.' that ends the marker, then skips the markup before the text.
        return findStartOfListItemText(modifyStartIfFoundEndOfListTypeNumerator(startOfListItem,
                _buffer.charAt(startOfListItem)));
    }

    /**
     * For "a)&nbsp; Item", the start lands on ')', which is stepped over, and the text begins at
     * "Item". After an entity an opening span is kept as content, while closing spans are still
     * dropped.
     */
    private int findStartOfListItemText(int startIndex) {
        boolean foundStartOfListItem = false;
        int startOfListItem = startIndex;
        while (!foundStartOfListItem) {
            // Entities are checked before spans, so once an entity is skipped, a later opening
            // span is kept.
            if (isStartOfNBSP(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLEntity(startOfListItem);
                _entityRemoved = true;
            } else if (isASpanTagToBeRemoved(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLTag(startOfListItem);
            } else if (isWhitespace(startOfListItem)) {
                startOfListItem++;
            } else {
                foundStartOfListItem = true;
            }
        }
        _entityRemoved = false;
        return startOfListItem;
    }

    private int modifyStartIfFoundEndOfListTypeNumerator(int startOfListItem, char characterAfterListType) {
        return characterAfterListType == ')' || characterAfterListType == '.' ? startOfListItem + 1 : startOfListItem;
    }

    private boolean isWhitespace(int startOfListItem) {
        char mightBeWhiteSpace = _buffer.charAt(startOfListItem);
        // Only newline and space count; tabs and carriage returns end the skipping.
        return mightBeWhiteSpace == '\n' || mightBeWhiteSpace == ' ';
    }

    private boolean isASpanTagToBeRemoved(int startOfListItem) {
        // Closing spans are always dropped; opening spans only until an entity has been skipped.
        return (!_entityRemoved && isStartSpanTag(startOfListItem)) || isEndSpanTag(startOfListItem);
    }

    private boolean isStartSpanTag(int startOfListItem) {
        return _buffer.substring(startOfListItem, startOfListItem + 5).equalsIgnoreCase("<span");
    }

    private boolean isEndSpanTag(int startOfListItem) {
        return startOfListItem + 5 < _buffer.length() &&
                _buffer.substring(startOfListItem, startOfListItem + 6).equalsIgnoreCase("</span");
    }

    private int getIndexAfterHTMLTag(int fromIndex) {
        int startOfTag = fromIndex;
        // Scans forward to the tag's closing '>' and returns the index after it.
        while (_buffer.charAt(startOfTag) != '>') {
            startOfTag++;
        }
        return startOfTag + 1;
    }

    private int getIndexAfterHTMLEntity(int fromIndex) {
        int startOfListItem = fromIndex;
        // Scans forward to the entity's ';', so "&nbsp;" is skipped whole.
        while (_buffer.charAt(startOfListItem) != ';') {
            startOfListItem++;
        }
        return startOfListItem + 1; // move 1 past entity end.
    }

    private int findIndexOfListType() {
        int indexOfListType = _listItemStartIndex;
        while (true) {
            // Skips the paragraph tag, any further tags, entities and whitespace to reach the
            // marker's first character.
            if (isStartTag(indexOfListType)) {
                indexOfListType = getIndexAfterHTMLTag(indexOfListType);
            } else if (isStartOfNBSP(indexOfListType)) {
                indexOfListType = getIndexAfterHTMLEntity(indexOfListType);
            } else if (isWhitespace(indexOfListType)) {
                indexOfListType++;
            } else {
                return indexOfListType;
            }
        }
    }

    private boolean isStartTag(int indexOfListType) {
        return _buffer.charAt(indexOfListType) == '<'; // found start of a tag.
    }

    private boolean isStartOfNBSP(int indexOfListType) {
        return _buffer.charAt(indexOfListType) == '&';
    }

    private int findListItemsStartIndexInBuffer() {
        int result = _listIndex;
        // Backs up from the "mso-list:" match to the '<' of the tag carrying that style, e.g. the
        // "<p" of "<p style='mso-list:l0 level1'>".
        while (_buffer.charAt(result) != '<') {
            result--;   // move back to find '<'
        }
        return result;
    }
}
