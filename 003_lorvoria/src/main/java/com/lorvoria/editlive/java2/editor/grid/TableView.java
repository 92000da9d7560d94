package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.java2.editor.views.table.CaptionView;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.css.CssAttributes;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.image.ResizableView;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.layout.CompositeView;
import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.layout.InsideAllocationView;
import com.lorvoria.editlive.java2.editor.layout.NextVisualPositionHelper;
import com.lorvoria.editlive.java2.editor.layout.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.layout.box.AbstractBoxView;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

public final class TableView extends CompositeView implements AnnotatableView, InsideAllocationView, ResizableView {

	/** View attributes resolved from the style sheet. */
	private AttributeSet viewAttributes;

	private boolean layoutValid;

	/**
	 * Rows and other slot views of the table, in layout order.
	 */
	private List<View> tableSlotViews = new ArrayList<>();

	/** Number of columns, taking column spans into account. */
	int rowCount;

	/** Structure used to layout columns. */
	SizeRequirements[] layoutChunks;

	/** Minor axis requirements of the table, before the gridline adjustment. */
	private final SizeRequirements tableRequest;

	/** Whether any cell spans more than one row. */
	boolean hasRowSpan;

	/** Calculator for row layout. */
	private TableRowLayout rowBand;

	/** Calculator for column layout. */
	private TableColumnLayout columnBand;

	/** Per-column spans passed to the column layout. */
	int[] maximumSpans;

	/** Per-column offsets passed to the column layout. */
	int[] maximumOffsets;

	/** Sum of the percentage widths of the cells in the row being filled. */
	float accumulatedPercentages;

	/** The calculated cellSpacing for this table. */
	int cellSpacing = 2;

	/** The calculated alignment for this table. */
	private float alignment = 0f;

	/** Paints the table gridlines and supplies the border insets. */
	private CellBorderPainter gridManager;

	/** Paints the table background. */
	private BackgroundPainter gridlinePainter;

	/** Deals with cell resizing. */
	private ResizeHandler resizeHandler;

	/** Is collapsed borders mode enabled for this table? */
	private boolean collapsed;

	/**
	 * Last list indent applied while the table had a fixed width.
	 */
	private float cachedAlignment;

	/** Minor axis requirements created by this view when none were supplied. */
	private SizeRequirements minorRequirements;

	/**
	 * @param handler The handler used for dispatching infrequently used actions.
	 * @param element The element representing the table.
	 */
	public TableView(final EditorCommandHandler handler, final Element element) {
		super(element, View.Y_AXIS);

		tableRequest = new SizeRequirements();
		rowBand = new TableRowLayout(this);
		columnBand = new TableColumnLayout(this);

		// The resize handler exists only with a config, a fully editable range and inline resizing
		// enabled. Otherwise it stays null and every use checks for that.
		if (handler.getConfig() != null &&
		    ((EditorDocument)getDocument()).isRangeEditable(getStartOffset(), getEndOffset()) &&
			!handler.getConfig().wysiwygEditor_disableInlineTableResizing())
			resizeHandler = new ResizeHandler(this);

		gridManager = new CellBorderPainter(handler, element, this);
		gridlinePainter = new BackgroundPainter(this);
		handler.gridlinesManager.register(this);
	}

	@Override
	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		final StyleSheet sheet = getStyleSheet();
		if (sheet != null) {
			viewAttributes = sheet.getViewAttributes(this);
			final Object obj = viewAttributes.getAttribute(CssAttributes.BORDER_SPACING);
			// border-spacing defaults to 2 pixels; collapsed borders override it to 0 below.
			cellSpacing = (obj == null) ? 2 : LengthParser.parse(obj.toString());
		}
		collapsed = "collapse".equals(viewAttributes.getAttribute(CssAttributes.BORDER_COLLAPSE));
		if (collapsed)
			cellSpacing = 0;
		final float current = ViewUtils.getFloatAlignment(this);
		final String parameter = (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
		// An align of center gives 0.5 and right gives 1. Any other value follows the text
		// direction: 1 for right-to-left, else 0. With no align attribute, the inherited float
		// alignment is kept.
		alignment = parameter == null ? current : "center".equalsIgnoreCase(parameter) ? 0.5f : "right".equalsIgnoreCase(parameter) ? 1f : BidiUtils.isRtl(getElement()) ? 1f : 0f;
		// Ensure the element borders reflect the current model state.
		gridManager.update();
		gridlinePainter.loadAttributes();
		updateAnnotations();
	}

	@Override
	public float getAlignment(final int axis) {
		return axis == View.X_AXIS ? alignment : super.getAlignment(axis);
	}

	/** Reloads the table view structure. Rebuilds and immediately invalidates the layout. */
	public void reset() {
		// Ensure the table insets reflect the current borders.
		gridManager.update();
		// Refresh row layout / span cells
		for (int i = 0; i < getRowCount(); i++)
			if (getView(i) instanceof TableRowView)
				getRow(i).refresh();
		layoutValid = false;
		preferenceChanged(null, true, true);
	}

	/**
	 * @return the style sheet of this view's HTML document.
	 */
	@Override
	protected StyleSheet getStyleSheet() {
		return ((HTMLDocument) getDocument()).getStyleSheet();
	}

	@Override
	public void setParent(final View parent) {
		if (resizeHandler != null)
			resizeHandler.setTargetView(parent);
		super.setParent(parent);
		// View attributes resolve through the parent, so they are loaded after super.setParent.
		setPropertiesFromAttributes();
	}

	@Override
	protected SizeRequirements calculateMinorAxisRequirements(final int axis, SizeRequirements r) {
		ensureLayout();
		ensureLayout();
		// We need to determine the amount of cells that can properly fit in the span space available, and handle the spanning cases as well.
		for (final SizeRequirements layoutChunk : layoutChunks) {
			// Chunks are widened with max and narrowed with min in place, so they are reset each
			// pass. Otherwise sizes from earlier content could only grow.
			layoutChunk.minimum = 0;
			layoutChunk.preferred = 0;
			layoutChunk.maximum = Integer.MAX_VALUE;
		}
		boolean needsSpans = false;
		for (int i = 0; i < tableSlotViews.size(); i++) {
			final TableRowView row = getRow(i);
			if (row != null) {
				for (int j = 0; j < row.getViewCount(); j++) {
					final View view = row.getView(j);
					if (!(view instanceof TableCellView))
						continue;
					final TableCellView cellView = (TableCellView) view;
					final int col = cellView.getColumn();
					// Single-column cells are measured first because calculateSpanSizes divides a
					// spanning cell's size according to the columns' existing requirements.
					if (getViewSpan(cellView, HTML.Attribute.COLSPAN) == 1) {
						final SizeRequirements req = layoutChunks[col];
						// Single column cells first; spanning cells are handled once all of these are done.
						req.minimum = (int) Math.max(cellView.getMinimumSpan(axis), req.minimum);
						req.preferred = (int) Math.max(cellView.getPreferredSpan(axis), req.preferred);
						req.maximum = (int) Math.min(cellView.getMaximumSpan(axis), req.maximum);
					} else
						needsSpans = true;
				}
			}
		}
		if (needsSpans)
			for (int i = 0; i < tableSlotViews.size(); i++) {
				final TableRowView row = getRow(i);
				if (row == null)
					continue;
				for (int j = 0; j < row.getViewCount(); j++) {
					final View view = row.getView(j);
					if (!(view instanceof TableCellView))
						continue;
					final TableCellView cellView = (TableCellView) view;
					final int col = cellView.getColumn();
					final int span = getViewSpan(cellView, HTML.Attribute.COLSPAN);
					if (span <= 1)
						continue;
					int sum = 0, sumPreferred = 0;
					for (int k = col; k < col + span; k++) {
						final SizeRequirements req = layoutChunks[k];
						sum += req.minimum;
						sumPreferred += req.preferred;
					}
					// Spread the cell's minimum span over its columns unless they already exceed it.
					if (!(sum > cellView.getMinimumSpan(axis))) {
						final int[] spans = calculateSpanSizes(col, span, cellView.getMinimumSpan(axis));
						for (int k = col; k < col + span; k++) {
							final SizeRequirements req = layoutChunks[k];
							req.minimum = Math.max(spans[k - col], req.minimum);
							req.preferred = Math.max(req.minimum, req.preferred);
							req.maximum = Math.max(req.preferred, req.maximum);
						}
					}
					// Likewise for the preferred span.
					if (!(sumPreferred > cellView.getPreferredSpan(axis))) {
						final int[] previews = calculateSpanSizes(col, span, cellView.getPreferredSpan(axis));
						for (int k = col; k < col + span; k++) {
							final SizeRequirements req = layoutChunks[k];
							req.preferred = Math.max(previews[k - col], req.preferred);
							req.maximum = Math.max(req.preferred, req.maximum);
						}
					}
				}
			}
		// Handle the table size.
		if (r == null) {
			r = new SizeRequirements();
			minorRequirements = r;
		}
		long min = 0, pref = 0;
		int spacing = 0;
		for (int i = 0; i < layoutChunks.length; i++) {
			columnBand.setPosition(i);
			// We determine the maximum leading and trailing spacing, and add that to
			// the sum of the minimums and preferreds.
			spacing = Math.max(spacing, (int) columnBand.getLeadingSpacing());
			min += layoutChunks[i].minimum + spacing;
			pref += layoutChunks[i].preferred + spacing;
			spacing = (int) columnBand.getTrailingSpacing();
		}
		min += spacing;
		pref += spacing;
		r.minimum = (int) min;
		r.preferred = (int) pref;
		r.maximum = (int) pref;
		// If the attribute set has a width set in it, use that to indicate
		// the preferred size instead.
		AttributeSet attr = getAttributes();
		if (attr.getAttribute(CSS.Attribute.WIDTH) != null) {
			final LengthValue width = LengthValue.fromAttribute(attr.getAttribute(CSS.Attribute.WIDTH));
			applyCssSize(r, width);
		} else if (attr.getAttribute(HTML.Attribute.WIDTH) != null) {
			final LengthValue width = LengthValue.fromString(attr.getAttribute(HTML.Attribute.WIDTH).toString());
			applyCssSize(r, width);
		}
		tableRequest.minimum = r.minimum;
		tableRequest.preferred = r.preferred;
		tableRequest.maximum = r.maximum;
		r.alignment = alignment;
		shrinkRequirements(r, layoutChunks.length);
		return r;
	}

	@Override
	protected SizeRequirements calculateMajorAxisRequirements(final int axis, SizeRequirements request) {
		ensureLayout();
		rowBand.begin();
		if (request == null)
			request = new SizeRequirements();
		int min = 0, pref = 0;
		int spacing = 0;
		for (int i = 0; i < tableSlotViews.size(); i++) {
			rowBand.setPosition(i);
			// we determine the maximum leading and trailing spacing, and add that to
			// the sum of the minimums and preferreds
			spacing = Math.max(spacing, (int) rowBand.getLeadingSpacing());
			pref += rowBand.getPreferred() + spacing;
			min += rowBand.getMinimum() + spacing;
			spacing = (int) rowBand.getTrailingSpacing();
		}
		pref += spacing;
		request.minimum = (int) min + spacing;
		request.preferred = (int) pref;
		request.maximum = (int) pref;
		// If the attribute set has a height set in it, use that to indicate
		// the height instead.
		final AttributeSet sas = getAttributes();
		if (sas.getAttribute(CSS.Attribute.HEIGHT) != null) {
			final LengthValue height = LengthValue.fromAttribute(sas.getAttribute(CSS.Attribute.HEIGHT).toString());
			applyCssSize(request, height);
		} else if (sas.getAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT) != null) {
			final LengthValue height = LengthValue.fromString(sas.getAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT).toString());
			applyCssSize(request, height);
		}
		if (!collapsed)
			shrinkRequirements(request, tableSlotViews.size() - 1);
		return request;
	}

	/**
	 * Takes one pixel per column off the width, and one per gap between rows off the height. For
	 * example, 3 columns with preferred 300 give 297.
	 */
	private static void shrinkRequirements(final SizeRequirements r, final int cnt) {
		r.preferred -= cnt;
		r.minimum -= cnt;
		r.maximum -= cnt;
	}

	/**
	 * Percentages are ignored here. A fixed length below the content minimum pins all three values
	 * to the minimum: minimum 120 with width 100 gives 120/120/120. Otherwise all three become the
	 * length: width 200 gives 200/200/200.
	 */
	private static void applyCssSize(final SizeRequirements r, final LengthValue value) {
		if (value != null && !value.isPercent())
			if (value.getValue() < r.minimum)
				r.preferred = r.maximum = r.minimum;
			else {
				r.minimum = (int) value.getValue();
				r.preferred = (int) value.getValue();
				r.maximum = (int) value.getValue();
			}
	}

	/**
	 * Calculate how the span allocates across the columns.
	 * @param min the beginning column.
	 * @param column the number of columns spanned, greater than zero.
	 * @param total the total amount to distribute to the span.
	 */
	private int[] calculateSpanSizes(final int min, final int column, final float total) {
		final SizeRequirements[] array = new SizeRequirements[column];
		System.arraycopy(layoutChunks, min, array, 0, column);
		final int[] offsets = new int[column], spans = new int[offsets.length];
		// Splits total over the spanned columns in proportion to their current requirements. Only
		// the spans are used, not the offsets.
		SizeRequirements.calculateTiledPositions((int) total, null, array, offsets, spans);
		return spans;
	}

	/**
	 * Flattens rows and other slots into cells, descending into custom tag wrappers without adding
	 * them. Returns the next slot index. setStartColumn receives the slot's index in cells, which
	 * assumes cells held no other table's slots; ensureLayout clears it first.
	 */
	private static int collectCells(final View view, int nextRow, final Collection<View> cells) {
		for (int i = 0; i < view.getViewCount(); i++) {
			final View v2 = view.getView(i);
			if (v2 instanceof TableRowView) {
				final TableRowView rowView = (TableRowView) v2;
				cells.add(rowView);
				// Reflect the latest changes in the row model.
				rowView.clearOccupied();
				rowView.setStartColumn(cells.size() - 1);
				rowView.setColumnSpan(nextRow);
				nextRow++;
			} else if (v2.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof CustomHtmlTag)
				nextRow = collectCells(v2, nextRow, cells);
			else {
				// Normal flow text with no row structures.
				cells.add(v2);
				nextRow++;
			}
		}
		return nextRow;
	}

	private void ensureLayout() {
		gridManager.update();
		// The slot list and column arrays are rebuilt only after replace, forwardUpdate, reset or
		// invalidateLayout clear the flag. Border insets are refreshed on every call.
		if (!layoutValid) {
			// Refresh the annotations.
			updateAnnotations();
			// Refresh the border info for layout.
			final ImmutableInsets insets = gridManager.getInsets();
			setInsets((short) insets.top, (short) insets.left, (short) insets.bottom, (short) insets.right);
			tableSlotViews.clear();
			hasRowSpan = false;
			collectCells(this, 0, tableSlotViews);
			rowCount = 0;
			accumulatedPercentages = 0;
			// Create/refresh the layout structure.
			for (int slot = 0; slot < tableSlotViews.size(); slot++) {
				final TableRowView viewOfTheRow = getRow(slot);
				fillCells(slot, viewOfTheRow, viewOfTheRow);
			}
			// Establish constraints and initial layout structures.
			maximumSpans = new int[rowCount];
			maximumOffsets = new int[rowCount];
			layoutChunks = new SizeRequirements[rowCount];
			for (int i = 0; i < layoutChunks.length; i++) {
				layoutChunks[i] = new SizeRequirements();
				layoutChunks[i].maximum = Integer.MAX_VALUE;
			}
			layoutValid = true;
		}
	}

	/**
	 * Assigns columns to the cells of a row, marking the columns they occupy.
	 * @param index the slot index of the row.
	 * @param row the row whose occupied columns are tracked.
	 * @param nextView the view whose children are scanned for cells.
	 */
	private void fillCells(final int index, final TableRowView row, final View nextView) {
		// Percentages are summed per row, so each call starts again from zero.
		accumulatedPercentages = 0f;
		for (int i = 0; nextView != null && i < nextView.getViewCount(); i++) {
			final View cellView = nextView.getView(i);
			if (cellView instanceof TableCellView) {
				final TableCellView tcv = (TableCellView) cellView;
				final AttributeSet cellAttrs = tcv.getAttributes();
				LengthValue width;
				if (cellAttrs.getAttribute(CSS.Attribute.WIDTH) != null && (width = LengthValue.fromAttribute(cellAttrs.getAttribute(CSS.Attribute.WIDTH))) != null && width.isPercent())
					accumulatedPercentages += width.resolve(100f);
				int start;
				// Columns already marked by rowspans from earlier rows are skipped. If row 0 has a
				// rowspan-2 cell in column 0, the first cell of row 1 lands in column 1.
				for (start = 0; row.isOccupied(start); start++) {
				}
				final int span = getViewSpan(tcv, HTML.Attribute.COLSPAN);
				final int rowspan = getViewSpan(tcv, HTML.Attribute.ROWSPAN);
				if (rowspan > 1)
					hasRowSpan = true;
				tcv.setColumn(start);
				final boolean isSpanning = rowspan > 1;
				// A rowspan marks its columns in each following row it covers. Rows beyond the
				// last slot give null and are skipped, so an oversized rowspan does not fail.
				for (int r = 0; r < rowspan; r++) {
					final TableRowView pendingRow = getRow(index + r);
					if (pendingRow == null)
						continue;
					if (isSpanning)
						pendingRow.markNeedsLayout();
					for (int c = 0; c < span; c++)
						pendingRow.markOccupied(start + c);
				}
				// The field ends up holding the number of columns: the furthest column any cell
				// reaches.
				rowCount = Math.max(rowCount, start + span);
			} else if (cellView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof CustomHtmlTag)
				fillCells(index, row, cellView);
		}
	}

	/**
	 * Row view for the supplied index.
	 * @param index the table slot requested.
	 * @return the corresponding info for that index.
	 */
	public TableRowView getRow(final int index) {
		return index < tableSlotViews.size() && (tableSlotViews.get(index) instanceof TableRowView) ? (TableRowView) tableSlotViews.get(
				index) : null;
	}

	public int getRowCount() {
		return tableSlotViews.size();
	}

	/**
	 * @return the table's minor axis size requirements.
	 */
	public SizeRequirements getTableRequirements() {
		return tableRequest;
	}

	public int getSpanSize(final int start, final int end) {
		final TableRowView row1 = getRow(start);
		final TableRowView row2 = getRow(end);
		if (row1 == null || row2 == null)
			return 0;
		final int y1 = row1.getColumnSpan(), y2 = row2.getColumnSpan();
		// Height from the top of the start row to the bottom of the end row. It uses the indexes
		// stored by collectCells, and is 0 when either index is not a row.
		return (getOffset(View.Y_AXIS, y2) - getOffset(View.Y_AXIS, y1)) + getSpan(View.Y_AXIS, y2);
	}

	public static int getColspan(final View view) {
		return getViewSpan(view, HTML.Attribute.COLSPAN);
	}

	public static int getColspan(final Element element) {
		return getElementSpan(element, HTML.Attribute.COLSPAN);
	}

	public static int getRowspan(final View view) {
		return getViewSpan(view, HTML.Attribute.ROWSPAN);
	}

	private static int getViewSpan(final View view, final HTML.Attribute spanAttribute) {
		return getElementSpan(view.getElement(), spanAttribute);
	}

	private static int getElementSpan(final Element element, final HTML.Attribute spanAttribute) {
		try {
			final int val = ElementUtils.getAttributeAsInt(element, spanAttribute);
			// A missing attribute (-1) or an unparsable one counts as a span of 1.
			return (val == -1) ? 1 : val;
		} catch (final NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Layouts the columns within the given area.
	 * @param targetScreenWidth the total span available for layout.
	 * @param currentXLocation the axis being laid out.
	 * @param columnOffsets output argument for the column array offsets.
	 * @param columnSpans output argument for each column's span.
	 */
	@Override
	protected void layoutMinorAxis(final int targetScreenWidth, final int currentXLocation, final int[] columnOffsets, final int[] columnSpans) {
		// Update the margin so that lists are correctly formatted.
		final float nestedListMargin = ViewUtils.findContainingBlock(this).getIndent(this);
		// The left inset is the containing block's list indent plus the border inset, so nested
		// lists shift the table.
		setInsets(getTopInset(), (short) (nestedListMargin + (short) gridManager.getInsets().left), getBottomInset(), getRightInset());

		// When the table has a fixed width, relayout the parent if the list indent changed.
		if (minorRequirements.preferred == minorRequirements.minimum && minorRequirements.preferred == minorRequirements.maximum) {
			// The indent moves a fixed-width table without changing its requirements, so the
			// parent is told to relayout only when the indent differs from the last one seen.
			if (nestedListMargin != cachedAlignment) {
				cachedAlignment = nestedListMargin;
				preferenceChanged(this, true, false);
			}
		} else
			cachedAlignment = 0f;

		// Must run before the column layout, which writes into maximumOffsets and maximumSpans
		// sized here.
		ensureLayout();
		// Tell the rows their layout has changed.
		for (int i = 0, nrows = getRowCount(); i < nrows; i++) {
			final TableRowView row = getRow(i);
			if (row != null)
				row.layoutChanged(currentXLocation);
		}
		// Perform the layout of the columns.
		columnBand.setTable(getElement());
		columnBand.layout(maximumOffsets, maximumSpans, targetScreenWidth);
		distributeExtra(columnBand, targetScreenWidth);
		super.layoutMinorAxis(targetScreenWidth, currentXLocation, columnOffsets, columnSpans);
	}

	/**
	 * Lays out the rows along the major axis.
	 * @param targetScreenOffset the major axis span to allocate.
	 * @param targetScreenSpan the axis being laid out.
	 * @param slotArray output argument for the table slots.
	 * @param slotSpans output argument for the table slot spans.
	 */
	@Override
	protected void layoutMajorAxis(final int targetScreenOffset, final int targetScreenSpan, final int[] slotArray, final int[] slotSpans) {
		// The first argument is used as the total height to spread over the rows.
		rowBand.layout(slotArray, slotSpans);
		distributeExtra(rowBand, targetScreenOffset);
	}

	@Override
	public void replace(final int offset, final int length, final javax.swing.text.View[] views) {
		super.replace(offset, length, views);
		layoutValid = false;
	}

	public void invalidateLayout() {
		layoutValid = false;
	}

	@Override
	protected void forwardUpdate(final DocumentEvent.ElementChange ec, final DocumentEvent event, final Shape shape, final ViewFactory f) {
		super.forwardUpdate(ec, event, shape, f);
		layoutValid = false;
		// Repaint the area of the table.
		if (shape != null) {
			final Component container = getContainer();
			if (container != null) {
				final Rectangle r = ViewUtils.toRectangle(shape);
				container.repaint(r.x, r.y, r.width, r.height);
			}
		}
	}

	/**
	 * Positions the slots of the given layout, spreading any extra or missing space over them.
	 * @param cb the row or column construct to distribute the extra space from.
	 * @param totalSpace the space to stretch the cells across this major axis.
	 */
	private void distributeExtra(final SpanLayout cb, final int totalSpace) {
		cb.reset();
		int pos = 0;
		long preferred = 0, max = 0, min = 0;
		while (cb.advance()) {
			// Neighbouring spacings overlap rather than add: the gap is the larger of the previous
			// trailing and this leading spacing.
			int spacing = Math.max(pos, (int) cb.getLeadingSpacing());
			if (collapsed)
				spacing--;
			cb.setStart(spacing);
			cb.setEnd((int) cb.getPreferred());
			preferred += cb.getEnd() + cb.getStart();
			min += cb.getMinimum() + cb.getStart();
			max += cb.getMaximum() + cb.getStart();
			pos = (int) cb.getTrailingSpacing();
		}
		preferred += pos;
		max += pos;
		min += pos;
		// Determine how much each slot needs to expand/narrow to compensate for extra/shortfall.
		final long diff = totalSpace - preferred;
		float ratio = 0f;
		if (diff != 0)
			ratio = Math.max(Math.min(diff / (diff > 0 ? (float) (max - preferred) : preferred - min), 1.0f), -1.0f);
		// Now actually expand/narrow the slot.
		cb.reset();
		int offset = 0;
		while (cb.advance()) {
			final int start = offset + cb.getStart();
			cb.setStart(start);
			// Each slot's share is in proportion to its own room. With ratio 0.5, a slot with end
			// 100 and maximum 200 gains 50. With ratio -0.5, a slot with end 100 and minimum 60
			// loses 20.
			final int amount = Math.round(ratio * (ratio > 0 ? (int) cb.getMaximum() - cb.getEnd() : cb.getEnd() - (int) cb.getMinimum()));
			int end = (int) Math.min(cb.getEnd() + amount, cb.getMaximum());
			if (diff < 0)
				end--;
			final boolean isLast = isLastSlot(cb);
			if (collapsed) {
				end++;
				if (isLast)
					end++;
			}
			cb.setEnd(end);
			// Maximums can be Integer.MAX_VALUE, since column chunks start there, so the sum is
			// done in long and capped to avoid wrapping negative.
			offset = (int) Math.min((long) start + cb.getEnd(), Integer.MAX_VALUE);

			// Tidy up for collapsed mode.
			if (collapsed && isLast && offset == totalSpace)
				cb.setEnd(end + 1);
			else if (collapsed && isLast && offset > totalSpace)
				cb.setEnd(end - (offset - totalSpace - 1));
		}
	}

	/**
	 * Evaluate whether the current slot of the layout is the last column, or the last row followed only by custom tag slots.
	 * @param layout the row or column layout being positioned.
	 * @return <code>true</code> if the current slot is the last one.
	 */
	private boolean isLastSlot(final SpanLayout layout) {
		final int index = layout.getIndex();
		// For rows, trailing CustomTagView slots do not count, so the last real row gets the
		// collapsed-border extra pixel.
		if (layout instanceof TableColumnLayout)
			return index == layout.getSpanCount() - 1;
		if (tableSlotViews.get(index) instanceof CustomTagView)
			return false;
		for (int i = index + 1; i < layout.getSpanCount(); i++)
			if (!(tableSlotViews.get(i) instanceof CustomTagView))
				return false;
		return true;
	}

	@Override
	public int getResizeWeight(final int axis) {
		return 1;
	}

	@Override
	public void paint(final Graphics g, final Shape allocation) {
		if (resizeHandler != null)
			resizeHandler.updateHandles(this, allocation);
		gridlinePainter.paint(g, allocation);

		final Rectangle alloc = allocation.getBounds();
		final int n = getViewCount();
		adjustForCaption(alloc);
		for (int i = 0; i < n; i++)
			getView(i).paint(g, getChildAllocation(i, allocation));
		// Take into account the offset of the margins when painting the grid.
		final float nestedListMargin = ViewUtils.findContainingBlock(this).getIndent(this);
		alloc.x += (int) nestedListMargin;
		alloc.width -= (int) nestedListMargin;
		// Do the cell painting (table gridlines) here.
		gridManager.paint(g, alloc);
		annotationManager.paint(g, allocation);
	}

	public void adjustForCaption(final Rectangle alloc) {
		final View cap = getView(0);
		if (cap instanceof CaptionView) {
			final CaptionView view = (CaptionView) cap;
			// The caption's height with its insets plus one pixel is taken off the top, so
			// gridlines start below the caption.
			final int h = ((int) cap.getPreferredSpan(View.Y_AXIS)) + view.getTopInset() + view.getBottomInset() + 1;
			alloc.setBounds(alloc.x, alloc.y + h, alloc.width, alloc.height - h);
		}
	}

	@Override
	protected View getViewAtPosition(final int pos, final Rectangle a) {
		final int n = getViewCount();
		for (int i = 0; i < n; i++) {
			final View v = getView(i);
			if ((v.getStartOffset() <= pos) && (pos < v.getEndOffset())) {
				allocateChild(a, i);
				return v;
			}
		}
		if (pos == getEndOffset()) {
			// The end offset belongs to the last child.
			allocateChild(a, n - 1);
			return getView(n - 1);
		}
		return null;
	}

	/**
	 * Only allocates when a rectangle is given.
	 */
	private void allocateChild(final Rectangle alloc, final int index) {
		if (alloc != null)
			childAllocation(index, alloc);
	}

	@Override
	protected View getViewAtPoint(final int x, final int y, final Rectangle a) {
		// look for a location that contains the point
		final int n = getViewCount();
		final Rectangle ar = new Rectangle();
		for (int i = 0; i < n; i++) {
			ar.setBounds(a);
			childAllocation(i, ar);
			final View view = getView(i);
			final View child;
			// Rows are asked for a cell at the point first. If none is found, the default child
			// lookup applies.
			if (view instanceof TableRowView && (child = ((TableRowView) view).getViewAt(x, y, ar)) != null) {
				a.setBounds(ar);
				return child;
			}
		}
		return super.getViewAtPoint(x, y, a);
	}

	@Override
	public int getNextVisualPositionFrom(final int pos, final Position.Bias b, final Shape a, final int direction, final Position.Bias[] biasRet) throws BadLocationException {
		final int pos2 = NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
		return pos2;
	}

	@Override
	public java.awt.Shape modelToView(final int pos, final java.awt.Shape shape, final javax.swing.text.Position.Bias bias) throws javax.swing.text.BadLocationException {
		final EditorCaret caret = (EditorCaret) ((JTextComponent) getContainer()).getCaret();
		final int curDepth = caret.getDepth();
		// When the caret sits on the table element itself, a one-pixel caret is drawn at the left
		// edge. At the table end or the document end it is drawn at the right edge instead.
		if (caret.getDot() == pos && caret.getElementAt(pos, bias, curDepth) == getElement()) {
			final Rectangle r = ViewUtils.toRectangle(shape);
			if (pos != getEndOffset() && pos != getDocument().getLength())
				r.width = 1;
			else {
				r.x += r.width - 1;
				r.width = 1;
			}
			return r;
		}
		return super.modelToView(pos, shape, bias);
	}

	@Override
	protected void loadChildren(final ViewFactory f) {
		if (f == null)
			return;
		// Do the view tree collection, pruning pointless elements.
		final Element el = getElement();
		final int n = el.getElementCount();
		final List col = new ArrayList(n);
		for (int i = 0; i < n; i++) {
			final Element e = el.getElement(i);
			// Children containing no row or caption get a placeholder view, so every element keeps
			// a child view.
			if (!collectRows(f, e, col))
				col.add(new CustomTagView(e)); // Elements without rows or captions.
		}

		if (n > 0) {
			final View[] added = new View[col.size()];
			col.toArray(added);
			// replace also clears layoutValid, so the next measurement rebuilds the slots.
			replace(0, 0, added);
		}
	}

	/**
	 * Creates views for the rows and captions found under the supplied element.
	 * @return whether any row or caption was found.
	 */
	private boolean collectRows(final ViewFactory f, final Element e, final List cols) {
		final Object attr = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
		if (attr == HTML.Tag.TR || attr == HTML.Tag.CAPTION) {
			cols.add(f.create(e));
			return true;
		} else {
			boolean rowFound = false;
			for (int i = 0; i < e.getElementCount(); i++) {
				final boolean childRowFound = collectRows(f, e.getElement(i), cols);
				rowFound = rowFound || childRowFound;
			}
			return rowFound;
		}
	}

	final ResizeHandler getResizeHandler() {
		return resizeHandler;
	}

	public AbstractBoxView getGridManager() {
		return gridManager;
	}

	@Override
	public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] bias) {
		final int inner = super.viewToModel(x, y, a, bias);
		final StyledDocument doc = (StyledDocument) getElement().getDocument();
		final Element ourBase = doc.getCharacterElement(inner);
		final Element table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, ourBase);
		// A caption is only recognised as the table's first element. Its end offset counts as
		// inside.
		final boolean captionClick = table != null && ElementUtils.getTag(table.getElement(0)) == HTML.Tag.CAPTION && inner >= table.getElement(0).getStartOffset() && inner <= table.getElement(0).getEndOffset();
		if (captionClick) {
			// Place the caret after a caption when it is clicked on.
			bias[0] = javax.swing.text.Position.Bias.Forward;
			return table.getElement(0).getEndOffset();
		} else if (table != null && "eljcustomtag".equals(ourBase.getName())) {
			// Step past the tbody markers.
			if ("tbody".equals(ourBase.getAttributes().getAttribute(HTML.Attribute.SRC)))
				return inner + 1;
			else if ("/tbody".equals(ourBase.getAttributes().getAttribute(HTML.Attribute.SRC)))
				return inner - 1;
		}
		return inner;
	}

	// -- Annotatable interface -------------------------------------------------------------------------------------------------------------

	/** Handle annotations to the main component of this view. */
	private ViewAnnotationManager annotationManager;

	@Override
	public void setViewAnnotationManager(final ViewAnnotationManager viewAnnotationManager) {
		this.annotationManager = viewAnnotationManager;
	}

	/**
	 * Refreshes the annotations of this view.
	 */
	public void updateAnnotations() {
		annotationManager.refresh(this);
	}

	@Override
	public Cursor getCursorFor(final MouseEvent evt, final int annotationIndex, final Point pt, final Rectangle allocation) {
		return annotationManager.getCursor(evt, annotationIndex, allocation, pt);
	}

	@Override
	public String getToolTipText(final float x, final float y, final Shape allocation) {
		return annotationManager.getToolTipText(x, y, ViewUtils.toRectangle(allocation));
	}

	@Override
	public Rectangle getInsideAllocation(final Shape allocation) {
		return super.getInsideAllocation(allocation);
	}

	/**
	 * Convenience method for structures that require this data without duplicating storage.
	 * @return the internally managed container of table slot views.
	 */
	List<View> getChildViews() {
		return tableSlotViews;
	}

	@Override
	public boolean valid() {
		return gridlinePainter.isReady();
	}
}
