package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * View for a table cell. It lays its children out vertically by valign and paints the background,
 * children, border, selection highlight and annotation in that order.
 */
public class ECellView extends EBlockView implements Ferret, AnnotatableView {
    private Element el;
    private int colIndex = -1;
    private int _valign = 0; // default: middle
    private BackgroundPainter _background;
    private Rectangle tempRect = new Rectangle();
    private ELengthValue _cssWidth;
    private final ViewUtils _viewUtils;
    private final XMLConfig _config;

    public ECellView(EditorCommandHandler edCommand,
                     Element e,
                     int axis,
                     ViewUtils viewUtils,
                     XMLConfig config) {
        super(e, axis);
        el = e;
        _viewUtils = viewUtils;
        _config = config;
        _background = new BackgroundPainter(this);
        setBorderPainter(new TableBorderPainter(edCommand, el, this));
    }
    /**
     * Creates a cell view without a border painter.
     */
    public ECellView(Element e, XMLConfig conf){
        // This constructor sets no border painter.
        super(e);
        _config = conf;
        _viewUtils = new ViewUtils();
        _background = new BackgroundPainter(this);
    }

    /**
     * Re-reads the valign and the CSS width, refreshes the background, then updates the enclosing
     * table's annotation manager, if there is a table.
     */
    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        AttributeSet attributes = getAttributes();
        setVerticalAlignPropertyFromAttributes(attributes);
        Object cssWid = attributes.getAttribute(CSS.Attribute.WIDTH);
        _cssWidth = ELengthValue.parseCSSValue(cssWid);
        _background.update();
        ETableView table = getTable();
        if(table != null){
            table.updateAnnotationManager();
        }
    }

    private void setVerticalAlignPropertyFromAttributes(AttributeSet attributes) {
        Object oValign;
        String valign = null;
        // Precedence: CSS vertical-align, then the HTML valign on the cell, then the valign on the
        // row.
        oValign = attributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        if (oValign != null) {
            valign = String.valueOf(oValign);
        } else {
            oValign = attributes.getAttribute(HTML.Attribute.VALIGN);
            if (oValign != null) {
                valign = String.valueOf(oValign);
            }
        }

        // find out whether the row that this cell sits on has a valign on it.
        if (valign == null) {
            // This assumes the cell element always has a parent element.
            AttributeSet rowAttr = getElement().getParentElement().getAttributes();
            oValign = rowAttr.getAttribute(HTML.Attribute.VALIGN);
            if (oValign != null) valign = String.valueOf(oValign);
        }

        // 0 = middle, 1 = top, 3 = bottom
        if (valign == null || valign.equals("middle")) {
            _valign = 0;
        } else if (valign.equals("bottom")) {
            _valign = 3;
        } else if (valign.equals("top")) {
            _valign = 1;
        } else {
            _valign = 0;
        }
    }

    public void updateBorders() {
        getBorderPainter().update();
        // Asks the parent to lay out again on both axes after the border settings change.
        super.preferenceChanged(null, true, true);
    }

    public void setColIndex(int index) {
        colIndex = index;
    }

    public int getColIndex() {
        return colIndex;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // The added height is removed before children are laid out; used excludes it too, so both
        // sides compare the same content area.
        targetSpan -= getAddedHeight();
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        int used = (int) (getPreferredSpan(axis) - getAddedHeight() - getTopInset() - getBottomInset());
        int adjust = 0;
        // For example, with targetSpan 100 and used 61, middle shifts by 19 and bottom by 39.
        // Content that fills or overflows the cell is never shifted.
        if (used < targetSpan) {
            if (_valign == 0) {
                adjust = (targetSpan - used) / 2;
            } else if (_valign == 3) {
                adjust = targetSpan - used;
            }
        }
        if (adjust != 0) {
            for (int i = 0; i < spans.length; i++) {
                offsets[i] += adjust;
            }
        }
    }

    /**
     * Ascertains the requirements of this cell along the major axis.
     *
     * @param axis either <code>View.X_AXIS</code> or <code>View.Y_AXIS</code>
     *
     * @return the requirements for the specified axis
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // The default size is computed only so it can be compared with the float-aware size below.
        SizeRequirements defaultSize = super.calculateMajorAxisRequirements(axis, r);

        // If the parent of this cell has a FloatManager then handle float relative cell sizes
        FloatManager floatManagerForContext = _viewUtils.getFloatManagerForContext(this);
        SizeRequirements adjustedSize = calculateMajorAxisRequirementsHelper(axis, r, floatManagerForContext);
        // An unlimited maximum lets the row stretch the cell to its own height.
        adjustedSize.maximum = Integer.MAX_VALUE;
        // If the adjusted size is larger than the default, refresh the properties
        // of the top-aligned cells before this one in the row.
        if (adjustedSize.preferred > defaultSize.preferred) {
            View parentRow = getParent();
            // Find this cell's position
            int currentCellIndex = 0;
            for (int i = 0; i < parentRow.getViewCount(); i++) {
                if (parentRow.getView(i) == this) currentCellIndex = i;
            }
            for (int i = 0; i < currentCellIndex; i++) {
                View view = parentRow.getView(i);
                if (view instanceof ECellView) {
                    ECellView previousCell = ((ECellView) view);
                    // Only top-aligned cells are refreshed; setPropertiesFromAttributes re-reads
                    // their valign and CSS width.
                    if (previousCell.getVerticalAlignment() == 1)
                        previousCell.setPropertiesFromAttributes();
                }
            }
        }
        return adjustedSize;
    }

    public int getVerticalAlignment(){
        return _valign;
    }

    public void setVerticalAlignment(int vAlign) {
        _valign = vAlign;
    }

    /**
     * Determines the requirements for this view along the minor axis.
     * Return the super's minor-axis requirements, and then if the element
     * has a nowrap attribute with a value of "nowrap", set
     * the minimum width to be equal to the preferred.
     *
     * @param axis either <code>View.X_AXIS</code> or <code>View.Y_AXIS</code>
     *
     * @return the requirements for the specified axis
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMinorAxisRequirements(axis, r);
        // add a little breathing room to text in cells
        r.preferred += 2;

        //set the preferred based on the css width
        //if this is not a relative width
        if (_cssWidth != null && !_cssWidth.isPercentage())
            r.preferred = (int) Math.max(r.minimum, _cssWidth.getValue());

        // This must run after the preferred width is final, because nowrap copies the preferred
        // width into the minimum.
        setMinimumWidthForNoWrap(r);
        r.maximum = Integer.MAX_VALUE;
        return r;
    }

    void setMinimumWidthForNoWrap(SizeRequirements r) {
        AttributeSet attributes = getElement().getAttributes();
        // A missing attribute gives null and leaves the minimum alone; a value that is not a
        // String throws ClassCastException.
        if ("nowrap".equalsIgnoreCase((String) attributes.getAttribute(HTML.Attribute.NOWRAP))) {
            r.minimum = r.preferred;
        }
    }

    /**
     * Paints the background, children, borders, selected cell highlight and annotation.
     */
    public void paint(Graphics g, Shape a) {
        Rectangle alloc = viewUtils.convertToRectangle(a);
        // The resizer bounds are refreshed on every paint so they follow the cell's current
        // position.
        setTableResizerBounds(alloc);
        int n = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        Rectangle clip = g.getClipBounds();
        // The background is painted first so that the children and the border are drawn over it.
        _background.paint(g, a);
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            tempRect.x = x + getOffset(X_AXIS, i);
            tempRect.y = y + getOffset(Y_AXIS, i);
            tempRect.width = getSpan(X_AXIS, i);
            tempRect.height = getSpan(Y_AXIS, i);

            if (tempRect.intersects(clip)) {
                paintChild(g, tempRect, i);
            } else {
                //paragraph children are painted even outside the clip
                if (v instanceof EParagraphView) {
                    paintChild(g, tempRect, i);
                }
            }
        }
        // The border is painted after the children so that content does not cover it.
        getBorderPainter().paint(g, a);

        // PAINT SELECTED CELL HIGHLIGHT
        if (
                ((JTextPane) getContainer()).getCaret() instanceof ECaret) {
            ECaret caret = (ECaret) (
                    ((JTextPane) getContainer()).getCaret()
            );

            if (caret.isCellSelected(el)) {
                Graphics2D g2 = (Graphics2D) g;
                // The original stroke is restored afterwards so that later painting does not use
                // the 3-pixel width.
                Stroke stroke = g2.getStroke();
                g2.setStroke(new BasicStroke(3.0f));
                g2.setColor(
                        ((JTextPane) getContainer()).getCaretColor()
                );
                g2.draw(a);
                g2.setStroke(stroke);
            }
        }


        // The annotation is painted last, on top of everything else.
        paintAnnotation(g, a);
    }

    private void setTableResizerBounds(Rectangle alloc) {
        View table = getTable();
        if (table != null) {
            TableResizer resizer = ((ETableView) table).getResizer();
            if (resizer != null) {
                resizer.setBounds(this, alloc);
            }
        }
    }

    /**
     * Walks up any number of ancestors to the table view; returns null when the cell is not inside
     * one.
     */
    private ETableView getTable() {
        View table = getParent();
        while (table != null && !(table instanceof ETableView)) {
            table = table.getParent();
        }
        return (ETableView) table;
    }

    /**
     * Returns the weight to use when laying out the view along the major axis.
     */
    public int getResizeWeight(int axis) {
        // Every cell returns a weight of 1 on both axes, so all cells can be stretched or shrunk.
        return 1;
    }

    /**
     * Uses the table model to move to the cell above or below when navigating beyond this cell.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
                                         Position.Bias[] biasRet) throws BadLocationException {

        // If navigation went beyond this cell's boundaries, move to the matching cell in the adjacent row.
        int result = EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
        // Going north, a result before this cell's start means the caret left the cell upward.
        // Going south, -1 means there is no position left inside the cell.
        if ((direction == NORTH && result < getStartOffset())
                || (direction == SOUTH && result == -1)) {
            Element table;
            //Retrieve the table element
            for (table = getElement(); table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE; table = table.getParentElement()) ;
            if (table != null) {
                LorvoriaTableModel model = new ElementTableModel(table);
                //Scan for position X and Y in table model
                Rectangle thisCell = model.find(getElement());
                int adjust;
                if (direction == NORTH)
                    adjust = -1;
                else
                    adjust = 1;
                //the model finds the target cell element; the row views are then used to find its view
                Element el = model.getElement(thisCell.y + adjust, thisCell.x);
                // At the first or last row there is no adjacent cell, and the result from within
                // this cell is returned unchanged.
                if (el != null) {
                    if (direction == NORTH) {
                        result = getNextVisualPositionAcrossRowsNorth(b, a, direction, biasRet, el);
                    } else {
                        result = getNextVisualPositionAcrossRowsSouth(b, a, direction, biasRet, el);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks for the target cell's view in the next row view. If there is no next row view or no
     * matching cell, it falls back to the element's start offset.
     */
    private int getNextVisualPositionAcrossRowsSouth(Position.Bias b, Shape a, int direction, Position.Bias[] biasRet, Element el) throws BadLocationException {
        View eRowParent = getParent();
        View eTableParent = eRowParent.getParent();
        int index = _viewUtils.getOffsetInAncestor(eTableParent, eRowParent);
        if (index + 1 < eTableParent.getViewCount()) {
            View nextChild = eTableParent.getView(index + 1);
            View cell = getChildCellViewWithMatchingElement(nextChild, el);
            if (cell != null) {
                // Passing -1 as the position lets the target cell choose its entry point for this
                // direction, as the Swing convention allows.
                return EViewUtilities.getNextVisualPositionFrom(cell, -1, b, a, direction, biasRet);
            } else
                return el.getStartOffset();
        }
        return el.getStartOffset();
    }

    /**
     * This mirrors the south case but uses the previous row view. The fallback is the last offset
     * inside the element, because the end offset lies past its last character.
     */
    private int getNextVisualPositionAcrossRowsNorth(Position.Bias b, Shape a, int direction, Position.Bias[] biasRet, Element el) throws BadLocationException {
        View eRowParent = getParent();
        View eTableParent = eRowParent.getParent();
        int index = _viewUtils.getOffsetInAncestor(eTableParent, eRowParent);

        if (index > 0) {
            View nextChild = eTableParent.getView(index - 1);
            View cell = getChildCellViewWithMatchingElement(nextChild, el);
            if (cell != null) {
                return EViewUtilities.getNextVisualPositionFrom(cell, -1, b, a, direction, biasRet);
            } else
                return el.getEndOffset() - 1;
        }
        return el.getEndOffset() - 1; //can't position cursor of end of text block
    }

    private View getChildCellViewWithMatchingElement(View rowView, Element el) {
        for (int i = 0; i < rowView.getViewCount(); i++) {
            View cellView = rowView.getView(i);
            // Matches by element equality and returns the first matching view, or null when none
            // matches.
            if (cellView.getElement().equals(el))
                return cellView;
        }
        return null;
    }
}
