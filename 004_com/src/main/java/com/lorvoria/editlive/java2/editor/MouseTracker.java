/*
 * Tracks mouse activity over the HTML editor pane. It picks the cursor and tooltip on each move,
 * and acts on clicks and drags. mouseMoved finds the document position and view under the pointer,
 * then getCursorFor and getToolTipFor choose the results; along the way they set the row and
 * column selection flags and the clickable-link flag. Later click, drag and release events read
 * those flags: a clickable link broadcasts a TextEvent, an armed table edge selects whole rows or
 * columns through the ECaret, and anything else goes to the superclass. The row and column flags
 * are reset on every move, while the table selection anchor lasts from the first drag event until
 * release or click.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class MouseTracker extends HTMLEditorKit.LinkController {
    /**
     * The logger category is LorvoriaEditorKit, not this class.
     */
    private static final Log log = LogFactory.getLog(LorvoriaEditorKit[].class.getComponentType());

    /**
     * Whether the element under the pointer at the last lookup is an IMG; set by getCursorFor and
     * cleared by reset.
     */
    private boolean curElemImage;
    /**
     * Set by getCursorForTable when the pointer is within a few pixels of a table's left edge;
     * cleared at the start of every mouseMoved and read by mouseClicked and mouseDragged.
     */
    private boolean _selectRow;
    /**
     * Set by getCursorForTable when the pointer is just inside a table's top edge; cleared at the
     * start of every mouseMoved.
     */
    private boolean _selectColumn;
    /**
     * Anchor of a row or column drag: the TR for rows, the cell for columns. Set by the first
     * updateTableSelection call and cleared on click and release.
     */
    Element _tableSelectionStart;
    /**
     * Result of the last isClickableHyperlink call, which mouseClicked reads to decide whether the
     * click follows the link.
     */
    private boolean _clickableHyperlink;
    /**
     * One-element out-parameter that viewToModel fills with the bias of the hit position; reused
     * across moves and cleared by reset.
     */
    private final Position.Bias[] bias = new Position.Bias[1];
    private Cursor _downArrow;
    private Cursor _rightArrow;
    private final EditorCommandHandler _edCommand;

    public MouseTracker(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
    }

    /**
     * Clears the per-move state held between events.
     */
    public void reset() {
        bias[0] = null;
        curElemImage = false;
    }

    public void mouseMoved(MouseEvent mouseEvent) {
        if (mouseEvent.isConsumed()) {
            // Has already been consumed, so ignore this move.
            return;
        }
        final HTMLPane editor = (HTMLPane) mouseEvent.getSource();
        final HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();

        _selectRow = false;
        _selectColumn = false;
        Point pt = new Point(mouseEvent.getX(), mouseEvent.getY());
        int pos = editor.getUI().viewToModel(editor, pt, bias);
        // A backward bias means the hit lies at the trailing edge of the previous character, so
        // the position steps back one, e.g. 5 becomes 4, and that character's element is used.
        // Position 0 is not decremented, so pos never drops below zero here.
        if (bias[0] == Position.Bias.Backward && pos > 0) {
            pos--;
        }
        Cursor newCursor = editor.getCursor();
        String tooltip = null;
        if (pos >= 0 && editor.getDocument() instanceof HTMLDocument) {
            LorvoriaHTMLDocument hdoc = (LorvoriaHTMLDocument) editor.getDocument();
            Element elem = hdoc.getCharacterElement(pos);
            // Passed to getViewAtPoint and then read as a map from view to allocation shape; the
            // same map feeds the cursor and tooltip lookups.
            Map allocReturn = new HashMap();
            View view = editor.getViewAtPoint(mouseEvent.getPoint(), allocReturn);

            Shape shape = (Shape) allocReturn.get(view);
            if (!shape.contains(mouseEvent.getPoint())) {
                // view is not containing the mouse position of this event
                // not sure what view it is, but for now ignore it.
                elem = null;
            }
            // Cleared here so the flag reflects only this move; getCursorFor sets it again when an
            // element is found.
            curElemImage = false;
            if (elem != null) {
                newCursor = getCursorFor(mouseEvent, pos, view, allocReturn, pt, kit, elem);
                tooltip = getToolTipFor(pos, allocReturn, pt, elem);
            }
        }
        // Only change the cursor if it differs and the editor is not
        // currently showing Cursor.WAIT_CURSOR.
        if (editor.getCursor() != newCursor &&
                editor.getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
            editor.setCursor(newCursor);
        }

        // A null tooltip removes any tooltip shown for the previous position.
        editor.setToolTipText(tooltip);
    }

    public void mouseClicked(MouseEvent e) {
        JTextComponent target = (JTextComponent) e.getComponent();
        HTMLDocument doc = (HTMLDocument) target.getDocument();

        // This flag was set during the preceding mouseMoved through getCursorFor, so the click
        // acts on the state seen while hovering.
        if (_clickableHyperlink) {
            int pos = target.viewToModel(e.getPoint());
            Element el = doc.getCharacterElement(pos);
            AttributeSet attr = el.getAttributes();
            AttributeSet a = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if (a != null) {
                Object href = a.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    // For an in-document anchor the leading '#' is stripped and the bare name is
                    // broadcast, so "#intro" sends "intro"; any other href is broadcast as it
                    // stands.
                    if (href.toString().startsWith("#")) {
                        String name = href.toString().substring(1);
                        _edCommand.broadcastEvent(new TextEvent(e, 82,
                                name, 21));
                    } else {
                        _edCommand.broadcastEvent(new TextEvent(e, 234, href, -1));
                    }
                }
            }
        } else if (_selectRow || _selectColumn) {
            // Row or column selection was armed by hovering a table edge, so the click selects
            // cells instead of placing the caret.
            updateTableSelection(e);
        } else {
            super.mouseClicked(e);
        }

        // Clear out the _tableSelectionStart if we are releasing the
        //   mouse button.
        _tableSelectionStart = null;
    }

    public void mouseReleased(MouseEvent e) {
        // Clear out the _tableSelectionStart if we are releasing the
        //  mouse button.
        _tableSelectionStart = null;
        super.mouseReleased(e);
    }

    public void mouseDragged(MouseEvent e) {
        // Ordinary drags, and drags with a caret other than ECaret, get normal text selection;
        // only an armed row or column drag with an ECaret extends the table selection.
        if ((!_selectRow && !_selectColumn) ||
                !(((JTextComponent) e.getComponent()).getCaret() instanceof ECaret)) {
            super.mouseDragged(e);
        } else {
            updateTableSelection(e);
        }
    }

    /**
     * Selects whole table rows or columns between the start of the table
     * selection and the cell under the mouse.
     */
    private void updateTableSelection(MouseEvent e) {
        JTextComponent target = (JTextComponent) e.getComponent();
        HTMLDocument doc = (HTMLDocument) target.getDocument();
        int pos = target.viewToModel(e.getPoint());
        Element elem = doc.getParagraphElement(pos);


        // Precondition: the caret is an ECaret, because the selected cells are kept on it.
        ECaret caret = (ECaret) target.getCaret();
        Collection list = new ArrayList();

        // Add any previously selected table cells to our list of selection
        list.addAll(caret.getSelectedCells());
        if (_selectRow) {
            // Find our containing TR

            while (elem != null &&
                    elem.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.TR) {
                elem = elem.getParentElement();
            }
            if (elem != null) {
                // The first event of a drag fixes the anchor; later events only move the other
                // end.
                if (_tableSelectionStart == null) {
                    _tableSelectionStart = elem;
                }
                Element start = null;
                Element end = null;

                // Highlight ourself
                if (elem == _tableSelectionStart) {
                    start = elem.getElement(0);
                    end = elem.getElement(elem.getElementCount() - 1);
                } else {
                    start = _tableSelectionStart.getElement(0);
                    end = elem.getElement(elem.getElementCount() - 1);
                }
                // The cells copied from the caret above are discarded, so the new selection holds
                // only this range.
                list.clear();
                TableAction.getCellsInRange(list, start, end);

                caret.setSelectedCells(list);
            }
        } else if (_selectColumn) {
            // Column selection anchors on the enclosing table cell rather than the row.
            elem = ElementUtils.getTableCellAncestor(elem);

            if (elem != null) {
                if (_tableSelectionStart == null) {
                    _tableSelectionStart = elem;
                }
                Element start = null;
                Element end = null;

                // Highlight ourself
                if (elem == _tableSelectionStart) {
                    start = elem;
                    end = elem;
                } else {
                    start = elem;
                    end = _tableSelectionStart;
                }


                // First get the cells in the range
                LinkedList tdsInRange = new LinkedList();
                // First the cells between the current cell and the anchor are collected; then
                // getCellsInColumn adds each one's column to the selection.
                TableAction.getCellsInRange(tdsInRange, start, end);

                // Now select the whole column of each cell we found
                list.clear();
                for (Object o : tdsInRange) {
                    Element cell = (Element) o;
                    TableAction.getCellsInColumn(list, cell);
                }
                caret.setSelectedCells(list);
            }
        }
    }

    /**
     * Recomputes and stores _clickableHyperlink for el. A link with an href qualifies when its
     * content is not editable or the modifier-click check passes, and even then only if
     * isClickingAllowed accepts the href.
     */
    protected boolean isClickableHyperlink(MouseEvent e, Element el) {
        _clickableHyperlink = false;
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) el.getDocument();
        AttributeSet a = (AttributeSet) el.getAttributes().getAttribute(HTML.Tag.A);
        if (a != null && a.getAttribute(HTML.Attribute.HREF) != null) {
            String href = (String) a.getAttribute(HTML.Attribute.HREF);

            //if content is not editable then allow the hyper link to be clickable
            //otherwise hyperlink can only be an alt-click on the mac or a ctrl-click
            // on other platforms
            if (!isContentEditable(el, doc) || isLorvoriaClickableHyperlink(e, el)) {
               _clickableHyperlink = isClickingAllowed(href);
            }
        }
        return _clickableHyperlink;
    }

    /**
     * Editable only when the document is enabled and reports el's start offset as editable
     * content.
     */
    private boolean isContentEditable(Element el, LorvoriaHTMLDocument doc) {
        return doc.isEnabled() && doc.isContentEditable(el.getStartOffset());
    }

    /**
     * Blocks external links only when a command handler exists and its config item is exactly the
     * string "false". An href starting with '#' passes regardless, so "#top" stays clickable even
     * when external links are blocked.
     */
    private boolean isClickingAllowed(String href) {
        boolean configBlocked = _edCommand != null &&
                "false".equals(_edCommand.getConfig().getItem("wysiwygeditor.openExternalLinks"));
        return !configBlocked || href.startsWith("#");
    }

    /**
     * True for an element inside an A with an href when Alt is held on a Mac or Control is held
     * elsewhere, or when the anchor carries the custom clickable attribute checked below.
     */
    protected boolean isLorvoriaClickableHyperlink(MouseEvent e, Element el) {
        AttributeSet attr = el.getAttributes();
        if (attr != null && attr.getAttribute(HTML.Tag.A) != null) {
            AttributeSet a = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if (a.getAttribute(HTML.Attribute.HREF) != null) {
                // an alt-click on the mac or a ctrl-click on other platforms,
                // or a link marked as ephoxclickable, is clickable
                if ((VersionUtils.IS_MAC && e.isAltDown()) ||
                        (!VersionUtils.IS_MAC && e.isControlDown())) {
                    return true;
                } else if (a.getAttribute("ephoxclickable") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unknown custom tags use their stored tag text as the tooltip; other elements use the
     * track-changes summary at pos. When that gives null, each view in allocs is asked in turn.
     */
    protected String getToolTipFor(int pos, Map allocs, Point p, Element el) {
        String result = null;
        if (ElementUtils.isUnknownCustomTag(el)) {
            result = getCustomElementTooltip(el);
        } else {
            result = getTrackChangesTooltip(pos);
        }
        return result == null ? getTooltipFromView(allocs, p) : result;
    }

    /**
     * Converts allocation shapes to rectangles for the per-view tooltip and cursor queries.
     */
    private final ViewUtils viewUtils = new ViewUtils();

    /**
     * Returns the first non-null tooltip from the views in allocs, in the map's iteration order. A
     * view that throws is logged and skipped, and the loop moves on.
     */
    private String getTooltipFromView(Map allocs, Point p) {
        String result = null;
        Iterator iterator = allocs.entrySet().iterator();
        while (result == null && iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                View currentView = (View) entry.getKey();
                Rectangle alloc = viewUtils.convertToRectangle((Shape) allocs.get(currentView));
                result = currentView.getToolTipText(p.x, p.y, alloc);
            } catch (Throwable t) {
                log.error("Error getting ToolTip text from view", t);
            }
        }
        return result;
    }

    private String getCustomElementTooltip(Element el) {
        String result;
        // The element's ID is the key into the custom tag controller's map of stored tag text.
        String id = (String) el.getAttributes().getAttribute(HTML.Attribute.ID);
        result = null;
        if (id != null) {
            result = _edCommand.getCustomTagController().getCustomTags().get(id);
            if (result != null) {
                // Comment markers are trimmed from both ends. Text longer than 50 characters is
                // then cut to 49 characters plus an ellipsis, so a 60-character body becomes 50
                // characters.
                if (result.startsWith("!--")) {
                    result = result.substring("!--".length());
                }
                if (result.endsWith("--")) {
                    result = result.substring(0, result.length() - "--".length());
                }
                if (result.length() > 50) {
                    result = new StringBuffer().append(result.substring(0, 49)).append('\u2026').toString();
                }
            }
        }
        return result;
    }

    /**
     * Null when no tracked-change operation is rendered at exactly pos; otherwise the tooltip
     * TrackChangesUtils builds for those operations.
     */
    String getTrackChangesTooltip(int pos) {
        // Get Operation composite if relevant
        Collection underCursor = _edCommand.getStoredEditor().getOperationManager().
                getOperationsToRenderInRange(pos, pos);
        // No tooltip if there are no operations under the cursor
        return underCursor.isEmpty() ? null : TrackChangesUtils.getTooltip(underCursor);
    }

    /**
     * Chooses the cursor for el at pos in priority order: a CursorChangeView's own cursor, then an
     * annotation view's cursor, a hand over a clickable link, the default arrow over images and
     * comments, and table-edge arrows in editable content. If the result is still the kit default,
     * a point inside the painted selection gets the default arrow.
     */
    protected Cursor getCursorFor(MouseEvent evt, int pos, View view, Map allocs, Point p, HTMLEditorKit kit, Element el) {
        AttributeSet a = el.getAttributes();
        curElemImage = a.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG;
        boolean curElemLink = a.getAttribute(HTML.Tag.A) != null;
        if (view instanceof CursorChangeView &&
                (!curElemLink || !curElemImage)) {
            return ((CursorChangeView) view).getCursorForView();
        }

        JTextComponent comp = (JTextComponent) view.getContainer();
        Cursor newCursor = kit.getDefaultCursor();

        Cursor annotationCursor = getCursorFromView(evt, pos, p, allocs);
        if (annotationCursor != null) {
            newCursor = annotationCursor;
        } else if (isClickableHyperlink(evt, el)) {
            newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        } else if (curElemImage) {
            newCursor = Cursor.getDefaultCursor();
        } else if (a.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT) {
            newCursor = Cursor.getDefaultCursor();
        } else {
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) view.getDocument();
            if (doc.isContentEditable(pos)) {
                // Climbs from the hit view to the enclosing table view; view becomes null outside
                // any table.
                while (view != null && !(view instanceof ETableView)) {
                    // Get the ETableView view _not_ the _cell_ view.
                    view = view.getParent();
                }
                if (view != null) {
                    ETableView tableView = (ETableView) view;
                    Shape alloc = (Shape) allocs.get(view);
                    if (alloc == null) {
                        log.error("No allocation for view: " + view);
                    } else {
                        Rectangle rect = alloc.getBounds();
                        // The caption is removed from the bounds so the edge hit zones start at
                        // the table grid.
                        tableView.removeCaptionFromAllocation(rect);
                        newCursor = getCursorForTable(rect, p, view.getAttributes(), newCursor);
                    }
                }
            }
        }

        // Identity comparison, so only a cursor still equal to the kit's default object is
        // refined.
        if (newCursor == kit.getDefaultCursor()) {
            // Half-open test: a pos equal to the selection end counts as outside the selection.
            if (pos >= comp.getSelectionStart() && pos < comp.getSelectionEnd()) {
                try {
                    Shape rBounds = comp.getUI().getRootView(comp).modelToView(
                            comp.getSelectionStart(),
                            Position.Bias.Forward,
                            comp.getSelectionEnd(),
                            Position.Bias.Forward,
                            ((HTMLPane) comp).getVisibleEditorRect());
                    if (rBounds != null && rBounds.contains(p)) {
                        newCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    }
                } catch (BadLocationException e) {
                    log.debug("Failed to get selection bounds.", e);
                }
            }
        }
        return newCursor;
    }

    private Cursor getCursorFromView(MouseEvent evt, int pos, Point p, Map allocs) {
        Cursor result = null;
        Iterator iterator = allocs.entrySet().iterator();
        while (result == null && iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                View currentView = (View) entry.getKey();
                if (currentView instanceof AnnotatableView) {
                    AnnotatableView view = (AnnotatableView) currentView;
                    Rectangle alloc = viewUtils.convertToRectangle((Shape) allocs.get(currentView));
                    result = view.getCursorFor(evt, pos, p, alloc);
                }
            } catch (Throwable t) {
                log.error("Error getting cursor from view", t);
            }
        }
        return result;
    }

    /**
     * Shifts rect by the table's margins and by collapsed borders, modifying it in place. It then
     * arms column selection when p is just inside the top edge and row selection when p is within
     * 3 pixels of the left edge, with the top edge checked first. With rect.y 100, p.y 102 arms a
     * column (102 <= 103 and 101 > 100), while p.y 101 fails the second test and falls to the
     * left-edge check.
     */
    Cursor getCursorForTable(final Rectangle rect, Point p, AttributeSet tableAttributes, Cursor newCursor) {
        if (tableAttributes.getAttribute(CSS.Attribute.MARGIN_TOP) != null) {
            rect.y += getLengthValue(tableAttributes, CSS.Attribute.MARGIN_TOP);
        }
        if (tableAttributes.getAttribute(CSS.Attribute.MARGIN_LEFT) != null) {
            rect.x += getLengthValue(tableAttributes, CSS.Attribute.MARGIN_LEFT);
        }
        if (isBorderCollapsed(tableAttributes)) {
            // A collapsed border moves the top edge up one pixel.
            rect.y--;
        }
        if (rect.contains(p)) {
            int leeway = 3;
            if (p.y <= rect.y + leeway && p.y - 1 > rect.y) { // Extra small table protection.
                newCursor = getDownArrowCursor();
                _selectColumn = true;
            } else if (p.x <= rect.x + leeway) {
                newCursor = getRightArrowCursor();
                _selectRow = true;
            }
        }
        return newCursor;
    }

    private boolean isBorderCollapsed(AttributeSet tableAttributes) {
        return "collapse".equals(tableAttributes.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
    }

    /**
     * Parses the CSS length and rounds it to an int for rectangle arithmetic, e.g. 2.6 becomes 3;
     * callers check first that the attribute exists.
     */
    private int getLengthValue(AttributeSet tableAttributes, CSS.Attribute attribute) {
        ELengthValue lv = ELengthValue.parseCSSValue(tableAttributes.getAttribute(attribute).toString());
        return Math.round(lv.getValue());
    }

    /**
     * Creates the column-select cursor once and caches it. The 32-pixel image with hotspot (17,
     * 31) is used when the best cursor size is wider than 16; otherwise the 16-pixel image with
     * hotspot (8, 15).
     */
    protected Cursor getDownArrowCursor() {
        final int cursorSquare = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32).width;
        if (_downArrow == null) {
            _downArrow = cursorSquare > 16 ?
                createCursor("downArrow32.gif", new Point(17, 31)):
                createCursor("downArrow.gif", new Point(8, 15));
        }
        return _downArrow;
    }

    /**
     * Builds a named custom cursor from an image resource in the images folder beside the editor
     * kit class.
     */
    Cursor createCursor(String name, Point hotspot) {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Images load from "images/" relative to LorvoriaEditorKit's package.
        final Image image = toolkit.createImage(LorvoriaEditorKit.class.getResource("images/" + name));
        return toolkit.createCustomCursor(image, hotspot, name);
    }

    /**
     * Creates the row-select cursor once and caches it, with the image chosen by the same size
     * test as the down arrow and hotspots at the right-hand middle.
     */
    protected Cursor getRightArrowCursor() {
        final int cursorSquare = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32).width;
        if (_rightArrow == null) {
            _rightArrow = cursorSquare > 16 ?
                createCursor("rightArrow32.gif", new Point(31, 16)) :
                createCursor("rightArrow.gif", new Point(15, 8));
        }
        return _rightArrow;
    }

    //
    //  Constants
    //
    private static final long serialVersionUID = 6701031729404363895L;

}
