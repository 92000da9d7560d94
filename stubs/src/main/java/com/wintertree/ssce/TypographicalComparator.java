/*
 * Stand-in for the spelling engine (commercial, not served): rates words by their typing
 * distance (letters inserted, deleted, replaced or swapped with a neighbour), ignoring case. A word
 * of the same letters rates higher, one with another first letter lower.
 */
package com.wintertree.ssce;

public class TypographicalComparator implements WordComparator {

    public int compare(String word, String candidate) {
        String a = Lexicon.lower(word);
        String b = Lexicon.lower(candidate);
        int longest = Math.max(a.length(), b.length());
        if (longest == 0) {
            return 100;
        }
        int score = 100 - 100 * distance(a, b) / longest;
        if (score < 100 && sorted(a).equals(sorted(b))) {
            score = Math.min(99, score + 10);
        } else if (a.length() > 0 && b.length() > 0 && a.charAt(0) != b.charAt(0)) {
            score -= 5;
        }
        return Math.max(0, score);
    }

    private static String sorted(String word) {
        char[] letters = word.toCharArray();
        java.util.Arrays.sort(letters);
        return new String(letters);
    }

    static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }
}
