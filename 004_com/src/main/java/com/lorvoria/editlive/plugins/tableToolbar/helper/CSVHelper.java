/*
 * Static helpers that build and search comma-separated ID strings; neither one trims spaces around
 * entries.
 */
package com.lorvoria.editlive.plugins.tableToolbar.helper;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper methods for working with comma separated value strings.
 */
public final class CSVHelper {

    private CSVHelper() {}

    /**
     * Joins every entry that differs from originalId, so ("b", [a, b, c, b]) gives "a,c". An empty
     * list, or one whose entries all match, yields "". Entries are cast to String and compared
     * with equals, so each must be a non-null String.
     */
    public static String csvListRemove(String originalId, List idList) {
        StringBuffer sb = new StringBuffer();
        for (Object anIdList : idList) {
            String newId = (String) anIdList;
            if (!newId.equals(originalId)) {
                sb.append(newId);
                sb.append(",");
            }
        }
        //delete the trailing comma
        if (sb.length() > 0) {
            sb = sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * StringTokenizer skips empty fields, so "a,,b" yields only a and b, and an empty element
     * never matches.
     */
    public static boolean csvListContains(String csv, String element) {
        StringTokenizer st = new StringTokenizer(csv, ",");
        while (st.hasMoreTokens()) {
            if (st.nextToken().equals(element)) return true;
        }
        return false;
    }
}
