/*
 * Wires one SpellChecker to a BackgroundSpellChecker and exposes the pair as a SpellCheckService,
 * with most calls forwarded straight to that backend. Instances come only from the factory
 * function, which captures the command handler, operation manager, settings and dictionary mapper
 * and builds a manager for each SpellChecker passed to it. The enabled flag is shared state: it
 * gates recheckAll and decides whether getCallGuard hands out the pausing guard or a direct one.
 * cleanup stops and then disposes the backend.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.guard.CallGuard;
import com.lorvoria.editlive.guard.CallGuards;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.background.BackgroundSpellChecker;
import com.lorvoria.editlive.java2.editor.spelling.scan.SpellingScanner;
import com.lorvoria.editlive.java2.editor.spelling.settings.SpellingSettings;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;
import com.lorvoria.either.Option2;
import com.lorvoria.text.items.TextItem;

import java.awt.Point;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public final class SpellCheckManager implements SpellCheckService {

    private final SpellChecker spellChecker;
    private final BackgroundSpellChecker backend;

    private final Function<String, TextItem> dictionaries;

    private final SpellingSettings settings;

    /**
     * Starts as firstTimeEnabled and changes only through setEnabled; getCallGuard and recheckAll
     * read it.
     */
    private boolean enabled;

    /**
     * Returns a function so that the SpellChecker can be supplied later. Each apply builds a
     * separate manager with its own backend.
     */
    public static Function<SpellChecker, SpellCheckService> factory(final EditorCommandHandler commandHandler, final OperationManager operationManager, final boolean firstTimeEnabled, final Function<String, TextItem> dictionaries, final SpellingSettings settings) {
        return new SpellCheckManagerFactory(commandHandler, operationManager, firstTimeEnabled, dictionaries, settings);
    }

    private static final class SpellCheckManagerFactory implements Function<SpellChecker, SpellCheckService> {
        private EditorCommandHandler commandHandler;
        private OperationManager operationManager;
        private boolean firstTimeEnabled;
        private Function<String, TextItem> dictionaries;
        private SpellingSettings settings;

        SpellCheckManagerFactory(final EditorCommandHandler commandHandler, final OperationManager operationManager, final boolean firstTimeEnabled, final Function<String, TextItem> dictionaries, final SpellingSettings settings) {
            this.commandHandler = commandHandler;
            this.operationManager = operationManager;
            this.firstTimeEnabled = firstTimeEnabled;
            this.dictionaries = dictionaries;
            this.settings = settings;
        }

        /**
         * Every call constructs a new manager, so applying twice gives two background checkers
         * that share the same settings object.
         */
        public SpellCheckService apply(final SpellChecker spellChecker) {
            return new SpellCheckManager(spellChecker, commandHandler, operationManager, firstTimeEnabled, dictionaries, settings);
        }
    }

    /**
     * settings and dictionaries are assigned before the backend is created because create reads
     * them through the fields. commandHandler must be non-null, since its broadcaster is read
     * here.
     */
    private SpellCheckManager(final SpellChecker spellChecker, final EditorCommandHandler commandHandler, final OperationManager operationManager, final boolean firstTimeEnabled, final Function<String, TextItem> dictionaries, final SpellingSettings settings) {
        this.dictionaries = dictionaries;
        this.settings = settings;
        this.enabled = firstTimeEnabled;
        this.spellChecker = spellChecker;
        this.backend = BackgroundSpellChecker.create(spellChecker, this.settings, commandHandler, operationManager, firstTimeEnabled, commandHandler.broadcaster, this.dictionaries);
    }

    public final CallGuard getCallGuard() {
        // Returns the pausing guard only while enabled. When disabled, wrapped calls run with no
        // pause and no recheck.
        return enabled ? callGuard : CallGuards.direct();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final Option2<SpellChecker> getSpellChecker() {
        return Option2.some(spellChecker);
    }

    public final Option2<SpellingScanner> getSpellingIterator(final String region) {
        // Each call makes a fresh scanner from the backend, passing 0 as its second argument.
        return Option2.some(backend.createScanner(region, 0));
    }

    public final SpellingSettings getSettings() {
        return settings;
    }

    public final Function<String, TextItem> getDictionaries() {
        return dictionaries;
    }

    public final void populateMenu(final JTextComponent jtc, final JPopupMenu pop, final int x, final int y, final String highlight, final String freshEditLiveSpellCheckerSuggestions, final String textFromJTC) {
        backend.populateMenu(jtc, pop, x, y, highlight, freshEditLiveSpellCheckerSuggestions, textFromJTC);
    }

    public final void cleanup() {
        // The backend is stopped before it is disposed.
        backend.stop();
        backend.dispose();
    }

    public final void attach(final JTextComponent jtc) {
        // Null is rejected here, before the backend sees it.
        NullChecks.checkNotNull(jtc);
        backend.attach(jtc);
    }

    public final void detach(final JTextComponent jtc) {
        NullChecks.checkNotNull(jtc);
        backend.detach(jtc);
    }

    /**
     * Stops the background checker. callGuard calls this before the wrapped call and resume after it.
     */
    public final void pause() {
        backend.stop();
    }

    public final void start() {
        backend.start();
    }

    public final void resume() {
        // Resumes, then rechecks the whole text without consulting enabled. The private guard that
        // calls this is only handed out while enabled.
        backend.resume();
        backend.recheckAll();
    }

    public final boolean hasErrorAt(final JTextComponent jtc, final Point p) {
        return backend.hasErrorAt(jtc, p);
    }

    public final void recheckAll() {
        // Skipped while disabled, so a recheck request does nothing until setEnabled(true).
        if (enabled) backend.recheckAll();
    }

    public final void setEnabled(final boolean enabled) {
        // The backend is updated first and the field second, so getCallGuard and recheckAll see
        // the new state once this returns.
        backend.setEnabled(enabled);
        this.enabled = enabled;
    }

    public final void addWord(final String word) {
        // Goes to the SpellChecker directly, not through the backend.
        spellChecker.addWord(word);
    }

    public final List getIgnoredWords() {
        // Ignored words come from the backend, not from the SpellChecker that addWord writes to.
        return backend.getIgnoredWords();
    }

    // pauses the checker around the call and resumes it afterwards
    private final CallGuard callGuard = new CallGuard() {
        // Runs f between pause and resume and returns its result; because resume rechecks
        // everything, each guarded call ends with a full recheck.
        public <T> T call(final Supplier<T> f) {
            pause();
            final T t = f.get();
            resume();
            return t;
        }

        // Same bracketing for suppliers that declare a checked exception, which is thrown on as X.
        public <T, X extends Throwable> T call(final ThrowingSupplier<T, X> f) throws X {
            pause();
            final T t = f.get();
            resume();
            return t;
        }
    };
}
