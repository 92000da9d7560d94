/*
 * Stand-in for the spelling engine (commercial, not served): the best suggestions found, nearest
 * first, at most as many as it was made for.
 */
package com.wintertree.ssce;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSet {

    private final int max;
    private final List words = new ArrayList();
    private final List scores = new ArrayList();

    public SuggestionSet(int max) {
        this.max = max;
    }

    /** Keeps the word in score order (ties alphabetically); the weakest falls out past the size. */
    void add(String word, int score) {
        if (words.contains(word)) {
            return;
        }
        int i = 0;
        while (i < words.size() && (((Integer) scores.get(i)).intValue() > score
                || ((Integer) scores.get(i)).intValue() == score && ((String) words.get(i)).compareTo(word) < 0)) {
            i++;
        }
        if (i < max) {
            words.add(i, word);
            scores.add(i, new Integer(score));
            if (words.size() > max) {
                words.remove(max);
                scores.remove(max);
            }
        }
    }

    public int size() {
        return words.size();
    }

    public String wordAt(int index) {
        return (String) words.get(index);
    }
}
