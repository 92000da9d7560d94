/*
 * Shows the auto-saves that AutoSaveFileStore.readAutoSaves returns for one URL as a Swing list,
 * newest first. Integer heading rows sit among the AutoSaveDocument rows and group them by age.
 * The constructor loads the documents, caches their content and then places the headings.
 * getContent and getID return "" for heading rows, and getElementAt returns the heading Integer
 * itself. remove drops a document together with any heading left with nothing under it, and fires
 * one removal event for both.
 */
package com.lorvoria.editlive.plugins.autoSave;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

public class AutoSaveListModel extends AbstractListModel {

    public static final int TIMESTAMP = 0;

    public static final Integer HEADING_FIVE_MINS = Integer.valueOf(1);

    public static final Integer HEADING_HOUR = Integer.valueOf(2);

    public static final Integer HEADING_DAY = Integer.valueOf(3);

    public static final Integer NO_HEADING_NEEDED = Integer.valueOf(-1);

    /**
     * Holds AutoSaveDocument and heading Integer rows in display order; every row index the list
     * uses is an index into this list, headings included.
     */
    List autoSavedDocuments;

    /**
     * Age bands that already have a heading, so each band is inserted at most once; rebuilt on
     * every insertNecessaryHeadings call.
     */
    List headingsUsed;

    final AutoSaveFileStore autoSaveFileStore;

    /**
     * Content cached by document id at construction for documents whose source is not yet
     * retrieved; getContents checks it before the store.
     */
    private final Map contents = new HashMap();

    public AutoSaveListModel(String url, AutoSaveFileStore autoSaveFileStore) {
        this.autoSaveFileStore = autoSaveFileStore;
        autoSavedDocuments = new ArrayList(autoSaveFileStore.readAutoSaves(url));
        Collections.reverse(autoSavedDocuments); //want to order newest first
        Iterator autoSavedDocumentIterator = autoSavedDocuments.iterator();
        while (autoSavedDocumentIterator.hasNext()) {
            AutoSaveDocument document = (AutoSaveDocument) autoSavedDocumentIterator.next();
            if (!document.isSourceRetrieved()) {
                contents.put(document.getId(), autoSaveFileStore.getContent(document.getId()));
            }
        }
        insertNecessaryHeadings();
    }

    protected void insertNecessaryHeadings() {
        headingsUsed = new ArrayList();

        for (int i = 0; i < autoSavedDocuments.size(); i++) {
            AutoSaveDocument document = (AutoSaveDocument) autoSavedDocuments.get(i);
            Date timestamp = document.getTimestamp();
            // Because the list is newest first, only the first document in each age band gets a
            // heading.
            Integer heading = determineIfHeadingNeeded(timestamp);
            if (heading != NO_HEADING_NEEDED) {
                autoSavedDocuments.add(i, heading);
                // The insert pushed the document to i + 1, so this extra step skips it rather than
                // checking it again.
                i++;
            }
        }
    }

    protected Integer determineIfHeadingNeeded(Date value) {
        Date now = new Date();
        long nowLong = now.getTime();
        long timestampLong = value.getTime();
        // Integer division by 60000 ms rounds down, so an age of 5 min 59 s counts as 5 and still
        // gets HEADING_FIVE_MINS; 30 minutes gives HEADING_HOUR, up to 1440 gives HEADING_DAY, and
        // anything older stays NO_HEADING_NEEDED.
        int minDifference = (int) ((nowLong - timestampLong) / 60000);
        Integer heading = NO_HEADING_NEEDED;

        if (minDifference <= 5) {
            heading = HEADING_FIVE_MINS;
        } else if (minDifference <= 60) {
            heading = HEADING_HOUR;
        } else if (minDifference <= 1440) {
            heading = HEADING_DAY;
        }
        // Returns the shared NO_HEADING_NEEDED instance, which the caller compares by reference.
        if (headingsUsed.contains(heading)) {
            return NO_HEADING_NEEDED;
        } else {
            headingsUsed.add(heading);
        }
        return heading;
    }

    public String getContent(int row) {
        if (row < getSize()) {
            Object rowObject = autoSavedDocuments.get(row);
            if (rowObject instanceof AutoSaveDocument) {
                return getContents(rowObject);
            }
        }
        return "";
    }

    /**
     * Looks in the cache, then the store, and returns "" if both have nothing.
     */
    private String getContents(Object rowObject) {
        String id = ((AutoSaveDocument) rowObject).getId();
        String result = (String) contents.get(id);
        if (result == null) {
            result = autoSaveFileStore.getContent(id);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String getID(int row) {
        if (row < getSize()) {
            Object rowObject = autoSavedDocuments.get(row);
            if (rowObject instanceof AutoSaveDocument) {
                return ((AutoSaveDocument) rowObject).getId();
            }
        }
        return "";
    }

    public Object getElementAt(int row) {
        if (row < getSize()) {
            Object rowObject = autoSavedDocuments.get(row);
            if (rowObject instanceof AutoSaveDocument) {
                return ((AutoSaveDocument) rowObject).getTimestamp();
            } else {
                return rowObject;
            }
        }
        return "";
    }

    public int getSize() {
        return autoSavedDocuments.size();
    }

    public void remove(int selected) {
        autoSavedDocuments.remove(selected);
        int firstRemoved = removeNecessaryHeaders(selected);
        // The range is inclusive, so when a heading was also dropped it covers both rows.
        fireIntervalRemoved(this, firstRemoved, selected);
    }

    protected int removeNecessaryHeaders(int selected) {
        // Runs after the document is gone. If the row above is a heading and the row now at
        // selected is a heading or past the end, the heading is empty and goes too. Example: [H1,
        // D1, H2, D2] with remove(1) leaves [H1, H2, D2], then H1 is dropped and 0 is returned.
        int before = selected - 1;
        if (before > -1) {
            if (autoSavedDocuments.get(before) instanceof Integer) {
                if (selected >= autoSavedDocuments.size() || autoSavedDocuments.get(selected) instanceof Integer) {
                    autoSavedDocuments.remove(before);
                    return before;
                }
            }
        }
        return selected;
    }
}
