package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifierImpl;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Position.Bias;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class is a version of the DefaultCaret that uses a magic depth
 * 
 */
public class ECaret extends Rectangle implements Ferret, Caret, FocusListener, TableSelection, DotHandler {

    private static final Log log = LogFactory.getLog(ECaret.class);

    boolean _tableSelectMode;
    private Collection<Element> _selectedCells = new LinkedList<Element>();
    private final EditorCommandHandler _edCommand;
    /**
     * Integer.MAX_VALUE means "as deep as possible". changeCaretPosition passes this to setDepth
     * on every move, and ensureDepthValid clamps it to the deepest element at the new position.
     */
    private int _magicDepth = Integer.MAX_VALUE;
    private int _magicMark;
    private Bias _magicMarkBias;
    private int _origBlinkRate = 500;
    private int _depth;

    private boolean showWhenNotFocussed;

    protected final EventListenerList listenerList = new EventListenerList();
    protected transient ChangeEvent changeEvent = null;
    JTextComponent component;
    boolean async;
    boolean visible;
    int dot;
    int mark;
    Object selectionTag;
    boolean selectionVisible;
    Timer flasher;
    Point magicCaretPosition;

    transient Bias dotBias;
    transient Bias markBias;
    boolean dotLTR;
    boolean markLTR;

    final transient UpdateHandler updateHandler = new UpdateHandler();
    private final transient TimerHandler timerHandler = new TimerHandler(updateHandler);

    private final transient int[] flagXPoints = new int[3];
    private final transient int[] flagYPoints = new int[3];

    private transient FocusListener focus;
    private transient ClipboardOwner clipboardOwner;
    private boolean ownsSelection;

    /**
     * When set, handleSetDot changes the caret position (and fires a change
     * event) even if the position and bias are unchanged.
     */
    private boolean forceCaretPositionChange;

    private final Collection<Shape> _extraDamageRanges = new LinkedList<Shape>();
    private int oldDot;
    private final DocumentModifierImpl _documentModifier;

    private static final Class<?>[] LORVORIA_PARENTS = new Class<?>[] {
        EPane.class, ELJBean.class, ELJApplet.class
    };

    final PropertyChangeListener globalCaretListener = new FocusOwnerChangeListener(this);

    final Rectangle rect = new Rectangle();
    private final KeyListener keys;

    final CaretMouseListener mouse;
    private TableEventBroadcaster tableEventBroadcaster;

    private static final ElementFinder elementFinder = new ElementFinder();

    /**
     * The default serial version UID.
     */
    private static final long serialVersionUID = -6412446308639790809L;
    private final ViewUtils viewUtils = new ViewUtils();

    public ECaret(final EditorCommandHandler edCommand, final DocumentModifierImpl documentModifier) {
        this._edCommand = edCommand;
        this.keys = new CaretKeyListener(this);
        this.mouse = new CaretMouseListener(this, this, edCommand);
        tableEventBroadcaster = new TableEventBroadcaster(edCommand);
        _documentModifier = documentModifier;
    }

    void setShowWhenNotFocussed(boolean show) {
        this.showWhenNotFocussed = show;
        if (component != null && component.hasFocus() || show) {
            setVisible(true);
            setSelectionVisible(true);
        } else {
            setVisible(false);
            setSelectionVisible(false);
        }
    }

    public boolean getShowWhenNotFocussed() {
        return showWhenNotFocussed;
    }

    /**
     * Gets the maximum element depth possible at offset <code>pos</code>
     * with bias <code>bias</code>.  Document constructs that are
     * isolating should all generate depth counts.
     * 
     * @param pos The position within the document
     * @param bias the Bias
     * 
     * @return the maximum element depth
     */
    public int getMaxDepth(int pos, Bias bias) {
        // Check for backward biasing on the first character of an element
        final HTMLDocument doc = getDocument();
        // A Backward bias measures the character before pos. handleSetDot never stores Backward at
        // offset 0, so the caret's own dot does not reach pos - 1 = -1 here.
        return getDepthOfElement(doc.getCharacterElement(bias == Bias.Backward ? pos - 1: pos));
    }

    private HTMLDocument getDocument() {
        final JTextComponent comp = getComponent();
        return (HTMLDocument) comp.getDocument();
    }

    /**
     * Counts the number of elements up to the html element and returns the total.
     * 
     * @param el the Element
     * 
     * @return the depth of the element in the tree
     * 
     */
    public static int getDepthOfElement(Element el) {
        // Each element below <html> adds one, and each element that needs a synthesized P adds one
        // more. Example: body > div > content gives content 1+1, div 1+1, body 1, for a total of
        // 5. A null element gives 0. Without an <html> ancestor the walk counts up to the root.
        int depth = 0;

        // add one for each element below <html>, plus one for each synthesized paragraph
        for (Element e = el; e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.HTML; e = e.getParentElement()) {
            depth++;
            if (requiresSynthP(e)) {
                depth++;
            }
        }

        return depth;
    }

    /**
     * Synthesized <code>P</code> elements are required under body, table cell,
     * li, div and form elements when the child is not a p, implied or
     * heading element.
     */
    public static boolean requiresSynthP(Element el) {
        Element parent = el.getParentElement();
        if (parent != null) {
            HTML.Tag parentName = (HTML.Tag) parent.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (parentName == HTML.Tag.BODY || ElementUtils.isATableCell(parentName) || parentName == HTML.Tag.LI || parentName == HTML.Tag.DIV || parentName == HTML.Tag.FORM) {
                Object elName = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
                // Only P, IMPLIED and H1 to H6 children count as real paragraphs here. Any other
                // child of body, a cell, li, div or form needs a synthesized P.
                if (elName != HTML.Tag.P && elName != HTML.Tag.IMPLIED && elName != HTML.Tag.H1 && elName != HTML.Tag.H2 && elName != HTML.Tag.H3 && elName != HTML.Tag.H4 && elName != HTML.Tag.H5 && elName != HTML.Tag.H6) { return true; }
            }
        }
        return false;
    }

    /**
     * Returns the depth that the caret is "trying" to be, which can be larger
     * than the depth of the current element.
     */
    public int getDepth() {
        return _depth;
    }

    /**
     * Sets the depth the caret is "trying" to be. The depth is limited to
     * what the current dot and mark allow, and a change event is fired if
     * the effective depth changes.
     * 
     * @param depth the depth
     */
    public void setDepth(int depth) {
        // Negative depths are ignored. The requested depth is stored first and then clamped, so
        // listeners are told only when the clamped depth differs from the old one.
        if (depth < 0) {
            return;
        }
        final int origDepth = getDepth();
        _depth = depth;
        ensureDepthValid();
        if (getDepth() != origDepth) {
            fireStateChanged();
        }
    }

    /**
     * Sets the magic depth, the depth applied whenever the caret position
     * changes.
     * 
     * @param magicDepth the depth for the magic caret
     */
    public void setMagicDepth(final int magicDepth) {
        _magicDepth = magicDepth;
    }

    public boolean contains(Point pt) {
        // Hit testing uses the padded damage area, not this object's own bounds.
        return rect.contains(pt);
    }

    protected void ensureDepthValid() {
        final int dot = getDot();
        final int mark = getMark();
        // With a collapsed caret, only the dot's own maximum depth limits the depth.
        if (dot == mark) {
            _depth = Math.min(_depth, getMaxDepth(getDot(), getDotBias()));
            return;
        }

        // The range uses _magicMark, the mark last set by handleSetDot, not mark. mark may have
        // been moved to a branch boundary by an earlier call.
        int start = Math.min(dot, _magicMark);
        int end = Math.max(dot, _magicMark);
        final boolean startIsDot = start == dot;
        final Bias startBias;
        final Bias endBias;

        if (startIsDot) {
            startBias = getDotBias();
            endBias = getMarkBias();
        } else {
            startBias = getMarkBias();
            endBias = getDotBias();
        }
        // A Backward end refers to the character before it, so it is pulled in by one before the
        // depths are scanned.
        if (startBias == Bias.Backward) {
            start--;
        }
        if (endBias == Bias.Backward) {
            end--;
        }
        // The depth becomes the smallest maximum depth over every offset in the range, both ends
        // included. The cost grows with the length of the selection.
        for (int i = start; i <= end; i++) {
            _depth = Math.min(_depth, getMaxDepth(i, Bias.Forward));
        }

        // The fields are written directly, without changeCaretPosition. No change event, highlight
        // update or repaint comes from this adjustment.
        Element el = getDotElement();
        if (!el.isLeaf()) {
            // The dot isn't at a leaf, we need to adjust it so that it
            // is at a leaf. Use whichever side is a leaf.
            int target;
            if (startIsDot && startBias != Bias.Backward) {
                target = el.getStartOffset();
            } else {
                target = el.getEndOffset();
                // Note, this ignores composed text!
                dotBias = Bias.Backward;
            }
            this.dot = target;
        }

        // The mark goes back to _magicMark only if that offset still holds content or a BR at this
        // depth. Otherwise it snaps to the far side of the element, its end when the dot is the
        // start and its start otherwise.
        el = getElementAt(_magicMark, _magicMarkBias, getDepth());
        // We need to verify _magicMark is still a leaf, as the
        // document may have been edited since last mouse selection.
        if (ElementUtils.isContentElement(el.getAttributes()) || ElementUtils.isBrTag(el)) {
            if (_magicMark != mark) {
                // Element is valid and location has changed, update it.
                this.mark = _magicMark;
                markBias = _magicMarkBias;
            }
        } else {
            final int target = startIsDot ? el.getEndOffset() : el.getStartOffset();
            if (startBias == Bias.Backward) {
                markBias = Bias.Backward;
            }
            this.mark = target;
        }
    }

    /**
     * Gets the element at the current depth at the <code>dot</code>'s offset.
     * 
     * @return the element under the focus
     */
    public Element getDotElement() {
        return getElementAt(getDot(), getDotBias(), getDepth());
    }

    /**
     * Returns the element at the current depth at the <code>mark</code>'s offset.
     * 
     * @return the mark element
     */
    public Element getMarkElement() {
        return getElementAt(getMark(), getMarkBias(), getDepth());
    }

    /**
     * Finds the leaf element at <code>pos</code> with <code>bias</code>, at
     * the specified <code>depth</code>. <code>Bias</code> corresponds to
     * which side of the character the <code>pos</code> is return. A value of
     * <code>Backward</code> indicates the character corresponds to the character
     * at <code>pos - 1</code>, otherwise the character returned corresponds
     * to the character at <code>pos</code>. For example, consider two elements:
     * <b>ab</b>cd
     * <p>
     * At the junction between the two, elements report the
     * same location two ways. Location of the <b>c</b> is a -> (1, Forward) or
     * b -> (2, Backward).
     * @param pos
     *            starting offset in the model
     * @param bias
     *            which leaf the position is associated with
     * @param depth
     *            the depth to return the element at
     * @return the element
     */
    public Element getElementAt(int pos, Bias bias, int depth) {
        final HTMLDocument doc = getHtmlDocument();
        if (doc == null) {
            return null;
        }

        return elementFinder.getElementAt(doc, pos, bias, depth);
    }

    private HTMLDocument getHtmlDocument() {
        final JTextComponent comp = getComponent();
        if (comp == null) {
            return null;
        }

        return (HTMLDocument) comp.getDocument();
    }

    /**
     * Return a <code>Collection</code> of <code>Elements</code> representing
     * the selection. Elements at the depth <code>getDepth()</code> from
     * <code>getDot()</code> to <code>getMark()</code> will be returned.
     * @return A <code>Collection</code> of <code>javax.swing.text.Element</code>s
     *         representing the current selection.
     */
    public Collection<Element> getSelection() {
        // In table cell mode the selection is the chosen cells. Otherwise it is the elements
        // between dot and mark at the current depth.
        return isTableCellMode() ? (Collection<Element>) getSelectedCells() : getSelectedElements();
    }

    /**
     * Returns the list of elements at getDepth() from getDot() to getMark().
     * @return the selection.
     */
    public List<Element> getSelectedElements() {
        final int depth = getDepth();
        final int startOffset;
        final Bias startBias;
        final int endOffset;
        final Bias endBias;
        if (dotIsBeforeMarkOrSameConsideringBias(getDot(), getDotBias(), getMark(), getMarkBias())) {
            startOffset = getDot();
            startBias = getDotBias();
            endOffset = getMark();
            endBias = getMarkBias();
        } else {
            startOffset = getMark();
            startBias = getMarkBias();
            endOffset = getDot();
            endBias = getDotBias();
        }

        final HTMLDocument doc = getHtmlDocument();
        if (doc == null) {
            return null;
        }

        return getElementsAtDepth(doc, startOffset, endOffset, startBias, endBias, depth);
    }

    /**
     * Returns true iff the dot position is before or equal to the mark position.
     * Each position is shifted slightly forward for a forward bias and slightly
     * backward for a backward bias before they are compared.
     */
    static boolean dotIsBeforeMarkOrSameConsideringBias(int theDot, Bias theDotBias, int theMark, Bias theMarkBias) {
        // Dot and mark at the same offset and bias count as "before", so a collapsed caret takes
        // the dot-first path. Example: dot (6, Backward) is 5.7 and mark (5, Forward) is 5.3, so
        // the mark is the start.
        return getPositionForComparison(theDot, theDotBias) <= getPositionForComparison(theMark, theMarkBias);
    }

    /**
     * Returns a version of position for comparison.  If the bias is forward, 0.3
     * will be added to the return value, and if the bias is backward, 0.3 will
     * be deducted.
     */
    static float getPositionForComparison(int position, Bias bias) {
        // Forward bias moves a position 0.3 later and Backward bias moves it 0.3 earlier, so the
        // two sides of one offset sort correctly. For example, (5, Backward) gives 4.7 and (5,
        // Forward) gives 5.3. Equal offsets with equal bias give equal values.
        return bias == Bias.Forward ? position + 0.3f : position - 0.3f;
    }

    /**
     * Gets a <code>List</code> of <code>Elements</code> at the given depth
     * from the startOffset to the endOffset.
     * 
     * @param document The document containing the position references.
     * @param startOffset The starting offset.
     * @param endOffset The ending offset.
     * @param startBias  The starting Bias.
     * @param endBias  The ending Bias.
     * @param depth The depth of elements to be found.
     * @return A <code>List</code> of <code>javax.swing.text.Element</code>s that 
     * are located at the given depth between the start and end offsets.
     */
    public static List<Element> getElementsAtDepth(HTMLDocument document, int startOffset, int endOffset, Bias startBias, Bias endBias, int depth) {
        // Both start and end are included. The list is empty only when no element is found at the
        // start.
        final List<Element> selected = new ArrayList<Element>();
        final Element start = elementFinder.getElementAt(document, startOffset, startBias, depth);
        final Element end = elementFinder.getElementAt(document, endOffset, endBias, depth);
        if (start == null) {
            return selected;
        }
        Element el = start;
        while (el != end) {
            selected.add(el);
            final Element previousEl = el;
            el = elementFinder.getElementAt(document, el.getEndOffset(), Bias.Forward, depth);
            // Each step must land on a new element that starts at or after the previous one's end.
            // Otherwise the walk cannot reach end, so it stops with an IllegalStateException.
            if (el == previousEl || el.getStartOffset() < previousEl.getEndOffset()) { 
                throw new IllegalStateException("Infinite loop in getSelectedElement.");
            }
        }
        selected.add(el);
        return selected;
    }

    public void selectElement(Element el) {
        disableDragForTables(el);
        setTableMode(false);
        // The dot goes to the element start and then moves to its end with Backward bias, which
        // keeps the mark at the start.
        setDot(el.getStartOffset(), Bias.Forward);
        changeCaretPosition(el.getEndOffset(), Bias.Backward);
        updateHighlightForSelection();
        // The depth is set after the moves because each move resets it to the magic depth.
        setDepth(getDepthOfElement(el));
        if (ElementUtils.isATable(el) || ElementUtils.isATableRow(el)) {
            // table selection change.
            tableEventBroadcaster.fireTableSelectionEvent(true);
        }
    }

    void disableDragForTables(Element el) {
        if (ElementUtils.isATableCell(el)) {
            getComponent().setDragEnabled(false);
        }
    }

    public boolean isCellSelected(Element td) {
        return _tableSelectMode && _selectedCells.contains(td);
    }

    public List<Element> getSelectedCells() {
        // Callers get a read-only copy, so changes to the internal cells do not show through it.
        final ArrayList<Element> cells = new ArrayList<Element>();
        cells.addAll(_selectedCells);
        return Collections.unmodifiableList(cells);
    }

    public void addToSelectedCells(Element elementToAdd) {
        _selectedCells.add(elementToAdd);
    }

    public void clearSelectedCells() {
        _selectedCells.clear();
    }

    public void addAllToSelectedCells(Collection<Element> cells) {
        _selectedCells.addAll(cells);
    }

    public boolean isCompleteTableSelected() {
        if (_selectedCells.isEmpty()) {
            return false;
        }
        final Iterator<Element> cells = _selectedCells.iterator();
        final Element firstCell = cells.next();
        final Element table = ElementUtils.getTableAncestor(firstCell);
        final LorvoriaTableModel model = new ElementTableModel(table);
        final Collection tableCells = model.getAllCells();
        // An empty selection is never a complete table. The table is found from the first cell,
        // and the two collections must match as sets.
        return tableCells.containsAll(_selectedCells) && _selectedCells.containsAll(tableCells);
    }

    public void setSelectedCells(Collection<Element> cells) {
        // The caller's collection is kept, not copied, so later changes to it change the cell
        // selection.
        _selectedCells = cells;
        setTableMode(true);
        repaintTableCells();
        fireStateChanged();
    }

    public boolean isTableCellMode() {
        return _tableSelectMode;
    }

    /**
     * Whether table cells are selected, as the formatting and paste code ask it.
     */
    public boolean isTableSelection() {
        return isTableCellMode();
    }

    public boolean isElementSelectionMode() {
        final List<Element> selectedElements = getSelectedElements();
        // The selection counts as an element selection when the range is non-empty and its last
        // element is a branch.
        return mark != dot && selectedElements.get(selectedElements.size() - 1) instanceof AbstractDocument.BranchElement;
    }

    public boolean isTableStructureElementSelected() {
        final Element firstSelected = getSelectedElements().get(0);
        return isTableCellMode() || ElementUtils.isTableStructureElement(firstSelected);
    }

    public boolean isWholeTableSelected() {
        if (isTableCellMode()) {
            // The table is taken from the paragraph at the pane's caret position, not from the
            // selected cells.
            final HTMLDocument htmlDoc = (HTMLDocument) _edCommand.getStoredEditor().getHTMLPane().getDocument();
            final Element table = getTable(htmlDoc.getParagraphElement(_edCommand.getStoredEditor().getHTMLPane().getCaretPosition()));
            if (table == null) {
                return false;
            }
            int startOffset = table.getStartOffset();
            int endOffset = table.getEndOffset();

            // The start skips custom-tag and caption children that come before the first row.
            for (int i = 0; i < table.getElementCount(); i++) {
                final Element child = table.getElement(i);

                if (isCustomTagInsideTable(child)) {
                    startOffset = child.getEndOffset();
                } else if (ElementUtils.getTag(child) == HTML.Tag.TR) {
                    break;
                }
            }
            // The end skips such children after the last row. Index 0 is never examined from this
            // end.
            for (int i = table.getElementCount() - 1; i > 0; i--) {
                final Element child = table.getElement(i);

                if (isCustomTagInsideTable(child)) {
                    endOffset = child.getStartOffset();
                } else if (ElementUtils.getTag(child) == HTML.Tag.TR) {
                    break;
                }
            }

            boolean bStart = false;
            boolean bEnd = false;

            // Only the corners are tested: some selected cell must start where the first row
            // starts, and some must end where the last row ends.
            for (Iterator cellIterator = getSelectedCells().iterator(); cellIterator.hasNext();) {
                final Element elem = (Element) cellIterator.next();
                if (elem.getStartOffset() == startOffset) {
                    bStart = true;
                }
                if (elem.getEndOffset() == endOffset) {
                    bEnd = true;
                }
            }
            if (bStart && bEnd) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public boolean isCustomTagInsideTable(Element child) {
        final HTML.Tag childTag = ElementUtils.getTag(child);
        if (childTag == HTML.Tag.IMPLIED) {
            // An IMPLIED child counts as a custom tag when its first child carries
            // iseljcustomtag="true". A caption is matched by its tag name.
            final AttributeSet customAttributes = child.getElement(0).getAttributes();
            if ("true".equals(customAttributes.getAttribute("iseljcustomtag"))) {
                return true;
            }
        } else if (childTag.toString().equals("caption")) {
            return true;
        }
        return false;
    }

    private Element getTD(HTMLDocument doc, int position) {
        final Element el = doc.getParagraphElement(position);
        return ElementUtils.getTableCellAncestor(el);
    }

    private Element getTD(Element child) {
        return ElementUtils.getTableCellAncestor(child);
    }

    public Element getTable(Element td) {
        return ElementUtils.getTableAncestor(td);
    }

    public void setTableMode(boolean tableMode) {
        // Entering table mode turns off drag and hides the caret and highlight. Leaving it clears
        // the selected cells.
        if (tableMode != _tableSelectMode) {
            final JTextComponent textComponent = getComponent();
            textComponent.setDragEnabled(!tableMode);
            textComponent.repaint();
            if (!tableMode) {
                _selectedCells.clear();
            }
            _tableSelectMode = tableMode;
            setSelectionVisible(!tableMode);
            setVisible(!tableMode);
        }
        tableEventBroadcaster.fireTableSelectionEvent(tableMode);
    }

    public void checkTableSelectionForMoveTo(int pos, Bias bias) {
        checkTableSelectionForMoveTo(bias == Bias.Backward ? pos - 1 : pos);
    }

    public void checkTableSelectionForMoveTo(int targetPos) {

        // Cell selection is considered only when a range exists. A Backward mark refers to the
        // character before it.
        if (getDot() != getMark()) {
            final HTMLDocument doc = (HTMLDocument) getComponent().getDocument();
            Element targetTD = getTD(doc, targetPos);
            int lMark = getMark();
            if (markBias == Bias.Backward) {
                lMark--;
            }
            Element markTD = getTD(doc, lMark);
            if (targetTD != null) {
                Element originTable = getTable(targetTD);
                Element markTable = getTable(markTD);
                // Climb from the target's cell through enclosing tables until its table is the
                // mark's table. If that fails, climb from the mark's cell instead.
                while (markTable != originTable && targetTD != null) {
                    targetTD = getTD(originTable);
                    originTable = getTable(targetTD);
                }
                if (targetTD == null) {
                    targetTD = getTD(doc, targetPos);
                    originTable = getTable(targetTD);
                    while (markTable != originTable && markTD != null) {
                        markTD = getTD(markTable);
                        markTable = getTable(markTD);
                    }
                }
                // Two different cells in the same table switch to cell selection and scroll to the
                // target cell. The same cell, or no cell at the target, leaves table mode when the
                // mark is in a cell.
                if (targetTD != null && markTD != null && targetTD != markTD) {
                    setSelectedTableCells(targetTD, markTD);
                    final Shape endCell = ((HTMLPane) component).getViewAllocationFor(targetTD);
                    adjustVisibility(viewUtils.convertToRectangle(endCell));
                } else if (markTD != null) {
                    setTableMode(false);
                }
            }
        }

    }

    private void setSelectedTableCells(Element currTD, Element markTD) {
        _selectedCells.clear();
        TableAction.getCellsInRange(_selectedCells, currTD, markTD);
        setTableMode(true);
        repaintTableCells();
    }

    private void repaintTableCells() {
        if (!_selectedCells.isEmpty()) {
            getComponent().repaint();
        }
    }

    // --- Caret methods ------------------------------------------------

    /**
     * Returns the text component that this caret is rendered into.
     * 
     * @return the component
     */
    protected final JTextComponent getComponent() {
        return component;
    }

    /**
     * Cause the caret to be painted. This repaints the rectangle that surrounds
     * the caret.
     */
    protected final synchronized void repaint() {
        if (component != null) {
            component.repaint(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Damages the area surrounding the caret to cause it to be repainted in a
     * new location. If paint() is reimplemented, this should be reimplemented
     * as well.
     * 
     * @param s the current location of the caret
     * @see #paint
     */
    protected synchronized void damage(Shape s) {
        // Shapes added through addShapeToDamage are merged into this one region and then dropped.
        // Each is repainted only once.
        if (s != null) {
            final Rectangle r = getBounds(s);

            for (Shape _extraDamageRange : _extraDamageRanges) {
                r.add(getBounds(_extraDamageRange));
            }
            _extraDamageRanges.clear();

            // The area is padded by 4 pixels on each side and is at least 10 wide. A 1x16 caret at
            // (100,20) gives (96,16,10,24).
            rect.x = r.x - 4;
            rect.y = r.y - 4;
            rect.width = Math.max(10, r.width + 8);
            rect.height = r.height + 8;
            repaint();
        }
    }

    Rectangle getBounds(Shape s) {
        return viewUtils.convertToRectangle(s);
    }

    private void adjustVisibility(final Rectangle nloc) {
        if (component != null && nloc != null) {
            component.scrollRectToVisible(nloc);
        }
    }

    /**
     * Called when the component containing the caret gains focus. This is
     * implemented to set the caret to visible if the component is editable.
     * This uses the property <code>editable</code> to determine if the
     * component is editable.
     * 
     * @param e the focus event
     * @see FocusListener#focusGained
     */
    public void focusGained(FocusEvent e) {
        if (component.isEnabled()) {
            if (component.isEditable()) {
                setVisible(true);
            }
            setSelectionVisible(true);
        }
    }

    /**
     * Called when the component containing the caret loses focus. This
     * updates the caret and selection visibility depending on which
     * component received the focus.
     * 
     * @param e the focus event
     * @see FocusListener#focusLost
     */
    public void focusLost(FocusEvent e) {
        // The blink timer is null while blinking is off, which repaintNewCaret does when whole
        // elements are outlined. In that case the outline stays visible for as long as the
        // selection does.
        final boolean isElementSelection = flasher == null;
        // Without an opposite component, watch for the next permanent focus owner.
        if (e.getOppositeComponent() == null) {
            // A null opposite component means focus went somewhere that cannot be named here.
            // globalCaretListener then watches the focus manager for the next owner.
            registerKeyboardFocusListener();
        }
        updateShowWhenNotFocussedForTargetComponent(e.getOppositeComponent());
        if (!showWhenNotFocussed) {
            setSelectionVisible(shouldKeepSelectionVisible(e));
        }
        setVisible(isSelectionVisible() && isElementSelection);
    }

    void registerKeyboardFocusListener() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(globalCaretListener);
    }

    void removeKeyboardFocusListener() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(globalCaretListener);
    }

    private boolean shouldKeepSelectionVisible(FocusEvent e) {
        // The selection highlight survives losing focus on Mac, while this caret owns the system
        // selection, or when the loss is temporary and focus went to a known component.
        return VersionUtils.IS_MAC || ownsSelection || (e.isTemporary() && e.getOppositeComponent() != null);
    }

    void updateShowWhenNotFocussedForTargetComponent(final Component oppositeComponent) {
        setShowWhenNotFocussed(isLorvoriaComponent(oppositeComponent));
    }

    private boolean isLorvoriaComponent(final Component oppositeComponent) {
        if (oppositeComponent == null) {
            return false;
        }
        for (Class<?> possibleParent : LORVORIA_PARENTS) {
            if (isClassInParentHierarchy(oppositeComponent, possibleParent)) {
                return true;
            }
        }
        // Inside an applet, any component under the applet's frame also counts as part of the
        // editor.
        return shouldCheckForFrame() && objectIsParent(oppositeComponent, JOptionPane.getFrameForComponent(getComponent()));
    }

    private boolean shouldCheckForFrame() {
        final JTextComponent component = this.component;
        return isClassInParentHierarchy(component, ELJApplet.class);
    }

    private boolean objectIsParent(final Component oppositeComponent, final Frame topLevel) {
        Component test = oppositeComponent;
        while (test != null) {
            if (test == topLevel) {
                return true;
            }
            test = getComponentParent(test);
        }
        return false;
    }

    private boolean isClassInParentHierarchy(final Component oppositeComponent, final Class<?> possibleParentClass) {
        Component test = oppositeComponent;
        while (test != null) {
            if (possibleParentClass.isAssignableFrom(test.getClass())) {
                return true;
            }
            test = getComponentParent(test);
        }
        return false;
    }

    private Component getComponentParent(final Component test) {
        // A top-level window has no parent, so the walk follows its owner. Dialogs owned by the
        // editor's frame then count as part of the editor.
        return test.getParent() == null && test instanceof Window ? ((Window) test).getOwner() : test.getParent();
    }

    /**
     * Renders the caret as a vertical line in the caret color, with a small
     * direction flag when the document contains more than one text direction.
     * When whole elements are selected, their outline is drawn instead.
     * 
     * @param g the graphics context
     * @see #damage
     */
    public void paint(final Graphics g) {
        if (isVisible()) {
            try {
                final Shape r = getCurrentPaintBounds();
                if (r == null) {
                    return;
                }
                final Rectangle bounds = getBounds(r);
                if (bounds.width == 0 && bounds.height == 0) {
                    return;
                }
                // If the shape to paint lies outside the last damaged area, the old area is
                // repainted when the clip misses it. The area is then rebuilt around the new
                // shape.
                if (rect.width > 0 && rect.height > 0 && !_contains(bounds.x, bounds.y, bounds.width, bounds.height)) {

                    // We seem to have gotten out of sync and the caret
                    // would not paint correctly.  We cheat and don't try
                    // and fix the damage but simply force everything to be
                    // sync'ed up correctly.
                    final Rectangle clip = g.getClipBounds();
                    if (clip != null && !clip.contains(rect)) {
                        repaint();
                    }
                    damage(r);
                }

                g.setColor(component.getCaretColor());
                if (r instanceof Rectangle) {
                    g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
                    // see if we have a flag to draw...
                    final Document doc = component.getDocument();
                    if (doc instanceof AbstractDocument) {
                        final Element bidi = ((AbstractDocument) doc).getBidiRootElement();
                        if (bidi != null && bidi.getElementCount() > 1) {
                            // there are multiple directions present.
                            flagXPoints[0] = bounds.x;
                            // The flag is drawn only when the bidi root has more than one run. It
                            // is a triangle at the top of the line, pointing right (x+5) for
                            // left-to-right text and left (x-4) for right-to-left text.
                            flagYPoints[0] = bounds.y;
                            flagXPoints[1] = bounds.x;
                            flagYPoints[1] = bounds.y + 4;
                            flagYPoints[2] = bounds.y;
                            flagXPoints[2] = dotLTR ? bounds.x + 5 : bounds.x - 4;
                            g.fillPolygon(flagXPoints, flagYPoints, 3);
                        }
                    }
                } else {
                    // Element outlines are drawn with a 2-pixel stroke, and the caller's stroke is
                    // put back afterwards.
                    final Graphics2D g2 = (Graphics2D) g;
                    final Stroke origStroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(2));
                    g2.draw(r);
                    g2.setStroke(origStroke);
                }
            } catch (BadLocationException e) {
                log.debug("Failed to render caret for offset: " + e.offsetRequested(), e);
            }
        }
    }

    public Shape getCurrentPaintBounds() throws BadLocationException {
        final TextUI mapper = component.getUI();
        if (getDot() != getMark()) {
            final List<Element> element = getSelectedElements();
            Area bounds = null;
            final int selStart = Math.min(dot, mark);
            final int selEnd = Math.max(dot, mark);
            for (Iterator elementIterator = element.iterator(); elementIterator.hasNext();) {
                final Element dotEl = (Element) elementIterator.next();
                if (dotEl.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.CONTENT && selStart <= dotEl.getStartOffset() && selEnd >= dotEl.getEndOffset()) {
                    // this is an element and assumed to be visible.
                    final HTMLPane pane = (HTMLPane) component;
                    // Only non-content elements that lie wholly inside the selection are outlined.
                    // Each area is inset by 1 pixel, so (10,10,100,20) becomes (11,11,98,18).
                    final Rectangle viewAlloc = viewUtils.convertToRectangle(pane.getViewAllocationFor(dotEl));
                    if (viewAlloc != null) {
                        viewAlloc.width -= 2;
                        viewAlloc.height -= 2;
                        viewAlloc.x++;
                        viewAlloc.y++;
                        if (bounds == null) {
                            bounds = new Area(viewAlloc);
                        } else {
                            bounds.add(new Area(viewAlloc));
                        }
                    }
                }
            }
            // If no element qualifies, the plain caret line is used even though a range is
            // selected.
            if (bounds != null) {
                return bounds;
            }
        }
        return getBoundsWhenDotEqualsMark(mapper);
    }

    private Shape getBoundsWhenDotEqualsMark(final TextUI mapper) throws BadLocationException {
        Rectangle r;
        try {
            r = mapper.modelToView(component, dot, dotBias);
        } catch (BadLocationException e) {
            // Only a failure at the very end of the document is recovered. The dot moves back by
            // one through handleSetDot, which also collapses the selection and fires events, and
            // then the mapping is retried. Failures at other offsets are thrown again.
            if (dot != getDocument().getLength()) {
                throw e;
            }
            log.debug(new StringBuffer().append("Unable to getCurrentPaintBounds because you are around the end of the document. (dot: ").append(dot).append(", document length: ").append(getDocument().getLength()).append("). ").append(e.getMessage()).toString());
            log.debug("moving dot and mark back by one.");
            handleSetDot(dot - 1, dotBias);
            r = mapper.modelToView(component, dot, dotBias);
        }
        if (r != null) {
            // The caret line is always drawn 1 pixel wide, whatever width the view reports.
            r.width = 1;
        }
        return r;
    }

    // --- CaretListener methods -----------------------------------------

    /**
     * Installs the caret onto a text component. When installed, the caret
     * generally listens to the component(s) and updates itself accordingly.
     * 
     * @param c the text component
     */
    public void install(JTextComponent c) {
        component = c;
        final Document doc = c.getDocument();
        dot = mark = 0;
        dotLTR = markLTR = true;
        dotBias = markBias = Bias.Forward;
        if (doc != null) {
            doc.addDocumentListener(updateHandler);
        }
        c.addPropertyChangeListener(updateHandler);
        focus = new FocusHandler(this);
        c.addFocusListener(focus);

        mouse.setComponent(c);

        c.addMouseListener(mouse);
        c.addMouseMotionListener(mouse);

        c.addKeyListener(keys);

        // If newly installed component has focus, update caret state
        // accordingly by faking a focus gained notification.
        if (component.hasFocus()) {
            // focusGained does not read its event, so null is accepted. The else branch builds a
            // focus-lost event with no opposite component, which hides the caret and starts
            // watching the focus manager.
            focusGained(null);
        } else {
            focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
        }
    }

    public void deinstall(JTextComponent c) {
        c.removeKeyListener(keys);
        c.removeMouseListener(mouse);
        c.removeMouseMotionListener(mouse);

        if (focus != null) {
            c.removeFocusListener(focus);
            focus = null;
        }
        c.removePropertyChangeListener(updateHandler);
        Document doc = c.getDocument();
        if (doc != null) {
            doc.removeDocumentListener(updateHandler);
        }
        // component is cleared under the same lock that repaint and damage hold, so they do not
        // use it halfway through removal.
        synchronized (this) {
            component = null;
        }
        if (flasher != null) {
            flasher.stop();
        }
    }

    /**
     * Adds a listener to track whenever the caret position has changed.
     * 
     * @param l the listener
     */
    public void addChangeListener(final ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a listener that was tracking caret position changes.
     * 
     * @param l the listener
     */
    public void removeChangeListener(final ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Returns an array of all the change listeners registered on this caret.
     * 
     * @return all of the <code>ChangeListener</code>s added or an empty array
     *         if no listeners have been added
     */
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * Returns an array of all the objects currently registered as
     * <code><em>Foo</em>Listener</code>s upon this caret. <code><em>Foo</em>Listener</code>s
     * are registered using the <code>add<em>Foo</em>Listener</code> method.
     * 
     * <p>
     * You can specify the <code>listenerType</code> argument with a class
     * literal, such as <code><em>Foo</em>Listener.class</code>. For example,
     * you can query a caret <code>c</code> for its
     * change listeners with the following code:
     * 
     * <pre>ChangeListener[] cls = (ChangeListener[])(c.getListeners(ChangeListener.class));</pre>
     * 
     * If no such listeners exist, this method returns an empty array.
     * 
     * @param listenerType the type of listeners requested; this parameter
     *            should specify an interface that descends from
     *            <code>java.util.EventListener</code>
     * @return an array of all objects registered as <code><em>Foo</em>Listener</code>s
     *         on this caret, or an empty array if no such listeners have been
     *         added
     * @exception ClassCastException if <code>listenerType</code> doesn't
     *                specify a class or interface that implements
     *                <code>java.util.EventListener</code>
     * @see #getChangeListeners
     */
    public <T extends EventListener> EventListener[] getListeners(Class<T> listenerType) {
        return listenerList.getListeners(listenerType);
    }

    /**
     * Notifies all listeners that have registered interest for notification on
     * this event type. The event instance is lazily created using the
     * parameters passed into the fire method.
     * 
     * @see EventListenerList
     */
    protected void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Listeners are called last to first, and all of them share one lazily created event.
            if (listeners[i] == ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                // An exception from one listener is logged, and the remaining listeners are still
                // notified.
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                } catch (Exception e) {
                    log.debug("Exception while sending caret event: ", e);
                }
            }
        }
    }

    /**
     * Sets whether the selection is highlighted. Showing the selection adds
     * a highlight for the current range, hiding it removes the highlight.
     * 
     * @param vis indicates if the selection should be shown
     * @see #setVisible
     */
    public void setSelectionVisible(boolean vis) {
        if (vis != selectionVisible) {
            selectionVisible = vis;
            if (selectionVisible) {
                // show
                Highlighter h = component.getHighlighter();
                // A highlight is added only for a non-empty range when none exists yet. If the
                // offsets are invalid, no tag is kept.
                if (dot != mark && h != null && selectionTag == null) {
                    int p0 = Math.min(dot, mark);
                    int p1 = Math.max(dot, mark);
                    Highlighter.HighlightPainter p = DefaultHighlighter.DefaultPainter;
                    try {
                        selectionTag = h.addHighlight(p0, p1, p);
                    } catch (BadLocationException bl) {
                        selectionTag = null;
                    }
                }
            } else {
                // hide
                if (selectionTag != null) {
                    Highlighter h = component.getHighlighter();
                    h.removeHighlight(selectionTag);
                    selectionTag = null;
                }
            }
        }
    }

    /**
     * Checks whether the selection is currently shown.
     * 
     * @return <code>true</code> if the selection is visible, <code>false</code> if the
     *         selection is not visible
     */
    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    /**
     * Sets the caret visibility, and repaints the caret accordingly. The caret
     * is never shown in table cell mode. Blinking is started or stopped to
     * match the new visibility.
     * 
     * @param v indicates if the caret should be shown
     */
    public void setVisible(boolean v) {
        // In table cell mode the caret is always hidden, whatever is requested.
        final boolean e = isTableCellMode() ? false : v;
        if (component != null) {
            final TextUI mapper = component.getUI();
            if (visible != e) {
                visible = e;
                try {
                    damage(getCurrentPaintBounds());
                    final Rectangle loc = mapper.modelToView(component, dot, dotBias);
                    damage(loc);
                } catch (BadLocationException badloc) {
                    // can't render the caret for some reason
                }
            }
        }
        if (flasher != null) {
            if (visible) {
                flasher.start();
            } else {
                flasher.stop();
            }
        }
    }

    /**
     * Checks if the caret is currently visible.
     * 
     * @return <code>true</code> if visible else <code>false</code>
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the caret blink rate... the number of milliseconds per blink cycle.
     * If the rate is zero, the caret will not blink.
     * 
     * @param rate the new blink rate in milliseconds >= 0
     */
    public void setBlinkRate(int rate) {
        // A rate of 0 discards the timer. changeCaretPosition later creates a new one at
        // _origBlinkRate.
        if (rate == 0) {
            if (flasher != null) {
                flasher.stop();
                flasher.removeActionListener(updateHandler);
                flasher = null;
            }
        } else {
            if (flasher == null) {
                flasher = new Timer(rate, timerHandler);
            }
            // Only nonzero rates are remembered, so blinking can be restored after it has been
            // turned off.
            _origBlinkRate = rate;
            flasher.setDelay(rate);
        }
    }

    /**
     * Gets the caret blink rate in milliseconds.
     * 
     * @return the delay between blinks in milliseconds. If this is zero, the
     *         blinking is disabled.
     */
    public int getBlinkRate() {
        return flasher == null ? 0 : flasher.getDelay();
    }

    /**
     * Gets the current position of the caret.
     * 
     * @return the dot position >= 0
     */
    public int getDot() {
        return dot;
    }

    /**
     * Gets the current position of the mark.
     * 
     * @return the mark position >= 0
     */
    public int getMark() {
        return mark;
    }

    /**
     * Sets the caret position to some position. This causes the mark to be set
     * at the same position as well.
     * 
     * @param dot the position >= 0
     */
    public void setDot(int dot) {
        setDot(dot, Bias.Forward);
    }

    /**
     * Moves the caret to a new position, leaving behind a mark defined by the
     * last time setDot was called. This forms a selection.
     * 
     * @param dot the new position >= 0
     */
    public void moveDot(int dot) {
        moveDot(dot, Position.Bias.Forward);
    }

    public void moveDot(int dot, Position.Bias dotBias) {
        // A disabled component never forms a selection. The request collapses to a plain setDot.
        if (!component.isEnabled()) {
            // the caret should not select text
            // when the text component is disabled
            setDot(dot, dotBias);
            return;
        }
        // handleMoveDot should only be called when an actual change of position
        // is detected.
        if (dot != this.dot || dotBias != this.dotBias) {
            // The newline check below still runs when the position is unchanged.
            handleMoveDot(dot, dotBias);
        }
        // In a left-to-right component, a Backward move that selects only a newline collapses to
        // the selection start. Drag is turned off whenever only a newline is selected.
        final boolean newlineOnlySelected = isNewlineOrNothingSelected();
        preventNewlineOnlySelectionWhenBackwardsBiased(dotBias, newlineOnlySelected);
        updateDraggableState(newlineOnlySelected);
    }

    void handleMoveDot(int dot, Bias dotBias) {
        changeCaretPosition(dot, dotBias);
        // changeCaretPosition leaves the mark alone, which is what turns this into a selection.
        // Cell selection is checked only while not already in table cell mode.
        if (!_tableSelectMode) {

            checkTableSelectionForMoveTo(dot, dotBias);

        }
        updateHighlightForSelection();
    }

    private void updateHighlightForSelection() {
        // The highlight is updated later on the event thread. It reads dot and mark at that time,
        // not at the time of the call.
        if (selectionVisible) {
            // Should update the selection
            Runnable callHandleHighlight = new Runnable() {
                public void run() {
                    Highlighter h = component.getHighlighter();
                    if (h != null) {
                        int p0 = Math.min(getDot(), mark);
                        int p1 = Math.max(getDot(), mark);
                        if (p0 == p1) {
                            // no selection, remove highlight if it previously
                            // existed
                            if (selectionTag != null) {
                                h.removeHighlight(selectionTag);
                                selectionTag = null;
                            }
                        } else {
                            // update or add the highlight
                            try {
                                if (selectionTag != null) {
                                    h.changeHighlight(selectionTag, p0, p1);
                                } else {
                                    Highlighter.HighlightPainter p = DefaultHighlighter.DefaultPainter;
                                    selectionTag = h.addHighlight(p0, p1, p);
                                }
                            } catch (BadLocationException e) {
                                throw new IllegalStateException("Bad caret position");
                            }
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(callHandleHighlight);
        }
    }

    /**
     * Sets the caret position to some position with a specific bias. This
     * causes the mark to be set at the same position as well. The bias
     * determines whether the caret is considered to be after (forward bias) the
     * character before the dot position or before (backward bias) it.
     * Generally this is not noticeable unless the dot position is at a line
     * break. Using a backward bias when the dot position is between the line
     * break and the character before it will cause the caret to be positioned
     * at the end of the line above the line break (causing it to appear on the
     * line above the one it is on).
     * 
     * @param dot the position >= 0
     * @param dotBias the bias
     */
    public void setDot(int dot, Position.Bias dotBias) {
        handleSetDot(dot, dotBias);
    }

    void handleSetDot(int dot, Bias dotBias) {
        handleSetDot(dot, dotBias, false);
    }

    void handleSetDot(int position, final Bias bias, boolean tableSelectionMode) {
        // Every setDot leaves table cell mode unless asked otherwise, and it fires a table
        // selection event even when the mode does not change.
        setTableMode(tableSelectionMode);

        // clamp the position to the document
        Document doc = component.getDocument();
        position = doc != null ? Math.min(position, doc.getLength()) : position;
        final int dot = Math.max(position, 0);

        // The bias at offset 0 is always Forward. The position is clamped to 0..length first, so a
        // dot of 50 in a document of length 40 becomes 40.
        final Bias dotBias = dot == 0 ? Bias.Forward : bias;

        // collapse the selection
        mark = dot;
        // update the caret position.
        if (this.dot != dot || this.dotBias != dotBias || selectionTag != null || forceCaretPositionChange) {
            // Besides a real move, an existing highlight forces the change. This way collapsing a
            // selection at the same offset still fires an event and repaints.
            changeCaretPosition(dot, dotBias);
        }

        // the mark follows the dot
        markBias = this.dotBias;
        markLTR = dotLTR;

        // The mark copies this.dotBias only after the move because checkDotIsLegal may have
        // rewritten it. The magic mark is synced so that ensureDepthValid sees a collapsed range.
        _magicMark = mark;
        _magicMarkBias = markBias;

        // remove existing selection highlight
        Highlighter h = component.getHighlighter();
        if (h != null && selectionTag != null) {
            h.removeHighlight(selectionTag);
            selectionTag = null;
        }

        updateDraggableState(isNewlineOrNothingSelected());

        // This runs on every setDot. A pending temporary paragraph from the document modifier is
        // removed as soon as the caret is placed.
        removeLastTemporaryParagraphIfRequired();
    }

    private void removeLastTemporaryParagraphIfRequired() {
        if (_documentModifier != null) {
            removeLastTemporaryParagraphIfItExists(_documentModifier.getLastTemporaryParagraph());
        }
    }

    private void removeLastTemporaryParagraphIfItExists(final Element lastTemporaryParagraph) {
        if (lastTemporaryParagraph != null) {
            try {
                _documentModifier.remove(lastTemporaryParagraph);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the dot position bias.
     *
     * @return the dot position bias, which is either Bias.Forward or Bias.Backward
     */
    public Bias getDotBias() {
        return dotBias;
    }

    /**
     * Returns the mark position bias.
     *
     * @return the mark position bias, which is either Bias.Forward or Bias.Backward
     */
    public Bias getMarkBias() {
        return markBias;
    }

    /**
     * Returns whether the text at the dot runs left to right.
     * 
     * @return <code>true</code> if the text at the dot is left to right.
     */
    public boolean isDotLeftToRight() {
        return dotLTR;
    }

    /**
     * Returns whether the text at the mark runs left to right.
     * 
     * @return <code>true</code> if the text at the mark is left to right.
     */
    public boolean isMarkLeftToRight() {
        return markLTR;
    }

    /**
     * Returns whether the text at the given position, considering the bias,
     * runs left to right.
     * 
     * @return <code>true</code> if the text at the position is left to right,
     *         or if the document is not an Lorvoria HTML document
     */
    public boolean isPositionLTR(final int position, final Bias bias) {
        Document doc = component.getDocument();
        if (doc instanceof LorvoriaHTMLDocument) {
            // A Backward bias looks at the character before the position, clamped to 0. Documents
            // of any other type always count as left to right.
            final int p = bias == Bias.Backward ? position - 1 < 0 ? 0 : position - 1 : position;
            return ((LorvoriaHTMLDocument) doc).isLeftToRight(p, p);
        }
        return true;
    }

    /**
     * Figures out the bias of the offset based on the new, but old bidiRoot and
     * bias.
     */
    Bias guessBiasForOffset(int offset, Bias lastBias, boolean lastLTR) {
        // There is an abiguous case here. If the Bidi levels of the
        // character before the abiguous case is the same as after then
        // it doesn't matter. But if they differ, there is abiguous
        // behavior. In this case we figure out the most appropriate
        // bias by inspecting the thing that has changed.
        Bias bias = lastBias;
        // The old bias is kept only when the direction at the offset still matches the old run on
        // every side that matters. Otherwise Backward ties the caret to the preceding run.
        if (lastLTR == isPositionLTR(offset, lastBias)
                && (lastBias == Bias.Backward || lastLTR == isPositionLTR(offset, Bias.Backward))) {
            bias = lastBias;
        } else {
            bias = Bias.Backward;
        }
        // And if the previous character is a newline, always use forward
        if (bias == Bias.Backward && offset > 0) {
            try {
                final Segment s = new Segment();
                component.getDocument().getText(offset - 1, 1, s);
                // After a newline, a Backward caret would show at the end of the line above, so
                // the bias goes to Forward.
                if (s.count > 0 && s.array[s.offset] == '\n') {
                    bias = Bias.Forward;
                }
            } catch (BadLocationException ble) {
                log.debug("Failed to guess bias for offset.", ble);
            }
        }
        return bias;
    }

    void changeCaretPosition(final int dot, final Bias dotBias) {
        // repaint previous position
        repaint();
        // The old rectangle is repainted before the dot changes. A running blink timer is
        // restarted with the caret shown, so the caret does not vanish right after it moves.
        if (flasher != null && flasher.isRunning()) {
            visible = true;
            flasher.restart();
        }
        if (flasher == null) {
            flasher = new Timer(_origBlinkRate, timerHandler);
        }
        // getOldDot reports this value, the dot before the most recent move.
        this.oldDot = this.dot;
        this.dot = dot;
        this.dotBias = dotBias;
        // Legalizing runs before the depth and direction are worked out, because it may move the
        // dot to the start of <body>.
        this.checkDotIsLegal();
        // setDepth clamps through ensureDepthValid, which reads the new dot and bias, so it must
        // come after they are stored.
        setDepth(_magicDepth);
        dotLTR = isPositionLTR(dot, dotBias);
        fireStateChanged();
        updateSystemSelection();
        // The magic position is cleared here and then set again by repaintNewCaret from the new
        // view bounds.
        setMagicCaretPosition(null);
        final Runnable callRepaintNewCaret = new Runnable() {
            public void run() {
                repaintNewCaret();
            }
        };
        // The repaint is deferred so it runs after the views have caught up with any document
        // change in progress.
        SwingUtilities.invokeLater(callRepaintNewCaret);
    }

    public void checkDotIsLegal() {
        if (component == null) {
            return;
        }
        // The document must be an LorvoriaHTMLDocument. Without a <body> element, nothing is
        // adjusted.
        final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) component.getDocument();
        final Element html = doc.getDefaultRootElement();
        final Element body = findBody(html);
        adjustCaret(body);
    }

    private Element findBody(final Element html) {
        Element body = null;
        // <body> is not always at a fixed index under <html>, so search the children for it
        for (int i = 0; i < html.getElementCount(); i++) {
            final Element el = html.getElement(i);
            if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                body = el;
                break;
            }
        }
        return body;
    }

    private void adjustCaret(final Element body) {
        if (body != null) {
            // A dot at or before the start of <body> moves to that start with Forward bias. The
            // mark follows only when it is not after the dot.
            if (dot <= body.getStartOffset()) {
                dot = body.getStartOffset();
                dotBias = Position.Bias.Forward;
                if (mark <= dot) {
                    mark = dot;
                    markBias = dotBias;
                }
            }
        }
    }

    void repaintNewCaret() {
        if (component != null) {
            Shape newLoc;
            try {
                newLoc = getCurrentPaintBounds();
            } catch (BadLocationException e) {
                newLoc = null;
            }
            if (newLoc != null) {
                Rectangle bounds;
                try {
                    bounds = component.getUI().modelToView(component, dot, dotBias);
                } catch (BadLocationException e) {
                    bounds = getBounds(newLoc);
                }
                adjustVisibility(bounds);
                // The magic position is set only once per move, from the first bounds computed
                // after changeCaretPosition cleared it.
                if (getMagicCaretPosition() == null) {
                    setMagicCaretPosition(new Point(bounds.x, bounds.y));
                }
                // A Rectangle means a plain caret line, so blinking resumes at the saved rate. An
                // outline shape means whole elements are selected, so blinking stops.
                // setBlinkRate(0) discards the timer, and the rate is saved first so it can be
                // restored later.
                if (newLoc instanceof Rectangle) {
                    setBlinkRate(_origBlinkRate);
                } else {
                    if (getBlinkRate() != 0) {
                        _origBlinkRate = getBlinkRate();
                    }
                    setBlinkRate(0);
                }
            }
            damage(newLoc);
        }
    }

    /**
     * Places the currently selected text on the system selection, if there
     * is a selection and the system selection is available.
     */
    private void updateSystemSelection() {
        // Only a real selection is published. Ownership is recorded so that focus loss keeps the
        // highlight until another owner takes the system selection.
        if (dot != mark && component != null) {
            final Clipboard clip = getSystemSelection();
            if (clip != null) {
                clip.setContents(new StringSelection(component.getSelectedText()), getClipboardOwner());
                ownsSelection = true;
            }
        }
    }

    /**
     * Gets the system selection if it is running on Java 2 platform 1.4 or
     * higher
     */
    private Clipboard getSystemSelection() {
        // The result is null where the platform has no system selection or access is denied.
        if (VersionUtils.isJava4OrAbove()) {
            try {
                return component.getToolkit().getSystemSelection();
            } catch (SecurityException se) {
                return null;
            }
        }
        return null;
    }

    private ClipboardOwner getClipboardOwner() {
        if (clipboardOwner == null) {
            clipboardOwner = new ClipboardHandler();
        }
        return clipboardOwner;
    }

    private class ClipboardHandler implements ClipboardOwner {

        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            if (ECaret.this.ownsSelection) {
                ECaret.this.ownsSelection = false;
                // Losing ownership hides the highlight only when this component does not have
                // focus.
                if (ECaret.this.component != null && !ECaret.this.component.hasFocus()) {
                    setSelectionVisible(false);
                }
            }
        }
    }

    public void setMagicCaretPosition(final Point p) {
        magicCaretPosition = p;
    }

    public Point getMagicCaretPosition() {
        return magicCaretPosition;
    }

    /**
     * Indicates whether the <code>Object</code> in question equals this one.
     * This method performs the default comparison checking whether both objects
     * are the same instance.
     * 
     * @param obj the <code>Object</code> with which to compare
     * @return <code>true</code> if this object is the same as the
     *         <code>obj</code> argument; <code>false</code> otherwise
     */
    public boolean equals(final Object obj) {
        // The caret is compared by identity. The equals inherited from Rectangle would compare
        // geometry instead.
        return this == obj;
    }

    /**
     * Returns a string representation of this caret.
     * 
     */
    public String toString() {
        String s = "Dot=(" + dot + ", " + dotBias + ")";
        s += " Mark=(" + mark + ", " + markBias + ")";
        return s;
    }

    private boolean _contains(int paramX, int paramY, int paramW, int paramH) {
        // The following code follows the implementation of Rectangle#contains(...)
        int hh, ww;
        int w, h;

        // OR-ing the four sizes is negative if any one of them is negative. This takes the same
        // steps as Rectangle.contains, but applied to the damage rectangle.
        if (((w = rect.width) | (h = rect.height) | (ww = paramW) | (hh = paramH)) < 0) {
            // At least one of the dimensions is negative...
            return false;
        }

        final int x = rect.x;
        final int y = rect.y;
        if (paramX < x || paramY < y) return false;

        if (ww > 0) {
            w += x;
            ww += paramX;
            // A sum that wraps below its start means the int overflowed. The comparisons then
            // account for the wrap and do not read it as a small value.
            if (ww <= paramX) {
                // Overflow has occurred...
                if (w >= x || ww > w) return false;
            } else {
                if (w >= x && ww > w) return false;
            }
        } else if ((x + w) < paramX) {
            // (0 >= w)
            return false;
        }

        if (hh > 0) {
            h += y;
            hh += paramY;
            if (hh <= paramY) {
                // Overflow has occurred...
                if (h >= y || hh > h) return false;
            } else {
                if (h >= y && hh > h) return false;
            }
        } else if ((y + h) < paramY) {
            // (0 >= h)
            return false;
        }

        return true;
    }

    public static class CaretState {
        private int dot;
        private Bias dotBias;
        private int mark;
        private Bias markBias;
        private int depth;
        private boolean tableSelectionMode;

        public String toString() {
            return new StringBuffer().append("Dot: ").append(dot).append(" DotBias: ").append(dotBias).append("  Mark: ").append(mark).append("  MarkBias: ").append(markBias).append("  Depth: ").append(depth).toString();
        }
    }

    public CaretState getCaretState() {
        final CaretState state = new CaretState();
        state.dot = getDot();
        state.dotBias = getDotBias();
        state.mark = getMark();
        state.markBias = getMarkBias();
        state.depth = getDepth();
        // A depth at the maximum is stored as Integer.MAX_VALUE. Restoring at a different position
        // then goes to the deepest level there, not to a fixed number that may not fit.
        if (state.depth == getMaxDepth(state.dot, state.dotBias)) {
            state.depth = Integer.MAX_VALUE;
        }
        state.tableSelectionMode = _tableSelectMode;
        return state;
    }

    public void restoreCaretState(CaretState state) {
        // A collapsed state is restored with Forward bias whatever bias was stored. Otherwise the
        // mark is set first and the dot is moved from it, which recreates the selection and its
        // direction.
        if (state.mark == state.dot && state.markBias == state.dotBias) {
            handleSetDot(state.dot, Bias.Forward, state.tableSelectionMode);
        } else {
            handleSetDot(state.mark, state.markBias, state.tableSelectionMode);
            moveDot(state.dot, state.dotBias);
        }
        // The depth is restored last because every dot move resets the depth to the magic depth.
        setDepth(state.depth);
    }

    public HashSet<Element> getSelectedCellsFromSelectedElements() {
        final List<Element> elementList = getSelectedElements();
        final HashSet<Element> cellList = new HashSet<Element>();
        for (Element element : elementList) {
            final HTML.Tag elementTag = ElementUtils.getTag(element);
            if (ElementUtils.isATableCell(elementTag)) {
                cellList.add(element);
            } else if (elementTag == HTML.Tag.TR) {
                // collect the td and th cells of the row
                for (int i = 0; i < element.getElementCount(); i++) {
                    final Element childElement = element.getElement(i);
                    // Only direct TD and TH children of a row are collected. The set removes
                    // duplicates when a row and its cells are both selected.
                    if (ElementUtils.getTag(childElement) == HTML.Tag.TD || ElementUtils.getTag(childElement) == HTML.Tag.TH) {
                        cellList.add(childElement);
                    }
                }
            }
        }
        return cellList;
    }

    /**
     * Create a safe scroller for a given Rectangle.
     * 
     * @param r the rectangle to be scrolled
     */
    class SafeScroller implements Runnable {

        final Rectangle r;

        SafeScroller(Rectangle r) {
            this.r = r;
        }

        /**
         * Scroll the associated view to make the given rectangle visible.
         */
        public void run() {
            if (component != null) {
                component.scrollRectToVisible(r);
            }
        }
    }

    /**
     * Listens to property changes (for the Document), document changes and
     * blink timer events. These need to update the caret appropriately.
     */
    class UpdateHandler implements PropertyChangeListener, DocumentListener, ActionListener {

        // Invoked when the cursor should be updated
        public void actionPerformed(ActionEvent e) {
            // While hidden with an empty damage area, the caret shows at once if it has a real
            // on-screen location. Otherwise each tick flips visibility and repaints the padded
            // area.
            if (!visible) {
                if ((rect.width == 0 || rect.height == 0) && component != null) {
                    TextUI mapper = component.getUI();
                    try {
                        Rectangle r = mapper.modelToView(component, dot, dotBias);
                        if (r != null && r.width != 0 && r.height != 0) {
                            setVisible(true);
                            return;
                        }
                    } catch (BadLocationException ble) {
                        log.debug("Failed to handle update.", ble);
                    }
                }
            }
            visible = !visible;
            repaint();
        }

        /**
         * Checks that the position stored for mark or dot is within the
         * document bounds. If it is not then the position is set to be the
         * length of the document.
         */
        private void ensureValidPosition() {
            final int length = component.getDocument().getLength();
            // If either end lies past the document, both collapse to the document end with Forward
            // bias.
            if (dot > length || mark > length) {
                handleSetDot(length, Position.Bias.Forward);
            }
        }

        // --- DocumentListener methods --------------------------------

        /**
         * called when text is inserted into the model
         */
        public void insertUpdate(final DocumentEvent e) {
            // Updates are applied only on the event thread, or on any thread when async is set.
            if (async || SwingUtilities.isEventDispatchThread()) {
                final int offset = e.getOffset();
                final int length = e.getLength();
                int newDot = dot;
                short changed = 0;

                // Positions at or after the insertion point shift by the inserted length. With dot
                // 10, inserting 3 characters at offset 10 moves the dot to 13.
                if (newDot >= offset) {
                    newDot += length;
                    changed |= 1;
                }
                int newMark = mark;
                if (newMark >= offset) {
                    newMark += length;
                    changed |= 2;
                }
                if (changed != 0) {
                    // One or two of the values has been updated, make sure
                    // they are valid.
                    Bias dotBias = ECaret.this.dotBias;
                    // If dot was at offset, need to check whether what is
                    // there was inserted or not.
                    if (dot == offset) {
                        final Document doc = component.getDocument();
                        boolean isNewline;
                        try {
                            final Segment s = new Segment();
                            doc.getText(newDot - 1, 1, s);
                            isNewline = (s.count > 0 && s.array[s.offset] == '\n');
                        } catch (BadLocationException ble) {
                            isNewline = false;
                        }
                        // When text is inserted exactly at the dot, the caret stays after it with
                        // Backward bias. If the inserted text ends with a newline, the bias is
                        // Forward so the caret shows on the next line.
                        dotBias = isNewline ? Bias.Forward : Bias.Backward;
                    }
                    if (newMark == newDot) {
                        setDot(newDot, dotBias);
                        ensureValidPosition();
                    } else {
                        // The mark is set first, keeping table mode. The dot is then moved to
                        // rebuild the selection.
                        handleSetDot(newMark, markBias, _tableSelectMode);
                        if (getDot() == newMark) {
                            // Setting mark may have resulted in a new dot if
                            // it was outside of new range.
                            moveDot(newDot, dotBias);
                        }
                        ensureValidPosition();
                    }
                }
            }
        }

        /**
         * called when text is deleted from the model
         */
        public void removeUpdate(final DocumentEvent e) {
            if (async || SwingUtilities.isEventDispatchThread()) {
                final int offs0 = e.getOffset();
                final int offs1 = offs0 + e.getLength();
                int newDot = dot;
                boolean adjustDotBias = false;
                // Positions after the removed range shift back by its length, and positions inside
                // it collapse to its start. Removing offsets 5 to 8 moves a dot at 10 to 7, moves
                // a dot at 6 to 5, and leaves a dot at 3 alone.
                if (newDot >= offs1) {
                    newDot -= offs1 - offs0;
                    if (newDot == offs0) {
                        adjustDotBias = true;
                    }
                } else if (newDot >= offs0) {
                    newDot = offs0;
                    adjustDotBias = true;
                }

                int newMark = mark;
                boolean adjustMarkBias = false;
                if (newMark >= offs1) {
                    newMark -= offs1 - offs0;
                    if (newMark == offs1) {
                        adjustMarkBias = true;
                    }
                } else if (newMark >= offs0) {
                    newMark = offs0;
                    adjustMarkBias = true;
                }
                // Make sure everything is still valid
                if (newMark == newDot) {
                    // The dots collapsed, we only need one bias then.
                    // Force a caret change even if the position stays the same.
                    forceCaretPositionChange = true;
                    // The flag forces a change event even when the collapsed offset and bias are
                    // unchanged. The finally block clears it even if setDot throws.
                    try {
                        setDot(newDot, guessBiasForOffset(newDot, dotBias, dotLTR));
                    } finally {
                        forceCaretPositionChange = false;
                    }
                    ensureValidPosition();
                } else {
                    Bias dotBias = ECaret.this.dotBias;
                    Bias markBias = ECaret.this.markBias;
                    if (adjustDotBias) {
                        dotBias = guessBiasForOffset(newDot, dotBias, dotLTR);
                    }
                    if (adjustMarkBias) {
                        markBias = guessBiasForOffset(newMark, markBias, markLTR);
                    }
                    // The mark is placed first and the dot is then moved. Setting the mark through
                    // setDot also collapses any old highlight.
                    setDot(newMark, markBias);
                    if (getDot() == newMark) {
                        // Setting mark may have resulted in a new dot if
                        // it was outside of new range.
                        moveDot(newDot, dotBias);
                    }
                    ensureValidPosition();
                }
            }
        }

        /**
         * Gets called when attributes for a section of the document have
         * changed.
         */
        public void changedUpdate(final DocumentEvent e) {
        }

        /**
         * called when the document is changed
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            final Object oldValue = evt.getOldValue();
            final Object newValue = evt.getNewValue();
            if (oldValue instanceof Document || newValue instanceof Document) {
                final Document oldDoc = (Document) (oldValue instanceof Document ? oldValue : null);
                // On a document swap the dot resets to 0 in the new document before the listener
                // moves from the old document to the new one.
                setDot(0);
                if (oldValue != null) {
                    if (oldDoc != null) {
                        oldDoc.removeDocumentListener(this);
                    }
                }
                if (newValue != null) {
                    ((Document) newValue).addDocumentListener(this);
                }
            }
        }
    }

    private static class FocusHandler implements FocusListener {

        private final FocusListener fl;

        /**
         * install registers this wrapper, and deinstall removes the same wrapper and then drops
         * it.
         */
        FocusHandler(final FocusListener fl) {
            this.fl = fl;
        }
        public void focusGained(final FocusEvent e) {
            fl.focusGained(e);
        }
        public void focusLost(final FocusEvent e) {
            fl.focusLost(e);
        }
    }

    private static class TimerHandler implements ActionListener {

        private final WeakReference<ActionListener> _updateHandlerRef;

        public TimerHandler(ActionListener handler) {
            // The timer holds its handler only weakly. Once the handler is gone, the next tick
            // detaches and stops the timer.
            _updateHandlerRef = new WeakReference<ActionListener>(handler);
        }

        public void actionPerformed(ActionEvent e) {
            final ActionListener l = _updateHandlerRef.get();
            if (l == null) {
                Timer timer = (Timer) e.getSource();
                timer.removeActionListener(this);
                timer.stop();
            } else {
                l.actionPerformed(e);
            }
        }
    }

    /**
     * Registers a shape to be painted / cleared on the next paint.
     */
    public synchronized void addShapeToDamage(Shape rect) {
        // The shape is merged into the next damage call and then dropped.
        _extraDamageRanges.add(rect);
    }
    
    public int getOldDot() {
        return oldDot;
    }
    
    public Collection<Element> getCellsAtCursor() {

        Collection<Element> cells;
        if (isTableCellMode()) {
            // Multiple table cells are selected.
            cells = getSelectedCells();
        } else if (getSelectedElements() != null) {
            final List<Element> selectedCells = getSelectedElements();
            cells = ElementUtils.getCellsFromSelection(selectedCells);
        } else {
            // a cursor is present, so find which td it is in.
            cells = new LinkedList<Element>();
            Element element = getDocument().getParagraphElement(getDot());
            element = ElementUtils.getTableCellAncestor(element);
            if (element == null) {
                return Collections.EMPTY_LIST;
            }
            cells.add(element);
        }

        return cells;
    }
    
    private void updateDraggableState(final boolean newlineOnlySelected) {
        component.setDragEnabled(!newlineOnlySelected);
    }

    /**
     * If the component is left to right, the bias is backward and only a
     * newline is selected, collapses the selection to its start.
     */
    void preventNewlineOnlySelectionWhenBackwardsBiased(final Bias bias, final boolean newlineOnlySelected) {
        if (component.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT && Bias.Backward == bias && newlineOnlySelected) {
            // This collapses to the smaller of dot and mark.
            setDot(Math.min(getDot(), getMark()));
        }
    }

    /**
     * Returns <code>true</code> if only a newline is selected,
     * otherwise returns <code>false</code>.
     */
    public boolean isNewlineOrNothingSelected() {
        // With no selection this returns false. A selection with an invalid location also returns
        // false.
        if (isSelection()) {
            try {
                return "\n".equals(component.getSelectedText());
            } catch(IllegalArgumentException e) {
                // the selection has an invalid location, so treat it as not a newline-only selection.
                log.debug("selected text had an invalid location, so behaving as though nothing is selected.", e);
                return false;
            }
        }
        return false;
    }

    private boolean isSelection() {
        return getMark() != getDot();
    }

    public boolean lastCellInTableSelected() {
        return getSelectedElements().size() == 1 && ElementUtils.isATableCell(getSelectedElements().get(0));
    }
}
