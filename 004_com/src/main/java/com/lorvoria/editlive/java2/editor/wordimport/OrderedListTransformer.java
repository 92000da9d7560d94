/*
 * Rewrites Word paragraphs that carry mso-list: styles into HTML lists, editing one StringBuffer
 * in place. transform resets all state, then repeatedly finds the next mso-list: marker whose
 * enclosing tag is a <p>, reads that item's type and text, and appends the text to a ListBuilder.
 * When the next item is not separated from this one by just a closing </p> and whitespace, or no
 * item follows, the run from the first item's paragraph through the last item's </p> is replaced
 * by the builder's output. Runs numbered like 1.1 are left unchanged. State is per call, so an
 * instance must not serve two calls at once.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderedListTransformer {

    private final static String MSO_LIST = "mso-list:";
    private final static String MSO_NO_LIST = "mso-list:none";
    /**
     * Compared case-insensitively with the three characters after a '<', so an item's text ends at
     * the '<' of "</p>".
     */
    private final static String END_OF_LIST_ITEM_TAG = "/p>";

    /**
     * Offset where the next mso-list: search begins; it moves past each handled item and, after a
     * replacement, past the inserted list.
     */
    private int searchFromIndex;

    public String transform(String content) {
        initialize(content);
        return transform();
    }

    /**
     * Each pass adds one item and then looks one item ahead, because whether the current list ends
     * depends on what lies between this item and the next.
     */
    private String transform() {
        lookForNextListItem();

        while ( listIndex.processList() ) {
            addListItem();
            locateNextListItemToTranslate();

            if (listIndex.processList()) {
                processNextListItem();
            } else {
                finalizeLastList();
            }
            lookForNextListItem();
        }
        // Runs once at the end so that list tags the builder left open up to searchFromIndex get
        // closed.
        listBuilder.closeAnyOpenOLTags(buffer, searchFromIndex);
        return translatedContent();
    }

    /**
     * Every field that carries state between passes is recreated or reset here, so one call cannot
     * see an earlier call's state.
     */
    private void initialize(String content) {
        searchFromIndex = 0;
        listType = new ListType();
        listBuilder = new ListBuilder();
        listIndex = new ListIndex();
        buffer = new StringBuffer(content);
    }

    /**
     * When the type differs from the previous item, the builder drops a level and opens a new one
     * with the new type before the item is appended.
     */
    private void addListItem() {
        String currentListItem = getCurrentListItem();
        if (listType.isType_changed()) {
            listBuilder.downOneLevel();
            listBuilder.upOneLevel(listType);
        }
        listBuilder.appendCurrentListItemToList(currentListItem, listType);
    }

    private void lookForNextListItem() {
        searchForListItemFromIndex(searchFromIndex);
    }

    /**
     * Accepts a marker only if the nearest '<' before its tag index opens a <p>; otherwise it
     * searches again 8 characters past the marker, until a match is found or processList reports
     * there is nothing left.
     */
    private void recursively_check() {
        while ( listIndex.processList() ) {
            int tagIndex = listIndex.tagIndex();
            while (tagIndex > -1 && buffer.charAt(tagIndex) != '<') {
                tagIndex--;
            }
            if (tagIndex > -1) {
                if (found_start_of_list_item(tagIndex)) {
                    break;
                }
                searchForListItemFromIndex(listIndex.getIndex() + 8);
            }
        }
    }

    private boolean found_start_of_list_item(int tagIndex) {
        return found_p(tagIndex);
    }

    private boolean found_p(int tagIndex) {
        return buffer.charAt(tagIndex + 1) == 'p';
    }

    private void locateNextListItemToTranslate() {
        searchForListItemFromIndex(endOfListItem);
    }

    /**
     * Skipped variants are stepped over by the length of "mso-list:none", 13 characters, and the
     * search starts again from there.
     */
    private void searchForListItemFromIndex(int fromIndex) {
        int msoListIndex = buffer.indexOf(MSO_LIST, fromIndex);
        if (not_mso_list_index(msoListIndex)) {
          searchForListItemFromIndex(after_list_none_index(msoListIndex));
        } else {
            listIndex.setIndex(msoListIndex);
        }
        recursively_check();
    }

    private int after_list_none_index(int msoListIndex) {
        return msoListIndex + MSO_NO_LIST.length();
    }

    private boolean not_mso_list_index(int msoListIndex) {
        return msoListIndex > -1 &&
                (isStartOf(msoListIndex, MSO_NO_LIST) ||
                isStartOf(msoListIndex, "mso-list:\nnone") ||
                isStartOf(msoListIndex, "mso-list:Ignore") ||
                isStartOf(msoListIndex, "mso-list:skip"));
    }

    private String translatedContent() {
        return buffer.toString();
    }

    /**
     * Called only when a next item exists; it decides whether that item continues the current
     * list.
     */
    private void processNextListItem() {
        removeEmptyParagraphBetweenListItemsIfPresent();
        int listItemsStartIndex = listIndex.findListItemsStartIndexInBuffer(buffer);
        // Example: text "</p>\n" between the items continues the list, while "</p><h1>..." ends
        // it, which converts the list built so far.
        if (endOfCurrentList(listItemsStartIndex)) {
            updateSearchFromIndex();
            listBuilder.checkLevelOfList(listItemsStartIndex, buffer, listType);
            translateFoundListInBuffer();
            listBuilder.reset();
            listType.reset();
        } else {

            updateSearchFromIndex();
        }
    }

    /**
     * Matches when the only thing between two items is the closing "</p>" and one "<p>&nbsp;</p>",
     * with optional whitespace around them.
     */
    final Pattern _nbspPattern = Pattern.compile( "^\\s*</p>\\s*<p>&nbsp;</p>\\s*$" );

    /**
     * Length of the most recently inserted list, used to resume searching right after it.
     */
    private int replacementLength;

    private void removeEmptyParagraphBetweenListItemsIfPresent() {
        // Drops a single empty paragraph lying between two list items.
        final int startIndexOfNextListItem = listIndex.findListItemsStartIndexInBuffer(buffer);
        final String textBetweenListItems = buffer.substring(endOfListItem, startIndexOfNextListItem);

        final Matcher matcher = _nbspPattern.matcher(textBetweenListItems);
        if (matcher.find()) {
            // The "</p>" that closes the current item is kept. For example, with endOfListItem 100
            // and the next item at 120, characters 104 to 119 are deleted and the marker index
            // moves back by 16.
            buffer.delete(get_end_of_list_item(), startIndexOfNextListItem);
            listIndex.setIndex(listIndex.getIndex() - (startIndexOfNextListItem - get_end_of_list_item()));
        }
    }

    /**
     * Index just past the "</p>" that closes the current item, since endOfListItem points at its
     * '<'.
     */
    private int get_end_of_list_item() {
        return endOfListItem + 4;
    }

    private void finalizeLastList() {
        replaceListInBufferWithNewList();
    }

    private void translateFoundListInBuffer() {
        replaceListInBufferWithNewList();
        replaceList = true;
    }

    /**
     * When the run was marked custom, the text stays as it is and the search only skips past it;
     * startOfListIndex is cleared either way so the next run records its own start.
     */
    private void replaceListInBufferWithNewList() {
        if (replaceList) {
            replace_MSO_List_With_HTML_List();
            resetSearchFromIndexToEndOfReplacedText();
        } else {
            resetSearchFromIndexToEndOfLastListNotReplaced();
        }
        resetStartOfListIndex();
    }

    private void resetStartOfListIndex() {
        startOfListIndex = -1;
    }

    private void resetSearchFromIndexToEndOfLastListNotReplaced() {
        searchFromIndex = endOfListItem;
    }

    /**
     * Example: a run starting at 50 that is replaced by a 200-character list resumes the search at
     * 250.
     */
    private void resetSearchFromIndexToEndOfReplacedText() {
        searchFromIndex = startOfListIndex + replacementLength;
    }

    /**
     * Replaces everything from the first item's paragraph through the "</p>" of the last item.
     */
    private void replace_MSO_List_With_HTML_List() {
        String list = listBuilder.getList(listType);
        int end_of_list_item = get_end_of_list_item();
        buffer.replace(startOfListIndex, end_of_list_item, list);
        replacementLength = list.length();
    }

    private void updateSearchFromIndex() {
        searchFromIndex = get_end_of_list_item();
    }

    /**
     * Start of the first item in the current run; -1 means no run has started yet.
     */
    private int startOfListIndex = -1;
    private int listItemStartIndex;
    /**
     * Index of the '<' of the "</p>" that ends the current item's text.
     */
    private int endOfListItem;
    private ListType listType;
    private ListBuilder listBuilder;
    private ListIndex listIndex;

    final Pattern endOfListParagraphTagPattern = Pattern.compile( "^</p>\\s*$" );

    /**
     * Set to false once an item in the run is numbered like 1.1, and set back to true after the
     * run is handled.
     */
    private boolean replaceList = true;

    /**
     * True unless the gap is exactly "</p>" followed only by whitespace.
     */
    private boolean endOfCurrentList(int startOfNextListItem) {
        String possibleEndOfParagraphTag = buffer.substring(endOfListItem, startOfNextListItem);
        final Matcher matcher = endOfListParagraphTagPattern.matcher(possibleEndOfParagraphTag);
        return !matcher.find();
    }

    /**
     * Only the first item of a run sets startOfListIndex, which marks where the later replacement
     * begins.
     */
    private String getCurrentListItem() {
        listItemStartIndex = listIndex.findListItemsStartIndexInBuffer(buffer);
        if (startOfListIndex == -1) {
            startOfListIndex = listItemStartIndex;
        }
        int indexOfListType = setListType();
        if (isACustomListType(indexOfListType)) {
            replaceList = false;
        } else {
            listBuilder.checkLevelOfList(listItemStartIndex, buffer, listType);
        }
        return getListItem(indexOfListType);
    }

    /**
     * The text starts after the numbering plus any ')' or '.', entities, span tags and whitespace,
     * and runs up to the next "</p>" or to the end of the buffer.
     */
    private String getListItem(int indexOfListType) {
        int startOfListItem = getStartOfListItemIndex(indexOfListType + 1);
        endOfListItem = getEndOfListItemIndex(startOfListItem);
        return buffer.substring(startOfListItem, endOfListItem);
    }

    /**
     * Skips one '(' so that numbering written like "(a)" is read from its first character.
     */
    private int setListType() {
        int indexOfListType = findIndexOfListType();
        char characterAtListIndex = buffer.charAt(indexOfListType);
        if (characterAtListIndex == '(') {
            return listType.setListTypeFromList(indexOfListType + 1, buffer);
        } else {
            return listType.setListTypeFromList(indexOfListType, buffer);
        }
    }

    /**
     * Example: numbering "1.2." contains "1.2" and counts as custom, while "3." does not.
     */
    private boolean isACustomListType(int indexOfListType) {
        return Pattern.compile("[0-9]\\.[0-9]").matcher(getListItemIndexString(indexOfListType)).find();
    }

    /**
     * Collects the run of digits and dots starting at index, such as "1.2." in "1.2.&nbsp;Text".
     */
    private String getListItemIndexString(int index) {
        int indexOfListType = index;
        int startIndex = indexOfListType;
        while (buffer.charAt(indexOfListType) == '.' || Character.isDigit(buffer.charAt(indexOfListType))) {
            indexOfListType++;
        }
        return buffer.substring(startIndex, indexOfListType);
    }

    /**
     * Advances one character at a time until a '<' starts "</p>" or the buffer ends; the result
     * points at that '<' or equals the buffer length.
     */
    private int getEndOfListItemIndex(int startOfListItem) {
        int endOfListItem = startOfListItem;
        boolean endOfListFound = false;
        int pointer = startOfListItem;
        while (!endOfListFound) {
            if (indexIsInListItem(pointer)) {
                pointer++;
                endOfListItem = pointer;
            } else {
                endOfListFound = true;
            }
        }
        return endOfListItem;
    }

    private boolean indexIsInListItem(int pointer) {
        return pointer < buffer.length() && (buffer.charAt(pointer) != '<' || not_the_end_of_a_list_item(pointer));
    }

    private boolean not_the_end_of_a_list_item(int pointer) {
        String[] end_tags = { END_OF_LIST_ITEM_TAG };
        return !is_end_of_tag(pointer, end_tags);
    }

    private boolean is_end_of_tag(int pointer, String[] end_tags) {
        for (String end_tag : end_tags) {
            int check_length = end_tag.length();
            // A tag that would run past the end of the buffer never matches.
            if (pointer + check_length < buffer.length()) {
                String candidate = buffer.substring(pointer + 1, pointer + check_length + 1);
                if (candidate.equalsIgnoreCase(end_tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getStartOfListItemIndex(int startOfListItem) {
        int startOfText = modifyStartIfFoundEndOfListTypeNumerator(startOfListItem, buffer.charAt(startOfListItem));
        return findStartOfListItemText(startOfText);
    }

    /**
     * Example: "&nbsp;</span> Text" first skips the entity, then the closing span, then the space,
     * and stops at 'T'.
     */
    private int findStartOfListItemText(int index) {
        boolean foundStartOfListItem = false;
        int startOfListItem = index;
        while (!foundStartOfListItem) {
            if (isStartOfNBSP(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLEntity(startOfListItem);
                entityRemoved = true;
            } else if (isASpanTagToBeRemoved(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLTag(startOfListItem);
            } else if (isWhitespace(startOfListItem)) {
                startOfListItem++;
            } else {
                foundStartOfListItem = true;
            }
        }
        entityRemoved = false;
        return startOfListItem;
    }

    private int modifyStartIfFoundEndOfListTypeNumerator(int startOfListItem, char characterAfterListType) {
        return (characterAfterListType == ')' || characterAfterListType == '.') ? startOfListItem + 1 : startOfListItem;
    }

    private boolean isWhitespace(int startOfListItem) {
        char mightBeWhiteSpace = buffer.charAt(startOfListItem);
        return mightBeWhiteSpace == '\n' || mightBeWhiteSpace == ' ' || mightBeWhiteSpace == '\r';
    }

    /**
     * After an entity has been skipped, only closing span tags are skipped, so a span that opens
     * after the numbering gap stays in the item text.
     */
    private boolean isASpanTagToBeRemoved(int startOfListItem) {
        return (!entityRemoved && isStartSpanTag(startOfListItem)) ||  isEndSpanTag(startOfListItem);
    }

    private boolean isStartSpanTag(int startOfListItem) {
        return buffer.substring(startOfListItem, startOfListItem + 5).equalsIgnoreCase("<span");
    }

    private boolean isEndSpanTag(int startOfListItem) {
        return startOfListItem + 5 < buffer.length() && buffer.substring(startOfListItem, startOfListItem + 6).equalsIgnoreCase("</span");
    }

    /**
     * Returns the index just past the next '>' at or after startOfTag.
     */
    private int getIndexAfterHTMLTag(int startOfTag) {
        int endOfTag = startOfTag;
        while (buffer.charAt(endOfTag) != '>') {
            endOfTag++;
        }
        return endOfTag + 1;
    }

    private int getIndexAfterHTMLEntity(int index) {
        int startOfListItem = index;
        while (buffer.charAt(startOfListItem) != ';') {
            startOfListItem++;
        }
        return startOfListItem + 1;
    }

    /**
     * Starts at the item's opening tag and skips tags, non-breaking-space entities and whitespace,
     * so it lands on the first character of the visible numbering.
     */
    private int findIndexOfListType() {
        int indexOfListType = listItemStartIndex;
        while (true) {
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
        return buffer.charAt(indexOfListType) == '<';
    }

    private boolean isStartOfNBSP(int index) {
        return isStartOf(index, "&nbsp;") || isStartOf(index, "&#160;");
    }

    /**
     * Set while findStartOfListItemText is scanning and cleared when it returns.
     */
    boolean entityRemoved;

    /**
     * The compared text is cut off at the end of the buffer, so a match near the end fails instead
     * of reading past it.
     */
    private boolean isStartOf(int index, String entity) {
        int strEnd = Math.min(index + entity.length(), buffer.length());
        String substring = buffer.substring(index, strEnd);
        return substring.equalsIgnoreCase(entity);
    }

    private StringBuffer buffer;
}
