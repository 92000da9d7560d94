/*
 * Implements a Swing caret for an HTML editor that tracks a dot and a mark with biases, plus a
 * depth that picks which level of the element tree a range selection covers, and a separate mode
 * that selects a set of table cells. After install attaches the document, property, focus, mouse
 * and key listeners, edits reach insertUpdate and removeUpdate, which recompute dot and mark and
 * call setDot or moveDot. Those calls go through setPosition, which clamps the dot into the body,
 * reapplies the magic depth through setDepth, notifies change listeners and schedules updateView
 * to recompute the caret shape, scroll and repaint region. paint then draws either a one-pixel
 * line or an outline around whole selected elements. Almost every method dereferences
 * textComponent, so install must run before them and deinstall ends their use.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorContainerPanel;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.ThrowingRunnable;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.version.info.VersionInfo;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The caret is also the DotHandler and focus listener for its own helpers; hit testing and
 * repainting use the padded bounds field rather than the inherited Rectangle coordinates.
 */
public class EditorCaret extends Rectangle implements DotHandler, FocusListener, Caret
{
    static final Log LOG = LogFactory.getLog(EditorCaret.class);

    /**
     * When true the selection is the cell list in selectedCells instead of the dot–mark range, and
     * setVisible and setSelectionVisible force the caret line and text highlight off.
     */
    boolean cellSelecting;

    /**
     * Replaced wholesale by setSelectedCells, filled by moveToCell through
     * TableOperations.selectCellRange, and cleared when cell selecting is turned off.
     */
    private Collection<Element> selectedCells = new ArrayList<Element>();

    /**
     * Only isRowSelected uses this, to reach the editor pane and its caret position.
     */
    private final EditorCommandHandler commandHandler;

    /**
     * Depth requested again on every setPosition; the default Integer.MAX_VALUE puts no cap of its
     * own, so setDepth reduces it to the depth found at the dot or across the range.
     */
    private int magicDepth = Integer.MAX_VALUE;
    /**
     * Anchor of the selection as left by setDotInternal; setDepth widens from here because it may
     * itself move mark out to an element edge, and reusing the moved mark would widen again on
     * each call.
     */
    private int lastMark;
    private Position.Bias lastMarkBias;
    /**
     * Nesting level counted as in computeDepth; CaretPosition.findElement uses it to decide which
     * ancestor at an offset counts as the selected element.
     */
    private int depth;
    private final EventListenerList listeners = new EventListenerList();
    /**
     * Created on first notification and reused afterwards, since the source is always this caret.
     */
    private transient ChangeEvent changeEvent;
    /**
     * Null before install and after deinstall; getElementAt, repaintCaret and updateView check for
     * that, most other methods do not.
     */
    JTextComponent textComponent;
    boolean visible;
    /**
     * Document offsets of the moving end and the anchor; equal values mean no range is selected.
     */
    int dot;
    int mark;
    /**
     * Handle returned by Highlighter.addHighlight for the painted dot–mark range, or null when no
     * highlight is painted.
     */
    Object highlightTag;
    private boolean selectionVisible;
    /**
     * Cleared by every setPosition and then set by updateView to the top-left of the new caret
     * rectangle, unless setMagicCaretPosition supplied one first.
     */
    private Point magicPoint;
    /**
     * A Backward bias ties the position to the character before the offset, so element and
     * editability lookups subtract one from the offset.
     */
    transient Position.Bias dotBias;
    transient Position.Bias markBias;
    /**
     * Result of isEditableAt at the dot or mark; guessBias compares against it, and paint uses
     * dotEditable to point the bidi flag right or left.
     */
    boolean dotEditable;
    boolean markEditable;

    private transient CaretUpdateListener changeHandler;
    /**
     * Handed to the blinker at construction so the blinker can report its on and off phases back
     * to this caret.
     */
    private final Callback<Boolean> blinkFlag = new BlinkFlagCallback(this);
    /**
     * Restarted whenever the caret moves or becomes visible, stopped when it is hidden,
     * deinstalled or drawn as an element outline.
     */
    private final CaretBlinker blinkTimer;

    /**
     * Reusable triangle coordinates for the bidi flag, so paint does not allocate arrays on each
     * call.
     */
    private final transient int[] polyX = new int[3];

    private final transient int[] polyY = new int[3];
    /**
     * Added to the text component by install and, by focusLost, to another component inside the
     * same editor container while it holds focus, so focus events there also reach this caret.
     */
    private transient FocusListener focusForwarder;
    /**
     * The component other than the text component that currently carries focusForwarder, or null.
     */
    private Component focusedComponent;
    /**
     * Set only by removeUpdate around its setDot call, which makes setDotInternal run setPosition
     * even when the dot and bias did not change, so the view and repaint area are recomputed after
     * text was removed.
     */
    private boolean boundsChanged;
    /**
     * Extra shapes from addShape that the next updateBounds merges into the repaint region and
     * then discards.
     */
    private final Collection<Shape> pendingShapes;
    /**
     * May be null; when set, setDotInternal removes its last element once the dot no longer sits
     * at that element's start.
     */
    private final OperationDocumentModifier paragraphHelper;
    /**
     * Registered with the KeyboardFocusManager when focus leaves to no component, and unregistered
     * by removePropertyTracking.
     */
    private PropertyChangeListener propertyListener;
    /**
     * Region that is repainted and that contains tests against: the caret shape padded by four
     * pixels on each side, at least ten pixels wide.
     */
    final Rectangle bounds;
    private final KeyListener keyHandler;
    private CaretMouseHandler mouseHandler;
    /**
     * Told on every setCellSelecting call, and by selectElement for tables and rows, whether a
     * table selection is active.
     */
    private final DimensionHolder tableSelector;
    /**
     * False only inside withoutRepaint; when false, scrolling the caret or the selected cell into
     * view is skipped.
     */
    private boolean renderingEnabled;
    /**
     * Navigation logic shared by the key handler and the mouse handler.
     */
    private final CaretNavigator dotDelegate;
    /**
     * Forwards every DotHandler call to this caret; the mouse handler receives this view rather
     * than the caret itself.
     */
    private final DotHandler dotHandlerView;

    /**
     * Fields used by the handlers are built before them: dotDelegate before the key and mouse
     * handlers that take it, and dotHandlerView before the mouse handler. No component is attached
     * here, so install must follow.
     */
    private EditorCaret(EditorCommandHandler commandHandler, OperationDocumentModifier paragraphHelper, Broadcaster broadcaster, DimensionHolder dimensionHolder, VersionInfo bugFixFlagQueries)
    {
        changeHandler = new CaretUpdateListener();
        focusedComponent = null;
        pendingShapes = new ArrayList<Shape>();
        propertyListener = new FocusOwnerListener(new FocusOwnerHandler(this));
        bounds = new Rectangle();
        renderingEnabled = true;
        dotDelegate = new CaretNavigator(this);
        dotHandlerView = new DotHandler() {

            public final int getDepth()
            {
                return EditorCaret.this.getDepth();
            }

            public final void setDepth(int depth)
            {
                EditorCaret.this.setDepth(depth);
            }

            public final void setMagicDepth(int depth)
            {
                EditorCaret.this.setMagicDepth(depth);
            }

            public final boolean contains(Point point)
            {
                return EditorCaret.this.contains(point);
            }

            public final int getDot()
            {
                return EditorCaret.this.getDot();
            }

            public final int getMark()
            {
                return EditorCaret.this.getMark();
            }

            public final void setDot(int offset)
            {
                EditorCaret.this.setDot(offset);
            }

            public final void setDot(int offset, javax.swing.text.Position.Bias bias)
            {
                EditorCaret.this.setDot(offset, bias);
            }

            public final void selectElement(Element element)
            {
                EditorCaret.this.selectElement(element);
            }

            public final void moveDot(int dotPosition)
            {
                EditorCaret.this.moveDot(dotPosition);
            }

            public final void moveDot(int dotPosition, javax.swing.text.Position.Bias bias)
            {
                EditorCaret.this.moveDot(dotPosition, bias);
            }

            public final Element getElementAt(int offset, javax.swing.text.Position.Bias bias, int depth)
            {
                return EditorCaret.this.getElementAt(offset, bias, depth);
            }

        };
        this.commandHandler = commandHandler;
        keyHandler = new CaretKeyHandler(dotDelegate);
        mouseHandler = new CaretMouseHandler(dotHandlerView, dotDelegate, broadcaster, bugFixFlagQueries);
        tableSelector = dimensionHolder;

        this.paragraphHelper = paragraphHelper;
        blinkTimer = CaretBlinker.create(blinkFlag);
    }

    /**
     * Builds the DimensionHolder from the same broadcaster that the mouse handler receives.
     */
    public static EditorCaret create(EditorCommandHandler commandHandler, OperationDocumentModifier paragraphHelper, Broadcaster broadcaster, VersionInfo bugFixFlagQueries)
    {
        return new EditorCaret(commandHandler, paragraphHelper, broadcaster, new DimensionHolder(broadcaster), bugFixFlagQueries);
    }

    /**
     * With force the caret and selection are shown regardless of focus; otherwise both are shown
     * only when a component is installed and holds focus.
     */
    final void updateVisibility(boolean force)
    {
        boolean visible = force || textComponent != null && textComponent.hasFocus();
        setVisible(visible);
        setSelectionVisible(visible);
    }

    /**
     * A Backward bias measures the character before the offset; for example offset 10 with
     * Backward reads the character element at 9.
     */
    private int depthAt(int offset, javax.swing.text.Position.Bias bias)
    {
        return computeDepth(getHtmlDocument().getCharacterElement(bias == javax.swing.text.Position.Bias.Backward ? offset - 1 : offset));
    }

    /**
     * Casts without a check, so the installed component must hold an HTMLDocument.
     */
    private HTMLDocument getHtmlDocument()
    {
        return (HTMLDocument) textComponent.getDocument();
    }

    /**
     * Counts the nesting depth of the element below the HTML element; nested blocks count twice.
     *
     * @param currentElement the current element.
     * @return the nesting depth of the element
     */
    public static int computeDepth(Element currentElement)
    {
        // Each ancestor up to, but not including, the HTML element adds one, and a nested block
        // adds one more. A text leaf in a P in BODY gives leaf 1, P 1, BODY 1, so 3; the same leaf
        // inside a DIV directly under BODY gives 1, DIV 2, BODY 1, so 4. A null element gives 0.
        int i = 0;
        while (currentElement != null && ElementUtils.getTag(currentElement) != HTML.Tag.HTML)
        {
            i++;
            if (isNestedBlock(currentElement))
            {
                i++;
            }
            currentElement = currentElement.getParentElement();
        }
        return i;
    }

    /**
     * Whether this element is a block, other than a paragraph or heading, directly inside a body, cell, list item,
     * section or form.
     */
    public static boolean isNestedBlock(Element e)
    {
        // An element without a parent is never a nested block; paragraphs, implied paragraphs and
        // H1 to H6 never count even under one of the listed parents.
        boolean allowDeep = false;
        Element parent = e.getParentElement();
        if (parent != null)
        {
            HTML.Tag parentTag = ElementUtils.getTag(parent);
            if (parentTag == HTML.Tag.BODY || ElementUtils.isATableCell(parentTag) || parentTag == HTML.Tag.LI || SectionTag.isSection(parentTag) || parentTag == HTML.Tag.FORM)
            {
                allowDeep = true;
            }
            if (allowDeep)
            {
                HTML.Tag tag = ElementUtils.getTag(e);
                if (tag != HTML.Tag.P && tag != HTML.Tag.IMPLIED && tag != HTML.Tag.H1 && tag != HTML.Tag.H2 && tag != HTML.Tag.H3 && tag != HTML.Tag.H4 && tag != HTML.Tag.H5 && tag != HTML.Tag.H6)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public int getDepth()
    {
        return depth;
    }

/*
 * Sets the depth, limited by the depth at the dot or across the selected range; a range selection is
 * widened to whole elements at that depth.
 */
    public void setDepth(int depth)
    {
        // Negative depths are ignored and nothing changes or fires.
        if (depth >= 0)
        {
            // Taken before any change so that listeners are notified only when the resulting state
            // differs.
            CaretState priorState = snapshot();
            this.depth = depth;
            // With no range only the depth at the dot limits the request; asking for
            // Integer.MAX_VALUE where depthAt gives 4 leaves depth 4.
            if (dot == mark)
            {
                this.depth = Math.min(this.depth, depthAt(dot, dotBias));
            }
            else
            {
                // The range is measured from lastMark rather than mark, because a previous call
                // may already have pushed mark out to an element boundary.
                int startOffset = Math.min(dot, lastMark);
                int endOffset = Math.max(dot, lastMark);
                boolean dotFirst = startOffset == dot;
                Position.Bias startBias, endBias;
                if (dotFirst)
                {
                    startBias = dotBias;
                    endBias = markBias;
                }
                else
                {
                    startBias = markBias;
                    endBias = dotBias;
                }
                // A Backward end belongs to the character before it, so its offset steps back by
                // one before the scan.
                if (startBias == javax.swing.text.Position.Bias.Backward) startOffset--;
                if (endBias == javax.swing.text.Position.Bias.Backward) endOffset--;
                // Every offset in the range is checked and the smallest depth wins, so one shallow
                // character anywhere in the range lowers the depth for the whole selection; the
                // work grows with the range length.
                for (; startOffset <= endOffset; startOffset++)
                {
                    this.depth = Math.min(this.depth, depthAt(startOffset, javax.swing.text.Position.Bias.Forward));
                }

                // If the element at the dot at the new depth is a branch, the dot snaps to its
                // start when the dot begins the range with a forward bias, and otherwise to its
                // end with a Backward bias.
                Element startElement = getStartElement();
                if (!startElement.isLeaf())
                {
                    if (dotFirst && startBias != javax.swing.text.Position.Bias.Backward)
                    {
                        dot = startElement.getStartOffset();
                    }
                    else
                    {
                        dot = startElement.getEndOffset();
                        dotBias = javax.swing.text.Position.Bias.Backward;
                    }
                }

                // At the anchor, a text leaf or a line break leaves the mark at lastMark; any
                // other element moves the mark to its far edge, its end when the dot comes first
                // and its start otherwise, so whole elements end up selected.
                Element effectiveMark = getElementAt(lastMark, lastMarkBias, this.depth);
                if (ElementUtils.isContentElement(effectiveMark.getAttributes()) || ElementUtils.isBrTag(effectiveMark))
                {
                    if (lastMark != mark)
                    {
                        mark = lastMark;
                        markBias = lastMarkBias;
                    }
                }
                else
                {
                    mark = dotFirst ? effectiveMark.getEndOffset() : effectiveMark.getStartOffset();
                    if (startBias == javax.swing.text.Position.Bias.Backward) markBias = javax.swing.text.Position.Bias.Backward;
                }
            }
            // Compares complete snapshots, so a call that changes nothing fires no event.
            if (!priorState.equals(snapshot())) fireStateChanged();
        }
    }

    /**
     * Only stored; it takes effect on the next setPosition, which passes it to setDepth.
     */
    public void setMagicDepth(int depth)
    {
        magicDepth = depth;
    }

    /**
     * Tests the padded bounds field, not the inherited rectangle.
     */
    public boolean contains(Point point)
    {
        return bounds.contains(point);
    }

    /**
     * A convenience method for getting the element at the dot at the current depth.
     */
    public final Element getStartElement()
    {
        return getElementAt(dot, dotBias, depth);
    }


    /**
     * A convenience method for getting the element at the mark at the current depth.
     */
    public final Element getEndElement()
    {
        return getElementAt(mark, markBias, depth);
    }

    /**
     * Returns null when no component is installed; otherwise CaretPosition.findElement picks the
     * element at that offset, bias and depth.
     */
    public Element getElementAt(int offset, javax.swing.text.Position.Bias bias, int depth)
    {
        HTMLDocument doc = getDocumentIfSet();
        if (doc == null) return null;
        return CaretPosition.findElement(doc, offset, bias, depth);
    }

    private HTMLDocument getDocumentIfSet()
    {
        if (textComponent == null) return null;
        return (HTMLDocument) textComponent.getDocument();
    }

    /**
     * Get all elements that are selected for the purpose of applying attributes.
     */
    public final List<Element> getSelectedElements()
    {
        // In cell mode the answer is the cell list, otherwise the elements covered by the dot–mark
        // range.
        if (cellSelecting)
        {
            return getSelectedCells();
        }
        else
        {
            return getSelectedElementsInRange();
        }
    }

    /**
     * Return all the elements within the current range
     * returns null if the document has not loaded yet
     */
    public final List<Element> getSelectedElementsInRange()
    {
        // The fields are copied first so that the ordering test and the element lookup work from
        // the same values.
        final int selectedDepth = this.depth;
        final int selectedDot = this.dot;
        final javax.swing.text.Position.Bias dotBias = this.dotBias;
        final int selectedMark = this.mark;
        final javax.swing.text.Position.Bias markBias = this.markBias;

        final int startOffset;
        final javax.swing.text.Position.Bias startBias;
        final int endOffset;
        final javax.swing.text.Position.Bias endBias;
        // Orders the two ends by biased offset, so equal offsets still sort: dot 5 Backward gives
        // 4.7 and mark 5 Forward gives 5.3, so the dot is taken as the start.
        boolean startAtDot = biasedOffset(selectedDot, dotBias) <= biasedOffset(selectedMark, markBias);
        if (startAtDot)
        {
            startOffset = dot;
            startBias = dotBias;
            endOffset = mark;
            endBias = markBias;
        }
        else
        {
            startOffset = mark;
            startBias = markBias;
            endOffset = dot;
            endBias = dotBias;
        }
        // Null here means no component is installed, which callers handle separately from an empty
        // list.
        final HTMLDocument doc = getDocumentIfSet();
        if (doc == null) return null;
        return collectElements(doc, startOffset, endOffset, startBias, endBias, selectedDepth);
    }

    /**
     * Encodes the bias of the offset into a float, so that the start and end of a selection can be ordered
     * through a single comparison. A backward bias sorts 0.3 before the offset, a forward bias 0.3 after it.
     */
    private static float biasedOffset(int offset, javax.swing.text.Position.Bias bias)
    {
        // Any bias other than Forward, null included, sorts before the offset.
        if (bias == javax.swing.text.Position.Bias.Forward)
        {
            return offset + 0.3f;
        }
        else
        {
            return offset - 0.3f;
        }
    }

    /**
     * Starting at the element found at startOffset, each step looks up the element at the previous
     * element's end offset with a Forward bias, until it reaches the element found at endOffset. A
     * step that returns the same element or one beginning before the previous end throws instead
     * of looping.
     */
    public static List<Element> collectElements(HTMLDocument doc, int startOffset, int endOffset, javax.swing.text.Position.Bias startBias, javax.swing.text.Position.Bias endBias, int selectedDepth)
    {
        Element startElement = CaretPosition.findElement(doc, startOffset, startBias, selectedDepth);
        // When no element is found at the start the result is empty, never null.
        if (startElement == null) return Collections.emptyList();
        List<Element> out = new ArrayList<Element>();
        Element endElement = CaretPosition.findElement(doc, endOffset, endBias, selectedDepth);
        while (startElement != endElement)
        {
            out.add(startElement);
            Element prevStartElement = startElement;
            startElement = CaretPosition.findElement(doc, startElement.getEndOffset(), javax.swing.text.Position.Bias.Forward, selectedDepth);
            if (startElement == prevStartElement || startElement.getStartOffset() < prevStartElement.getEndOffset())
            {
                throw new IllegalStateException("Infinite loop in getSelectedElement.");
            }
        }
        // The end element is added unless it is a leaf starting exactly at endOffset right after a
        // leaf: with leaves [0,5) and [5,9) and endOffset 5, only [0,5) is returned, since the
        // range stops where the second leaf begins.
        if (out.isEmpty() || startElement.getStartOffset() != endOffset || !startElement.isLeaf() || !out.get(out.size() - 1).isLeaf()) out.add(startElement);
        return out;
    }

    /**
     * setDot collapses both ends to the element start, setPosition then moves only the dot to the
     * end with a Backward bias, and setDepth with the element's own depth makes the range cover
     * exactly that element. That last call overrides the magic depth applied inside setPosition.
     */
    public void selectElement(Element newSelection)
    {
        if (ElementUtils.isATableCell(newSelection))
        {
            // Dragging is turned off when a table cell is selected as a whole.
            textComponent.setDragEnabled(false);
        }
        setCellSelecting(false);
        setDot(newSelection.getStartOffset(), javax.swing.text.Position.Bias.Forward);
        setPosition(newSelection.getEndOffset(), javax.swing.text.Position.Bias.Backward);
        updateHighlight();
        setDepth(computeDepth(newSelection));
        if (ElementUtils.isATable(newSelection) || ElementUtils.isATableRow(newSelection))
            tableSelector.setSelecting(true);
    }

    /**
     * Whether this cell is in the currently selected cells
     */
    public final boolean isCellSelected(Element cell)
    {
        // True only in cell mode, so cells left in the list outside that mode are not reported.
        if (cellSelecting && selectedCells.contains(cell))
            return true;
        else
            return false;
    }

    /**
     * Returns the cells that are currently selected.
     */
    public final List<Element> getSelectedCells()
    {
        // Returns an unmodifiable copy, so later changes to the selection do not show through it.
        List<Element> selectedCells = new ArrayList<Element>();
        selectedCells.addAll(this.selectedCells);
        return Collections.unmodifiableList(selectedCells);
    }

    /**
     * Whether the entire table has been selected.
     */
    public final boolean isWholeTableSelected()
    {
        // An empty selection is never a whole table. The table is taken from the first selected
        // cell, and the two-way containsAll makes this a set comparison that ignores order and
        // duplicates. It does not check cellSelecting.
        if (selectedCells.isEmpty()) return false;

        boolean wholeTableSelected;
        Element table = ElementUtils.getTableAncestor(selectedCells.iterator().next());
        Collection<?> cellsInTable = new TableGrid(table).getAllCells();
        wholeTableSelected = cellsInTable.containsAll(selectedCells) && selectedCells.containsAll(cellsInTable);
        return wholeTableSelected;
    }

    /**
     * Copies the given collection, switches to cell mode, repaints and notifies listeners even
     * when the cells are unchanged.
     */
    public final void setSelectedCells(Collection<Element> selectedCells)
    {

        this.selectedCells = new ArrayList<Element>(selectedCells);
        setCellSelecting(true);
        repaintCellSelection();
        fireStateChanged();
    }

    public final boolean isCellSelecting()
    {
        return cellSelecting;
    }


    public final boolean endsOnBranch()
    {
        List<Element> selectedElements = getSelectedElementsInRange();
        // True only for a non-empty range whose last collected element is a branch element.
        return mark != dot && selectedElements.get(selectedElements.size() - 1) instanceof AbstractDocument.BranchElement;
    }

    /**
     * Whether the entire row has been selected. This will be false if only some cells in the row are selected.
     */
    public final boolean isRowSelected()
    {
        boolean rowSelected;
        // Works from the editor pane's own caret position, not from this caret's dot.
        EditorPane pane = commandHandler.getEPane().getEditorPane();
        // The ancestor found here is the table that holds the paragraph, and its children are
        // scanned for captions and TR elements.
        Element row = ElementUtils.getTableAncestor(((HTMLDocument) pane.getDocument()).getParagraphElement(pane.getCaretPosition()));
        if (!cellSelecting || row == null)
        {
            rowSelected = false;
        }
        else
        {
            // Leading caption children move the start past them and trailing ones move the end
            // before them; for a table at [0,50) with a caption at [0,10) followed by rows, the
            // start becomes 10 and the end stays 50.
            int rowStartOffset = row.getStartOffset();
            int rowEndOffset = row.getEndOffset();
            for (int i = 0; i < row.getElementCount(); i++)
            {
                Element elem = row.getElement(i);
                if (isCaptionElement(elem))
                {
                    rowStartOffset = elem.getEndOffset();
                }
                else if (ElementUtils.getTag(elem) == HTML.Tag.TR)
                {
                    break;
                }
            }
            // Scanning back stops above index 0, so the first child is only examined by the
            // forward scan.
            for (int i = row.getElementCount() - 1; i > 0; i--)
            {
                Element elem = row.getElement(i);
                if (isCaptionElement(elem))
                {
                    rowEndOffset = elem.getStartOffset();
                }
                else if (ElementUtils.getTag(elem) == HTML.Tag.TR)
                {
                    break;
                }
            }
            // The result is true when some selected cell starts at the adjusted start and some
            // selected cell ends at the adjusted end.
            boolean foundStart = false;
            boolean foundEnd = false;
            for (Element selectedCell : getSelectedCells())
            {
                if (selectedCell.getStartOffset() == rowStartOffset)
                {
                    foundStart = true;
                }
                if (selectedCell.getEndOffset() == rowEndOffset)
                {
                    foundEnd = true;
                }
            }
            rowSelected = foundStart && foundEnd;
        }
        return rowSelected;
    }

    private static boolean isCaptionElement(Element elem)
    {
        HTML.Tag tag = ElementUtils.getTag(elem);
        boolean isCap = false;
        // For an implied element, the attribute on its first child decides whether it counts as a
        // caption; other elements count when their tag name is caption.
        if (tag == HTML.Tag.IMPLIED)
        {
            isCap = "true".equals(elem.getElement(0).getAttributes().getAttribute("iseljcustomtag"));
        }
        else
        {
            isCap = "caption".equals(tag.toString());
        }
        return isCap;
    }

    /**
     * Returns the table cell around the paragraph at the position, not the paragraph; moveToCell
     * treats null as no cell.
     */
    private static Element paragraphAt(HTMLDocument doc, int position)
    {
        return ElementUtils.getTableCellAncestor(doc.getParagraphElement(position));
    }

    /** @return the table containing the element. */
    public static Element getBlockParent(Element e)
    {
        return ElementUtils.getTableAncestor(e);
    }

    /**
     * Work is done only when the mode changes. Entering cell mode turns off dragging and hides the
     * caret and text highlight; leaving it turns dragging back on, clears the cells and shows both
     * again. The table selector is updated on every call.
     */
    public final void setCellSelecting(boolean cellSelecting)
    {
        if (cellSelecting != this.cellSelecting)
        {
            if (cellSelecting) textComponent.setDragEnabled(false);
            else textComponent.setDragEnabled(!cellSelecting);
            textComponent.repaint();
            if (!cellSelecting)
            {
                selectedCells.clear();
            }
            this.cellSelecting = cellSelecting;
            setSelectionVisible(!cellSelecting);
            setVisible(!cellSelecting);
        }
        tableSelector.setSelecting(cellSelecting);
    }

    public final void moveToCell(int posInCell)
    {
        // A collapsed selection never starts cell selection.
        if (dot == mark) return;
        HTMLDocument generalDoc = (HTMLDocument) textComponent.getDocument();
        Element dotCell = paragraphAt(generalDoc, posInCell);
        int offsetForMarkCheck = mark;
        // A Backward mark belongs to the preceding character, so the mark's cell is looked up one
        // offset earlier.
        if (markBias == javax.swing.text.Position.Bias.Backward) offsetForMarkCheck--;
        Element markCell = paragraphAt(generalDoc, offsetForMarkCheck);
        if (dotCell == null) return;

        // walk both cells out until they share a table
        Element commonBlockParent = getBlockParent(dotCell);
        Element markCellGrandParent = getBlockParent(markCell);
        // First the dot's cell is lifted through enclosing tables until its table matches the mark
        // cell's table; for a dot in a table nested inside outer cell A and a mark in outer cell
        // B, the dot is lifted to A.
        while (markCellGrandParent != commonBlockParent && dotCell != null)
        {
            dotCell = ElementUtils.getTableCellAncestor(commonBlockParent);
            commonBlockParent = getBlockParent(dotCell);
        }
        // If the dot side ran out of enclosing cells, the search restarts from the dot's own cell
        // and lifts the mark side instead.
        if (dotCell == null)
        {
            dotCell = paragraphAt(generalDoc, posInCell);
            commonBlockParent = getBlockParent(dotCell);
            while (markCellGrandParent != commonBlockParent && markCell != null)
            {
                markCell = ElementUtils.getTableCellAncestor(markCellGrandParent);
                markCellGrandParent = getBlockParent(markCell);
            }
        }
        // Ends that share one cell or have no common table leave cell mode, but only if the mark
        // lies in a cell.
        if (dotCell == null || markCell == null || dotCell == markCell)
        {
            if (markCell != null) setCellSelecting(false);
            return;
        }
        selectedCells.clear();
        // Fills the list with the range of cells spanned by the two corner cells, then enters cell
        // mode, repaints and scrolls to the dot's cell.
        TableOperations.selectCellRange(selectedCells, dotCell, markCell);
        setCellSelecting(true);
        repaintCellSelection();
        scrollIfNeeded(ViewUtils.toRectangle(((EditorPane) textComponent).getElementShape(dotCell)), renderingEnabled);
    }

    /**
     * A full repaint, skipped when no cells are selected.
     */
    private void repaintCellSelection()
    {
        if (!selectedCells.isEmpty())
        {
            textComponent.repaint();
        }
    }

    /**
     * Repaints the area in bounds as it is now, so calling it before bounds change erases the old
     * caret. It shares the lock with updateBounds and with deinstall's clearing of textComponent.
     */
    final synchronized void repaintCaret()
    {
        if (textComponent != null)
        {
            textComponent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * A null shape changes nothing and leaves pending shapes for the next call. Otherwise the
     * pending shapes are merged, then the box is padded: (100,20,1,16) becomes x 96, y 16, width
     * max(10, 9) = 10 and height 24, and that new area is repainted.
     */
    private synchronized void updateBounds(Shape newEntireBounds)
    {
        if (newEntireBounds != null)
        {
            Rectangle r = ViewUtils.toRectangle(newEntireBounds);
            for (Shape shape : pendingShapes)
            {
                r.add(ViewUtils.toRectangle(shape));
            }
            pendingShapes.clear();
            // give the caret a size "bonus" - widen caret by 8 pixels, move to the left 4 pixels.
            bounds.x = r.x - 4;
            bounds.y = r.y - 4;
            bounds.width = Math.max(10, r.width +8);
            bounds.height = r.height + 8;
            repaintCaret();
        }
    }

    /**
     * The parameter hides the bounds field; only the rectangle passed in is scrolled into view.
     */
    private void scrollIfNeeded(Rectangle bounds, boolean renderingEnabled)
    {
        if (renderingEnabled && textComponent != null && bounds != null)
        {
            textComponent.scrollRectToVisible(bounds);
        }
    }

    public final void scrollToCaret()
    {
        // Runs through the event queue, so it uses the dot at the time it runs; a bad location is
        // logged and nothing scrolls.
        EventQueue.invokeLater(new Action2()
        {
            public final void perform()
            {
                try
                {
                    textComponent.scrollRectToVisible(textComponent.getUI().modelToView(textComponent, dot, dotBias));
                }
                catch (javax.swing.text.BadLocationException e)
                {
                    LOG.debug("error in ecaret", e);
                }
            }
        });
    }

    /**
     * Also called with a null event from install. A disabled component shows nothing; a read-only
     * one shows the selection but not the caret.
     */
    public void focusGained(FocusEvent e)
    {
        if (textComponent.isEnabled())
        {
            if (textComponent.isEditable())
            {
                setVisible(true);
            }
            setSelectionVisible(true);
        }
    }


    public void focusLost(FocusEvent e)
    {

        Component oldFo = e.getComponent();
        Component newFo = e.getOppositeComponent();
        // True when the component receiving focus lies inside the same editor container or marked
        // dialog as the text component.
        boolean fireEvent = isFocusInside(e.getOppositeComponent());

        // A component other than the text component that loses focus drops the forwarder, and if
        // it was the tracked component the reference is cleared.
        if (oldFo != null && (oldFo != textComponent))
        {
            oldFo.removeFocusListener(focusForwarder);
            if (oldFo == focusedComponent)
            {
                focusedComponent = null;
            }
        }

        // When focus goes to no known component, the focus manager's property events are watched
        // so that the caret can react once focus lands somewhere.
        if (newFo == null)
        {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            manager.addPropertyChangeListener(propertyListener);
        }
        else if (fireEvent)
        {
            if (focusedComponent != null)
            {
                focusedComponent.removeFocusListener(focusForwarder);
            }
            newFo.addFocusListener(focusForwarder);
            focusedComponent = newFo;
        }
        // The caret stays shown only while focus remains inside the editor, and the selection
        // highlight stays shown in every case.
        setVisible(fireEvent);
        setSelectionVisible(true);
    }

    final void removePropertyTracking()
    {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.removePropertyChangeListener(propertyListener);
    }

    /**
     * False for a null component, and false when the text component or the new component has no
     * ancestor found by findAncestor; otherwise ComponentMatcher compares the two ancestors.
     */
    private boolean isFocusInside(final Component newFo)
    {
        return newFo != null && (findAncestor(textComponent, EditorContainerPanel.class).mapOrElse(new Function<Object, Boolean>()
        {
            public Boolean apply(Object o)
            {
                final Component component = (Component) o;
                return findAncestor(newFo, EditorContainerPanel.class).mapOrElse(new ComponentMatcher(component), false);
            }
        }, false));
    }


    /**
     * Climbs the parent chain and returns the first component of the given class, or the first
     * root pane container whose root pane carries the dialog marker client property with the
     * expected value. At a window without a parent the climb continues with its owner, so dialogs
     * owned by the editor's window are searched too.
     */
    private static Maybe<Component> findAncestor(Component com, Class<?> cls)
    {
        Component current = com;
        // Walk up the parents, continuing from a window to its owner.
        while (current != null)
        {
            if (cls.isAssignableFrom(current.getClass()))
            {
                return Maybe.some(current);
            }
            else if (current instanceof RootPaneContainer)
            {
                RootPaneContainer ancestor = (RootPaneContainer) current;
                if ("Lorvoria dialog value".equals(ancestor.getRootPane().getClientProperty("Lorvoria dialog marker")))
                    return Maybe.some(current);
            }
            Component prev = current;
            current = current.getParent();
            if (current == null && prev instanceof Window)
            {
                final Window window = (Window) prev;
                current = window.getOwner();
            }
        }
        return Maybe.none();
    }

    public void paint(Graphics g)
    {
        // Nothing is drawn while hidden, and an empty caret shape is skipped.
        if (visible)
        {
            try
            {
                Shape r = getCaretShape();
                if (r == null) return;

                Rectangle drawn = ViewUtils.toRectangle(r);
                if (drawn.width == 0 && drawn.height == 0) return;
                // Padded bounds that are still empty are not filled in here; updateView and
                // setVisible do that.
                if (bounds.width > 0 && bounds.height > 0)
                {
                    // damaged stays non-null only while the drawn caret lies within the current bounds
                    Rectangle damaged = drawn;
                    final int width = bounds.width;
                    final int height = bounds.height;
                    // The OR of the four values is negative exactly when one of them has its sign
                    // bit set.
                    if ((width | height | damaged.width | damaged.height) < 0)
                    {
                        // At least one of the given values is negative.
                        damaged = null;
                    }
                    else
                    {
                        int x = damaged.x;
                        int y = damaged.y;
                        int w = damaged.width;
                        int h = damaged.height;

                        int X = bounds.x;
                        int Y = bounds.y;
                        if (x >= X && y >= Y)
                        {
                            if (w > 0)
                            {
                                int W = X + width;
                                int right = x + w;
                                // With w positive, a right edge at or left of x means x + w passed
                                // Integer.MAX_VALUE and wrapped.
                                if (right <= x)
                                {
                                    // w overflowed.
                                    if (W >= X || right > W)
                                    {
                                        damaged = null;
                                    }
                                }
                                else
                                {
                                    if (W >= X && right > W)
                                    {
                                        damaged = null;
                                    }
                                }
                            }
                            else
                            {
                                if (X + width < x)
                                {
                                    damaged = null;
                                }
                            }
                            if (damaged != null)
                            {
                                if (h > 0)
                                {
                                    int H = Y + height;
                                    int bottom = y + h;
                                    if (bottom <= y)
                                    {
                                        // h overflowed.
                                        if (H >= Y || bottom > H)
                                        {
                                            damaged = null;
                                        }
                                    }
                                    else
                                    {
                                        if (H >= Y && bottom > H)
                                        {
                                            damaged = null;
                                        }
                                    }
                                }
                                else
                                {
                                    if (Y + height < y)
                                    {
                                        damaged = null;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Point is not contained in bounds
                            damaged = null;
                        }
                    }
                    // A drawn shape outside the padded area means the old area must be cleared,
                    // unless the current clip already covers it, and the bounds then grow to the
                    // new shape.
                    if (damaged == null)
                    {
                        // The caret is outside of our bounds: repaint the old area if it is not fully clipped, then take the new bounds.
                        Rectangle clip = g.getClipBounds();
                        if (clip != null && !clip.contains(bounds))
                        {
                            repaintCaret();
                        }
                        updateBounds(r);
                    }
                }

                g.setColor(textComponent.getCaretColor());
                if (r instanceof Rectangle)
                {
                    // The line and bidi flag are drawn only during the on phase of the blink; the
                    // element outline below is drawn in every phase.
                    if (blinkTimer.isShowing())
                    {
                        // One pixel shorter than the rectangle so the line stays inside the height
                        // that modelToView reported.
                        g.drawLine(drawn.x, drawn.y, drawn.x, drawn.y + drawn.height - 1);
                        // draw a little flag on the caret for bidi.
                        javax.swing.text.Document doc = textComponent.getDocument();
                        if (doc instanceof AbstractDocument)
                        {
                            Element bidi = ((AbstractDocument) doc).getBidiRootElement();
                            // The flag appears only when the document holds more than one bidi
                            // run; it points right for an editable dot and left otherwise.
                            if (bidi != null && bidi.getElementCount() > 1)
                            {
                                polyX[0] = drawn.x;
                                polyY[0] = drawn.y;
                                polyX[1] = drawn.x;
                                polyY[1] = drawn.y + 4;
                                polyY[2] = drawn.y;
                                polyX[2] = dotEditable ? drawn.x + 5 : drawn.x - 4;
                                g.fillPolygon(polyX, polyY, 3);
                            }
                        }
                    }
                }
                else
                {
                    Graphics2D rG = (Graphics2D) g;
                    Stroke oldStroke = rG.getStroke();
                    // Element outlines use a two pixel stroke, and the previous stroke is put back
                    // afterwards.
                    rG.setStroke(new BasicStroke(2));
                    rG.draw(r);
                    rG.setStroke(oldStroke);
                }
            }
            catch (javax.swing.text.BadLocationException e)
            {
                LOG.debug("Failed to render caret for offset: " + e.offsetRequested(), e);
            }
        }
    }

    /**
     * For a range, each selected element other than a text leaf that lies wholly within the range
     * adds its box inset by one pixel per side, so (10,10,100,20) becomes (11,11,98,18). If none
     * qualifies, as with a selection of plain text, the one-pixel caret at the dot is returned
     * instead.
     */
    private Shape getCaretShape() throws javax.swing.text.BadLocationException
    {
        TextUI ui = textComponent.getUI();
        Shape r;
        if (dot != mark)
        {
            List<Element> selectedElements = getSelectedElementsInRange();
            Area a = null;
            int s = Math.min(dot, mark), e = Math.max(dot, mark);
            for (Element element : selectedElements)
            {
                if (ElementUtils.getTag(element) == HTML.Tag.CONTENT) continue;
                if (s <= element.getStartOffset() && e >= element.getEndOffset())
                {
                    Rectangle b = ViewUtils.toRectangle(((EditorPane) textComponent).getElementShape(element));
                    if (b == null) continue;
                    b.width -= 2;
                    b.height -= 2;
                    b.x++;
                    b.y++;
                    if (a == null)
                    {
                        a = new Area(b);
                    }
                    else
                    {
                        a.add(new Area(b));
                    }
                }
            }
            if (a != null)
            {
                r = a;
                return r;
            }
        }
        r = getCaretBounds(ui);
        return r;
    }

    /**
     * Only a bad location with the dot exactly at the document length is recovered, by stepping
     * the dot back one offset through setDotInternal, which also collapses the mark and fires
     * events, and then asking again. The width is forced to one pixel.
     */
    private Shape getCaretBounds(TextUI ui) throws javax.swing.text.BadLocationException
    {
        Rectangle r;
        try
        {
            r = ui.modelToView(textComponent, dot, dotBias);
        }
        catch (javax.swing.text.BadLocationException e)
        {
            // only recover when the dot sits at the end of the document: step back by one
            if (dot != getHtmlDocument().getLength())
            {
                throw e;
            }
            LOG.debug("Unable to getCurrentPaintBounds because you are around the end of the document. (dot: " + dot + ", document length: " + getHtmlDocument().getLength() + "). " + e.getMessage());
            LOG.debug("moving dot and mark back by one.");
            setDotInternal(dot - 1, dotBias, false);
            r = ui.modelToView(textComponent, dot, dotBias);
        }
        if (r != null)
        {
            r.width = 1;
        }
        return r;
    }

    /**
     * Resets both ends to offset 0 with a Forward bias, attaches every listener, and then brings
     * visibility in line with the present focus by calling focusGained or by passing focusLost a
     * synthetic event with no opposite component.
     */
    public void install(JTextComponent c)
    {
        textComponent = c;
        javax.swing.text.Document doc = c.getDocument();
        dot = mark = 0;
        dotEditable = markEditable = true;
        dotBias = markBias = javax.swing.text.Position.Bias.Forward;
        if (doc != null)
        {
            // Only the current document is listened to; CaretUpdateListener.propertyChange moves
            // the listener when the document is replaced.
            doc.addDocumentListener(changeHandler);
        }
        c.addPropertyChangeListener(changeHandler);
        focusForwarder = new FocusForwarder(this);
        c.addFocusListener(focusForwarder);
        mouseHandler.install(c);
        c.addMouseListener(mouseHandler);
        c.addMouseMotionListener(mouseHandler);
        c.addKeyListener(keyHandler);
        if (textComponent.hasFocus())
        {
            focusGained(null);
        }
        else
        {
            focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Removes the listeners added by install, clears textComponent under the lock that
     * repaintCaret and updateBounds use, and stops the blinker.
     */
    public void deinstall(JTextComponent c)
    {
        c.removeKeyListener(keyHandler);
        c.removeMouseListener(mouseHandler);
        c.removeMouseMotionListener(mouseHandler);
        if (focusForwarder != null)
        {
            c.removeFocusListener(focusForwarder);
            focusForwarder = null;
        }
        c.removePropertyChangeListener(changeHandler);
        javax.swing.text.Document doc = c.getDocument();
        if (doc != null)
        {
            doc.removeDocumentListener(changeHandler);
        }
        synchronized (this)
        {
            textComponent = null;
        }
        if (blinkTimer != null)
        {
            blinkTimer.stop();
        }
    }

    public void addChangeListener(ChangeListener l)
    {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        listeners.remove(ChangeListener.class, l);
    }

    /**
     * Messages all the listeners that the caret's location has changed.
     */
    private void fireStateChanged()
    {
        // Listener entries come in class and listener pairs and are visited from last to first.
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
        {
            if (listenerList[i] == ChangeListener.class)
            {
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent(this);
                }
                // Have to catch exceptions, otherwise we break the notification sequence
                try
                {
                    ((ChangeListener) listenerList[i + 1]).stateChanged(changeEvent);
                }
                catch (Exception ex)
                {
                    LOG.debug("Exception while sending caret event: ", ex);
                }
            }
        }
    }

    /**
     * Work is done only when the requested value differs; in cell mode the result is always
     * hidden. Showing adds a highlight for the range when none exists, leaving no tag if the
     * offsets are invalid; hiding removes the current highlight.
     */
    public void setSelectionVisible(boolean vis)
    {
        if (vis != selectionVisible)
        {
            selectionVisible = vis && !cellSelecting;
            if (selectionVisible)
            {
                // show
                javax.swing.text.Highlighter h = textComponent.getHighlighter();
                if (dot != mark && h != null && highlightTag == null)
                {
                    int p0 = Math.min(dot, mark);
                    int p1 = Math.max(dot, mark);
                    javax.swing.text.Highlighter.HighlightPainter p = javax.swing.text.DefaultHighlighter.DefaultPainter;
                    try
                    {
                        highlightTag = h.addHighlight(p0, p1, p);
                    }
                    catch (javax.swing.text.BadLocationException bl)
                    {
                        highlightTag = null;
                    }
                }
            }
            else
            {
                // hide
                if (highlightTag != null)
                {
                    javax.swing.text.Highlighter h = textComponent.getHighlighter();
                    h.removeHighlight(highlightTag);
                    highlightTag = null;
                }
            }
        }
    }

    public boolean isSelectionVisible()
    {
        return selectionVisible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Cell mode forces the caret hidden. On a change, updateBounds repaints both the current caret
     * shape and the dot's rectangle, and bad locations are ignored. The blinker is restarted or
     * stopped on every call, installed or not.
     */
    public void setVisible(boolean visible)
    {
        boolean boolVal = !cellSelecting && visible;
        if (textComponent != null)
        {
            TextUI mapper = textComponent.getUI();
            if (this.visible != boolVal)
            {
                this.visible = boolVal;
                // repaint the regions occupied by the caret
                try
                {
                    updateBounds(getCaretShape());
                    updateBounds(mapper.modelToView(textComponent, dot, dotBias));
                }
                catch (javax.swing.text.BadLocationException e)
                {
                }
            }
        }
        if (this.visible)
        {
            blinkTimer.restart();
        }
        else
        {
            blinkTimer.stop();
        }
    }

    public void setBlinkRate(int rate)
    {
        // Restarting makes the new rate apply immediately.
        blinkTimer.setBlinkRate(rate);
        blinkTimer.restart();
    }

    public int getBlinkRate()
    {
        return blinkTimer.getBlinkRate();
    }

    public int getDot()
    {
        return dot;
    }

    public int getMark()
    {
        return mark;
    }

    /**
     * Keeps the current dot bias and collapses the selection.
     */
    public void setDot(int offset)
    {
        setDot(offset, dotBias);
    }

    public void moveDot(int dot)
    {
        moveDot(dot, dotBias);
    }

    /**
     * True when the element at the offset, looked up with the dot's bias and the current depth, is
     * the element at the dot and is a list structure element.
     */
    public final boolean isLeafAt(final int offset)
    {
        Element startElement = getStartElement();
        return startElement == getElementAt(offset, dotBias, depth) && ElementUtils.isListStructureElement(startElement);
    }

    /**
     * Moves only the dot, so the mark stays as the anchor. A dot that changes can switch to cell
     * mode through moveToCell, and the highlight is refreshed. On a disabled component the call
     * becomes setDot and collapses the selection.
     */
    public void moveDot(int dot, javax.swing.text.Position.Bias dotBias)
    {
        if (textComponent.isEnabled())
        {
            if (dot != this.dot || dotBias != this.dotBias)
            {
                setPosition(dot, dotBias);
                if (!cellSelecting)
                {
                    this.moveToCell(dotBias == javax.swing.text.Position.Bias.Backward ? dot - 1 : dot);
                }
                updateHighlight();
            }
            // A selection of exactly one newline reached with a Backward dot in a left-to-right
            // component collapses to its lower end, and dragging follows whether such a newline
            // selection was found.
            boolean hasNewlineSelected = hasSelectionText();
            if (textComponent.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT
                    && javax.swing.text.Position.Bias.Backward == dotBias && hasNewlineSelected)
                setDot(Math.min(this.dot, this.mark));

            setDragEnabledFor(hasNewlineSelected);
        }
        else
        {
            setDot(dot, dotBias);
        }
    }

    /**
     * Acts only while the selection is visible, and reads dot and mark when the action runs. A
     * range creates or moves the highlight, a collapsed caret removes it, and an invalid range
     * becomes an IllegalStateException.
     */
    private void updateHighlight()
    {
        if (selectionVisible)
        {
            EventQueue.invoke(new Action2()
            {
                public final void perform()
                {
                    if (textComponent == null) return;
                    javax.swing.text.Highlighter h;
                    if ((h = textComponent.getHighlighter()) != null)
                    {
                        int dot = getDot();
                        int start = Math.min(dot, mark);
                        int end = Math.max(dot, mark);
                        if (start != end)
                        {
                            try
                            {
                                if (highlightTag == null)
                                {
                                    javax.swing.text.Highlighter.HighlightPainter p = javax.swing.text.DefaultHighlighter.DefaultPainter;
                                    highlightTag = h.addHighlight(start, end, p);
                                }
                                else
                                {
                                    h.changeHighlight(highlightTag, start, end);
                                }
                            }
                            catch (javax.swing.text.BadLocationException badloc)
                            {
                                throw new IllegalStateException("Bad caret position");
                            }
                        }
                        else
                        {
                            // Should remove highlight.
                            if (highlightTag != null)
                            {
                                h.removeHighlight(highlightTag);
                                highlightTag = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Collapses the selection and always leaves cell mode.
     */
    public void setDot(int dot, javax.swing.text.Position.Bias dotBias)
    {
        setDotInternal(dot, dotBias, false);
    }

    /**
     * Same effect as setDot; CaretUpdateListener calls it when clamping offsets.
     */
    final void setDotPlain(int dot, javax.swing.text.Position.Bias bias)
    {
        setDotInternal(dot, bias, false);
    }

    final void setDotInternal(int dot, javax.swing.text.Position.Bias dotBias, boolean cellSelecting)
    {
        setCellSelecting(cellSelecting);
        javax.swing.text.Document doc = textComponent.getDocument();

        // Clamps into [0, length]: with length 120, 150 becomes 120 and -3 becomes 0. At offset 0
        // the bias is always Forward, since there is no character before it.
        dot = Math.max(doc == null ? dot : Math.min(dot, doc.getLength()), 0);
        if (dot == 0)
        {
            dotBias = javax.swing.text.Position.Bias.Forward;
        }
        // update the mark to prevent selection and fire the event from setPosition
        mark = dot;
        // setPosition runs when the dot or bias changes, when a highlight still has to be cleared,
        // or when removeUpdate set boundsChanged.
        if (this.dot != dot || this.dotBias != dotBias || highlightTag != null || boundsChanged)
        {
            setPosition(dot, dotBias);
        }

        // update the mark bias to match the dot
        markBias = this.dotBias;
        markEditable = dotEditable;
        // Records the anchor that setDepth widens from on later moves.
        lastMark = mark;
        lastMarkBias = markBias;
        // remove any selection
        javax.swing.text.Highlighter h = textComponent.getHighlighter();
        if (h != null && highlightTag != null)
        {
            h.removeHighlight(highlightTag);
            highlightTag = null;
        }
        setDragEnabledFor(hasSelectionText());
        // we also need to remove any temporary paragraph
        if (paragraphHelper != null)
        {
            // Removes the helper's last element unless the dot now sits at its start; a failure is
            // only logged.
            final Element lastElement = paragraphHelper.getLastElement();
            try
            {
                if (lastElement != null&& this.dot != lastElement.getStartOffset()) paragraphHelper.remove(lastElement);
            }
            catch (javax.swing.text.BadLocationException e1)
            {
                LOG.debug("Unable to remove temporary paragraph", e1);
            }
        }

    }

    public final javax.swing.text.Position.Bias getDotBias()
    {
        return dotBias;
    }

    public final javax.swing.text.Position.Bias getMarkBias()
    {
        return markBias;
    }

    /**
     * A Backward bias checks the previous character, with offset 0 checked at 0. Documents that
     * are not EditorDocument count as editable everywhere.
     */
    private boolean isEditableAt(int offset, javax.swing.text.Position.Bias bias)
    {
        javax.swing.text.Document document = textComponent.getDocument();
        if (document instanceof EditorDocument)
        {
            if (bias == javax.swing.text.Position.Bias.Backward)
            {
                offset -= 1;
                if (offset < 0) offset = 0;
            }
            return ((EditorDocument) document).isBidiCompatible(offset, offset);
        }
        else
        {
            return true;
        }
    }


    /**
     * Chooses the bias to use for the given offset.
     *
     * @param offset   the requested offset.
     * @param bias     the requested bias.
     * @param editable whether the requested offset is editable, used to confirm the requested bias.
     * @return the requested bias if the editability matches, otherwise the backward bias; forward beside a line break.
     */
    final javax.swing.text.Position.Bias guessBias(int offset, javax.swing.text.Position.Bias bias, boolean editable)
    {
        boolean dotLTR = editable == isEditableAt(offset, bias);
        if (bias != javax.swing.text.Position.Bias.Backward)
        {
            dotLTR = dotLTR && editable == isEditableAt(offset, javax.swing.text.Position.Bias.Backward);
        }
        // keep the requested bias only when the editability matches
        bias = dotLTR ? bias : javax.swing.text.Position.Bias.Backward;

        // If the caret is situated beside a divider (a linebreak) then treat it as if it's intended to
        // be at the forward bias, pushing it to the next line
        if (bias == javax.swing.text.Position.Bias.Backward && offset > 0)
        {
            try
            {
                javax.swing.text.Segment seg = new javax.swing.text.Segment();
                textComponent.getDocument().getText(offset - 1, 1, seg);
                if (seg.count > 0 && seg.array[seg.offset] == '\n')
                {
                    bias = javax.swing.text.Position.Bias.Forward;
                }
            }
            catch (javax.swing.text.BadLocationException e)
            {
                LOG.debug("Failed to guess bias for offset.", e);
            }
        }

        return bias;
    }

    /**
     * The old area is repainted before the dot changes so the previous caret is erased. Then the
     * dot is clamped into the body, the magic depth is reapplied, which may move dot and mark to
     * element edges, editability is computed and listeners are told.
     */
    private void setPosition(int dot, javax.swing.text.Position.Bias dotBias)
    {
        repaintCaret();
        blinkTimer.restart();
        this.dot = dot;
        this.dotBias = dotBias;
        clampToBody();
        setDepth(magicDepth);
        dotEditable = isEditableAt(dot, dotBias);
        fireStateChanged();
        magicPoint = null;
        // The flag is read now, so a call made inside withoutRepaint keeps scrolling off even if
        // the view update runs after that block ends.
        final boolean rendering = renderingEnabled;
        EventQueue.invoke(new Action2()
        {
            public final void perform()
            {
                try
                {
                    updateView(rendering);
                }
                catch (Exception e)
                {
                    LOG.debug("Exception rendering caret", e);
                }
            }
        });
    }

    /**
     * Uses the first BODY child of the root. A dot at or before the body start moves to it with a
     * Forward bias, and so does the mark if it is not after the new dot: with the body at 1, dot 0
     * and mark 0 both become 1. Without a body nothing changes.
     */
    public final void clampToBody()
    {
        if (textComponent == null) return;
        Element root = ((EditorDocument) textComponent.getDocument()).getDefaultRootElement();
        Element body = null;
        for (int i = 0; i < root.getElementCount(); i++)
        {
            Element bodyCandidate = root.getElement(i);
            if (ElementUtils.getTag(bodyCandidate) == HTML.Tag.BODY)
            {
                body = bodyCandidate;
                break;
            }
        }
        if (body != null && dot <= body.getStartOffset())
        {
            dot = body.getStartOffset();
            dotBias = javax.swing.text.Position.Bias.Forward;
            if (mark <= dot)
            {
                mark = dot;
                markBias = dotBias;
            }
        }
    }

    /**
     * A bad location leaves the shape null, and then only updateBounds runs, which ignores null.
     * Otherwise the dot's rectangle is taken from the UI, falling back to the shape's bounds,
     * scrolled into view when allowed and recorded as the magic point if none is set.
     */
    final void updateView(final boolean rendering)
    {
        if (textComponent == null) return;
        Shape newBounds = null;
        try
        {
            newBounds = getCaretShape();
        }
        catch (javax.swing.text.BadLocationException e1)
        {
        }
        if (newBounds != null)
        {
            Rectangle newBoundingRect;
            try
            {
                newBoundingRect = textComponent.getUI().modelToView(textComponent, dot, dotBias);
            }
            catch (javax.swing.text.BadLocationException e)
            {
                newBoundingRect = ViewUtils.toRectangle(newBounds);
            }
            scrollIfNeeded(newBoundingRect, rendering);
            if (magicPoint == null)
            {
                magicPoint = new Point(newBoundingRect.x, newBoundingRect.y);
            }
            // A plain rectangle is the blinking line; an element outline does not blink, so the
            // blinker is stopped.
            if (newBounds instanceof Rectangle)
            {
                blinkTimer.restart();
            }
            else
            {
                blinkTimer.stop();
            }
        }
        updateBounds(newBounds);
    }

    public void setMagicCaretPosition(Point p)
    {
        magicPoint = p;
    }

    public Point getMagicCaretPosition()
    {
        return magicPoint;
    }

    /**
     * Overrides the coordinate equality inherited from Rectangle, so two carets are never equal
     * unless they are the same object.
     */
    public boolean equals(Object obj)
    {
        return this == obj;
    }

    public String toString()
    {
        String s = "Dot=(" + dot + ", " + dotBias + ')';
        s += " Mark=(" + mark + ", " + markBias + ')';
        return s;
    }

    /** A snapshot of the carets current selection state */
    public static final class CaretState
    {
        public final int dot;
        public final javax.swing.text.Position.Bias dotBias;
        public final int mark;
        public final Position.Bias markBias;
        public final int depth;
        public final boolean cellSelecting;

        private CaretState(int dot, javax.swing.text.Position.Bias dotBias, int mark, Position.Bias markBias, int depth, boolean cellSelecting)
        {
            this.dot = dot;
            this.dotBias = dotBias;
            this.mark = mark;
            this.markBias = markBias;
            this.depth = depth;
            this.cellSelecting = cellSelecting;
        }

        public final String toString()
        {
            return "Dot: " + dot + " DotBias: " + dotBias + "  Mark: " + mark + "  MarkBias: " + markBias + "  Depth: " + depth;
        }

        public final boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final CaretState that = (CaretState) o;
            return depth == that.depth && dot == that.dot && mark == that.mark && cellSelecting == that.cellSelecting && dotBias.equals(that.dotBias) && markBias.equals(that.markBias);
        }

        public final int hashCode()
        {
            int result;
            result = dot;
            result = 31 * result + dotBias.hashCode();
            result = 31 * result + mark;
            result = 31 * result + markBias.hashCode();
            result = 31 * result + depth;
            result = 31 * result + (cellSelecting ? 1 : 0);
            return result;
        }
    }

    /**
     * When the depth equals the depth found at the dot it is stored as Integer.MAX_VALUE, so
     * restore passes that to setDepth and the depth is worked out again from the document. For a
     * caret in a P in BODY, depth 2 is stored as MAX_VALUE.
     */
    public final CaretState snapshot()
    {
        final int dot = this.dot;
        final javax.swing.text.Position.Bias dotBias = this.dotBias;
        int depth = this.depth;
        if (depth == depthAt(dot, dotBias)) depth = Integer.MAX_VALUE;
        return new CaretState(dot, dotBias, mark, markBias, depth, cellSelecting);
    }

    /**
     * A collapsed state is applied in one step. For a range, the mark is placed first with
     * setDotInternal, then the dot is moved with moveDot, which may switch to cell mode, and
     * finally the saved depth is applied.
     */
    public final void restore(CaretState memento)
    {
        if (memento.mark == memento.dot && memento.markBias == memento.dotBias)
        {
            setDotInternal(memento.dot, memento.dotBias, memento.cellSelecting);
        }
        else
        {
            setDotInternal(memento.mark, memento.markBias, memento.cellSelecting);
            moveDot(memento.dot, memento.dotBias);
        }
        setDepth(memento.depth);
    }

    public final HashSet<javax.swing.text.Element> getSelectedTableCells()
    {
        // Cells in the range are taken directly and selected rows add their TD and TH children;
        // other elements, tables included, add nothing. The set removes duplicates.
        final List<Element> selectedElements = getSelectedElementsInRange();
        final HashSet<javax.swing.text.Element> set = new HashSet<javax.swing.text.Element>();
        for (javax.swing.text.Element e : selectedElements)
        {
            HTML.Tag tag = ElementUtils.getTag(e);
            if (ElementUtils.isATableCell(tag))
            {
                set.add(e);
            }
            else if (tag == HTML.Tag.TR)
            {
                int tdFrom = 0, tdTo = e.getElementCount();
                for (int i = tdFrom; i < tdTo; i++)
                {
                    javax.swing.text.Element td = e.getElement(i);
                    final HTML.Tag resolveTag = ElementUtils.getTag(td);
                    if (resolveTag == HTML.Tag.TD || resolveTag == HTML.Tag.TH)
                    {
                        set.add(td);
                    }
                }
            }
        }
        return set;
    }

    public final int getSelectionStart()
    {
        return Math.min(dot, mark);
    }

    public final int getSelectionEnd()
    {
        return Math.max(dot, mark);
    }

    public final void selectAll()
    {
        // Selects from 0 to the end, then asks for depth 2, the depth of a body child such as a P,
        // where the leaf adds 1 more and BODY counts 1.
        setDot(0);
        moveDot(getHtmlDocument().getLength());
        setDepth(2);
    }

    public final void selectAllText()
    {
        // Leaves the depth to what setPosition derived from the magic depth.
        setDot(0);
        moveDot(getHtmlDocument().getLength());
    }

    /**
     * Held until the next updateBounds, which merges it into the repaint region.
     */
    public final synchronized void addShape(Shape r)
    {
        pendingShapes.add(r);
    }

    /**
     * Get the cells affected by a table, row or cell change.
     * <p/>
     * If cell selection is occuring, return the selected cells.
     * <p/>
     * If a range of elements are selected, return the cells for all selected elements including any table or rows that contain any cells.
     * <p/>
     * Otherwise return the cell containing the dot.
     */
    public final Collection<Element> getCellElements()
    {
        // In cell mode the selected cells are returned. Otherwise the cells are read from the
        // selected elements, and when that list is null the cell around the dot's paragraph is
        // used, or an empty list when there is none.
        Collection<Element> cells;
        if (cellSelecting)
        {
            cells = getSelectedCells();
        }
        else
        {
            if (getSelectedElementsInRange() != null)
            {
                cells = ElementUtils.getCellsFromSelection(getSelectedElementsInRange());
            }
            else
            {
                cells = new ArrayList<javax.swing.text.Element>();
                javax.swing.text.Element e = ElementUtils.getTableCellAncestor(getHtmlDocument().getParagraphElement(dot));
                if (e == null) return Collections.emptyList();
                cells.add(e);
            }
        }
        return cells;
    }

    /**
     * Dragging is off only while the selection is exactly a newline.
     */
    private void setDragEnabledFor(boolean hasNewlineSelected)
    {
        textComponent.setDragEnabled(!hasNewlineSelected);
    }

    /**
     * Whether the selection is exactly one newline.
     */
    private boolean hasSelectionText()
    {
        try
        {
            if (mark != dot && "\n".equals(textComponent.getSelectedText()))
            {
                return true;
            }
        }
        catch (IllegalArgumentException badpos)
        {
            LOG.debug("selected text had an invalid location, so behaving as though nothing is selected.", badpos);
        }
        return false;
    }

    /**
     * Return true if exactly one element is selected and it is a cell.
     */
    public final boolean isSingleBlockSelected()
    {
        // Needs exactly one selected element, and that element must be a table cell.
        if (getSelectedElementsInRange().size() ==1 && ElementUtils.isATableCell(getSelectedElementsInRange().get(0)) ) return true;
        return false;
    }

    /**
     * Return the first element of the selected range, or null if there is none.
     */
    public final Element getFirstSelectedElement()
    {
        List<Element> elems;
        if ((elems = getSelectedElementsInRange()).isEmpty()) return null;
        return elems.get(0);
    }

    /**
     * Returns the sole selected element, iff only one element is selected.
     */
    public final Maybe<Element> getSingleSelectedElement()
    {
        List<Element> els;
        if ((els = getSelectedElementsInRange()).size() == 1)
        {
            return Maybe.some(els.get(0));
        }
        else
        {
            return Maybe.none();
        }
    }

    /**
     * Runs the given code with scrolling to the caret turned off.
     */
    public final synchronized <T> T withoutRepaint(Supplier<T> todo)
    {
        try
        {
            renderingEnabled = false;
            return todo.get();
        }
        finally
        {
            renderingEnabled = true;
        }
    }

    /**
     * Runs the given code with the caret's document listener detached, so its changes do not move the caret.
     */
    public final <X extends Throwable> void runUnobserved(ThrowingRunnable<X> toRun) throws X
    {
        final javax.swing.text.Document doc = textComponent.getDocument();
        if (doc == null) return;
        try
        {
            doc.removeDocumentListener(changeHandler);
            toRun.run();
        }
        finally
        {
            doc.addDocumentListener(changeHandler);
        }
    }

    /**
     * Keeps dot and mark in step with edits and moves its document listener when the component's
     * document is replaced.
     */
    final class CaretUpdateListener implements PropertyChangeListener, DocumentListener
    {
        private EditorCaret caret;

        CaretUpdateListener()
        {
            caret = EditorCaret.this;
        }

        /**
         * If either end lies past the document end, the caret collapses to the end with a Forward
         * bias.
         */
        private void clampOffsets()
        {
            int len = caret.textComponent.getDocument().getLength();
            if (caret.dot > len || caret.mark > len)
            {
                caret.setDotPlain(len, javax.swing.text.Position.Bias.Forward);
            }
        }

        /**
         * Gets called when some text was inserted into the Document.
         *
         * @param e the document event
         */
        public final void insertUpdate(DocumentEvent e)
        {
            // Only edits made on the event dispatch thread move the caret; edits from other
            // threads leave it in place.
            if (SwingUtilities.isEventDispatchThread())
            {
                // Shift the dot and mark when text was inserted at or before them.
                int offset = e.getOffset();
                int length = e.getLength();
                boolean adjust = false;
                int dotUpdate = caret.dot;
                int markUpdate = caret.mark;
                Position.Bias dotBias = caret.dotBias;
                Position.Bias markBias = caret.markBias;
                if (dotUpdate >= offset)
                {
                    dotUpdate += length;
                    adjust = true;
                }
                if (markUpdate >= offset)
                {
                    markUpdate += length;
                    adjust = true;
                }
                if (adjust)
                {
                    // When one character is typed at the dot, the bias depends on that character:
                    // a line break or newline gives Forward, so the caret starts the next line;
                    // anything else gives Backward. Typing 'a' at 10 moves the dot to 11 with a
                    // Backward bias.
                    boolean singleCharAdded = (caret.dot == offset && length == 1);
                    if (singleCharAdded)
                    {
                        Document doc = caret.textComponent.getDocument();
                        int prevInsertPosition = dotUpdate - 1;
                        Element el = ((StyledDocument) doc).getParagraphElement(prevInsertPosition);
                        int elIndex = el.getElementIndex(prevInsertPosition);
                        boolean brAtIndex = elIndex >= 0 ? ElementUtils.isBrTag(el.getElement(elIndex)) : false;
                        dotBias = brAtIndex || isNewlineAt(doc, prevInsertPosition) ? Position.Bias.Forward : Position.Bias.Backward;
                    }
                    if (markUpdate == dotUpdate)
                    {
                        caret.setDot(dotUpdate, dotBias);
                    }
                    else
                    {
                        // The mark is placed first while keeping cell mode; the dot is moved only
                        // if the mark landed where asked, which clampToBody can prevent.
                        caret.setDotInternal(markUpdate, markBias, caret.cellSelecting);
                        if (caret.getDot() == markUpdate)
                        {
                            caret.moveDot(dotUpdate, dotBias);
                        }
                    }
                    clampOffsets();
                }
            }
        }

        private static boolean isNewlineAt(Document doc, int prevInsertPosition)
        {
            try
            {
                Segment segment = new Segment();
                doc.getText(prevInsertPosition, 1, segment);
                return segment.count > 0 && segment.array[segment.offset] == '\n';
            }
            catch (javax.swing.text.BadLocationException e)
            {
                return false;
            }
        }

        /**
         * Gives notification that a portion of the document has been removed; moves the dot and mark
         * that were inside or after the removed range.
         *
         * @param e the document event
         */
        public final void removeUpdate(DocumentEvent e)
        {
            // Ends after the removed range shift left by its length, ends inside it move to its
            // start. Removing [5,9): dot 12 becomes 8, dot 7 becomes 5 with its bias re-guessed,
            // dot 3 stays. An end whose shifted offset equals the old range end, such as 13
            // becoming 9, is also re-guessed.
            if (SwingUtilities.isEventDispatchThread())
            {
                final int p0 = e.getOffset();
                final int p1 = p0 + e.getLength();
                boolean dotAtEnd = false;
                int oldDot = dot;
                int newDot = oldDot;
                if (oldDot >= p1)
                {
                    newDot = oldDot - (p1 - p0);
                    dotAtEnd = newDot == p1;
                }
                else if (oldDot >= p0)
                {
                    newDot = p0;
                    dotAtEnd = true;
                }

                boolean markAtEnd = false;
                oldDot = mark;
                int newMark = oldDot;
                if (oldDot >= p1)
                {
                    newMark = oldDot - (p1 - p0);
                    markAtEnd = newMark == p1;
                }
                else if (oldDot >= p0)
                {
                    newMark = p0;
                    markAtEnd = true;
                }

                if (newMark == newDot)
                {
                    // Forces setDotInternal to refresh the position even when the dot offset did
                    // not change, and is reset in a finally block so a failure leaves no flag set.
                    caret.boundsChanged = true;
                    try
                    {
                        caret.setDot(newDot, caret.guessBias(newDot, caret.dotBias, caret.dotEditable));
                    }
                    finally
                    {
                        caret.boundsChanged = false;
                    }
                    clampOffsets();
                }
                else
                {
                    // Only ends marked as touched by the removal get a new bias; then the mark is
                    // placed and the dot moved, as in insertUpdate.
                    javax.swing.text.Position.Bias markBias = caret.markBias;
                    javax.swing.text.Position.Bias dotBias = caret.dotBias;
                    if (dotAtEnd)
                    {
                        dotBias = caret.guessBias(newDot, dotBias, caret.dotEditable);
                    }
                    if (markAtEnd)
                    {
                        markBias = caret.guessBias(newMark, markBias, caret.markEditable);
                    }
                    caret.setDot(newMark, markBias);
                    if (caret.getDot() == newMark)
                    {
                        caret.moveDot(newDot, dotBias);
                    }
                    clampOffsets();
                }
            }
        }

        /**
         * Gives notification that an attribute or set of attributes changed.
         *
         * @param e the document event
         */
        public final void changedUpdate(DocumentEvent e)
        {
            // Not interested in changedUpdate
        }

        /**
         * Moves the document listener to a newly set document and resets the dot.
         *
         * @param evt A PropertyChangeEvent object describing the
         *            event source and the propertyName that has
         *            changed.
         */

        public final void propertyChange(PropertyChangeEvent evt)
        {
            Object oldValue = evt.getOldValue();
            Object newValue = evt.getNewValue();
            // Any property whose old or new value is a Document counts as a document swap; the
            // listener moves to the new document and the caret returns to offset 0.
            if (oldValue instanceof javax.swing.text.Document || newValue instanceof javax.swing.text.Document)
            {
                if (oldValue != null && oldValue instanceof javax.swing.text.Document)
                {
                    ((javax.swing.text.Document) oldValue).removeDocumentListener(this);
                }
                if (newValue != null)
                {
                    ((javax.swing.text.Document) newValue).addDocumentListener(this);
                }
                caret.setDot(0);
            }
        }
    }

    /**
     * A separate listener object passes both focus events to its delegate, so it can be added to
     * and removed from other components without affecting the caret's own registration.
     */
    static final class FocusForwarder implements FocusListener
    {
        private final FocusListener delegate;

        FocusForwarder(FocusListener delegate)
        {
            this.delegate = delegate;
        }

        public final void focusGained(FocusEvent e)
        {
            delegate.focusGained(e);
        }

        public final void focusLost(FocusEvent e)
        {
            delegate.focusLost(e);
        }
    }
}
