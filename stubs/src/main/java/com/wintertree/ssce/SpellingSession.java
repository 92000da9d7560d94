/*
 * Stand-in for the spelling engine (commercial, not served): checks words against its lexicons
 * and suggests near words.
 *
 * check() answers 0 for a correct word, else a mask: 1 an auto-change (the replacement is put in
 * the buffer), 2 a misspelt word, 16 a word of the wrong case (the right form is put in the buffer).
 * Options: 4096 checks the parts of a hyphenated word one by one, 16384 strips possessive endings
 * before a word is looked up.
 */
package com.wintertree.ssce;

import java.util.Iterator;

public class SpellingSession {

    public static final int OK = 0;
    public static final int AUTO_CHANGE = 1;
    public static final int MISSPELLED = 2;
    public static final int WRONG_CASE = 16;

    private Lexicon[] lexicons;
    private int options;
    private int minSuggestDepth = 50;
    private WordComparator comparator = new TypographicalComparator();

    public void setLexicons(Lexicon[] lexicons) {
        this.lexicons = lexicons;
    }

    public Lexicon[] getLexicons() {
        return lexicons;
    }

    /** The lexicons of the user's own words, or null when the session has none. */
    public FileTextLexicon[] getUserLexicons() {
        int count = 0;
        for (int i = 0; lexicons != null && i < lexicons.length; i++) {
            if (lexicons[i] instanceof FileTextLexicon) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        FileTextLexicon[] user = new FileTextLexicon[count];
        count = 0;
        for (int i = 0; i < lexicons.length; i++) {
            if (lexicons[i] instanceof FileTextLexicon) {
                user[count++] = (FileTextLexicon) lexicons[i];
            }
        }
        return user;
    }

    public void setOption(int option, boolean on) {
        options = on ? options | option : options & ~option;
    }

    public boolean getOption(int option) {
        return (options & option) == option;
    }

    public int getMinSuggestDepth() {
        return minSuggestDepth;
    }

    public void setMinSuggestDepth(int depth) {
        minSuggestDepth = depth;
    }

    public WordComparator getComparator() {
        return comparator;
    }

    public int check(String word, StringBuffer otherWord) {
        if (getOption(4096) && word.indexOf('-') > 0) {
            int result = OK;
            String[] parts = word.split("-");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() > 0) {
                    result |= checkWord(parts[i], otherWord);
                }
            }
            return result;
        }
        return checkWord(word, otherWord);
    }

    private int checkWord(String word, StringBuffer otherWord) {
        if (getOption(16384)) {
            word = stripPossessives(word);
        }
        if (!hasLetter(word) || lexicons == null) {
            return OK;
        }
        for (int i = 0; i < lexicons.length; i++) {
            String change = lexicons[i].changeFor(word);
            if (change != null) {
                otherWord.append(change);
                return AUTO_CHANGE;
            }
        }
        String caseForm = null;
        for (int i = 0; i < lexicons.length; i++) {
            String held = lexicons[i].find(word);
            if (held != null) {
                if (caseMatches(held, word)) {
                    return OK;
                }
                caseForm = held;
            }
        }
        if (caseForm != null) {
            otherWord.append(caseForm);
            return WRONG_CASE;
        }
        return MISSPELLED;
    }

    /**
     * Fills the set with the lexicon words whose comparator rating is at least 100 - depth, best
     * first, cased like the word. Returns the number of suggestions.
     */
    public int suggest(String word, int depth, WordComparator wordComparator, SuggestionSet suggestions) {
        if (lexicons == null || word.length() == 0) {
            return 0;
        }
        int least = 100 - depth;
        for (int l = 0; l < lexicons.length; l++) {
            for (Iterator it = lexicons[l].allWords().iterator(); it.hasNext();) {
                String candidate = (String) it.next();
                // a word of very different length can't reach the rating
                if (100 * Math.abs(candidate.length() - word.length()) > depth * Math.max(candidate.length(), word.length())) {
                    continue;
                }
                int score = wordComparator.compare(word, candidate);
                if (score >= least && !candidate.equalsIgnoreCase(word)) {
                    suggestions.add(caseLike(word, candidate), score);
                }
            }
        }
        return suggestions.size();
    }

    /** "John's" and "James'" become "John" and "James". */
    public static String stripPossessives(String word) {
        int n = word.length();
        if (n > 2 && (word.charAt(n - 1) == 's' || word.charAt(n - 1) == 'S') && isApostrophe(word.charAt(n - 2))) {
            return word.substring(0, n - 2);
        }
        if (n > 1 && isApostrophe(word.charAt(n - 1))) {
            return word.substring(0, n - 1);
        }
        return word;
    }

    private static boolean isApostrophe(char c) {
        return c == '\'' || c == '\u2019';
    }

    private static boolean hasLetter(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetter(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** A held lower-case word may be written capitalised or in capitals; other forms only in capitals. */
    private static boolean caseMatches(String held, String word) {
        if (held.equals(word) || word.equals(word.toUpperCase()) && word.length() > 1) {
            return true;
        }
        return held.equals(Lexicon.lower(held)) && word.substring(1).equals(Lexicon.lower(word.substring(1)));
    }

    private static String caseLike(String word, String candidate) {
        if (word.length() > 1 && word.equals(word.toUpperCase())) {
            return candidate.toUpperCase();
        }
        if (Character.isUpperCase(word.charAt(0)) && candidate.length() > 0) {
            return Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
        }
        return candidate;
    }
}
