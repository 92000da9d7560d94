/*
 * Builds the HTML markup for an ordered list one item at a time, keeping it in an internal buffer.
 * Each item goes through appendCurrentListItemToList, which opens the list on the first item with
 * type and start attributes taken from a ListType. checkLevelOfList reads the nesting level from
 * the source buffer and opens or closes nested lists so that currentLevel matches it. getList
 * closes the outer list, returns the markup and clears firstLI and the buffer, while
 * closeAnyOpenOLTags closes any deeper levels still open.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class ListBuilder {

    private static final Log log = LogFactory.getLog(ListBuilder.class);

    /**
     * Markup of the list being built; reset and getList both empty it.
     */
    private final StringBuffer listItems;
    /**
     * Depth of open list tags, where 1 is the outermost list; getList leaves it unchanged, and
     * closeAnyOpenOLTags brings it back to 1.
     */
    private int currentLevel;
    /**
     * True until the opening list tag for the current list has been written, either by the first
     * item or by an indented first item.
     */
    private boolean firstLI;

    ListBuilder() {
        listItems = new StringBuffer();
        currentLevel = 1;
        firstLI = true;
    }

    void reset() {
        listItems.setLength(0);
        firstLI = true;
    }

    void appendCurrentListItemToList(String listContent, ListType listType) {
        addOLTagIfFirstLI(listType);
        addLI(listContent);
    }

    private void addOLTagIfFirstLI(ListType listType) {
        if (firstLI) {
            firstLI = false;
            addOLStartTag(listType);
        }
    }

    private void addOLStartTag(ListType listType) {
        listItems.append(generateOLStartTag(listType));
    }

    private void addLI(String listContent) {
        add_li_start();
        listItems.append(listContent);
        add_li_end();
    }

    private void add_li_end() {
        listItems.append("</li>");
    }

    private void add_li_start() {
        listItems.append("<li>");
    }

	/**
	 * Adds a single closing tag for the outer list, so nested levels must already be closed by
	 * downOneLevel. Sets startFrom on the given ListType to 0.
	 */
	String getList(ListType listType) {
        String list = new StringBuffer().append(listItems).append("</ol>").toString();
		listItems.setLength(0);
		firstLI = true;
        listType.startFrom = 0;
        return list;
    }

    /**
     * For example, type "a" with startFrom 3 gives <ol type='a' start='3'>, and type "" with
     * startFrom 1 gives a bare <ol>.
     */
    private String generateOLStartTag(ListType listType) {
        String olListType = getOlType(listType);
        String startFrom = getOLStartFrom(listType);
        return new StringBuffer().append("<ol").append(olListType).append(startFrom).append('>').toString();
    }

    private String getOlType(ListType listType) {
        String firstListType = listType.getListType();
        return firstListType.length() == 0 ? "" : new StringBuffer().append(" type='").append(firstListType).append('\'').toString();
    }

    private String getOLStartFrom(ListType listType) {
        int startIndex = listType.getStartFrom();
        // A start of 1 is the HTML default, so the attribute is left out.
        return startIndex == 1 ? "" : new StringBuffer().append(" start='").append(startIndex).append('\'').toString();
    }

    void downOneLevel() {
        listItems.append("</ol>");
        currentLevel--;
    }

    void upOneLevel(ListType listType) {
        addOLStartTag(listType);
        currentLevel++;
    }

    /**
     * Reads only the one character after the first "level" at or after levelCheckPoint, so
     * "level3" gives 3. Only a single digit can be read, and a non-digit makes Integer.parseInt
     * throw NumberFormatException.
     */
    void checkLevelOfList(int levelCheckPoint, StringBuffer buffer, ListType listType) {
        int levelIndex = buffer.indexOf("level", levelCheckPoint);
        String levelString = buffer.substring(levelIndex + 5, levelIndex + 6);
        int level = Integer.parseInt(levelString);
        if (level != currentLevel) {
            listType.setType_changed(false);
            adjustLevelTo(level, listType);
        }
    }

    private void adjustLevelTo(int level, ListType listType) {
        // Going deeper opens one nested list per call, so currentLevel rises by one even when
        // level is higher by more than one.
        if (level > currentLevel) {
            first_li_indented(listType);
            upOneLevel(listType);
        }
        else if (level < currentLevel) {
            // Each step closes one nested list; for example, going from level 3 to level 1 appends
            // two closing tags.
            while (level != currentLevel) {
                downOneLevel();
            }
        }
    }

    /**
     * If the first item of a list is already indented, this opens the outer list and starts an
     * item with no marker, so the nested list sits inside that item.
     */
    private void first_li_indented(ListType listType) {
        if (firstLI) {
            firstLI = false;
            addOLStartTag(listType);
            add_indent_li();
        }
    }

    private void add_indent_li() {
        listItems.append("<li style='list-style: none;'>");
    }

    /**
     * Writes the closing tags into the caller's buffer at searchFromIndex rather than into
     * listItems, one for each level above 1.
     */
    void closeAnyOpenOLTags(StringBuffer buffer, int searchFromIndex) {
        while (currentLevel > 1) {
            buffer.insert(searchFromIndex, "</ol>");
            currentLevel--;
        }
    }
}
