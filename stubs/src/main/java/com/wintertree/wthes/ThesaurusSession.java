/*
 * Stand-in for the thesaurus engine (commercial, not served): looks words up in its thesauri.
 */
package com.wintertree.wthes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class ThesaurusSession {

    private Thesaurus[] thesauri = new Thesaurus[0];

    public void setThesauri(Thesaurus[] thesauri) {
        this.thesauri = thesauri;
    }

    /** The names of the meanings of a word. */
    public Enumeration categoryNames(String word) {
        Set names = new LinkedHashSet();
        for (int i = 0; i < thesauri.length; i++) {
            names.addAll(thesauri[i].categoryNames(word));
        }
        return Collections.enumeration(names);
    }

    /** The words of a meaning named by categoryNames. */
    public Enumeration synonyms(String category) {
        Set words = new LinkedHashSet();
        for (int i = 0; i < thesauri.length; i++) {
            words.addAll(thesauri[i].synonyms(category));
        }
        return Collections.enumeration(words);
    }
}
