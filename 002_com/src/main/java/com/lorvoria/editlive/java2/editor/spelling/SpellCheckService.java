/*
 * Defines the spell-checking operations an editor uses: attaching text components, switching
 * checking on and off, pausing it, asking whether a point lies on an error, learning words,
 * filling a context menu and scanning a region. Parts that may not exist come back as Option2, so
 * an implementation without a checker returns none instead of null. Cleanable adds a cleanup step
 * for when the service is discarded.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.cleanup.Cleanable;
import com.lorvoria.editlive.guard.CallGuard;
import com.lorvoria.editlive.java2.editor.spelling.scan.SpellingScanner;
import com.lorvoria.editlive.java2.editor.spelling.settings.SpellingSettings;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.text.items.TextItem;

import java.awt.Point;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public interface SpellCheckService extends Cleanable {
    /**
     * Guard that callers wrap editing work in; the implementation decides whether checking pauses
     * around it.
     */
    public abstract CallGuard getCallGuard();

    public boolean isEnabled();

    public void attach(JTextComponent jtc);

    public void detach(JTextComponent jtc);

    public void start();

    public boolean hasErrorAt(JTextComponent jtc, Point point);

    public void recheckAll();

    public void setEnabled(boolean enabled);

    public void addWord(String word);

    public List getIgnoredWords();

    public void resume();

    public void pause();

    public Option2<SpellChecker> getSpellChecker();

    /**
     * Gives a scanner for the given region, or none when the implementation has no checker.
     */
    public Option2<SpellingScanner> getSpellingIterator(String region);

    public SpellingSettings getSettings();

    public Function<String, TextItem> getDictionaries();

    public abstract void populateMenu(JTextComponent jtc, JPopupMenu pop, final int x, final int y, String highlight, String freshEditLiveSpellCheckerSuggestions, String textFromJTC);
}
