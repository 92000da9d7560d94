/*
 * Stand-in for the thesaurus engine (commercial, not served): meanings ("categories") and their
 * words. A category is named by its head word and a part of speech, e.g. "quick (adj.)".
 */
package com.wintertree.wthes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class Thesaurus {

    /** category name to its list of words */
    private final Map categories = new LinkedHashMap();

    protected void addCategory(String name, List words) {
        categories.put(name, words);
    }

    /** Categories headed by the word, then those that list it. */
    List categoryNames(String word) {
        String key = word.trim().toLowerCase(Locale.ENGLISH);
        List headed = new ArrayList();
        List listing = new ArrayList();
        for (java.util.Iterator it = categories.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            int paren = name.indexOf('(');
            String head = (paren > 0 ? name.substring(0, paren) : name).trim().toLowerCase(Locale.ENGLISH);
            if (head.equals(key)) {
                headed.add(name);
            } else {
                for (java.util.Iterator w = ((List) entry.getValue()).iterator(); w.hasNext();) {
                    if (((String) w.next()).equalsIgnoreCase(key)) {
                        listing.add(name);
                        break;
                    }
                }
            }
        }
        headed.addAll(listing);
        return headed;
    }

    List synonyms(String category) {
        List words = (List) categories.get(category);
        return words != null ? words : new ArrayList();
    }
}
