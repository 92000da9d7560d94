package com.lorvoria.editlive.java2.editor.ah.spellcheck;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Option2;
import com.lorvoria.text.items.TextItem;

import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This object is responsible for storing text ranges pending for re-checking and performing the checking.
 */
class SpellCheckJob {
    private static final Log log = LogFactory.getLog(SpellCheckJob.class);

    private final SpellChecker2 checker;

    private final Collection<TextRange> ranges;

    private final Function<String, TextItem> corrector;

    private SpellCheckJob(SpellChecker2 checker, Collection<TextRange> ranges, Function<String, TextItem> corrector) {
        this.checker = checker;
        this.ranges = ranges;
        this.corrector = corrector;
    }

    /**
     * Create a task which will recheck the contents of ranges.
     */
    public static Task create(final SpellChecker2 checker, Collection<TextRange> ranges, Function<String, TextItem> corrector) {
        final SpellCheckJob job = new SpellCheckJob(checker, ranges, corrector);
        return new Task() {
            @Override
            public final void perform() {
                // Other code synchronized on the same collection waits until every range is
                // checked and the collection is cleared.
                synchronized(job.ranges) {
                    try {
                        for (TextRange tr : job.ranges) {
                            try {
                                job.checkRange(tr);
                            } catch (BadLocationException e) {
                                // The loop goes on after a bad range, so later ranges are still
                                // checked after a full recheck is requested.
                                log.error("Bad location exception when retrieving text for spell checking.", e);
                                job.checker.recheckAll(); // Check the whole document if the range is bad.
                            }
                        }
                    } finally {
                        // Make 100% sure that the ranges are removed.
                        job.ranges.clear();
                    }
                }
            }
        };
    }

    /**
     * Rechecks the text of the given TextRange, widened to whole words.
     *
     * @param tr The TextRange to recheck.
     * @throws BadLocationException if the text of the range cannot be retrieved.
     */
    final void checkRange(TextRange tr) throws BadLocationException {
        JTextComponent component = tr.getComponent();
        final Caret caret = component.getCaret();
        if (caret == null)
            // Nothing to check without a caret.
            return;
        final Document doc = component.getDocument();
        final int start = tr.getStart();
        final int documentStart = doc.getStartPosition().getOffset();

        int actualStart = start;
        if (start > 0) {
            // Check the character before this range, to ensure that the range cannot start
            // in the middle of a word.
            actualStart--;
        }

        StringBuffer wordBuffer = new StringBuffer();
        int wordStart = WordFinder.findWord(doc, actualStart, wordBuffer, corrector);
        if (wordStart >= 0) {
            // Walks back while the word is joined to the text before it. When findWord finds no
            // earlier start, the start moves back one character so the loop always progresses.
            // Stepping stops once the start is 1 or less.
            while (wordStart - 1 > 0 && checker.isJoined(wordStart - 1, wordStart)) {
                int w = WordFinder.findWord(doc, wordStart - 1, wordBuffer, corrector);
                if (w >= 0 && w < wordStart) {
                    wordStart = w;
                } else {
                    wordStart--;
                }
            }
            // If no word was found, actualStart stays one before the range start.
            actualStart = wordStart;
        }

        // The actual start must not be before the start of the document.
        actualStart = Math.max(actualStart, documentStart);

        // Find the end of the range, making sure we do not separate joined words.
        final int end = findEnd(doc, tr.getEnd());

        int recheckLength;
        final int docLength = doc.getLength();
        if (end >= docLength) {
            // Edge case if typing has occured at the very end of the document.
            recheckLength = docLength - actualStart;
        } else {
            recheckLength = end - actualStart;
        }

        // A length of zero or less, as when actualStart is at or past the document end, falls back
        // to rechecking everything.
        if (recheckLength > 0) {
            final String text = doc.getText(actualStart, recheckLength);
            Option2<Integer> caretPos = Option2.ofConditional(caret.getDot(), !tr.isForward());
            checker.recheck(actualStart, end, docLength, caretPos, text);
        } else {
            log.debug("Spell checker detected a change past the end of the document.  Rechecking entire document.");
            checker.recheckAll();
        }
    }

    /**
     * @return the position of a word end near pos.
     */
    private int findEnd(Document doc, int pos) {

        int secondEnd;
        final int len = doc.getLength();

        // Get the next word.
        while(true) {
            // Only an extended word that ends at or after the start point and is followed by a
            // non-whitespace character makes the loop run again.
            boolean foundEnd = true;
            if (pos < len) {
                // Move past the current position.
                pos++;
            }

            StringBuffer wordBuffer = new StringBuffer();
            int wordStart = WordFinder.findWord(doc, pos, wordBuffer, corrector);
            if (wordStart != -1) {
                secondEnd = pos;
                // The end is one past the word's last character.
                pos = wordStart + wordBuffer.length();
                if (pos < len) {
                    // Now extend the end forward to cover joined words.
                    int w = extendWord(doc, wordBuffer, wordStart, pos);
                    // A changed start means joined words were taken in, so the end is recomputed
                    // from the last of them.
                    if (w != wordStart) {
                        wordStart = w;
                        pos = wordStart + wordBuffer.length();
                        if (pos >= secondEnd && pos < len) {
                            // The end is only found here if the extended word is followed by whitespace.
                            try {
                                final String text = doc.getText(pos, 1);
                                foundEnd = Character.isWhitespace(text.charAt(0));
                            } catch (BadLocationException e) {
                                log.debug(e);
                            }
                        }
                    }
                }                
            }
            if (foundEnd) {
                break;
            }
        }
        return pos;
    }

    /**
     * Extends a word forward while it is joined to the following text.
     *
     * @param doc The Document being spell checked.
     * @param wordBuffer The current word, eventually containing the last joined word.
     * @param wordStart The start of the word.
     * @param pos The end of the word.
     * @return the start position of the last joined word.
     */
    private int extendWord(Document doc, StringBuffer wordBuffer, int wordStart, int pos) {
        // Returns the start of the last joined word, and wordBuffer then holds that word.
        while (pos + 1 < doc.getLength() && checker.isJoined(pos, pos + 1) && wordStart != -1) {
            // Get the end of the next word.
            int w = WordFinder.findWord(doc, pos + 1, wordBuffer, corrector);
            // If findWord returns the same start or nothing, start and end each step one
            // character, so the loop moves forward.
            if (w >= 0 && w != wordStart) {
                // There is joined word forward, grab it.
                wordStart = w;
                pos = wordStart + wordBuffer.length();
            } else {
                // Keep walking until we find the next word.
                wordStart++;
                pos++;

                if (w == wordStart - 1) {
                    // This word also marks the point at which two words are joined, so
                    // keep 'walking' while the words are still joined.
                    while (checker.isJoined(pos, pos + 1)) {
                        wordStart++;
                        pos++;
                    }
                }
            }
        }
        return wordStart;
    }

}
