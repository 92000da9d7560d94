/*
 * Lays out and paints an HTML table as a box of row views. It flattens the child views into a row
 * list, gives each cell a starting column by tracking which columns earlier rowspans have filled,
 * and builds size requirements for each column. It then tiles the columns across the minor axis
 * and the rows along the major axis. The grid state (row list, column count, column requirement,
 * span and offset arrays) is rebuilt lazily by updateGrid only while gridValid is false. replace,
 * forwardUpdate and updateGridlines clear that flag, and the requirement and minor-axis layout
 * methods call updateGrid first. Painting runs background, children, border and annotations in
 * that order, and caret geometry and hit-testing are adjusted around captions and tbody marker
 * elements.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.InsetBlockView;
import com.lorvoria.editlive.java2.editor.views.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.views.ViewWithInsideAllocation;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Annotation cursor, tooltip and painting are delegated to a ViewAnnotationManager.
 * setViewAnnotationManager must be called before setPropertiesFromAttributes, updateGrid or paint
 * run, because each of them dereferences that manager directly.
 */
public class ETableView extends InsetBlockView
      implements AnnotatableView, ViewWithInsideAllocation {

    /**
     * Horizontal alignment fractions stored in _align and reported by getAlignment for X_AXIS;
     * they also become the alignment of the minor-axis size requirements.
     */
    public static final float ALIGN_LEFT = 0.0F;
    public static final float ALIGN_RIGHT = 1.0F;
    public static final float ALIGN_CENTER = 0.5F;
    public static final Log log = LogFactory.getLog(ETableView.class);
    /**
     * View attributes from the style sheet, cached by setBorderPropertiesFromAttributes and read
     * there for border-spacing and border-collapse.
     */
    private AttributeSet attr;
    /**
     * False means the row list and column arrays are stale; updateGrid rebuilds them and sets this
     * back to true.
     */
    private boolean gridValid;
    /**
     * Flattened child views in document order. Entries at a row position may be non-row views, and
     * getRow returns null for those.
     */
    private List rowViews = new Vector();
    /**
     * Grid width in columns, computed as the largest col + colSpan over all cells; it sizes every
     * per-column array.
     */
    int maxColumns;
    /**
     * One entry per grid column. setupColumnRequirements reallocates it, and
     * calculateColumnRequirements recomputes it from the cells.
     */
    SizeRequirements columnRequirements[];
    /**
     * Copy of the minor-axis requirements taken before the per-column inset is subtracted, exposed
     * through getTotalColumnRequirements.
     */
    private final SizeRequirements totalColRequirements = new SizeRequirements();
    boolean multiRowCells;
    final RowIterator rowIterator = new RowIterator(this);
    final com.lorvoria.editlive.java2.editor.views.table.ColumnIterator colIterator = new ColumnIterator(this);
    /**
     * Column widths and positions written by calculateTiledLayout through colIterator during
     * layoutMinorAxis; they are reallocated whenever the grid is rebuilt.
     */
    int columnSpans[];
    int columnOffsets[];
    /**
     * Sum of percentage CSS widths of cells. updateCells resets it at the start of every call,
     * including its nested calls.
     */
    float totalPercent;
    /**
     * Gap between cells in pixels; border-spacing replaces it when that value parses as a plain
     * integer, and border collapse forces it to 0.
     */
    int cellSpacing = 2;
    float _align = ALIGN_LEFT;
    private TableBorderPainter _border;
    private BackgroundPainter _background;
    /**
     * Only created when the command handler has a config, the table's range is editable and inline
     * table resizing is not disabled; otherwise it stays null and every use checks for that.
     */
    private TableResizer _resizer;
    boolean _borderCollapse;
    /**
     * Float inset last seen for a fixed-size table, used by layoutMinorAxis to detect a change
     * that needs a new width preference.
     */
    private float _lastFloatableLeftInset;
    /**
     * Holds the requirements object that calculateMinorAxisRequirements creates when it is given
     * null; layoutMinorAxis reads it.
     */
    private SizeRequirements _sizeRequirements;
    private ViewAnnotationManager _viewAnnotationManager;
    private final ViewUtils _viewUtils;

    /**
     * Builds a view without a command handler: no resizer, border painter or background painter is
     * created here, and the row helpers use a fresh ViewUtils.
     */
    ETableView(Element e, int i) {
        super(e, i);
        _viewUtils = new ViewUtils();
    }

    /**
     * Creates the resizer only under the editing conditions below, then the border and background
     * painters, and registers this table with the command handler.
     */
    public ETableView(EditorCommandHandler edCommand, Element e, int i, ViewUtils viewUtils) {
        super(e, i);
        _viewUtils = viewUtils;

        // The config null check comes first so that getItem is only called on an existing config;
        // a value of "true" in any letter case disables the resizer.
        if (edCommand.getConfig() != null &&
                // if the table element is non-editable, we don't want to add in the _resizer
                ((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset(), getEndOffset()) &&
                !edCommand.getConfig().getItem("wysiwygEditor.disableInlineTableResizing").equalsIgnoreCase("true")) {
            _resizer = new TableResizer(this);
        }
        _border = new TableBorderPainter(edCommand, e, this);
        _background = new BackgroundPainter(this);
        edCommand.addTableView(this);
    }

    /**
     * We override this to add in the border and background painters.
     */
    public void setPropertiesFromAttributes() {
        // Order matters: the inherited properties come first, then spacing and collapse, then
        // alignment. After that the painters and the annotation manager refresh from the now
        // current attributes.
        super.setPropertiesFromAttributes();
        setBorderPropertiesFromAttributes();
        setAlignmentFromAttributes();
        _border.update();
        _background.update();
        updateAnnotationManager();
    }

    /**
     * The alignment computed by ViewUtils only applies when the element has no HTML align
     * attribute (see setAlignment).
     */
    void setAlignmentFromAttributes() {
        setAlignment(_viewUtils.calculateAlignment(this));
    }

    /**
     * Fetches the attributes to use when rendering.  This is
     * called whenever the attributes probably have changed.
     */
    void setBorderPropertiesFromAttributes() {
        // With no style sheet the cached attr is kept, and the collapse check below reads that
        // earlier value.
        StyleSheet sheet = getStyleSheet();
        if (sheet != null) {
            attr = sheet.getViewAttributes(this);
            if (attr.getAttribute(CSS.getAttribute("border-spacing")) != null) {
                try {
                    // Only a bare integer parses; a value such as one with a unit suffix throws,
                    // and the previous cellSpacing is kept.
                    cellSpacing = Integer.parseInt(attr.getAttribute(CSS.getAttribute
                            ("border-spacing")).
                            toString());
                }
                catch (NumberFormatException e) {
                    log.debug("Could not parse cell spacing: " +
                            attr.getAttribute(HTML.Attribute.CELLSPACING));
                }
            }
        }
        // Border collapse holds only when the attribute equals "collapse" exactly; collapsing
        // removes the spacing, so cells share border lines.
        _borderCollapse = "collapse".equals(attr.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
        if (_borderCollapse) {
            cellSpacing = 0;
        }
    }

    private void setAlignment(float align) {
        // The HTML align attribute takes priority over the alignment computed from styles.
        String alignment = (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
        if (alignment != null) {
            setAlignmentFromHTML(alignment);
        }
        else {
            _align = align;
        }
    }

    private void setAlignmentFromHTML(String alignment) {
        // "center" gives 0.5 and "right" gives 1.0. Any other value gives 1.0 for a right-to-left
        // table and 0.0 otherwise; for example, align="left" on an RTL table yields ALIGN_RIGHT.
        _align = ("center".equalsIgnoreCase(alignment) ? ALIGN_CENTER :
                "right".equalsIgnoreCase(alignment) ? ALIGN_RIGHT : isRTL() ?
                        ALIGN_RIGHT : ALIGN_LEFT);
    }

    public float getAlignment(int i) {
        // Only the horizontal alignment is overridden; the vertical one comes from the superclass.
        return i == X_AXIS ? _align : super.getAlignment(i);
    }

    /**
     * Refreshes the table border and each row's borders, marks the grid stale and asks the parent
     * for a new layout on both axes.
     */
    public void updateGridlines() {
        _border.update();
        for (int i = 0; i < getRowCount(); i++) {
            if (getView(i) instanceof ERowView) {
                getRow(i).updateBorders();
            }
        }
        invalidateGrid();
        super.preferenceChanged(null, true, true);
    }

    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    public void setParent(View parent) {
        // The resizer receives the new parent before this view does, and the properties are
        // reloaded after super.setParent, once the view is attached.
        if (_resizer != null) {
            _resizer.setParent(parent);
        }
        super.setParent(parent);
        setPropertiesFromAttributes();
    }

    /**
     * Determines the preferred span for this view along an
     * axis.
     *
     * @param axis either X_AXIS or Y_AXIS
     * @return the span the view would like to be rendered into Typically
     *         the view is told to render into the span
     *         that is returned, although there is no guarantee.
     *         The parent may choose to resize or break the view.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements sr) {
        // Rebuilds the grid and the per-column requirements, then fills either the given object or
        // a new one that is remembered in _sizeRequirements.
        SizeRequirements r = updateGridCalculateColumnRequirementsAndSetupSizeRequirements(axis, sr);
        long min = 0;
        long pref = 0;
        int lastMargin = 0;
        // Adjacent column margins overlap, so only the larger of the previous trailing and current
        // leading margin is added. Example: minimums 30 and 40 with leading margins 2 and 3 and
        // trailing margins 2 and 2 give 2 + 30 + max(2,3) + 40 + 2 = 77.
        for (int i = 0; i < columnRequirements.length; i++) {
            colIterator.setIndex(i);
            int margin0 = lastMargin;
            int margin1 = (int) colIterator.getLeadingCollapseSpan();
            int effectiveMargin = Math.max(margin0, margin1);
            min += columnRequirements[i].minimum + effectiveMargin;
            pref += columnRequirements[i].preferred + effectiveMargin;
            lastMargin = (int) colIterator.getTrailingCollapseSpan();
        }
        // The last column's trailing margin is added once, after the loop.
        min += lastMargin;
        pref += lastMargin;

        // The maximum equals the preferred width, so the table does not grow past its content
        // unless a width attribute changes that.
        setUpSizeRequirements(r, min, pref);
        AttributeSet attr = getAttributes();
        // A CSS width wins over the HTML width attribute; percentage widths are ignored by
        // applySize, so only fixed lengths change the result.
        if (attr.getAttribute(CSS.Attribute.WIDTH) != null) {
            // css attribute overrules
            Object sWidth = attr.getAttribute(CSS.Attribute.WIDTH);
            ELengthValue width = ELengthValue.parseCSSValue(sWidth);
            applySize(r, width, axis);
        }
        else if (attr.getAttribute(HTML.Attribute.WIDTH) != null) {
            String sWidth = attr.getAttribute(HTML.Attribute.WIDTH).
                    toString();
            ELengthValue width = ELengthValue.parseHTMLValue(sWidth);
            applySize(r, width, axis);
        }

        // Copied before subtractInset so that the totals reported to other views still include the
        // per-column pixel.
        totalColRequirements.minimum = r.minimum;
        totalColRequirements.preferred = r.preferred;
        totalColRequirements.maximum = r.maximum;

        r.alignment = _align;

        // One pixel is subtracted per column from all three values; for example, 3 columns with
        // preferred 200 give 197.
        subtractInset(r, columnRequirements.length);

        return r;
    }

    private void setUpSizeRequirements(SizeRequirements r, long min, long pref) {
        r.minimum = (int) min;
        r.preferred = (int) pref;
        r.maximum = (int) pref;
    }

    /**
     * Always refreshes the grid and column requirements; a null sr gives a new object that is also
     * stored in _sizeRequirements for layoutMinorAxis.
     */
    private SizeRequirements updateGridCalculateColumnRequirementsAndSetupSizeRequirements(int axis, SizeRequirements r) {
        updateGrid();
        calculateColumnRequirements(axis);
        if (r == null) {
            SizeRequirements z = new SizeRequirements();
            _sizeRequirements = z;
            return z;
        }
        else {
            return r;
        }
    }

    /**
     * Determines the preferred span for this view along an
     * axis.
     *
     * @param axis either X_AXIS or Y_AXIS
     * @return the span the view would like to be rendered into Typically
     *         the view is told to render into the span
     *         that is returned, although there is no guarantee.
     *         The parent may choose to resize or break the view.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // Row adjustments are refreshed before any row spans are read, so the spans below reflect
        // the current grid.
        updateGrid();
        rowIterator.updateAdjustments();
        if (r == null) {
            r = new SizeRequirements();
        }
        int min = 0;
        int pref = 0;
        int lastMargin = 0;
        // Same overlapping margin sum as the column pass; -1 is passed as the target span when
        // asking each row for its spans.
        for (int i = 0; i < rowViews.size(); i++) {
            rowIterator.setIndex(i);
            int margin0 = lastMargin;
            int margin1 = (int) rowIterator.getLeadingCollapseSpan();
            int effectiveMargin = Math.max(margin0, margin1);
            pref += (rowIterator.getPreferredSpan(-1) + effectiveMargin);
            min += (rowIterator.getMinimumSpan(-1) + effectiveMargin);
            lastMargin = (int) rowIterator.getTrailingCollapseSpan();
        }
        pref += lastMargin;
        min += lastMargin;
        r.minimum = min;
        r.preferred = pref;
        r.maximum = pref;

        AttributeSet attr = getAttributes();
        // A CSS height wins over the HTML height attribute and, as for width, only fixed lengths
        // are applied.
        if (attr.getAttribute(CSS.Attribute.HEIGHT) != null) {
            // css attribute overrules
            String sHeight = attr.getAttribute(CSS.Attribute.HEIGHT).
                    toString();
            ELengthValue height = ELengthValue.parseCSSValue(sHeight);
            applySize(r, height, axis);
        }
        else if (attr.getAttribute(HTML.Attribute.HEIGHT) != null) {
            String sHeight = attr.getAttribute(HTML.Attribute.HEIGHT).
                    toString();
            ELengthValue height = ELengthValue.parseHTMLValue(sHeight);
            applySize(r, height, axis);
        }

        // With separate borders the height shrinks by one pixel less than the row count (4 rows
        // subtract 3); with collapsed borders it is left unchanged.
        if (!_borderCollapse) {
            subtractInset(r, rowViews.size() - 1);
        }
        return r;
    }

    private void subtractInset(SizeRequirements r, int inset) {
        r.preferred -= inset;
        r.minimum -= inset;
        r.maximum -= inset;
    }

    /**
     * A fixed length smaller than the content minimum cannot shrink the view: the minimum is kept
     * and preferred and maximum drop to it. Otherwise all three take the value, truncated to int.
     * Example: minimum 120 and width 100 give 120/120/120, and width 150 gives 150/150/150.
     */
    protected void applySize(SizeRequirements r, ELengthValue val, int axis) {
        if (val == null || val.isPercentage()) { return; }
        if (val.getValue() < r.minimum) {
            r.preferred = r.minimum;
            r.maximum = r.minimum;
        }
        else {
            r.minimum = (int) val.getValue();
            r.preferred = (int) val.getValue();
            r.maximum = (int) val.getValue();
        }
    }

    /**
     * Works in two passes: single-column cells set each column's needs first, then cells spanning
     * several columns widen those columns only if their combined needs are too small.
     */
    private void calculateColumnRequirements(int axis) {
        updateGrid();
        // Each column starts from 0 minimum, 0 preferred and an unbounded maximum, so the cell
        // values below can only raise or lower these bounds.
        for (SizeRequirements columnRequirement : columnRequirements) {
            columnRequirement.minimum = 0;
            columnRequirement.preferred = 0;
            columnRequirement.maximum = Integer.MAX_VALUE;
        }
        boolean hasMultiColumn = false;
        for (int currRow = 0; currRow < rowViews.size(); currRow++) {
            ERowView rv = getRow(currRow);
            if (rv == null) {
                continue;
            }
            for (int currCell = 0; currCell < rv.getViewCount(); currCell++) {
                if (rv.getView(currCell) instanceof ECellView) {
                    ECellView cv = (ECellView) rv.getView(currCell);
                    int col = cv.getColIndex();
                    int colspan = getColumnsOccupied(cv);
                    if (colspan == 1) {
                        SizeRequirements colReq;
                        colReq = columnRequirements[col];
                        // The minimum and preferred widths take the largest value among a column's
                        // cells, and the maximum takes the smallest.
                        colReq.minimum = (int) Math.max(cv.getMinimumSpan(axis), colReq.minimum);
                        colReq.preferred = (int) Math.max(cv.getPreferredSpan(axis), colReq.preferred);
                        colReq.maximum = (int) Math.min(cv.getMaximumSpan(axis), colReq.maximum);
                    }
                    else {
                        // Spanning cells are only flagged here; they are handled after every
                        // single-column cell has been counted.
                        hasMultiColumn = true;
                        col += colspan - 1;
                    }
                }
            }
        }

        // The second pass is skipped entirely when no cell spans columns.
        if (hasMultiColumn) {
            for (int currRow = 0; currRow < rowViews.size(); currRow++) {
                ERowView rv = getRow(currRow);
                if (rv == null) {
                    continue;
                }
                for (int currCell = 0; currCell < rv.getViewCount(); currCell++) {
                    if (rv.getView(currCell) instanceof ECellView) {
                        ECellView cv = (ECellView) rv.getView(currCell);
                        int col = cv.getColIndex();
                        int colspan = getColumnsOccupied(cv);
                        if (colspan > 1) {
                            checkMultiColumnCell(axis, cv, col, colspan);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums the current minimum and preferred widths of the spanned columns, then lets the cell
     * widen them. Minimum is handled before preferred, so the preferred pass sees any raised
     * minimums.
     */
    protected void checkMultiColumnCell(int axis, ECellView cv, int col, int colspan) {
        int minimum = 0;
        int preferred = 0;

        for (int i = col; i < col + colspan; i++) {
            SizeRequirements requirements = columnRequirements[i];
            minimum += requirements.minimum;
            preferred += requirements.preferred;
        }

        updateMinimumRequirementsIfCellMinimuIsGreaterThanColSpanMinimum(axis, cv, col, colspan, minimum);
        updatePreferredRequirementsIfCellPreferredIsGreaterThanColSpanPreferred(axis, cv, col, colspan, preferred);
    }

    private void updatePreferredRequirementsIfCellPreferredIsGreaterThanColSpanPreferred(int axis, ECellView cv, int col, int colspan, int preferred) {
        // Nothing changes when the spanned columns already prefer more than the cell does.
        // Otherwise the cell's preferred width is split across them by Swing's tiling, and each
        // column keeps the larger of its share and its current value.
        float cellPreferred = cv.getPreferredSpan(axis);
        if (preferred > cellPreferred) {
            return;
        }
        int[] spans = updateRequirements(col, colspan, cellPreferred);
        for (int i = col; i < col + colspan; i++) {
            updateRequirementsForPreferredUpdate(col, spans, i);
        }
    }

    private void updateMinimumRequirementsIfCellMinimuIsGreaterThanColSpanMinimum(int axis, ECellView cv, int col, int colspan, int minimum) {
        // Same rule as the preferred pass, applied to the minimum widths; a tie also triggers the
        // split.
        float cellMinimum = cv.getMinimumSpan(axis);
        if (minimum > cellMinimum) {
            return;
        }
        int[] spans = updateRequirements(col, colspan, cellMinimum);
        for (int i = col; i < col + colspan; i++) {
            updateRequirementsForMinimumUpdate(col, spans, i);
        }
    }

    private void updateRequirementsForPreferredUpdate(int col, int[] spans, int i) {
        SizeRequirements s = columnRequirements[i];
        // Raises preferred to the cell's share and keeps maximum at least as large as preferred.
        s.preferred = Math.max(spans[i - col], s.preferred);
        s.maximum = Math.max(s.preferred, s.maximum);
    }

    private void updateRequirementsForMinimumUpdate(int col, int[] spans, int i) {
        SizeRequirements sizeRequirements = columnRequirements[i];
        // Raising the minimum may push preferred and then maximum upward, keeping minimum <=
        // preferred <= maximum for the column.
        sizeRequirements.minimum = Math.max(spans[i - col], sizeRequirements.minimum);
        sizeRequirements.preferred = Math.max(sizeRequirements.minimum, sizeRequirements.preferred);
        sizeRequirements.maximum = Math.max(sizeRequirements.preferred, sizeRequirements.maximum);
    }

    private int[] updateRequirements(int col, int colspan, float allocated) {
        // The copied array holds the same SizeRequirements objects as columnRequirements, so the
        // tiling sees the column values as updated so far.
        SizeRequirements[] requirements = new SizeRequirements[colspan];
        System.arraycopy(columnRequirements, col, requirements, 0, colspan);
        int[] spans = new int[colspan];
        callCalculateTiledPositionsOnSizeRequirements((int) allocated, requirements, spans);
        return spans;
    }

    /**
     * Passing null as the total lets SizeRequirements compute it from the parts; the offsets are
     * discarded and only the per-column spans are returned.
     */
    void callCalculateTiledPositionsOnSizeRequirements(int cellMin, SizeRequirements[] reqs, int[] spans) {
        int[] offsets = new int[spans.length];
        SizeRequirements.calculateTiledPositions(cellMin, null, reqs, offsets, spans);
    }

    /**
     * Recursively flattens child views into rowViews. Row views get their list position as row
     * index and the running counter as view index, and their filled-column marks are cleared.
     * Views whose element name is an ETag are descended into, and any other view is appended as a
     * placeholder. Returns the next counter value.
     */
    private int findRows(View parentView, int ri, Collection rowViews) {
        int currRowIndex = ri;
        for (int i = 0; i < parentView.getViewCount(); i++) {
            View view = parentView.getView(i);
            if (view instanceof ERowView) {
                ERowView rView = (ERowView) view;
                rowViews.add(rView);
                rView.clearFilledColumns();
                rView.setRowIndex(rowViews.size() - 1);
                rView.setViewIndex(currRowIndex);
                currRowIndex++;
            }
            else if (view.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
                currRowIndex = findRows(view, currRowIndex, rowViews);
            }
            else {
                rowViews.add(view);
                currRowIndex++;
            }
        }
        return currRowIndex;
    }

    public void updateGrid() {
        // The border painter is refreshed on every call, even when the grid is still valid.
        _border.update();

        if (!gridValid) {
            // The rebuild order is required: insets come from the border, rows are collected
            // before cells are placed, and the column arrays are sized only after maxColumns is
            // known.
            updateAnnotationManager();

            Insets inset = _border.getInsets();
            setInsets((short) inset.top, (short) inset.left, (short) inset.bottom, (short) inset.right);

            rowViews.clear();
            multiRowCells = false;
            findRows(this, 0, rowViews);
            maxColumns = 0;
            totalPercent = 0.0F;
            for (int currRow = 0; currRow < rowViews.size(); currRow++) {
                ERowView rv = getRow(currRow);
                // The row is passed both as the row whose columns are marked and as the view whose
                // children are scanned; a null non-row entry makes updateCells do nothing.
                updateCells(currRow, rv, rv);
            }
            setupColumnRequirements();
            gridValid = true;
        }
    }

    /**
     * Fresh arrays replace the old ones, so callers must take column spans and offsets again after
     * each grid rebuild.
     */
    void setupColumnRequirements() {
        columnSpans = new int[maxColumns];
        columnOffsets = new int[maxColumns];
        columnRequirements = new SizeRequirements[maxColumns];
        for (int i = 0; i < maxColumns; i++) {
            columnRequirements[i] = new SizeRequirements();
            columnRequirements[i].maximum = Integer.MAX_VALUE;
        }
    }

    /**
     * For each cell, the first column not yet filled in this row becomes its column index. It then
     * marks colSpan columns in each of the rowSpan rows starting here; rows past the end are
     * skipped because getRow returns null. Example: a cell at column 0 with rowspan=2 fills column
     * 0 in the next row, so that row's first cell gets column 1.
     */
    private void updateCells(int currRow, ERowView rv, View view) {
        totalPercent = 0.0F;
        for (int currCell = 0; view != null && currCell < view.getViewCount(); currCell++) {
            View child = view.getView(currCell);
            if (child instanceof ECellView) {
                ECellView cv = (ECellView) child;
                AttributeSet a = cv.getAttributes();

                // Only percentage widths add to the total, as percentages of 100.
                if (a.getAttribute(CSS.Attribute.WIDTH) != null) {
                    ELengthValue lv = ELengthValue.parseCSSValue(a.getAttribute(CSS.Attribute.WIDTH));
                    if (lv != null && lv.isPercentage()) {
                        totalPercent += lv.getValue(100.0f);
                    }
                }

                int col;
                // find the first column of this row not yet filled
                for (col = 0; rv.isColFilled(col); col++) { }
                int colSpan = getColumnsOccupied(cv);
                int rowSpan = getRowsOccupied(cv);
                if (rowSpan > 1) {
                    multiRowCells = true;
                }
                cv.setColIndex(col);
                boolean hasMultiCells = rowSpan > 1;
                for (int i = 0; i < rowSpan; i++) {
                    ERowView trv = getRow(i + currRow);
                    if (trv != null) {
                        if (hasMultiCells) {
                            // this col has spanning cells, so we have
                            // to do some variable-row-height specific layout
                            // adjustments
                            trv.setHasMultiRowCells(true);
                        }
                        for (int j = 0; j < colSpan; j++) {
                            trv.fillCol(col + j);
                        }
                    }
                }
                maxColumns = Math.max(maxColumns, col + colSpan);
            }
            else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
                updateCells(currRow, rv, child);
            }
        }
    }

    /**
     * Returns null for an index past the end or for a position holding a non-row view.
     */
    public ERowView getRow(int index) {
        if (index < rowViews.size()) {
            View v = (View) rowViews.get(index);
            if (v instanceof ERowView) {
                return (ERowView) v;
            }
        }
        return null;
    }

    /**
     * Returns the live array filled by the last minor-axis layout, not a copy.
     */
    public int[] getColumnSpans() {
        return columnSpans;
    }

    public int[] getColumnOffsets() {
        return columnOffsets;
    }

    public int getRowCount() {
        return rowViews.size();
    }

    public SizeRequirements getTotalColumnRequirements() {
        return totalColRequirements;
    }

    /**
     * Return the span (along the minor axis) of some multi-row span
     * of cells. This will be the difference between the offset of the second row
     * and the offset of the first row, plus the span of the second row. Remember
     * that the supplied rows must not only be the same row, but actually one
     * after the other in the model.
     *
     * @param row0 model index for row0, where row0 < row1
     * @param row1 model index for row1, where row0 < row1
     */
    public int getMultiRowSpan(int row0, int row1) {
        ERowView rv0 = getRow(row0);
        ERowView rv1 = getRow(row1);
        if (rv0 == null || rv1 == null) {
            return 0;
        }
        int index0 = rv0.getViewIndex();
        int index1 = rv1.getViewIndex();
        return getOffset(Y_AXIS, index1) - getOffset(Y_AXIS, index0) + getSpan(Y_AXIS, index1);
    }

    public static int getColumnsOccupied(View v) {
        return getSpanValue(v, HTML.Attribute.COLSPAN);
    }

    public static int getRowsOccupied(View v) {
        return getSpanValue(v, HTML.Attribute.ROWSPAN);
    }

    /**
     * A missing attribute (reported as -1) or one that cannot be parsed counts as a span of 1; any
     * other integer, including 0, is returned as is.
     */
    private static int getSpanValue(View v, HTML.Attribute attribute) {
        Element element = v.getElement();
        try {
            int colspan = ElementUtils.getAttributeAsInt(element, attribute);
            if (colspan == -1) {
                return 1;
            }
            return colspan;
        }
        catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Widens the left inset by the float inset so the table sits beside floats. Rows are told
     * their layout changed, then the columns are tiled into columnOffsets and columnSpans before
     * the inherited layout places the children.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        FloatManager floatManager = getFloatManager();
        float floatingLeftInset = floatManager.getLeftInsetOfView(this);
        short leftInset = (short) _border.getInsets().left;
        setInsets(getTopInset(), (short) (floatingLeftInset + leftInset), getBottomInset(), getRightInset());

        // Depends on _sizeRequirements having been set by an earlier minor-axis requirement
        // calculation that received a null argument. For a table whose size is fixed (minimum =
        // preferred = maximum), a changed float inset triggers a width-only preferenceChanged.
        if (_sizeRequirements.preferred == _sizeRequirements.minimum &&
                _sizeRequirements.preferred == _sizeRequirements.maximum) {
            if (floatingLeftInset != _lastFloatableLeftInset) {
                _lastFloatableLeftInset = floatingLeftInset;
                preferenceChanged(this, true, false);
            }
        }
        else {
            _lastFloatableLeftInset = 0;
        }

        updateGrid();
        int n = getRowCount();
        for (int i = 0; i < n; i++) {
            ERowView row = getRow(i);
            if (row != null) {
                row.layoutChanged(axis);
            }
        }
        colIterator.setLayoutArrays(columnOffsets, columnSpans, targetSpan);
        calculateTiledLayout(colIterator, targetSpan);
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    private FloatManager getFloatManager() {
        return _viewUtils.getFloatManagerForContext(this);
    }

    /**
     * Row positions come only from the tiling below; the inherited major-axis layout is not used.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        rowIterator.setLayoutArrays(offsets, spans);
        calculateTiledLayout(rowIterator, targetSpan);
    }

    /**
     * A change to the children invalidates the grid so the next requirement or layout call
     * rebuilds it.
     */
    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        invalidateGrid();
    }

    public void invalidateGrid() {
        gridValid = false;
    }

    /**
     * Any forwarded document change invalidates the grid and repaints the whole table allocation,
     * not just the changed part.
     */
    protected void forwardUpdate(DocumentEvent.ElementChange ec, DocumentEvent e, Shape a, ViewFactory f) {
        super.forwardUpdate(ec, e, a, f);
        invalidateGrid();
        if (a != null) {
            Component c = getContainer();
            if (c != null) {
                Rectangle alloc = _viewUtils.convertToRectangle(a);
                c.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
            }
        }
    }

    /**
     * Two passes. The first gives each item a gap, the larger of the previous trailing and its own
     * leading margin (one less with collapsed borders), and its preferred span, and totals the
     * spans. The second scales each span toward its maximum or minimum by one shared factor.
     * Example: target 300, preferred 250 and maximum 350 give a factor of 50/100 = 0.5, so an item
     * with span 100 and maximum 140 grows by round(0.5*40) = 20.
     */
    protected void calculateTiledLayout(LayoutIterator layoutIterator, int targetSpan) {
        layoutIterator.reset();
        int lastMargin = 0;
        long preferredSpan = 0;
        long maximumSpan = 0;
        long minimumSpan = 0;
        while (layoutIterator.next()) {
            int maxSpan = Math.max(lastMargin, (int) layoutIterator.getLeadingCollapseSpan());
            if (_borderCollapse) {
                maxSpan--;
            }
            layoutIterator.setOffset(maxSpan);
            layoutIterator.setSpan((int) layoutIterator.getPreferredSpan(targetSpan));
            preferredSpan += layoutIterator.getSpan() + layoutIterator.getOffset();
            minimumSpan += (layoutIterator.getMinimumSpan(targetSpan) + layoutIterator.getOffset());
            maximumSpan += (layoutIterator.getMaximumSpan(targetSpan) + layoutIterator.getOffset());
            lastMargin = (int) layoutIterator.getTrailingCollapseSpan();
        }
        preferredSpan += lastMargin;
        maximumSpan += lastMargin;
        minimumSpan += lastMargin;
        // Positive means there is room to grow and negative means the items must shrink; the
        // factor is then clamped to [-1, 1].
        long desiredAdjustment = targetSpan - preferredSpan;
        float adjustmentFactor = 0;
        if (desiredAdjustment != 0) {
            float maximumAdjustment = desiredAdjustment > 0 ? maximumSpan - preferredSpan : preferredSpan - minimumSpan;
            adjustmentFactor = desiredAdjustment / maximumAdjustment;
            adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
            adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
        }
        layoutIterator.reset();
        int totalOffset = 0;
        // Offsets still hold gaps from the first pass; the running total turns them into absolute
        // positions.
        while (layoutIterator.next()) {
            totalOffset += layoutIterator.getOffset();
            layoutIterator.setOffset(totalOffset);
            int availableSpan = adjustmentFactor > 0 ? (int) layoutIterator.getMaximumSpan(targetSpan) - layoutIterator.getSpan() : layoutIterator.getSpan() - (int) layoutIterator.getMinimumSpan(targetSpan);
            float adjf = adjustmentFactor * availableSpan;
            int adj = Math.round(adjf);
            int newSpan = (int) Math.min(layoutIterator.getSpan() + adj, layoutIterator.getMaximumSpan(targetSpan));
            // When shrinking, each span loses one more pixel after scaling.
            if (desiredAdjustment < 0) {
                newSpan--;
            }
            boolean lastVisibleRow = isLastVisibleRow(layoutIterator);
            // With collapsed borders each span grows by one pixel so neighbours overlap on their
            // shared line, and the last visible item grows by one more.
            if (_borderCollapse) {
                newSpan++;
                if (lastVisibleRow) {
                    newSpan++;
                }
            }
            layoutIterator.setSpan(newSpan);

            // The sum is done in long and capped at Integer.MAX_VALUE, because maximum spans can
            // be unbounded.
            totalOffset = (int) Math.min((long) totalOffset + layoutIterator.getSpan(), Integer.MAX_VALUE);
            // With collapsed borders, a last visible item that ends exactly at the target gets one
            // more pixel. One that ends beyond it is trimmed to end one pixel past the target; for
            // example, a target of 300 and an end of 305 cut the span by 4.
            if (_borderCollapse && lastVisibleRow && totalOffset == targetSpan) {
                newSpan++;
                layoutIterator.setSpan(newSpan);
                continue;
            }
            if (_borderCollapse && lastVisibleRow && totalOffset > targetSpan) {
                newSpan -= totalOffset - targetSpan - 1;
                layoutIterator.setSpan(newSpan);
            }
        }
    }

    /**
     * For columns, only the final index counts as last. For rows, a row counts as last when it is
     * not hidden and every row after it is a HiddenView.
     */
    boolean isLastVisibleRow(LayoutIterator layoutIterator) {
        int pos = layoutIterator.getIndex();
        if (layoutIterator instanceof ColumnIterator) {
            return pos == layoutIterator.getCount() - 1;
        }
        else {
            if (rowViews.get(pos) instanceof HiddenView) {
                return false;
            }
            else {
                for (int i = pos + 1; i < layoutIterator.getCount(); i++) {
                    if (!(rowViews.get(i) instanceof HiddenView)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * The same weight is reported on both axes, so the parent may resize the table in either
     * direction.
     */
    public int getResizeWeight(int axis) {
        return 1;
    }

    /**
     * Resizer bounds are set before anything is drawn. Children are painted with the full
     * allocation, but the border uses a rectangle with the caption and float inset removed, and
     * annotations are painted last over everything.
     */
    public void paint(Graphics g, Shape a) {
        if (_resizer != null) {
            _resizer.setBounds(this, a);
        }
        _background.paint(g, a);
        Rectangle rect = a.getBounds();
        setSize(rect.width, rect.height);
        int n = getViewCount();

        removeCaptionFromAllocation(rect);

        for (int i = 0; i < n; i++) {
            View childView = getView(i);
            Shape r = getChildAllocation(i, a);
            childView.paint(g, r);
        }
        adjustPaintAreaToReflectInsets(rect);
        _border.paint(g, rect);
        _viewAnnotationManager.paint(g, a);
    }

    public void removeCaptionFromAllocation(Rectangle rect) {
        View childView = getView(0);
        if (childView instanceof CaptionView) {
            CaptionView caption = (CaptionView) childView;
            // The caption's height is its preferred height plus its top and bottom insets plus one
            // pixel. Example: 20 + 2 + 3 + 1 = 26, so the rectangle starts 26 lower and is 26
            // shorter.
            int captionHeight = (int) childView.getPreferredSpan(Y_AXIS) + caption.getTopInset() + caption.getBottomInset() + 1;
            rect.setBounds(rect.x, rect.y + captionHeight, rect.width, rect.height - captionHeight);
        }
    }

    private void adjustPaintAreaToReflectInsets(Rectangle rect) {
        // Shifts the border rectangle right by the float inset and narrows it by the same amount,
        // matching the inset added in layoutMinorAxis.
        float inset = getFloatManager().getLeftInsetOfView(this);
        rect.x += (int) inset;
        rect.width -= (int) inset;
    }

    /**
     * Returns the first child whose range contains pos, end offset excluded; pos equal to the
     * table end maps to the last child. When a rectangle is given, it is narrowed in place to that
     * child's allocation.
     */
    protected View getViewAtPosition(int pos, Rectangle a) {
        int viewCount = getViewCount();
        for (int i = 0; i < viewCount; i++) {
            View view = getView(i);
            if (view.getStartOffset() <= pos && pos < view.getEndOffset()) {
                invokeChildAllocationIfAllocationNotNull(a, i);
                return view;
            }
        }
        if (pos == getEndOffset()) {
            int childIndex = viewCount - 1;
            invokeChildAllocationIfAllocationNotNull(a, childIndex);
            return getView(viewCount - 1);
        }
        return null;
    }

    private void invokeChildAllocationIfAllocationNotNull(Rectangle allocation, int childIndex) {
        if (allocation != null) {
            childAllocation(childIndex, allocation);
        }
    }

    /**
     * Each row is probed with a fresh copy of the allocation. On a hit, alloc is replaced by the
     * allocation the row produced; children that are not rows, or misses, fall back to the
     * inherited search.
     */
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        Rectangle allocation = new Rectangle();
        for (int i = 0; i < n; i++) {
            allocation.setBounds(alloc);
            childAllocation(i, allocation);
            View v = getView(i);
            if (v instanceof ERowView) {
                v = ((ERowView) v).findViewAtPoint(x, y, allocation);
                if (v != null) {
                    alloc.setBounds(allocation);
                    return v;
                }
            }
        }
        return super.getViewAtPoint(x, y, alloc);
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
    }

    /**
     * This is where we figure out whether to return something from
     * a row or not for the selection into and out of tables
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();
        int depth = caret.getDepth();
        if (caret.getDot() == pos && caret.getElementAt(pos, b, depth) == getElement()) {
            Rectangle rect = _viewUtils.convertToRectangle(a);
            if (pos == getEndOffset() || pos == getDocument().getLength()) {
                rect.x = rect.x + rect.width - 1;
                rect.width = 1;
                return rect;
            }
            else {
                rect.width = 1;
                return rect;
            }
        }
        return super.modelToView(pos, a, b);
    }

    /**
     * Each child element of the table gives views for every TR or CAPTION found beneath it; an
     * element with none gets a HiddenView so it is still represented. All views are inserted in
     * one replace call, which also invalidates the grid.
     */
    protected void loadChildren(ViewFactory f) {
        if (f == null) {
            return;
        }
        List views = new ArrayList();
        Element element = getElement();
        int childElementCount = element.getElementCount();
        for (int i = 0; i < childElementCount; i++) {
            Element childElement = element.getElement(i);
            if (!loadChildren(f, childElement, views)) {
                views.add(new HiddenView(childElement));
            }
        }
        if (childElementCount > 0) {
            replace(0, 0, (View[]) views.toArray(new View[views.size()]));
        }

    }

    /**
     * Any element that is not a row or caption is searched recursively. Returns true if it or any
     * descendant produced a view.
     */
    protected boolean loadChildren(ViewFactory f, Element e, List views) {
        Object tagName = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (tagName != HTML.Tag.TR && tagName != HTML.Tag.CAPTION) {
            boolean addedView = false;
            for (int i = 0; i < e.getElementCount(); i++) {
                Element child = e.getElement(i);
                boolean added = loadChildren(f, child, views);
                addedView = addedView || added;
            }
            return addedView;
        }
        views.add(f.create(e));
        return true;
    }

    TableResizer getResizer() {
        return _resizer;
    }

    public BorderPainter getBorderPainter() {
        return _border;
    }

    /**
     * If we click just after 'TR' between the cells, then we let the column view return
     * just before the TR but then it selects the TR, and we need it to just after the TR
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasRet) {
        // After the inherited lookup, a hit inside a leading caption returns the caption's end
        // offset with forward bias, which requires a non-empty biasRet. A hit on an opening tbody
        // marker element moves one position forward, and a hit on a closing one moves one back.
        int viewToModel = super.viewToModel(x, y, a, biasRet);
        Element el = ((StyledDocument) getElement().getDocument()).getCharacterElement(viewToModel);
        Element grandparent = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, el);
        if (positionIsWithinCaption(el, grandparent, viewToModel)) {
            biasRet[0] = Position.Bias.Forward;
            return grandparent.getElement(0).getEndOffset();
        }
        if (grandparent != null && el.getName().equals("eljcustomtag")) {
            if (el.getAttributes().getAttribute(HTML.Attribute.SRC).equals("tbody")) {
                viewToModel++;
            }
            else if (el.getAttributes().getAttribute(HTML.Attribute.SRC).equals("/tbody")) {
                viewToModel--;
            }
        }
        return viewToModel;
    }

    /**
     * Only a caption that is the table element's first child counts, and both ends of its range
     * are inclusive.
     */
    private boolean positionIsWithinCaption(Element el, Element grandparent, int viewToModel) {
        if (grandparent == null) {
            return false;
        }
        Element firstTableChild = grandparent.getElement(0);
        if (ElementUtils.getTag(firstTableChild) != HTML.Tag.CAPTION) {
            return false;
        }
        return viewToModel >= firstTableChild.getStartOffset() && viewToModel <= firstTableChild.getEndOffset();
    }

    /**
     * Get the view annotation manager.
     */
    public ViewAnnotationManager getViewAnnotationManager() {
        return _viewAnnotationManager;
    }

    /**
     * Set the view annotation manager.
     *
     * @param viewAnnotationManager the view annotation manager
     */
    public void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager) {
        _viewAnnotationManager = viewAnnotationManager;
    }

    /**
     * Makes the inherited top inset readable from outside the view hierarchy.
     */
    public short getTopInset() {
        return super.getTopInset();
    }

    public void updateAnnotationManager() {
        // Lets the annotation manager reread this view's attributes; it runs on every property
        // reload and every grid rebuild.
        _viewAnnotationManager.setPropertiesFromAttributes(this);
    }

    /**
     * The manager takes the allocation before the point, the reverse of this method's parameter
     * order.
     */
    public Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle allocation) {
        return _viewAnnotationManager.getCursorFor(event, pos, allocation, point);
    }

    public String getToolTipText(float x, float y, Shape allocation) {
        // The allocation shape is converted to a rectangle before the manager sees it.
        return _viewAnnotationManager.getToolTipText(x, y, _viewUtils.convertToRectangle(allocation));
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
    }

    public boolean isRTL() {
        // Direction is taken from the table element itself; it decides the fallback for
        // unrecognised align values.
        return ElementUtils.isRTL(getElement());
    }

    /**
     * Makes the inherited inside allocation available through the ViewWithInsideAllocation
     * interface.
     */
    public Rectangle getInsideAllocation(Shape a) {
        return super.getInsideAllocation(a);
    }

    /**
     * The given list is used directly, not copied, and updateGrid clears and refills it the next
     * time the grid is invalid.
     */
    void setRowViews(List rowViews) {
        this.rowViews = rowViews;
    }

    List getRowViews() {
        return rowViews;
    }
}
