package com.lorvoria.editlive.java2.editor.spelling.wintertree;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.spelling.StringParserFactory;
import com.lorvoria.editlive.java2.editor.spelling.parser.LorvoriaWordParser;
import com.wintertree.util.UniCharacter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Static helpers for finding the word around a document offset for background spell checking. Word
 * rules depend on whether StringParserFactory selects the Lorvoria parser.
 */
public class BackgroundSpellingUtils {

    public static final String CODE_VIEW_FLAG = "lorvoriaCodeView";

    private BackgroundSpellingUtils() { /* ignore */
    }

    private static final Log log = LogFactory.getLog(BackgroundSpellingUtils.class);

    /**
     * Reads the word located at position "offset" found in document "doc" into
     * "word". If the offset given is at the end of the document, the offset of
     * the last word is returned.
     *
     * @param doc    The document whose word to return
     * @param offset The position to begin looking for the word
     * @param word   A StringBuffer that will contain word just read.  This is taken as a
     *               parameter and cleared out and returned instead of a String to avoid
     *               the need to create and garbage collect a String every time we read a
     *               word.
     * @return The offset of the word read from the document, or -1 if there is none.
     */
    public static int getWordAt(Document doc, int offset, StringBuffer word) {
        word.setLength(0);

        //  This catches the case at the end of the document.
        if (offset == doc.getLength()) {
            // An offset equal to the document length is stepped back one so that a word ending at
            // the end of the document is still found.
            offset = offset - 1;
        }

        if (offset < 0 || offset >= doc.getLength()) {
            return -1;
        }

        // Only a window of up to 100 characters either side of the offset is read. For example,
        // offset 250 in a 300 character document reads from 150 for 150 characters. A word longer
        // than the window is clipped.
        final int maxWordLen = 100;
        final int chunkLength = 2 * maxWordLen;
        int start = Math.max(0, offset - maxWordLen);
        int length = Math.min(doc.getLength() - start, chunkLength);
        String text = null;
        try {
            text = doc.getText(start, length);
        } catch (BadLocationException ble) {
            log.error(ble);
            return -1;
        }
        // If the offset is on a newline, non-breaking space or other whitespace, step back one so
        // a caret just after a word finds that word. Character.isWhitespace does not count 0xA0,
        // hence its own branch.
        int relOffset = offset - start;
        if (text.charAt(relOffset) == '\n') {
            --relOffset;
        }
        // non-breaking space (0xA0).
        else if (text.charAt(relOffset) == 0xA0) {
            --relOffset;
        }
        else if (Character.isWhitespace(text.charAt(relOffset))) {
            --relOffset;
        }

        //  This catches the situation where there is nothing in the buffer
        //  before the cursor, or the cursor is not on a word.  Or the cursor
        //  is between two whitespaces.
        if (relOffset < 0) return -1;
        if (!isWordChar(text.charAt(relOffset))) return -1;

        int wordStart = relOffset;

        while (wordStart >= 0 && isWordChar(text.charAt(wordStart))) --wordStart;

        if (wordStart < 0) {
            wordStart = 0;
        }

        // Without the Lorvoria parser this skips the separator and any leading apostrophes or
        // periods, stopping at the first letter or digit.
        while (!StringParserFactory.getUseLorvoriaParser() && wordStart < text.length() && isNotJunkCharacter(text, wordStart)) 
            wordStart++;
        
        if (StringParserFactory.getUseLorvoriaParser() && UniCharacter.isWhitespace(text.charAt(wordStart)) && wordStart < length - 1) {
            wordStart++;
        }

        int wordEnd = wordStart;
        boolean hasPeriodsInMiddleOfWord = false;

        while (wordEnd < text.length() && isWordChar(text.charAt(wordEnd))) {
            char c = text.charAt(wordEnd);
            word.append(c);
            // A period counts as mid-word only with a letter or digit on both sides. For example,
            // "U.S" counts but a trailing "." does not.
            if (c == '.' && wordEnd > 0 &&
                    UniCharacter.isLetterOrDigit(text.charAt(wordEnd - 1)) &&
                    wordEnd < text.length() - 1 &&
                    UniCharacter.isLetterOrDigit(text.charAt(wordEnd + 1))) {
                hasPeriodsInMiddleOfWord = true;
            }
            ++wordEnd;
        }

        boolean wordIsInitialism = false;
        // only want special treatment for initialisms here, not for
        //  words like so.called. or faxxed.
        if (hasPeriodsInMiddleOfWord) {
            boolean wordIsPeriodSeparated = true;
            int numCharsInArow = 0;
            // A word is an initialism when no run of letters or digits is longer than two.
            // "U.S.A." has runs of 1, but "so.called" has a run of 6.
            for (int i = 0; i < word.length(); ++i) {
                if (UniCharacter.isLetterOrDigit(word.charAt(i))) {
                    numCharsInArow++;
                    if (numCharsInArow > 2) {
                        wordIsPeriodSeparated = false;
                        break;
                    }
                } else {
                    numCharsInArow = 0;
                }
            }
            wordIsInitialism = wordIsPeriodSeparated;
        }

        //  Strip out certain ending characters.  Loops because we might have something like
        //  World's-End, or sell.!
        boolean wordChanged = true;
        while (wordChanged && word.length() > 0) {
            char lastChar = word.charAt(word.length() - 1);
            wordChanged = false;
            // A trailing apostrophe is kept after an s, so plural possessives like "dogs'" stay
            // intact.
            if (UniCharacter.isApostrophe(lastChar) && word.length() > 1) {
                if (Character.toLowerCase(word.charAt(word.length() - 2)) != 's') {
                    word.setLength(word.length() - 1);
                    wordChanged = true;
                }
            }

            // A trailing period is kept for initialisms and when the Lorvoria parser is used.
            if (lastChar == '.' && !wordIsInitialism && !StringParserFactory.getUseLorvoriaParser()) {
                word.setLength(word.length() - 1);
                wordChanged = true;
            }  // if ending with a period
        }

        wordStart = adjustIfUsingAlternativeParser(word, wordStart);

        // wordStart is relative to the window; adding start makes it a document offset.
        return wordStart + start;
    }

    /**
     * Keeps only the first word the Lorvoria parser finds in the buffer. If that word starts later in
     * the buffer, the start offset moves by the same amount. A word not found by indexOf leaves
     * the offset unchanged.
     */
    static int adjustIfUsingAlternativeParser(StringBuffer word, int wordStart) {
        if (StringParserFactory.getUseLorvoriaParser()) {
            LorvoriaWordParser parser = new LorvoriaWordParser(word.toString(),
                    new OperationManagerImpl());
            if (parser.hasMoreElements()) {
                String nextWord = parser.nextWord();
                int startOfParserWordInWord = word.indexOf(nextWord);
                if (startOfParserWordInWord > 0) {
                    wordStart += startOfParserWordInWord;
                }
                word.replace(0, word.length(), nextWord);
            }

        }
        return wordStart;
    }

    private static boolean isNotJunkCharacter(String text, int wordStart) {
        char character = text.charAt(wordStart);
        return StringParserFactory.getUseLorvoriaParser() ? !UniCharacter.isWhitespace(character) : !UniCharacter.isLetterOrDigit(character);
    }

    protected static boolean isWordChar(char c) {
        return StringParserFactory.getUseLorvoriaParser() ? !UniCharacter.isWhitespace(c) : UniCharacter.isLetterOrDigit(c) || UniCharacter.isApostrophe(c) || c == '.';
    }
}
