package com.lorvoria.editlive.java2.editor.ah.spellcheck;

import com.chars.unicode.CharCategory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.Function;
import com.lorvoria.text.items.TextItem;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Finds words within a Document.
 */
public final class WordFinder {
    private static final Log log = LogFactory.getLog(WordFinder.class);

    private WordFinder() {
    }

    /**
     * Finds a word and places it in a StringBuffer.
     * @param document the Document to search within.
     * @param offset the offset within the Document from which to begin searching.
     * @param destination the StringBuffer to fill with the word.
     * @param correct a function to apply to the located word for corrections.
     * @return the character position at which the word begins, or -1 if no word was found.
     */
    public static int findWord(Document document, int offset, StringBuffer destination, Function<String, TextItem> correct) {
        // Cleared first, so every return of -1 leaves destination empty.
        destination.setLength(0);

        // An empty document fails the range check below, since the offset becomes -1.
        if (offset == document.getLength()) {
            // Special case for end of document, just look at the last word.
            offset--;
        }

        if (offset < document.getStartPosition().getOffset() || offset >= document.getLength()) {
            // If the offset argument was illegal, return -1.
            return -1;
        }

        // Determine the number of characters around the offset to check.
        final int limit = 100;
        // At most 100 characters before the offset and 200 in total are read. For offset 250 in a
        // 300-character document this reads 150 to 299 with index 100. A word running past the
        // window is cut at its edge.
        final int start = Math.max(0, offset - limit);
        final int length = Math.min(document.getLength() - start, 2 * limit);
        
        // Copy the text surrounding the offset.
        final String text;
        try {
            text = document.getText(start, length);
        } catch (BadLocationException ex) {
            log.error(ex);
            // Return 'not found' as this is an error case.
            return -1;
        }
        // index always lies inside text, because start <= offset < start + length.
        int index = offset - start;


        // An offset just after a word finds that word: in "a b" the space at 1 steps back to 'a'.
        if (text.charAt(index) == '\n' || text.charAt(index)  == (char)160 || isWhitespaceOrNbsp(text.charAt(index) )) {
            // The character at index is a boundary, so the word cannot be at this offset; move one back.
            index--;
        }

        // Only a boundary character at document offset 0 gets here, since otherwise the window
        // holds earlier text.
        if (index < 0) {
            // There is no word before the start of the text.
            return -1;
        }

        // Two whitespace characters in a row, as at the second space of "a  b", give no word.
        if (isWhitespaceAt(text, index)) {
            // There is no word at this offset.
            return -1;
        }        

        // Expand to including a word by repeatedly backing index up.
        while (index >= 0 && !isWhitespaceAt(text, index)) {
            index--;
        }

        // Correct the word start.
        if (index < 0) {
            index = 0;
        }

        // Now move forwards to the word beginning, in case we were in the middle of a word.
        while (index < text.length()) {
            final char ch = text.charAt(index);
            // Leading dots are skipped as well, so for "..abc" the word starts at 'a'.
            if (isWhitespaceOrNbsp(ch) || ch == '.') {
                index++;
            } else {
                break;
            }
        }

        // Copy the word into destination, noting whether it has a dot between two letters.
        boolean containsDots = false;
        int i = index;
        while (i < text.length()) {
            if (isWhitespaceAt(text, i)) {
                // end of word.
                break;
            }
            final char ch = text.charAt(i);
            destination.append(ch);

            if (ch == '.' && i > 0 && CharCategory.isLetter(text.charAt(i - 1)) &&
                    i < text.length() - 1 && CharCategory.isLetter(text.charAt(i + 1))) {
                containsDots = true;
            }

            i++;
        }

        boolean keepTrailingDot = false;
        if (containsDots) {
            // The word counts as an abbreviation unless it has a run of more than two letters.
            keepTrailingDot = true;
            // For "e.g." no run exceeds two letters, so the final dot is kept; "etc.e.g." has the
            // run "etc" and loses it.
            int letters = 0;
            for (int j = 0; j < destination.length(); j++) {
                final char c = destination.charAt(j);
                if (CharCategory.isLetter(c)) {
                    letters++;
                    if (letters > 2) {
                        keepTrailingDot = false;
                        break;
                    }
                } else {
                    letters = 0;
                }
            }
        }

        // Strip trailing punctuation unless it follows an 's' or is the only character,
        // and strip a trailing period unless the word is an abbreviation.
        boolean tagsToStrip = true;
        while (tagsToStrip && destination.length() > 0) {
            final char b = destination.charAt(destination.length() - 1);
            tagsToStrip = false;
            if (b != '.' && CharCategory.isPunctuation(b) && destination.length() > 1 && Character.toLowerCase(destination.charAt(destination.length() - 2)) != 's') {
                destination.setLength(destination.length() - 1);
                tagsToStrip = true;
            }
            if (b == '.' && !keepTrailingDot) {
                destination.setLength(destination.length() - 1);
                tagsToStrip = true;
            }
        }

        // Now fix the word if necessary.
        TextItem ti = correct.apply(destination.toString());
        // Only a visible item changes the word; otherwise the stripped text is returned.
        if (ti.isVisible()) {
            final String replacement = ti.getLabel();
            // For "xabc" with label "abc" the start moves forward by 1; a label not found gives -1
            // and leaves the start unchanged.
            int correction = destination.indexOf(replacement);
            if (correction > 0) {
                // The text before the replacement word needs to count as part of the word.
                index += correction;
            }
            destination.replace(0, destination.length(), replacement);
        }
        
        // Converts the window index back to a document offset.
        return index + start;
    }

    private static boolean isWhitespaceOrNbsp(final int ch) {
        return Character.isWhitespace(ch) || ch == (char)160; // (char)160 is nbsp
    }

    private static boolean isWhitespaceAt(String text, int pos) {
        final char ch = text.charAt(pos);
        return isWhitespaceOrNbsp(ch) || ch == (char)160; // (char)160 is nbsp
    }
}
