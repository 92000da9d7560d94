/*
 * Implements every SpellCheckService operation as a no-op or a fixed empty answer, reachable only
 * through the shared NONE instance because the constructor is private. Queries report disabled, no
 * error at any point, an empty ignored-word list and no checker or scanner. Several mutating calls
 * only write a debug log line. Callers can therefore hold a SpellCheckService and skip null checks
 * when no real checker exists.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.guard.CallGuard;
import com.lorvoria.editlive.guard.CallGuards;
import com.lorvoria.editlive.java2.editor.spelling.scan.SpellingScanner;
import com.lorvoria.editlive.java2.editor.spelling.settings.SpellingSettings;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.text.items.TextItem;
import com.lorvoria.text.items.TextItems;

import java.awt.Point;
import java.util.Collections;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

// used when you want the API to be there, but you dont want anything to
// actually happen
public final class NullSpellCheckManager implements SpellCheckService {

    /**
     * Single shared instance; the class keeps no per-editor state, so one object serves every
     * caller.
     */
    public static final SpellCheckService NONE = new NullSpellCheckManager();

    private static final Log log = LogFactory.getLog(NullSpellCheckManager.class);

    private NullSpellCheckManager() {}

    public final CallGuard getCallGuard() {
        // A direct guard, so wrapped calls run without any pause or resume around them.
        return CallGuards.direct();
    }

    public final boolean isEnabled() {
        return false;
    }

    public final void attach(final JTextComponent jtc) { }

    public final void detach(final JTextComponent jtc) { }

    public final void start() { }

    public final boolean hasErrorAt(final JTextComponent jtc, final Point p) {
        return false;
    }

    public final void recheckAll() { log.debug("recheckAll called, but no background checker present."); }

    public void setEnabled(final boolean e) { log.debug("setEnabled called, but no background checker present."); }

    public void addWord(final String word) {
        log.debug("addWords called, but no background checker present.");
    }

    public List getIgnoredWords() {
        log.debug("addWords called, but no background checker present.");
        // This is the shared immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    public final Option2<SpellChecker> getSpellChecker() {
        log.debug("getPropSellingSession called, but no background checker present.");
        return Option2.none();
    }

    public final Option2<SpellingScanner> getSpellingIterator(final String region) {
        log.debug("getSpellingIterator called, but no background checker present.");
        return Option2.none();
    }

    public final SpellingSettings getSettings() {
        // A fresh SpellingSettings is built on each call, so changes made to a returned object are
        // not seen by the next caller.
        return new SpellingSettings();
    }

    public final Function<String, TextItem> getDictionaries() {
        // This is the HTML mapper from TextItems rather than any configured dictionary lookup.
        return TextItems.htmlMapper;
    }

    /**
     * Leaves the popup menu untouched, so no spelling entries are added.
     */
    public final void populateMenu(final JTextComponent jtc, final JPopupMenu pop, final int x, final int y, final String highlight, final String freshEditLiveSpellCheckerSuggestions, final String textFromJTC) { }

    public final void cleanup() { }

    public void pause() {
        log.debug("stop called, but no background checker present.");
    }

    public void resume() {
        log.debug("resume called, but no background checker present.");
    }
}
