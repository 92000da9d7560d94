package com.lorvoria.editlive.java2.editor.spelling.wintertree;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Rechecks spelling in each queued range, then empties the queue.
 */
class RecheckRegionsAction implements Runnable {
    private static final Log log = LogFactory.getLog(RecheckRegionsAction.class);

    private final BackgroundChecker _backgroundChecker;
    private final Collection _checkRegions;

    public RecheckRegionsAction(BackgroundChecker checker, Collection checkRegions) {
        _backgroundChecker = checker;
        _checkRegions = checkRegions;
    }

    public void run() {
        //  Synchronize on _checkRegions to protect access while performing the block.
        synchronized (_checkRegions) {
            try {
                for (Iterator regionIt = _checkRegions.iterator(); regionIt.hasNext();) {
                    try {
                        Range r = (Range) regionIt.next();
                        recheckRange(r);
                    } catch (BadLocationException ble) {
                        log.error(
                        "Bad location exception when retrieving text for spell checking.", ble);
                        // A bad range triggers a full recheck, but the remaining ranges are still
                        // processed.
                        _backgroundChecker.recheckAll();
                    }
                }
            } finally {
                // The queue is cleared even after an exception, so failed ranges are not retried
                // here.
                _checkRegions.clear();
            }
        }
    }

    void recheckRange(Range range) throws BadLocationException {
        JTextComponent comp = range.getComponent();
        int start = range.getStart();
        int end = range.getEnd();

        //  Make sure we have at least one whole word before the area where
        //  we need to remove words.
        start = getStartOfFirstWordToCheck(comp.getDocument(), start);
        //  Make sure we have at least one whole word after the area where we
        //  need to remove words.
        end = getEndOfLastWordToCheck(comp.getDocument(), end);

        // Errors in the widened range are removed before rechecking and passed on to the recheck
        // with the new text.
        List existingErrors = _backgroundChecker.removeMisspelledWordsInRange(
                start, end,
                comp.getDocument().getLength());

        int length = end - start;

        // Widening can push the end past the document, so the length is clamped to the text that
        // exists.
        if (end >= comp.getDocument().getLength()) {
            length = comp.getDocument().getLength() - start;
        }

        if (length > 0) {
            String text = comp.getDocument().getText(start, length);
            int caretPosition = comp.getCaretPosition();
            if (range.ignoreCaretPosition()) {
                // A caret position of -1 tells the checker to ignore where the caret is.
                caretPosition = -1;
            }
            _backgroundChecker.recheckFromParser(text, start, existingErrors, caretPosition);
        } else {
            //  Nothing left to check in the range, so recheck the whole document.
            log.debug(
                    "Spell checker detected a change past the end of the document.  Rechecking entire document.");
            _backgroundChecker.recheckAll();
        }
    }

    /**
     * Stepping one past the end puts getWordAt inside the following word, if any, so a contraction
     * like "it'll" is checked whole.
     */
    int getEndOfLastWordToCheck(Document document, int e) {
        int end = e;
        //  The end point of the range we are re-checking might be in the
        //  middle of a word, and there might be words after it.
        //  We need to make sure that we check at least one whole word after
        //  the end point, so words that should be interpreted together
        //  (it'll) are not split.
        if (end < document.getLength()) {
            ++end;
        }
        StringBuffer lastWord = new StringBuffer();
        int startLastWord = BackgroundSpellingUtils.getWordAt(document, end, lastWord);
        if (startLastWord != -1) {
            int endOfLastWord = startLastWord + lastWord.length();
            if (endOfLastWord <= document.getLength()) {
                //  While the text following the end point is being removed, include
                //  the following words in our range to recheck.
                while (endOfLastWord+1 < document.getLength()
                    && _backgroundChecker.isInRemoveOperation(endOfLastWord, endOfLastWord+1)) {
                    int tmp = BackgroundSpellingUtils.getWordAt(document, endOfLastWord+1, lastWord);
                    if ( tmp >= 0 && tmp != startLastWord ) {
                        startLastWord = tmp;
                        endOfLastWord = startLastWord + lastWord.length();
                    } else {
                        // getWordAt returned nothing or the same word, so advance one position to
                        // keep the loop moving.
                        startLastWord++;
                        endOfLastWord++;
                        // tmp equals the start from before the increment, meaning the same word
                        // came back again.
                        if (tmp == startLastWord - 1) {
                            //  getWordAt returned the same word start, so skip past
                            //  the positions still being removed.
                            while (_backgroundChecker.isInRemoveOperation(endOfLastWord, endOfLastWord+1)) {
                                startLastWord++;
                                endOfLastWord++;
                            }
                        }
                    }
                }
                end = startLastWord + lastWord.length();
            }
        }
        return end;
    }

    /**
     * Stepping back one makes getWordAt find a word that ends exactly at the start. The loop then
     * moves back over positions still being removed, but never below offset 1.
     */
    int getStartOfFirstWordToCheck(Document document, int s) {
        int start = s;
        if (start > 0) {
            --start;
        }
        StringBuffer firstWord = new StringBuffer();
        int startFirstWord = BackgroundSpellingUtils.getWordAt(document, start, firstWord);
        if (startFirstWord >= 0 ) {
            while (( startFirstWord - 1 ) > 0 && _backgroundChecker.isInRemoveOperation(startFirstWord - 1, startFirstWord)) {
                int tmp = BackgroundSpellingUtils.getWordAt(document, startFirstWord - 1, firstWord);
                if (tmp >= 0 && tmp < startFirstWord) {
                    startFirstWord = tmp;
                } else {
                    startFirstWord--;
                }
            }
            start = startFirstWord;
        }
        return start;
    }
}
