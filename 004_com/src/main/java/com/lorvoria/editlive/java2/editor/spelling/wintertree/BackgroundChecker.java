package com.lorvoria.editlive.java2.editor.spelling.wintertree;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.SentrySpellingDictionary;
import com.lorvoria.editlive.java2.editor.spelling.SpellingIterator;
import com.lorvoria.editlive.java2.editor.spelling.SpellingLoader;
import com.lorvoria.editlive.java2.editor.spelling.SpellingRangeIterator;
import com.wintertree.ssce.EditableLexicon;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SuggestionSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

public class BackgroundChecker implements DocumentListener, CaretListener, FocusListener, OperationListener {
    private static final Log log = LogFactory.getLog(BackgroundChecker.class);

    private boolean _checking;
    private final Set _checkRegions = new TreeSet();
    /**
     * Posted with SwingUtilities.invokeLater after every call to markRangeAsDirty, so the ranges
     * gathered in _checkRegions are rechecked on the event dispatch thread.
     */
    private final Runnable _recheckRegionsAction = new RecheckRegionsAction(this, _checkRegions);

    /** The spell check component. */
    protected JTextComponent _component;

    protected int caretPos;
    protected final Vector _misspelledWords = new Vector();

    protected final Highlighter.HighlightPainter highlightPainter;
    protected final PropSpellingSession sentry;
    protected final EditableLexicon userDictionary;
    protected final EditorCommandHandler edCommand;
    private final OperationManager _operationManager;
    private boolean _displayEnabled;

    /**
     * Constructs a background checker using the given spelling session.
     * The component to check is set with setSpellCheckComponent.
     */
    public BackgroundChecker(PropSpellingSession sentry, EditorCommandHandler edCommand,
                             OperationManager operationManager, boolean enabled) {
        this.edCommand = edCommand;
        this._operationManager = operationManager;
        // The listener is registered at construction, but operation events are ignored until a
        // component is set.
        this._operationManager.addOperationChangeListener(this);
        this.sentry = sentry;
        this.highlightPainter = new ZigZagHighlightPainter(Color.red);

        FileTextLexicon[] userLex = sentry.getUserLexicons();
        // Only the first user lexicon is kept; userDictionary is null when the session has no user
        // lexicons.
        userDictionary = userLex != null ? userLex[0] : null;
        _displayEnabled = enabled;
        if (enabled) {
            log.debug("Starting spell checking.");
            resume();
        }
    }
    
    /**
     * Hidden entries, which have length 0, are left out, and duplicate spellings collapse into one
     * set element.
     */
    public synchronized Set getMisspeltWords() {
        Set words = new HashSet();
        for (Object aMisspelledWords : _misspelledWords) {
            MisspelledWord word = (MisspelledWord) aMisspelledWords;
            if (word.len > 0) {
                words.add(word.getWord());
            }
        }

        return words;
    }

    /**
     * Sets the component used for spell checking.
     * <p>
     * Registers this spell checker as a listener on the Swing document
     * in the component.
     */
    public void setSpellCheckComponent(JTextComponent comp) {

        this._component = comp;
        comp.getDocument().addDocumentListener(this);
        comp.addCaretListener(this);
        comp.addFocusListener(this);
    }

    /**
     * Removes a component to remove spell checking from.
     *
     * @param comp
     */
    public void removeSpellCheckComponent(final JTextComponent comp) {

        comp.getDocument().removeDocumentListener(this);
        comp.removeCaretListener(this);
        comp.removeFocusListener(this);
        _component = null;
    }

    /**
     * Remove all misspelled word highlights from the screen.
     */
    public synchronized void removeHighlights() {

        Iterator i = _misspelledWords.iterator();
        while (i.hasNext()) {
            MisspelledWord word = (MisspelledWord) i.next();
            word.hide();
            i.remove();
        }
    }

    public void focusGained(FocusEvent e) {

        // The component is taken from the focus event, so whichever registered component gains
        // focus becomes the one being checked.
        _component = (JTextComponent) e.getComponent();
        caretPos = _component.getCaretPosition();
    }

    /**
     * Rechecks the word at the previous caret position.
     */
    public void focusLost(FocusEvent e) {
        if (!_checking) return;
        
        if (_component != null) {
            // Marks the character before and after the last caret position, for example 4..6 for
            // caretPos 5, so the word the caret left is checked again once focus goes away.
            markRangeAsDirty(caretPos - 1, 2, true);
        }
    }

    /**
     * Adds a misspelled word to the list of words to highlight.
     *
     * @param word   The word to add.
     * @param offset Character displacement of misspelled word in document.
     */
    public synchronized void addMisspelledWord(String word, int offset) throws BadLocationException {

        /*
          If a misspelled word already covers this offset, update it
          instead of adding a new one.
        */

        Enumeration e = _misspelledWords.elements();
        while (e.hasMoreElements()) {
            MisspelledWord mw = (MisspelledWord) e.nextElement();
            // The end of the word is excluded. A match moves the existing entry to the new offset
            // and length instead of adding a second entry for the same text.
            if (offset >= mw.getOffset() && offset < mw.getOffset() + mw.getLen()) {
                mw.setOffset(offset);
                mw.setLen(word.length());
                return;
            }
        }
        MisspelledWord mw = new MisspelledWord(word, offset);
        _misspelledWords.addElement(mw);
    }

    /**
     * Adds the slected word to the supplied menu, prefixing the list with suggestions.
     *
     * @param component to get the word from
     * @param menu Menu to add items to.
     * @param x mouse position
     * @param y mouse position
     * @param maxSuggestions Maximum number of suggestions from the spell checkers.
     * @param ignoreAllLabel Label to be used for Ignore All menu item. If null, no item is added.
     * @param addLabel Label to be used for Add word menu item. If null, no item is added.
     * @param noSuggestionsLabel Label that will be used for "no suggestions" entry.
     */
    public boolean fillPopupMenu(JTextComponent component, JPopupMenu menu, int x, int y, int maxSuggestions,
                                 String ignoreAllLabel, String addLabel, String noSuggestionsLabel) {

        TextUI ui = component.getUI();
        Point pt = new Point(x, y);
        int offset = ui.viewToModel(component, pt);
        StringBuffer word = new StringBuffer();
        int wordStartPos = BackgroundSpellingUtils.getWordAt(component.getDocument(), offset, word);
        // A negative start means there is no word under the mouse, and the menu is left unchanged.
        if (wordStartPos < 0) {
            return false;
        }

        // Build a sorted list of suggestions for the popup
        SuggestionSet suggestions = new SuggestionSet(maxSuggestions);
        sentry.suggest(word.toString(), sentry.getMinSuggestDepth(), sentry.getComparator(), suggestions);

        int pos = 0;
        if (suggestions.size() > 0) {
            // Add the suggestions in to the popup menu
            for (int i = 0; i < suggestions.size(); i++) {
                // The length of the original word is passed so the whole misspelling is replaced,
                // even when the suggestion has a different length.
                Action action = new ReplaceWordAction(suggestions.wordAt(i), wordStartPos, word.length());
                JMenuItem item = new JMenuItem(action);
                item.putClientProperty("spellCheckEntry", "true");
                // Items are inserted from index 0, so spelling entries sit above the menu's
                // existing items in the order added.
                menu.add(item, pos++);
            }
            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos++);
        }
        else if (noSuggestionsLabel != null) {
            JMenuItem item = new JMenuItem(noSuggestionsLabel);
            item.setEnabled(false);
            menu.add(item, pos++);
            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos++);
        }

        // Add ignore all action
        if (ignoreAllLabel != null) {
            Action ignoreAllAction = createIgnoreAllAction(component, ignoreAllLabel, offset);
            JMenuItem item = new JMenuItem(ignoreAllAction);
            item.putClientProperty("spellCheckEntry", "true");
            menu.add(item, pos++);
        }

        // Add the add word action
        if (addLabel != null) {
            Action action = createAddWordAction(component, addLabel, offset);
            JMenuItem item = new JMenuItem(action);
            item.putClientProperty("spellCheckEntry", "true");
            menu.add(item, pos++);
            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos);
        }

        return true;
    }

    AddWordAction createAddWordAction(JTextComponent component, String addLabel, int offset) {
        return new AddWordAction(addLabel, getWordExcludingRemovedPortions(component, offset));
    }

    IgnoreAllAction createIgnoreAllAction(JTextComponent component, String ignoreAllLabel, int offset) {
        return new IgnoreAllAction(ignoreAllLabel, getWordExcludingRemovedPortions(component, offset));
    }

    private String getWordExcludingRemovedPortions(JTextComponent component, int offset) {
        StringBuffer word = new StringBuffer();
        // The word's start offset and text are passed together, so the operation manager can leave
        // out text that lies in removed regions.
        return _operationManager.excludeRemovedWords(BackgroundSpellingUtils.getWordAt(component.getDocument(), offset,
                word), word.toString());
    }

    /**
     * Determine whether the mouse event point is in a misspelled word
     */
    public boolean isInMisspelledWord(JTextComponent component, Point pt) {
        if (component == null) return false;

        TextUI ui = component.getUI();
        int offset = ui.viewToModel(component, pt);

        return isInMisspelledWord(offset);
    }

    /**
     * Rechecks the entire document.
     */
    public void recheckAll() {

        if (!_checking || _component == null) return;
        // caretPos is set to the live caret for the duration of the full recheck and restored
        // afterwards, so the next caretUpdate still marks the word at the earlier position.
        int oldCaretPos = caretPos;

        caretPos = _component.getCaretPosition();
        removeHighlights();

        try {
            String text = _component.getDocument().getText(0, _component.getDocument().getLength());
            // An empty existing-error list with caret -1 makes every misspelling found be
            // highlighted.
            recheckFromParser(text, 0, Collections.EMPTY_LIST, -1);
        } catch (BadLocationException e) {
            log.error("Failed to recheck component text.", e);
        }
        caretPos = oldCaretPos;
    }

    /**
     * Creates a parser and recheck the document starting at the <code>startFrom</code> paranmeter text.
     *
     * @param text                    The text to recheck for spelling errors.
     * @param startFrom               The offset start,
     * @param existingErrors          A collection of errors and their position that already exist in the range so that
     *                                the caret and the new errors can be considered.
     * @param caretPositionToConsider A new error containing this position is not added unless it is already
     *                                an existing error, as the user is editing that word.
     */
    void recheckFromParser(String text, int startFrom, Collection existingErrors, int caretPositionToConsider) {
        if (!_checking) return;

        SpellingIterator iterator = getSpellingIterator(text, startFrom);
        while (thereAreMisspeltWords(iterator)) {
            int startWord = iterator.getOffset() + startFrom;
            String word = iterator.getWord();
            // A new error that contains the caret is skipped because the user is still typing that
            // word; an error already in existingErrors is added again. For example, with the caret
            // at 12, a new word at 10 of length 4 spans 10..14 and is skipped. recheckAll passes
            // -1, which no word offset can reach, so every error is added.
            if (!isExistingError(startWord, existingErrors) && caretPositionToConsider >= startWord && caretPositionToConsider <= startWord + word.length()) {
                //The error is new and where the user is editing so we don't want to add it.
                continue;
            }
            try {
                addMisspelledWord(word, startWord);
            } catch (BadLocationException e) {
                log.debug("An error occurred while adding a highlight.");
            }
        }
    }

    private boolean thereAreMisspeltWords(SpellingIterator iterator) {
        return iterator.next();
    }

    /**
     * Return a configured iterator over a range of text, starting at startFrom.
     */
    public SpellingIterator getSpellingIterator(String text, int startFrom) {
        return new SpellingRangeIterator(startFrom, text, new SentrySpellingDictionary(sentry), this._operationManager);
    }

    private boolean isExistingError(int offset, Collection existingErrors) {
        for (Object existingError : existingErrors) {
            MisspelledWord mw = (MisspelledWord) existingError;
            // Both ends are inclusive, so an offset equal to the end of an existing error still
            // counts as that error. addMisspelledWord and removeMisspelledWord treat the end as
            // outside the word.
            if (mw.getOffset() <= offset && (mw.getOffset() + mw.getLen()) >= offset) {
                return true;
            }
        }
        return false;
    }

    boolean isInRemoveOperation(int start, int end) {
        return this._operationManager.isRemoved(start, end);
    }

    /**
     * Removes the misspelled word containing offset from the docuemnt's
     * offset highlighter.
     */
    public synchronized void removeMisspelledWord(int offset) {

        MisspelledWord mw;
        int o, len;
        Enumeration e = _misspelledWords.elements();

        while (e.hasMoreElements()) {
            mw = (MisspelledWord) e.nextElement();
            o = mw.getOffset();
            len = mw.getLen();

            if (offset >= o && offset < o + len) {
                mw.hide();
                _misspelledWords.removeElement(mw);
                break;
            }
        }
    }

    public void removeUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    public void insertUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    public void changedUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    private void scheduleRecheck(DocumentEvent ev) {
        if (!_checking) return;

        int start = ev.getOffset();
        int length = ev.getLength();

        markRangeAsDirty(start, length, false);
    }

    private void markRangeAsDirty(int start, int length, boolean ignoreCaretPosition) {
        try {
            if (_component != null) {
                // Ranges starting past the end of the document are ignored.
                if (start < _component.getDocument().getLength()) {
                    Range range = new Range(_component, start, start + length, ignoreCaretPosition);

                    // Merge with the ranges scheduled since the last check
                    // so that overlapping text is not checked more than once.
                    synchronized (_checkRegions) {
                        // Every stored range is compared against the growing merged range, so a
                        // range that bridges two stored ranges absorbs both.
                        Iterator i = _checkRegions.iterator();
                        while (i.hasNext()) {
                            Range other = (Range) i.next();
                            Range combined = other.combine(range);
                            if (combined != null) {
                                i.remove();
                                range = combined;
                            }
                        }

                        _checkRegions.add(range);
                    }
                }
            }
            else {
                // No component has been set, so fall back to rechecking everything.
                recheckAll();
                log.debug("Failed to schedule check because a component hasn't been set");
            }
        } catch (BadLocationException e) {
            log.error("Failed to schedule range to be checked.  Rechecking all.", e);
            recheckAll();
        }

        // Runs on every path, including after a full recheck, so queued regions are processed even
        // when no range was added here.
        SwingUtilities.invokeLater(_recheckRegionsAction);
    }

    /**
     * Rechecks the word next to the old caret position.
     */
    public void caretUpdate(CaretEvent ev) {

        if (!_checking) return;
        if (ev.getSource() == _component) {
            // The old caret position must be marked before caretPos is updated; otherwise the word
            // the caret just left would never be rechecked.
            this.markRangeAsDirty(caretPos - 1, 2, false);
            caretPos = ev.getDot();
        }
    }

    public void resume() {

        _checking = true;
    }

    public void stop() {

        _checking = false;
    }

    protected synchronized MisspelledWord findMisspelledWord(int start, int end) {

        Enumeration e = _misspelledWords.elements();
        while (e.hasMoreElements()) {
            MisspelledWord word = (MisspelledWord) e.nextElement();
            int o, len;

            o = word.getOffset();
            len = word.getLen();

            // The four tests together match any word that overlaps [start, end], including a word
            // lying wholly inside it or one covering all of it.
            if (start >= o && start < o + len) {
                return word;
            }
            if (end >= o && end < o + len) {
                return word;
            }

            if (o >= start && o <= end) {
                return word;
            }
            if (o + len - 1 >= start && o + len - 1 <= end) {
                return word;
            }
        }
        return null;
    }

    protected boolean isInMisspelledWord(int start, int end) {

        return findMisspelledWord(start, end) != null;
    }

    protected boolean isInMisspelledWord(int offset) {

        return isInMisspelledWord(offset, offset);
    }

    protected void recheckAll(String s) {
        try {
            String text = _component.getDocument().getText(0, _component.getDocument().getLength());
            // Each occurrence marks one character, which is enough to pull the whole word into a
            // merged recheck range. The search continues after the end of the occurrence.
            int i = text.indexOf(s);
            while (i >= 0) {
                markRangeAsDirty(i, 1, false);
                i = text.indexOf(s, i + s.length());
            }
        } catch (BadLocationException e) {
            log.error(e);
        }
    }

    public void operationChangeEvent(OperationEvent event) {
        Operation operation = event.getOperation();
        if (_component == null) {
            return; // Don't want to process operations from an unregistered listener.
        }

        if (operation != null && _component instanceof HTMLPane) {
            // The end of the affected range is turned into a length for markRangeAsDirty.
            markRangeAsDirty(operation.getStartAffectedRange(), operation.getEndAffectedRange() - operation.getStartAffectedRange(), false);
        }
        else { // We received a new document, recheck everything.
            recheckAll();
        }
    }

    synchronized List removeMisspelledWordsInRange(int start, int end, int documentLength) {

        List removedWords = new LinkedList();
        Iterator i = _misspelledWords.iterator();
        while (i.hasNext()) {
            MisspelledWord mw = (MisspelledWord) i.next();
            int mwEnd = mw.getOffset() + mw.getLen();
            // A word is removed if it starts in [start, end) or ends strictly inside (start, end).
            // For start=10 and end=20, a word at 8 of length 5 (ending at 13) is removed, and a
            // word at 20 is kept.
            if ((start <= mw.getOffset() && mw.getOffset() < end) || (start < mwEnd && mwEnd < end)) {
                mw.hide();
                removedWords.add(mw);
                i.remove();
            }
            else if (mw.getOffset() + mw.getLen() > documentLength) {
                log.debug("Detected spelling error past end of document.  Removing highlight.");
                mw.hide();
                removedWords.add(mw);
                i.remove();
            }
        }

        return removedWords;
    }

    class MisspelledWord {
        protected int len;
        protected Position pos;
        protected Object tag;

        /**
         * Constructs an instance of the class and adds a highlight to the document.
         *
         * @param word   The word to derive the length of the string.
         * @param offset Character displacement of misspelled word in document.
         */
        public MisspelledWord(String word, int offset) throws BadLocationException {
            // Document Positions follow inserts and removals, so getOffset stays attached to the
            // word while the text moves. len is a plain count and does not follow edits.
            pos = _component.getDocument().createPosition(offset);
            final Position endPos = _component.getDocument().createPosition(offset + word.length());
            //Highlights are created on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        //This may run after the component has been unregistered, so don't add
                        //highlights then, nor when display is disabled.
                        if (_component != null && _displayEnabled)
                            tag = _component.getHighlighter().addHighlight(pos.getOffset(), endPos.getOffset(), highlightPainter);
                    } catch (BadLocationException e) {
                        log.debug("An error occurred while adding a highlight.", e);
                        if (tag != null)
                            _component.getHighlighter().removeHighlight(tag);
                    }
                }
            });
            len = word.length();
        }

        public int getLen() {
            return len;
        }

        public int getOffset() {
            return pos.getOffset();
        }

        /**
         * Return the word depicted by this highlight.
         */
        public String getWord() {
            String w = "";
            try {
                if (_component != null)
                    w = _component.getText(pos.getOffset(), len);
            } catch (BadLocationException e) {
                log.debug("Failed to retrieve word content.  Hiding highlight.", e);
                this.hide();
            }
            return w;
        }

        public void hide() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (tag != null) {
                        if (_component != null && _component.getHighlighter() != null) {
                            _component.getHighlighter().removeHighlight(tag);
                        }
                        else {
                            log.debug("Not removing highlight as the component is no longer registered.");
                        }
                    }
                    else {
                        log.debug("Not removing highlight as no highlight was applied.");
                    }
                }
            });
            // A length of 0 marks the word as hidden straight away, even though the highlight is
            // removed later. getMisspeltWords skips these entries.
            len = 0;
        }

        public void setLen(int len) throws BadLocationException {
            this.len = len;
            int o = this.getOffset();
            // Until the deferred highlight exists, only the stored length changes.
            if (tag != null && _component != null)
                _component.getHighlighter().changeHighlight(tag, o, o + len);
        }

        public void setOffset(int offset) throws BadLocationException {
            if (_component != null) {
                // With no component the old position is kept unchanged.
                pos = _component.getDocument().createPosition(offset);
            }
        }

        public String toString() {
            return new StringBuffer().append("Misspelt word. Start: ").append(getOffset()).append("  Length: ").append(getLen()).append("   Word: ").append(getWord()).toString();
        }
    }

    public class ZigZagHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        private static final int zigZagHeight = 3;
        protected Color color;

        public ZigZagHighlightPainter(Color c) {
            super(c);
            this.color = c;
        }

        public ZigZagHighlightPainter() {
            this(Color.red);
        }

        public Color getColor() {
            return color;
        }

        public void paint(Graphics g, int start, int end,
                          Shape bounds, JTextComponent component) {
            TextUI ui = component.getUI();
            try {
                Rectangle rStart = ui.modelToView(component, start);
                Rectangle rEnd = ui.modelToView(component, end);
                Rectangle rBounds = (bounds instanceof Rectangle) ? (Rectangle) bounds
                        : bounds.getBounds();
                int xStart = rStart.x;
                int xEnd = rEnd.x;
                int yStart = rStart.y;
                int yEnd = rEnd.y;
                // The baseline is the bottom of the line rectangle minus the zigzag height. For
                // y=20 and height 15 it is 32, so the wave fills rows 32 to 34.
                int yStartBase = yStart + rStart.height - zigZagHeight;
                int yEndBase = yEnd + rEnd.height - zigZagHeight;

                g.setColor(color);

                // Equal y values mean start and end lie on one line; otherwise the wave is drawn
                // across the first, middle and last lines.
                if (yStart == yEnd) {
                    // One line to paint
                    // Return the union of the start/end rectangles.
                    Rectangle rect = rStart.union(rEnd);
                    xStart = rect.x;
                    xEnd = rect.x + rect.width;
                    zigzag(g, xStart, xEnd, yStartBase);
                }
                else {
                    // First line
                    zigzag(g, xStart, rBounds.x + rBounds.width,
                            yStartBase);

                    // Middle lines
                    int line = yStartBase + 1 + rStart.height;
                    while (line < yEnd) {
                        zigzag(g, rBounds.x, rBounds.x + rBounds.width, line - 1);
                        line += rStart.height;
                    }

                    // Last line
                    zigzag(g, rBounds.x, xEnd, yEndBase);
                }
            } catch (BadLocationException e) {
                log.warn("Error drawing highlight.", e);
            }
        }

        public Shape paintLayer(Graphics g, int offs0, int offs1,
                                Shape bounds, JTextComponent c, View view) {
            Rectangle r = null;
            Color color = this.getColor();

            if (color == null) {
                g.setColor(c.getSelectionColor());
            }
            else {
                g.setColor(color);
            }
            // When the highlight covers the whole view, the allocated bounds are used directly and
            // no per-offset mapping is needed.
            if (offs0 == view.getStartOffset() &&
                    offs1 == view.getEndOffset()) {
                // Contained in view, can just use bounds.
                Rectangle alloc;
                if (bounds instanceof Rectangle) {
                    alloc = (Rectangle) bounds;
                }
                else {
                    alloc = bounds.getBounds();
                }
                zigzag(g, alloc.x, alloc.x + alloc.width, alloc.y + alloc.height - zigZagHeight);
                return alloc;
            }
            else {
                // Should only render part of View.
                try {
                    // --- determine locations ---
                    Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                            offs1, Position.Bias.Backward,
                            bounds);
                    r = (shape instanceof Rectangle) ?
                            (Rectangle) shape : shape.getBounds();
                    zigzag(g, r.x, r.x + r.width, r.y + r.height - zigZagHeight);
                } catch (BadLocationException e) {
                    // can't render
                }
            }
            // Null is returned when the partial range cannot be mapped.
            return r;
        }

        public void setColor(Color c) {
            this.color = c;
        }

        private static final boolean UP = true;
        private static final boolean DOWN = false;

        /**
         * Draws alternating diagonal segments, each zigZagHeight-1 pixels wide, between y and
         * y+zigZagHeight-1. With height 3, xStart 0 and xEnd 6, it draws a down stroke 0->2, an up
         * stroke 2->4, and a clipped down stroke 4->5.
         */
        protected void zigzag(Graphics g, int xStart, int xEnd, int y) {
            boolean stroke = DOWN;
            int yMax = (y + zigZagHeight) - 1;
            for (int x = xStart; x < xEnd - 1; ) {
                // Clipping to xEnd-1 keeps the last segment inside the range and ends the loop.
                int x2 = Math.min(x + zigZagHeight - 1, xEnd - 1);
                int dx = x2 - x;
                if (stroke == UP) {
                    g.drawLine(x, yMax, x2, yMax - dx);
                }
                else {
                    g.drawLine(x, y, x2, y + dx);
                }
                x = x2;
                stroke = (stroke == UP ? DOWN : UP);
            }
        }
    }

    /**
     */
    class ReplaceWordAction extends AbstractAction {
        private final int len;
        private final int offset;

        /**
         * Constructs a ReplaceWordAction.
         *
         * @param word   the replacement word.
         * @param offset the offset in the textarea of the word to replace.
         * @param len    the length of the word to replace. This is needed because word may be a different length.
         */
        public ReplaceWordAction(String word, int offset, int len) {
            super(word);
            this.offset = offset;
            this.len = len;
        }

        /**
         * Perform this action.
         */
        public void actionPerformed(ActionEvent e) {
            // The highlight is removed before the text changes, so it does not stay attached to
            // the replacement.
            removeMisspelledWord(offset);
            AttributeSet attrs = null;
            if (_component.getDocument() instanceof StyledDocument) {
                StyledDocument doc = (StyledDocument) _component.getDocument();
                // Attributes of the first character are reused so the replacement keeps the word's
                // style.
                Element el = doc.getCharacterElement(offset);
                attrs = el.getAttributes();
            }

            try {
                // insert word with correct attributes and att end position
                if (_component instanceof HTMLPane) {
                    DocumentModifier modifier = ((HTMLPane) _component).getDocumentModifier();

                    // Remove the word.
                    modifier.remove(offset, offset + len);
                    modifier.insertString(offset, attrs, e.getActionCommand());
                }
                else {
                    _component.getDocument().remove(offset, len);
                    _component.getDocument().insertString(offset, e.getActionCommand(), attrs);
                }
            } catch (BadLocationException ex) {
                // -- ignore exceptions
            }
        }

        private static final long serialVersionUID = -4273559553227128006L;
    }

    /**
     */
    class IgnoreAllAction extends AbstractAction {

        final String word;

        /**
         * Constructs a <code>IgnoreAllAction</code>.
         */
        public IgnoreAllAction(String label, String word) {
            super(label);
            this.word = word;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // The word goes into the session's temporary lexicon, and then every highlight is
                // cleared and the whole document is rechecked.
                SpellingLoader.getTempLex(sentry).addWord(word);
                recheckAll();
            } catch (Exception ex) {
                log.error("Can't add " + word + ": " + ex, ex);
            }
        }

        private static final long serialVersionUID = -5411517849764235685L;
    }


    /**
     */
    class AddWordAction extends AbstractAction {

        final String word;

        /**
         * Constructs a <code>AddWordAction</code>.
         */
        public AddWordAction(String label, String word) {
            super(label);
            this.word = word;
        }

        public void actionPerformed(ActionEvent e) {
            // Adding the word is delegated to the command handler; no recheck is started here.
            edCommand.addCustomDictionaryWord(word);
        }

        private static final long serialVersionUID = 6389732539525426762L;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        this._displayEnabled = displayEnabled;
    }

}
