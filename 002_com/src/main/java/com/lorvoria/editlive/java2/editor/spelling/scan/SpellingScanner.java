/*
 * Finds the next word worth reporting in a text by pulling tokens from a WordTokenizer and
 * checking each with a SpellChecker and the learned words in SpellingSettings. findNext loops
 * until it reaches a token to report or the tokens run out, and leaves its result in fields that
 * the getters read. seek repositions the tokenizer. Optional rules skip tokens inside
 * angle-bracket tags and flag a correct word that repeats the previous word.
 */
package com.lorvoria.editlive.java2.editor.spelling.scan;

import com.lorvoria.editlive.java2.editor.spelling.settings.SpellingSettings;
import com.lorvoria.editlive.java2.editor.spelling.tokens.WordTokenizer;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.either.Option2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class SpellingScanner {
    private String text;
    private SpellChecker spellChecker;
    private WordTokenizer tokens;

    public final String getWord() {
        return word;
    }

    private final SpellingSettings settings;
    /**
     * Offset where the tag scan resumes; it moves forward past each '>' and resets to 0 on seek.
     */
    private int searchFrom;

    public final Option2<WordStatus> getStatus() {
        return Option2.ofNullable(status);
    }

    private Option2<String> suggestions;
    private WordStatus status;

    /**
     * Character class that includes whitespace and Unicode separators; runs of it split the gap
     * between two words.
     */
    private static final Pattern WHITESPACE = Pattern.compile("[\\p{Z}||\\s]+");

    private String word;
    private int wordEnd;
    private boolean splitDoubles;
    private boolean skipTags;
    private String currentWord;

    private SpellingScanner(final String text,
                            final SpellChecker sc,
                            final WordTokenizer tokens,
                            final boolean splitDoubles,
                            final boolean skipTags,
                            final SpellingSettings settings) {
        this.splitDoubles = splitDoubles;
        this.text = text;
        this.settings = settings;
        this.skipTags = skipTags;
        this.spellChecker = sc;
        this.tokens = tokens;
    }

    public static SpellingScanner create(final WordTokenizer tokens,
                                         final String text,
                                         final SpellChecker sc,
                                         final boolean skipTags,
                                         final boolean splitDoubles,
                                         final SpellingSettings settings) {
        return new SpellingScanner(text, sc, tokens, splitDoubles, skipTags, settings);
    }

    public final boolean findNext() {
        // Results are cleared first, so a failed search leaves word null, wordEnd -1, status null
        // and suggestions none.
        wordEnd = -1;
        word = null;
        suggestions = Option2.none();
        status = null;
        while (true) {
            if (!tokens.hasNext()) break;

            final int start = tokens.offset();
            final String suggestion = tokens.next();

            if (skipTags) {
                boolean isInsideTag = false;
                // Walks from searchFrom up to the token start. A '<' marks a tag as open, and the
                // character right after a '>' closes it. For "<b>cat", token "b" at offset 1 sees
                // only the '<', so it is skipped. Token "cat" at offset 3 sees the '>' at offset
                // 2, so it is checked and searchFrom becomes 3.
                for (int si = searchFrom; si <= start; ++si) {
                    if (text.charAt(si) == '<') {
                        isInsideTag = true;
                    } else if (si > 0 && text.charAt(si - 1) == '>') {
                        isInsideTag = false;
                        searchFrom = si;
                    }
                }
                if (isInsideTag) continue;
            }

            currentWord = tokens.currentWord();
            
            boolean use = false;
            // Empty words are never reported.
            if (!currentWord.isEmpty()) {
                // A correct or learned word is reported only as a double or as a single character
                // that is neither a letter nor a digit.
                if (spellChecker.correct(currentWord) || settings.isLearned(currentWord)) {
                    final String previousText = tokens.previousWord();
                    final boolean isDouble;
                    if (splitDoubles) {
                        // a double only when nothing but the previous word lies between the two
                        final List<String> between = new ArrayList<>(Arrays.asList(WHITESPACE.split(text.substring(tokens.previousOffset(), start))));
                        between.remove(tokens.previousWord());
                        isDouble = between.isEmpty() && previousText != null && previousText.equalsIgnoreCase(currentWord);
                    } else {
                        isDouble = false;
                    }
                    if (isDouble) {
                        suggestions = Option2.none();
                        status = WordStatus.DOUBLE;
                        use = true;
                    } else if (currentWord.length() == 1 && !Character.isLetterOrDigit(currentWord.charAt(0))) {
                        suggestions = Option2.none();
                        status = WordStatus.MISSPELLED;
                        use = true;
                    }
                } else {
                    // Suggestions hold the autoCorrect result, or none when that result is null.
                    suggestions = Option2.ofNullable(spellChecker.autoCorrect(currentWord));
                    status = WordStatus.MISSPELLED;
                    use = true;
                }
            }

            if (use) {
                // wordEnd holds the token's start offset, and word holds the string that next()
                // returned.
                wordEnd = start;
                word = suggestion;
                break;
            }
        }
        return word != null;
    }

    public final int getWordEnd() {
        return wordEnd;
    }

    public final void seek(final int offset) {
        // At the very end of the text it seeks one character back and consumes the token there,
        // rather than seeking to the length itself.
        if (offset == text.length()) {
            tokens.seek(offset - 1);
            if (tokens.hasNext()) tokens.next();
        } else {
            tokens.seek(offset);
        }
        // findNext only moves searchFrom forward, so it is reset here to rescan tags from the
        // start after a seek that goes back.
        searchFrom = 0;
    }

    public final String getCurrentWord() {
        return currentWord;
    }

    public final Option2<String> getSuggestions() {
        return suggestions;
    }
}
