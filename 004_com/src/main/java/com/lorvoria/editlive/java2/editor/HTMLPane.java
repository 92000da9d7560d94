/*
 * Displays and edits an HTML document, routing text edits through a DocumentModifier rather than
 * changing the document directly. createWithEditorKit places the kit in a static field under a
 * lock. The constructor then reads that kit back through createDefaultEditorKit while the
 * superclass sets itself up, and the field is cleared once construction ends. replaceSelection
 * freezes the input attributes for the length of one edit, deletes table cells when the caret is
 * in cell mode, and keeps any uncommitted input-method text aside through reflective calls.
 * Painting, modelToView and input method events all synchronize on the component tree lock. The
 * view lookup helpers walk down the root view tree, and cleanup strips the caret, kit, document
 * and listeners.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.util.core.ReflectionUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class is responsible for doing the actual rendering of the HTML
 * document in the 'Edit tab'.
 */
public class HTMLPane extends LorvoriaEditorPane {

    /**
     * EditorKit instance to be set to this text pane while it is constructed
     */
    static EditorKit _defaultEditorKit;

    /**
     * Guards _defaultEditorKit, the static handoff between createWithEditorKit and the
     * constructor, so two panes built at the same time cannot pick up each other's kit.
     */
    private static final Object sync = new Object();

    private static final Log log = LogFactory.getLog(HTMLPane.class);

    /**
     * The renderer pane, added to this component.
     */
    private CellRendererPane renderer;

    /**
     * User locked Input Attributes.
     */
    private MutableAttributeSet lockedInputAttributes;

    /**
     * Receives every insert and remove made by replaceSelection, table cell deletions and the body
     * dir change. It is null for panes built with the no-argument constructor.
     */
    private DocumentModifier documentModifier;

    /**
     * Notified with a null event after every revalidate call, so the listener must accept a null
     * ActionEvent.
     */
    private ActionListener validateListener;

    /**
     * Handles to JTextComponent's non-public composed-text methods. They are null when the lookup
     * fails or the runtime is older than Java 5, and invokeMethod then does nothing and returns
     * null.
     */
    private static final Method SAVE_COMPOSED_TEXT_METHOD;
    private static final Method RESTORE_COMPOSED_TEXT_METHOD;

    /**
     * Used to clone the input attributes in replaceSelection and to build the ordered attribute
     * set in changeHTMLDirection.
     */
    private AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * Broadcasts editor events
     */
    private EditorEventBroadcaster broadcaster;

    static {
        // Locals are used so that each final static field is assigned exactly once, after the try
        // block, whether or not the lookup succeeded.
        Method saveComposedTextMethod = null;
        Method restoreComposedTextMethod = null;
        try {
            if (VersionUtils.isJava5OrAbove()) {
                saveComposedTextMethod = JTextComponent.class.getDeclaredMethod("saveComposedText", new Class[]{Integer.TYPE});
                saveComposedTextMethod.setAccessible(true);
                restoreComposedTextMethod = JTextComponent.class.getDeclaredMethod("restoreComposedText", new Class[]{});
                restoreComposedTextMethod.setAccessible(true);
            }
        } catch (Exception e) {
            // On failure both handles stay null. replaceSelection still edits text, but
            // uncommitted input-method text is not saved and restored around the edit.
            log.error("Unable to find composed text methods, chinese input will not work correctly", e);
        }
        SAVE_COMPOSED_TEXT_METHOD = saveComposedTextMethod;
        RESTORE_COMPOSED_TEXT_METHOD = restoreComposedTextMethod;
    }

    /**
     * Sets no fields and does not install the LorvoriaHighlighter, so documentModifier and
     * broadcaster stay null.
     */
    HTMLPane() {
    }

    private HTMLPane(DocumentModifier documentModifier, EditorEventBroadcaster broadcaster) {
        this.documentModifier = documentModifier;
        this.broadcaster = broadcaster;

        // JEditorPane.getEditorKit calls createDefaultEditorKit when no kit is set yet, so this
        // normally sees the kit stored by createWithEditorKit. It is only set again if that kit is
        // not an LorvoriaEditorKit.
        if (!(getEditorKit() instanceof LorvoriaEditorKit)) {
            setEditorKit(_defaultEditorKit);
        }
        // Installs a LorvoriaHighlighter. Because it is a DefaultHighlighter, the setHighlighter
        // override also switches on layered highlight drawing.
        adjustHighlighter();
    }

    private void adjustHighlighter() {
        DefaultHighlighter dh = new LorvoriaHighlighter(this);
        setHighlighter(dh);
    }

    /**
     * Ensure this only occurs when no other threads are doing editor work.
     * @param e the <code>InputMethodEvent</code> instance
     */
    protected void processInputMethodEvent(InputMethodEvent e) {
        // Shares the tree lock with paint, paintImmediately and modelToView, so input method
        // processing and these rendering calls run one at a time.
        synchronized (getTreeLock()) {
            super.processInputMethodEvent(e);
        }
    }

    public Rectangle modelToView(int pos) throws BadLocationException {
        synchronized (getTreeLock()) {
            return super.modelToView(pos);
        }
    }

    public void paint(Graphics g) {
        synchronized (getTreeLock()) {
            super.paint(g);
        }
    }

    public void paintImmediately(int x, int y, int w, int h) {
        synchronized (getTreeLock()) {
            super.paintImmediately(x, y, w, h);
        }
    }

    /**
     * Create and return a new text pane instance with the specified editorkit
     * @param kit the <code>EditorKit</code> instance
     * @return the newly created <code>HTMLPane</code> instance using the specified editor kit
     */
    public static HTMLPane createWithEditorKit(
            DocumentModifierImpl documentModifier, EditorKit kit, EditorEventBroadcaster broadcaster) {
        // The kit is set, the pane is built, and the kit is cleared, all inside one lock, so the
        // constructor sees exactly this kit.
        synchronized (sync) {
            _defaultEditorKit = kit;

            HTMLPane pane = new HTMLPane(documentModifier, broadcaster);
            // After the kit is cleared, createDefaultEditorKit returns null for any later call,
            // including for panes built outside this factory.
            _defaultEditorKit = null;

            // The modifier learns about its pane only after construction has finished.
            if (documentModifier != null) {
                documentModifier.setTextPane(pane);
            }

            return pane;
        }
    }

    public static HTMLPane createWithEditorKitAndCaret(
            Caret caret, DocumentModifierImpl documentModifier,
            LorvoriaEditorKit htmlKit, EditorEventBroadcaster broadcaster) {
        HTMLPane newHtmlPane = createWithEditorKit(documentModifier,
                htmlKit, broadcaster);
        // Copies the blink rate of the caret installed during construction onto the supplied
        // caret. setCaret then replaces the existing caret only when the new one is an ECaret.
        caret.setBlinkRate(newHtmlPane.getCaret().getBlinkRate());
        newHtmlPane.setCaret(caret);
        UIUtils.removeAllFocusTraversalKeys(newHtmlPane);
        return newHtmlPane;
    }

    // returns the kit set by createWithEditorKit while the pane is being constructed
    public EditorKit createDefaultEditorKit() {
        // Non-null only while createWithEditorKit is constructing a pane.
        return _defaultEditorKit;
    }

    public MutableAttributeSet getInputAttributes() {
        // While replaceSelection runs, this returns the clone taken at its start. Caret moves
        // during the insert therefore cannot change the attributes given to the new text.
        if (lockedInputAttributes != null) return lockedInputAttributes;
        return super.getInputAttributes();
    }

    private void removeTableSelection() {
        TableAction.delCell(this, getLorvoriaDocument(), documentModifier);
    }

    public void replaceSelection(String content) {
        MutableAttributeSet set = getInputAttributes();
        // The clone is taken before any table cells are deleted or the caret moves, and it is
        // reset to null at the end of the method.
        lockedInputAttributes = asf.clone(set);

        // text and table conflict in the dot/mark values so lock it
        // to just be text.
        if (getECaret().isTableCellMode()) {
            // In table cell mode, the selected cells are deleted first through
            // TableAction.delCell, and the dot and mark are read only after that.
            removeTableSelection();
        }

        try {
            int dot = getECaret().getDot();
            int mark = getECaret().getMark();
            int start = Math.min(dot, mark);
            int end = Math.max(dot, mark);

            // Sets aside the input method's uncommitted text at the dot so it is not mixed into
            // the edit. This returns false when the reflective method is unavailable.
            boolean composedTextSaved = saveComposedText(this, dot);

            // The insert at the selection end happens before the removal, so offsets start..end
            // still cover the originally selected text. For example, with a selection of 5..9 and
            // content "ab", the text goes in at 9, and removing 5..9 then leaves "ab" starting at
            // 5.
            if ((content != null) && (content.length() > 0)) {
                documentModifier.insertString(getSelectionEnd(), lockedInputAttributes, content);
            }

            if (start != end) {
                documentModifier.remove(start, end);
            }

            // The composed text is put back only if it was actually saved above.
            if (composedTextSaved) restoreComposedText(this);
        } catch (BadLocationException e) {
            // A failed insert or remove is logged only, and the caret and attribute reset below
            // still run.
            log.error("Failed to replace selection.", e);
        }

        // Clamped to the document length because the selection end can lie past the end of a
        // document that has just shrunk.
        setCaretPosition(Math.min(getSelectionEnd(), getDocument().getLength()));

        // Once cleared, getInputAttributes falls back to the superclass attributes again.
        lockedInputAttributes = null;
    }

    /**
     * These two methods call the methods with the same name in javax.swing.text.JTextComponent
     * through reflection, as those methods are not accessible from here.
     */
    private boolean saveComposedText(JTextComponent c, int pos) {
        // pos is autoboxed to an Integer. A null result, which comes from a missing method or a
        // failed call, is treated as false.
        Boolean returnValue = (Boolean) invokeMethod(c, SAVE_COMPOSED_TEXT_METHOD, new Object[]{pos});
        return (returnValue != null && returnValue.booleanValue());
    }

    private void restoreComposedText(JTextComponent c) {
        invokeMethod(c, RESTORE_COMPOSED_TEXT_METHOD, null);
    }

    /**
     * Any exception thrown by the reflective call is logged and swallowed, and null is returned in
     * that case.
     */
    private Object invokeMethod(JTextComponent c, Method method, Object[] params) {
        Object returnValue = null;
        if (method != null) {
            try {
                returnValue = method.invoke(c, params);
            } catch (Exception e) {
                log.error("Unable to save composed text", e);
            }
        }
        return returnValue;
    }

    /**
     * @return the html text of the document as string.
     **/
    public String getText() {

        return getText(false);
    }

    /**
     * Get the text with optional information to help find an
     * appropriate location for the cursor after replacing the text.
     **/
    public String getText(boolean markCaretPosition) {
        String txt = null;
        // The document must be an HTMLDocument. Because this cast sits outside the try block, any
        // other document type throws ClassCastException to the caller.
        HTMLDocument doc = (HTMLDocument) getDocument();

        try {
            StringWriter wString = new StringWriter();
            LorvoriaHTMLWriter wHTML;

            if (getEditorKit() == null) {
                // The range 0..length+1 takes in the whole document, including the extra final
                // position that Swing documents keep past their length. When no kit is set, the
                // writer gets no config.
                wHTML = new LorvoriaHTMLWriter(wString, doc, 0, doc.getLength() + 1, null);
            } else {
                // Any non-null kit is assumed to be a LorvoriaEditorKit, and its command handler's
                // config is passed to the writer.
                wHTML = new LorvoriaHTMLWriter(wString, doc, 0, doc.getLength() + 1,
                        ((LorvoriaEditorKit) getEditorKit()).getCommandHandler().getConfig());
            }

            if (markCaretPosition) {
                // The writer receives the caret offset so it can mark where the caret was in the
                // output.
                wHTML.setCaretPos(getCaretPosition());
            }

            wHTML.write();
            txt = wString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return txt;
    }

    /**
     * Replaces the content of the document with the given HTML text.
     **/
    public void setText(String t) {

        try {
            Document doc = getDocument();

            // The document is emptied first so that kit.read inserts the new HTML into an empty
            // document at offset 0.
            doc.remove(0, doc.getLength());

            Reader r = new StringReader(t);
            EditorKit kit = getEditorKit();
            kit.read(r, doc, 0);

            // Both follow-up checks run after the load. The caption check is queued to run later
            // on the event thread.
            parseHTMLDirection();
            ensureCaretNotInCaption();

        } catch (Exception e) {
            log.error("Error occured while trying to setText.", e);
            // Any failure, checked or unchecked, reaches the caller as a RuntimeException after
            // being logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the view at the given point.
     *
     * @param p point at which view is required
     */
    public View getViewAtPoint(Point p) {
        return getViewAtPoint(p, null);
    }

    /**
     * Gets the allocation of the view at the given position.
     *
     * @param pos position of view required
     */
    public Shape getViewAllocationAt(int pos) {
        return getViewAllocationFor(null, null, pos);
    }


    /**
     * Gets the allocation of the view that corresponds to the given element.
     *
     * @param element element of view required
     */
    public Shape getViewAllocationFor(Element element) {
        return getViewAllocationFor(element, null, element.getStartOffset());
    }

    /**
     * Gets the allocation of the given view.
     *
     * @param view required
     */
    public Shape getViewAllocationFor(View view) {
        return getViewAllocationFor(null, view, view.getStartOffset());
    }

    /**
     * Descends from the root view. At each level it picks the child holding pos with forward bias
     * and narrows the allocation through getChildAllocation. It stops at a view whose element
     * equals element, a view equal to targetView, a leaf, or a negative index. When both element
     * and targetView are null, only the last two conditions can stop it, so it runs down to the
     * leaf at pos.
     */
    private Shape getViewAllocationFor(Element element, View targetView, int pos) {
        View root = getUI().getRootView(this);
        // This is null when the component has no width or height.
        Shape currAlloc = getVisibleEditorRect();

        while (root != null && root.getElement() != element && root != targetView && root.getViewCount() > 0) {
            int childIndex = root.getViewIndex(pos, Position.Bias.Forward);
            if (childIndex >= 0) {
                currAlloc = root.getChildAllocation(childIndex, currAlloc);

                root = root.getView(childIndex);
            } else {
                break;
            }
        }
        return currAlloc;
    }

    public View getViewAt(int pos) {
        // The same descent as getViewAllocationFor but without tracking allocations. It returns
        // the leaf view at pos, or the last view reached before a negative index.
        View root = getUI().getRootView(this);
        while (root != null && root.getViewCount() > 0) {
            int childIndex = root.getViewIndex(pos, Position.Bias.Forward);
            if (childIndex >= 0) {
                root = root.getView(childIndex);
            } else {
                break;
            }
        }
        return root;
    }

    /**
     * Gets the view at the given point. If a map is given, the allocations
     * of the views passed on the way are put into it.
     */
    public View getViewAtPoint(Point p, Map<View, Shape> allocReturn) {
        // Hhmmm.. It's not clear why the allocation is off by 1 or so.
        Point adjacentPoint = new Point((int)p.getX(), (int)p.getY()+1);
        
        // The root and every view passed on the way down are recorded in allocReturn together with
        // their allocations.
        View root = getUI().getRootView(this);
        Shape currAlloc = getVisibleEditorRect();
        if (allocReturn != null) {
            allocReturn.put(root, currAlloc);
        }

        while (root != null && root.getViewCount() > 0) {
            View oldRoot = root;
            for (int i = 0; i < root.getViewCount(); i++) {
                Shape alloc = root.getChildAllocation(i, currAlloc);
                View child = root.getView(i);
                // Inside a table, each row's cells are hit-tested with the shifted point, and a
                // match moves root straight to that cell. Both the row and the cell allocations
                // are recorded.
                if (root instanceof ETableView && child instanceof ERowView) {
                    for (int j = 0; j < child.getViewCount(); j++) {
                        Shape cellAlloc = child.getChildAllocation(j, alloc);
                        if (cellAlloc != null && cellAlloc.contains(adjacentPoint)) {
                            currAlloc = cellAlloc;
                            root = child.getView(j);
                            if (allocReturn != null) {
                                allocReturn.put(child, alloc);
                                allocReturn.put(root, cellAlloc);
                            }
                            break;
                        }
                    }
                }
                // Once root has moved into a cell, the plain containment test for this child is
                // skipped.
                if (oldRoot != root) {
                    continue;
                }
                // Every other child is tested with the unshifted point p. The first child
                // containing it becomes the new root.
                if (alloc != null && alloc.contains(p)) {
                    currAlloc = alloc;
                    root = root.getView(i);
                    if (allocReturn != null) {
                        allocReturn.put(root, currAlloc);
                    }
                    break;
                }
            } // for each child

            // If no child contained the point, the descent stops and the deepest view reached is
            // returned.
            if (oldRoot == root) {
                break;
            }
        }
        return root;
    }

    public Rectangle getVisibleEditorRect() {
        // getBounds returns a new Rectangle, so changing it here does not move the component. For
        // example, a 300x200 pane with insets of 2 on every side gives (2, 2, 296, 196). A
        // zero-sized pane gives null.
        Rectangle alloc = getBounds();
        if (alloc.width > 0 && alloc.height > 0) {
            alloc.x = 0;
            alloc.y = 0;
            Insets insets = getInsets();
            alloc.x += insets.left;
            alloc.y += insets.top;
            alloc.width -= insets.left + insets.right;
            alloc.height -= insets.top + insets.bottom;
            return alloc;
        }
        return null;
    }

    /**
     * If the caret is in the head, this method sets the caret
     * location to the start of the body.
     */
    public void maybeInsertP() {
        // The document must be a LorvoriaHTMLDocument. The search runs only when the caret's
        // paragraph is a direct child of a head element. Its grandparent is then treated as the
        // html element, and that element's children are searched for body.
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) getDocument();
        Element el = htmlDoc.getParagraphElement(getCaretPosition());
        if (el.getParentElement() != null && el.getParentElement().getName().equals("head")) {
            Element html = el.getParentElement().getParentElement();
            Element body = null;

            for (int i = 0; i < html.getElementCount(); i++) {
                // the tag name may be in either case
                if (html.getElement(i).getName().equalsIgnoreCase("body")) {
                    body = html.getElement(i);
                    break;
                }
            }

            if (body != null) {
                setCaretPosition(body.getStartOffset());
            }
        }
    }

    // Makes a DefaultHighlighter draw layered highlights.
    public void setHighlighter(Highlighter h) {
        // Any other highlighter type is installed unchanged.
        if (h instanceof DefaultHighlighter) {
            ((DefaultHighlighter) h).setDrawsLayeredHighlights(true);
        }
        super.setHighlighter(h);
    }

    public void setDragEnabled(boolean b) {
        // Drag stays disabled while the document is disabled, and setEditable keeps that flag in
        // step. With no document, the requested value is used as is.
        boolean isEnabled = b;
        LorvoriaHTMLDocument htmlDocument = getLorvoriaDocument();
        if (htmlDocument != null) {
            isEnabled = isEnabled && htmlDocument.isEnabled();
        }
        super.setDragEnabled(isEnabled);
    }

    /*
      Dispatches mouse events to the listeners, skipping drag gesture
      listeners once the event has been consumed.
    */
    protected void processMouseEvent(MouseEvent e) {
        // Iterates over a copy, so listeners added or removed during dispatch do not disturb the
        // loop.
        List<MouseListener> listeners = new LinkedList<MouseListener>(getMouseListenerList()); // to avoid concurrent modification exception
        Iterator<MouseListener> it = listeners.iterator();
        while (it.hasNext()) {
            MouseListener listener = it.next();
            // Once an earlier listener has consumed the event, drag-recognizer listeners are
            // skipped. On Java 6 and above they are matched by a class name ending in
            // $DragListener. On older runtimes they are matched by the DragGestureListener type or
            // a class name containing DragGestureRecognizer.
            if (VersionUtils.isJava6OrAbove()) {
                if ((e.isConsumed() && (((listener.getClass().getName().endsWith("$DragListener")))) || (listener == null))) {
                    continue;
                }
            } else {
                if ((e.isConsumed() && (((listener instanceof DragGestureListener)) || (listener.getClass().getName().contains("DragGestureRecognizer"))) || (listener == null))) {
                    continue;
                }
            }
            // Event IDs other than the five mouse button and boundary IDs reach no listener.
            int ID = e.getID();
            switch (ID) {
                case MouseEvent.MOUSE_CLICKED:
                    listener.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    listener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    listener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    listener.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    listener.mouseExited(e);
                    break;
            }
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        List<MouseMotionListener> motionListeners = new LinkedList<MouseMotionListener>(getMouseMotionListenerList()); // to avoid concurrent modification exception
        Iterator it = motionListeners.iterator();
        while (it.hasNext()) {
            Object mouseMotionListenerObject = it.next();
            MouseMotionListener listener = (MouseMotionListener) mouseMotionListenerObject;
            // Should mostly be the same condition as in processMouseEvent
            if ((e.isConsumed() && isDragGestureRecognizerDragListener(listener)) || (listener == null)) {
                continue;
            }
            int ID = e.getID();
            switch (ID) {
                case MouseEvent.MOUSE_DRAGGED:
                    listener.mouseDragged(e);
                    break;
                case MouseEvent.MOUSE_MOVED:
                    listener.mouseMoved(e);
                    break;
            }
        }
    }

    /**
     * Matches by interface type or by class name strings, covering both naming forms used in
     * processMouseEvent.
     */
    private boolean isDragGestureRecognizerDragListener(MouseMotionListener listener) {
        return (listener instanceof DragGestureListener) || listener.getClass().getName().contains("DragGestureRecognizer") ||
                listener.getClass().getName().endsWith("$DragListener");
    }

    public void setCaret(Caret c) {
        // An ECaret is always accepted. Any other caret is accepted only when no caret exists yet,
        // and otherwise it is ignored, which keeps the ECaret casts in this class valid. A null
        // caret is only logged.
        if ((c instanceof ECaret) || getCaret() == null) {
            super.setCaret(c);
        } else if (c == null) {
            log.debug("Attempted to set null caret.");
        }
    }

    public ECaret.CaretState getCaretState() {
        // Throws ClassCastException if the installed caret is not an ECaret.
        return ((ECaret) getCaret()).getCaretState();
    }

    public void restoreCaretState(ECaret.CaretState state) {
        ((ECaret) getCaret()).restoreCaretState(state);
    }

    public CellRendererPane getRendererForPane() {
        // Created on first use and added as a child once. setDocument adds it again whenever a
        // LorvoriaHTMLDocument is installed.
        if (renderer == null) {
            renderer = new CellRendererPane();
            add(this.renderer);
        }
        return this.renderer;
    }

    public void setDocument(Document doc) {
        super.setDocument(doc);
        if (doc instanceof LorvoriaHTMLDocument) {

            if (this.renderer != null) {
                add(this.renderer);
            }

            // Direction and caret checks only apply to LorvoriaHTMLDocument. Any other document is
            // just installed.
            parseHTMLDirection();
            ensureCaretNotInCaption();
        }
    }

    protected void ensureCaretNotInCaption() {
        // run later to ensure the document has been fully loaded
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The check is made again here because the document may have been replaced before
                // this task runs.
                if (!(getDocument() instanceof LorvoriaHTMLDocument)) {
                    return;
                }

                // If the caret's paragraph lies inside a caption, the caret moves to the caption's
                // end offset, just past the caption.
                final Element paragraphElement = getLorvoriaDocument().getParagraphElement(getCaretPosition());
                Element caption = ElementUtils.getAncestorWithTag(HTML.Tag.CAPTION, paragraphElement);

                if (caption != null) {
                    setCaretPosition(caption.getEndOffset());
                }
            }
        });
    }

    /**
     * Sets the component orientation to left to right unless it is
     * already right to left.
     *
     * @see #setText(java.lang.String)
     * @see #setDocument(javax.swing.text.Document)
     */
    void parseHTMLDirection() {
        ComponentOrientation orientation = getComponentOrientation();

        // Only right-to-left is kept. Every other orientation, including UNKNOWN, becomes
        // left-to-right.
        if (!orientation.equals(ComponentOrientation.RIGHT_TO_LEFT)) {
            setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
    }

    /**
     * Convenience for Document cast'ing
     */
    public LorvoriaHTMLDocument getLorvoriaDocument() {
        Document document = getDocument();
        return (LorvoriaHTMLDocument) document;
    }

    /**
     * Convenience for Caret cast'ing
     */
    public ECaret getECaret() {
        return (ECaret) getCaret();
    }

    public AttributeSet getCharacterAttributes() {
        final StyledDocument doc = getStyledDocument();
        // Returns the attributes of the character run at the selection start, not the input
        // attributes. getStyledDocument requires a StyledDocument.
        final Element run = doc.getCharacterElement(getSelectionStart());
        return run != null ? run.getAttributes() : null;
    }

    public void setEditable(boolean enabled) {
        super.setEditable(enabled);
        // Keeps the document's enabled flag in step with editability, and setDragEnabled reads
        // that flag.
        if (getLorvoriaDocument() != null) {
            getLorvoriaDocument().setEnabled(enabled);
        }

        if (broadcaster != null) {
            broadcaster.broadcastSimpleEvent(337);
        }
    }

    public DocumentModifier getDocumentModifier() {
        return documentModifier;
    }

    public void setValidateListener(ActionListener l) {
        validateListener = l;
    }

    public void revalidate() {
        super.revalidate();
        // Called with a null event after every revalidate.
        if (validateListener != null) {
            validateListener.actionPerformed(null);
        }
    }

    public boolean isOptimizedDrawingEnabled() {
        // enabled only when running on Java 5 or above
        return VersionUtils.isJava5OrAbove();
    }

    /**
     * Releases the resources held by this pane.
     */
    public void cleanup() {
        // The UI is uninstalled first, and the caret, kit and document are then replaced.
        // removeListeners runs after each step to drop whatever each step registered.
        getUI().uninstallUI(this);

        new ReflectionUtils().cleanupClassVariables(this);

        removeListeners();
        removeCaret();
        removeEditorKit();
        removeDocument();
        // The pane needs a parent here, and removeAll on that parent also detaches this pane.
        setTransferHandler(new TransferHandler("default"));
        getParent().removeAll();
        // super.setHighlighter is used so that null bypasses the layered-highlight override.
        super.setHighlighter(null);
        setActionMap(null);
    }

    private void removeCaret() {
        // super.setCaret is used because the override here ignores a null caret once a caret is
        // installed.
        super.setCaret(null);
        removeListeners();
    }

    private void removeEditorKit() {
        // The current kit is deinstalled before plain kits replace it. The text/html mapping is
        // also replaced so that HTML content no longer resolves to the old kit.
        getEditorKit().deinstall(this);
        setEditorKitForContentType("text/html", new DefaultEditorKit());
        setEditorKit(new StyledEditorKit());
        removeListeners();
    }

    private void removeDocument() {
        // super.setDocument is used to avoid re-adding the renderer and queueing the direction and
        // caption checks.
        super.setDocument(new DefaultStyledDocument());
        removeListeners();
    }

    private void removeListeners() {
        PropertyChangeListener[] changeListeners = getPropertyChangeListeners();
        for (PropertyChangeListener changeListener : changeListeners) {
            removePropertyChangeListener(changeListener);
        }

        KeyListener[] keyListeners = getKeyListeners();
        for (KeyListener keyListener : keyListeners) {
            removeKeyListener(keyListener);
        }
        ComponentListener[] listeners = getComponentListeners();
        for (ComponentListener listener : listeners) {
            removeComponentListener(listener);
        }
        FocusListener[] focusListeners = getFocusListeners();
        for (FocusListener focusListener : focusListeners) {
            removeFocusListener(focusListener);
        }
        // Replacing the component's listener list drops every listener still registered through
        // it, beyond the four kinds removed above.
        listenerList = new EventListenerList();
    }

    /**
     * Builds an ordered set holding dir=addDir and a removal list holding dir, then passes both
     * for the body element to the modifier, so the old dir value is replaced in one call. The
     * component orientation is not changed here.
     */
    void changeHTMLDirection(String addDir) {
        LorvoriaHTMLDocument eDoc = getLorvoriaDocument();

        MutableAttributeSet add = asf.ordered();
        Element body = ElementUtils.getBodyElement(eDoc);
        add.addAttribute(HTML.Attribute.DIR, addDir);

        ArrayList<HTML.Attribute> remove = new ArrayList<HTML.Attribute>();
        remove.add(HTML.Attribute.DIR);

        documentModifier.setElementAttributes(body, add, remove);
    }
}
