package com.lorvoria.editlive.java2.editor.spelling.autocorrect;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.SpellingIterator;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.BackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.BackgroundSpellingUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * Listens for word-ending keys and replaces the word just before them with the checker's
 * auto-correct suggestion, once the key's character is in the document.
 */
public class AutoCorrectKeyListener extends KeyAdapter {

    private static final Log log = LogFactory.getLog(AutoCorrectKeyListener.class);

    HTMLPane _htmlPane;
    LorvoriaBackgroundChecker _lorvoriaBackgroundChecker;
    BackgroundChecker _backgroundChecker;
    EditorEventBroadcaster _eventBroadcaster;
    private final Runnable _autoCorrectRunner = new Runnable() {
        public void run() {
            try {
                // This runs later on the event thread, so the trigger character is already
                // inserted. Minus one points at that character, and the word search walks
                // backwards from there.
                int caretPos = _htmlPane.getCaretPosition() - 1;
                StringBuffer wordBuffer = new StringBuffer();
                int startOfWord = getWordFromPosition(caretPos, wordBuffer);
                if (startOfWord >= 0) {
                    String previousText = wordBuffer.toString();
                    String previousWord = _htmlPane.getDocumentModifier().excludeRemovedWords(startOfWord, previousText);
                    SpellingIterator spellingIterator = getSpellingIterator(previousWord);
                    if (shouldAutoCorrect(spellingIterator)) {
                        replaceWord(startOfWord, previousWord, spellingIterator);
                    }
                }
            } catch (Exception exception) {
                // Any failure is only logged at debug level, and the text stays as typed.
                log.debug("Auto Correction failed:", exception);
            }
        }
    };

    public AutoCorrectKeyListener(HTMLPane htmlPane,
                                  LorvoriaBackgroundChecker lorvoriaBackgrounChecker,
                                  EditorEventBroadcaster eventBroadcaster) {
        _htmlPane = htmlPane;
        _lorvoriaBackgroundChecker = lorvoriaBackgrounChecker;
        _eventBroadcaster = eventBroadcaster;
    }

    /**
     * With this constructor every field stays null until it is assigned directly. Until then, each
     * trigger key throws inside isTriggerCharacter, which keyTyped catches and logs.
     */
    public AutoCorrectKeyListener() {
    }

    public void keyTyped(KeyEvent e) {
        try {
            if (isTriggerCharacter(e)) {
                // Deferred so the document already holds the typed character when the word is
                // looked up.
                SwingUtilities.invokeLater(_autoCorrectRunner);
            }
        }
        catch (Exception exception) {
            log.debug("Auto Correction failed:", exception);
        }
    }

    boolean isTriggerCharacter(KeyEvent e) {
        char keyChar = e.getKeyChar();
        return (keyChar == ' ' || keyChar == ')' || keyChar == '\n' || keyChar == '\r') && getBackgroundChecker() != null;
    }

    /**
     * Returns the start offset of the nearest word at or before caretPos within one paragraph and
     * fills previousWord, or returns -1 if there is no word. For example, with "cat " and the
     * caret on the space (3), it steps back until getWordAt finds "cat" and returns 0.
     */
    int getWordFromPosition(int caretPos, StringBuffer previousWord) {
        HTMLDocument document = _htmlPane.getLorvoriaDocument();
        Element paragraph = document.getParagraphElement(caretPos);
        // At the start of a paragraph, such as just after Enter, the word belongs to the previous
        // paragraph.
        if (paragraph.getStartOffset() == caretPos) {
            paragraph = document.getParagraphElement(caretPos - 1);
        }
        int relOffset = caretPos;
        while (relOffset >= paragraph.getStartOffset()) {
            int wordOffset = BackgroundSpellingUtils.getWordAt(_htmlPane.getDocument(), relOffset, previousWord);
            if (wordOffset >= 0) {
                return wordOffset;
            }
            relOffset--;
        }
        return -1;
    }

    boolean shouldAutoCorrect(SpellingIterator spellingIterator) {
        if (spellingIterator == null) {
            return false;
        }
        // The iterator is advanced once, so only the first result decides.
        spellingIterator.next();
        int result = spellingIterator.getResult();
        return (result == 1 ||
                result == 2);
    }

    void replaceWord(int offset, String existingWord, SpellingIterator spellingIterator) {
        // mark the start of a composite edit for the undo manager
        _eventBroadcaster.broadcastSimpleEvent(199);
        _eventBroadcaster.broadcastSimpleEvent(232);
        _htmlPane.setSelectionStart(offset);
        _htmlPane.setSelectionEnd(offset + existingWord.length());
        _htmlPane.replaceSelection(spellingIterator.getAutoCorrectWord());

        // In normal use this is queued on the event thread, so it runs after the replacement has
        // been handled.
        Runnable setCaretRunner = new Runnable() {
            public void run() {
                _htmlPane.setCaretPosition(_htmlPane.getCaretPosition() + 1);
                _eventBroadcaster.broadcastSimpleEvent(233);
            }
        };
        // this allows the tests to dictate the threading..
        if (UIUtils.testingMode) {
            setCaretRunner.run();
        } else {
            SwingUtilities.invokeLater(setCaretRunner);
        }
    }

    SpellingIterator getSpellingIterator(String wordToCheck) {
        BackgroundChecker backgroundChecker = getBackgroundChecker();
        if (backgroundChecker == null) {
            return null;
        }
        return backgroundChecker.getSpellingIterator(wordToCheck, 0);
    }

    /**
     * The checker is looked up lazily and cached. A null result is not cached and is fetched again
     * on the next call.
     */
    private BackgroundChecker getBackgroundChecker() {
        if (_backgroundChecker == null) {
            _backgroundChecker = _lorvoriaBackgroundChecker.getWinterTreeComponent();
        }
        return _backgroundChecker;
    }
}
