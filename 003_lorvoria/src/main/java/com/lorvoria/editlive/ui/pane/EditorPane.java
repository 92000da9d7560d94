/*
 * Extends the editor pane with what HTML editing needs: the document and the kit that reads it,
 * the modifier, the design and code panes, an undo history and a spell checker. Content enters
 * through loadSource, which keeps the text, stops listening to the document field, clears that
 * document and reads the HTML into it through the kit stored by createDocument, optionally clears
 * the undo history, then makes the pane editable and listens again. While listening, each document
 * change queues a caretState property event on the event thread, and each undoable edit goes into
 * the UndoManager and fires undoState. switchMode copies text between the design and code panes.
 */
package com.lorvoria.editlive.ui.pane;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spell.keys.SpellKeyListener;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.textpane.CodeTextPane;
import com.lorvoria.editlive.ui.design.DesignPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.UndoManager;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

/**
 * The editor's HTML text pane. It holds the document being edited, the modifier that changes it,
 * the design and code panes it is shown in and the state around loading and spell checking.
 * <p>
 * Loading a source goes through the tidy filter, then the spell checker's scheduler, then the
 * document parser; while a load is pending, editing is suspended.
 */
public class EditorPane extends LorvoriaEditorPane implements DocumentListener, UndoableEditListener
{
    public static final Log log = LogFactory.getLog(EditorPane.class);

    /**
     * Spell checkers already loaded, by dictionary URL, shared by every pane.
     */
    public static final Map<Object, Object> spellCheckers = new HashMap<Object, Object>();

    /**
     * The design pane of an editor pane.
     */
    public static final Function<EditorPane, DesignPane> PANE_GETTER = new Function<EditorPane, DesignPane>()
    {
        public DesignPane apply(EditorPane pane)
        {
            return pane.getDesignPane();
        }
    };

    public DesignPane designPane;
    public CodeTextPane codePane;
    public JScrollPane designScrollPane;
    public EditorDocument document;
    public CustomHtmlEditorKit documentFactory;
    public OperationDocumentModifier documentModifier;
    public EditorCommandHandler commandHandler;
    public Broadcaster broadcaster;
    /**
     * Starts in design mode; switchMode changes it, and getSourceText reads the code pane only
     * while it is CODE.
     */
    public EditMode editorMode = EditMode.DESIGN;
    public SpellKeyListener spellKeyListener;
    public boolean trackChanges;
    /**
     * Fed by undoableEditHappened and emptied by clearHistory; updateUndoState reports whether it
     * can undo.
     */
    public final UndoManager undoSupport = new UndoManager();
    public DocumentListener sourceListener;

    private SpellCheckModel spellChecker;
    private EditorContext loadTimer = new EditorContext();
    /**
     * Set by beginEdit and cleared by restoreEditing; while set the pane is not editable and
     * isNothingPending is false.
     */
    private boolean editingSuspended;
    /**
     * resumeDocumentListening adds the pane to the document field only when this is false, so
     * repeated resumes do not register it twice.
     */
    private boolean listening = true;
    private String sourceText = "";
    /**
     * When non-null, flushPendingEdits loads it and isNothingPending is false; loadSource sets it
     * back to null before reading.
     */
    private String unsavedSource;
    private boolean dirty;
    private SpellerLoader spellerLoader;

    public EditorDocument getEditorDocument()
    {
        // The cast throws ClassCastException if the pane shows any other kind of document.
        return (EditorDocument) getDocument();
    }

    public HTMLDocument getHtmlDocument()
    {
        return (HTMLDocument) getDocument();
    }

    /**
     * The document to change; a pending load is applied first so the change is not lost.
     */
    public EditorDocument getDocumentForUpdate()
    {
        flushPendingEdits();
        return getEditorDocument();
    }

    public EditorDocument currentDocument()
    {
        return getEditorDocument();
    }

    public EditorCaret getEditorCaret()
    {
        return (EditorCaret) getCaret();
    }

    public EditorCaret getSelection()
    {
        return getEditorCaret();
    }

    public EditorCaret getSelectionInfo()
    {
        return getEditorCaret();
    }

    public EditorCaret getTableSelection()
    {
        return getEditorCaret();
    }

    public int[] currentSelection()
    {
        // A new two-element array on each call; JTextComponent keeps the start no greater than the
        // end.
        return new int[] {getSelectionStart(), getSelectionEnd()};
    }

    public int[] getSelectionRange()
    {
        return currentSelection();
    }

    public boolean hasSelection()
    {
        return getSelectionStart() != getSelectionEnd();
    }

    public AttributeSet getCurrentAttributes()
    {
        return getInputAttributes();
    }

    public DesignPane getDesignPane()
    {
        return designPane;
    }

    public CodeTextPane getCodePane()
    {
        return codePane;
    }

    public JScrollPane getActiveScrollPane()
    {
        return designScrollPane;
    }

    public OperationDocumentModifier getDocumentModifier()
    {
        return documentModifier;
    }

    public DocumentModifier getModifier()
    {
        return documentModifier;
    }

    public OperationManager getOperationManager()
    {
        return documentModifier.getOperationManager();
    }

    public Broadcaster getBroadcaster()
    {
        return broadcaster;
    }

    public EditMode getEditorMode()
    {
        return editorMode;
    }

    public SpellCheckModel getSpellChecker()
    {
        return spellChecker;
    }

    public void setSpellChecker(SpellCheckModel spellChecker)
    {
        this.spellChecker = spellChecker;
    }

    public EditorContext getLoadTimer()
    {
        return loadTimer;
    }

    /**
     * Makes a new empty document from the kit; the pane shows it once it is set.
     */
    public EditorDocument createDocument(CustomHtmlEditorKit kit)
    {
        documentFactory = kit;
        // The kit is kept because readHtml reads through it, so this must run before any load; the
        // cast expects the kit's default document to be an EditorDocument.
        return (EditorDocument) kit.createDefaultDocument();
    }

    /**
     * Reads the HTML into the document and shows the document in this pane.
     */
    public void readHtml(EditorDocument doc, String html)
    {
        try
        {
            // Removing everything first and reading at offset 0 makes the new HTML replace the old
            // content rather than merge into it.
            doc.remove(0, doc.getLength());
            documentFactory.read(new StringReader(html), doc, 0);
        }
        catch (IOException e)
        {
            // Failures are only logged; setDocument below still runs, so the pane shows doc with
            // whatever was read before the failure.
            log.error("Unable to read the document", e);
        }
        catch (BadLocationException e)
        {
            log.error("Unable to read the document", e);
        }
        setDocument(doc);
    }

    public void parseDocument(String html)
    {
        // Reads into the document field, not the document on screen; the field must be set or
        // doc.remove throws NullPointerException.
        readHtml(document, html);
    }

    public void applyGridlines(EditorDocument doc)
    {
        setDocument(doc);
        repaint();
    }

    /**
     * Keeps the source text; it is shown in the design pane once the design pane is loaded.
     */
    public void loadSource(String html, String separator, boolean resetUndo)
    {
        // Every occurrence of the separator is dropped, e.g. "a|b|c" with separator "|" becomes
        // "abc"; a null separator keeps the text as it is.
        sourceText = separator == null ? html : html.replace(separator, "");
        unsavedSource = null;
        // Listening stops before the parse so the remove and insert of the reload queue no toolbar
        // refreshes; restoreEditing adds the listener back.
        suspendDocumentListening();
        parseDocument(sourceText);
        // Runs after the parse, so the history starts from the loaded content.
        if (resetUndo) clearHistory();
        // This also makes the pane editable and clears editingSuspended, even when beginEdit was
        // never called.
        restoreEditing();
    }

    public String getSourceText()
    {
        // In code mode the code pane holds the newest text, since the design side is reloaded only
        // when switching back.
        return codePane != null && editorMode == EditMode.CODE ? codePane.getText() : getText();
    }

    public String getStyleSheetText()
    {
        return getEditorDocument().getStyleSheet().toString();
    }

    public void addStyleRule(String rule)
    {
        getEditorDocument().getStyleSheet().addRule(rule);
    }

    public boolean hasUnsavedSource()
    {
        return unsavedSource != null;
    }

    /**
     * Copies the code pane's text into the design pane.
     */
    public void syncSourceToDesign()
    {
        if (codePane != null)
        {
            // Passes no separator and keeps the undo history.
            loadSource(codePane.getText(), null, false);
        }
    }

    public void showSourceError(String message)
    {
        log.error("Source could not be loaded: " + message);
    }

    public boolean isNothingPending()
    {
        return !editingSuspended && unsavedSource == null;
    }

    public void flushPendingEdits()
    {
        if (unsavedSource != null)
        {
            // loadSource sets unsavedSource to null first, so the pending text is loaded once.
            loadSource(unsavedSource, null, false);
        }
    }

    public void beginEdit()
    {
        editingSuspended = true;
        setEditable(false);
    }

    public void restoreEditing()
    {
        editingSuspended = false;
        setEditable(true);
        resumeDocumentListening();
    }

    public void suspendDocumentListening()
    {
        // Only the document field is detached; listening becomes false even when the field is
        // null, so a later resume attaches to whatever document the field holds then.
        if (document != null) document.removeDocumentListener(this);
        listening = false;
    }

    private void resumeDocumentListening()
    {
        if (!listening && document != null) document.addDocumentListener(this);
        listening = true;
    }

    public static void restoreListenerState(EditorPane pane, boolean wasSet)
    {
        // wasSet true resumes listening and false suspends it.
        if (wasSet) pane.resumeDocumentListening();
        else pane.suspendDocumentListening();
    }

    public void clearHistory()
    {
        undoSupport.discardAllEdits();
    }

    public void updateUndoState()
    {
        // Old and new values are always opposite, so the property change fires every time instead
        // of being dropped as unchanged; the new value is true when an undo is possible.
        firePropertyChange("undoState", !undoSupport.canUndo(), undoSupport.canUndo());
    }

    public void undoableEditHappened(UndoableEditEvent e)
    {
        undoSupport.addEdit(e.getEdit());
        updateUndoState();
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateToolbar();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateToolbar();
    }

    public void changedUpdate(DocumentEvent e)
    {
        updateToolbar();
    }

    /**
     * Queues a toolbar refresh behind the current event.
     */
    public void updateToolbar()
    {
        // invokeLater defers the refresh until the current event, such as the delivery of a
        // document change, has finished.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                updateToolbarNow();
            }
        });
    }

    public void updateToolbarNow()
    {
        // -1 never equals a caret position, which is zero or more, so the event always fires and
        // carries the current caret offset.
        firePropertyChange("caretState", -1, getCaretPosition());
    }

    public void updateCaret()
    {
        // Clamps the caret to the document end, e.g. caret 120 in an 80-character document moves
        // to 80.
        setCaretPosition(Math.min(getCaretPosition(), getDocument().getLength()));
    }

    public void updateStyleVisibility()
    {
        revalidate();
        repaint();
    }

    public void refocusLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                requestFocusInWindow();
            }
        });
    }

    public void refreshSpellChecker()
    {
        if (spellChecker != null) spellChecker.recheck();
    }

    public void startSpellKeys()
    {
        if (spellKeyListener != null) addKeyListener(spellKeyListener);
    }

    public static void finishSpellCheckerSetup(EditorPane pane)
    {
        pane.refreshSpellChecker();
        pane.updateToolbar();
    }

    /**
     * The pane answers for its own editable state.
     */
    public EditorPane getEditorState()
    {
        return this;
    }

    public Shape getAllocation()
    {
        // The pane's size at origin 0,0, that is in the pane's own coordinates; getViewAt uses it
        // as the root view's allocation.
        return new Rectangle(getSize());
    }

    /**
     * The view that shows the element, found from the root view down.
     */
    public View createViewAt(int pos)
    {
        View v = getUI().getRootView(this);
        while (v != null && v.getViewCount() > 0)
        {
            // Forward bias picks the view that starts at pos when pos falls on a boundary; -1
            // means no child holds pos, so the current view is returned.
            int i = v.getViewIndex(pos, javax.swing.text.Position.Bias.Forward);
            if (i < 0) break;
            v = v.getView(i);
        }
        return v;
    }

    public Shape getElementShape(Element element)
    {
        try
        {
            Rectangle start = modelToView(element.getStartOffset());
            // The end offset is exclusive, so the last character sits at end minus one, and
            // Math.max keeps an empty element at its start offset; for an element from 10 to 15
            // the shape spans the rectangles at 10 and 14.
            Rectangle end = modelToView(Math.max(element.getStartOffset(), element.getEndOffset() - 1));
            return start == null ? null : start.union(end);
        }
        catch (BadLocationException e)
        {
            // An offset outside the document gives null rather than an exception.
            return null;
        }
    }

    public Shape getElementAllocation(Element element)
    {
        return getElementShape(element);
    }

    /**
     * The deepest view under the point; positions holds the allocation of each view on the way.
     */
    public View getViewAt(Point p, Map<View, Shape> positions)
    {
        View v = getUI().getRootView(this);
        Shape a = getAllocation();
        while (v != null)
        {
            // Each visited view is recorded before descending, the final one included, so the map
            // holds the whole path from the root.
            positions.put(v, a);
            int i = v.getViewIndex(p.x, p.y, a);
            // Stops at a leaf or when no child is under the point, returning the current view.
            if (i < 0 || v.getViewCount() == 0) break;
            a = v.getChildAllocation(i, a);
            v = v.getView(i);
        }
        return v;
    }

    public EditorPane getEditorPane()
    {
        return this;
    }

    /**
     * True while the document holds no text but white space.
     */
    public boolean isStateBlank()
    {
        try
        {
            // trim drops every character up to U+0020, so a document of only control characters
            // also counts as blank; an unreadable range is treated as blank too.
            return getDocument().getText(0, getDocument().getLength()).trim().length() == 0;
        }
        catch (BadLocationException e)
        {
            return true;
        }
    }

    public void setInputStyle(boolean dirty)
    {
        boolean old = this.dirty;
        this.dirty = dirty;
        // firePropertyChange sends nothing when old and new are equal, so listeners hear only real
        // changes.
        firePropertyChange("dirty", old, dirty);
    }

    public int getSelectionStartOffset()
    {
        return getSelectionStart();
    }

    public int getPageWidth()
    {
        return getWidth();
    }

    public void setEditorLocale(Locale locale)
    {
        setLocale(locale);
    }

    public Locale getEditorLocale()
    {
        return getLocale();
    }

    public void setSpellerLoader(SpellerLoader loader)
    {
        this.spellerLoader = loader;
    }

    /**
     * Applies what is pending and stops listening until the new content is loaded.
     */
    public void prepareContentReplace()
    {
        // Flushing comes first because loadSource, which flushing may run, ends by listening
        // again; suspending afterwards leaves the pane not listening.
        flushPendingEdits();
        suspendDocumentListening();
    }

    /**
     * Moves the source between the design and code panes, then runs the task given (a Runnable).
     */
    public void switchMode(EditMode mode, Maybe<Object> afterSwitch)
    {
        // Same mode: nothing is copied and afterSwitch is not run.
        if (mode == editorMode) return;
        if (mode == EditMode.CODE && codePane != null)
        {
            // With no code pane the mode still changes to CODE, but no text is copied.
            codePane.setText(getText());
        }
        else if (mode == EditMode.DESIGN)
        {
            // Reloads the design pane from the code pane without clearing the undo history.
            syncSourceToDesign();
        }
        editorMode = mode;
        for (Object task : afterSwitch)
        {
            // Values that are not Runnable are skipped without error.
            if (task instanceof Runnable) ((Runnable) task).run();
        }
    }

    public Maybe<URL> getBase()
    {
        return Maybe.fromNullable(getEditorDocument().getBase());
    }
}
