/*
 * Works out pixel widths for table columns from percentage widths on the cells, then supplies them
 * to the column layout that TableLayoutBase drives through reset/advance and the get/set
 * accessors. layout() stores the start and end arrays, clears the widths and calls
 * distributeWidths on the last display row of the TableGrid. That method reads cell widths, splits
 * leftover space among columns that got no width, and on its outermost call nudges columns until
 * they sum to the target. The walk shares rowSpanStack, a stack of column steps, between
 * cellsAt/pushColumnStep and the loop that consumes them. getPreferred and getMaximum then report
 * those widths in place of the columns' own requirements.
 */
package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.TransformerFunction;

import java.util.Iterator;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class TableColumnLayout extends TableLayoutBase
{
    /**
     * Grid of cell elements indexed by (row, column), replaced by setTable.
     */
    private TableGrid layout;

    /**
     * Holds the column step pushed for each visited cell; distributeWidths peeks it right after a
     * push and pops it to advance, and recursive calls share it.
     */
    final Stack<Integer> rowSpanStack;

    /**
     * Width computed per column, sized to columnRequirements; zero means no width was derived and
     * the column keeps its own requirements.
     */
    private int[] widths;

    private int[] xs;

    private int[] ys;

    /**
     * True when the table element is right-to-left, in which case reset and advance walk the
     * columns from last to first.
     */
    private final boolean tabular;

    public TableColumnLayout(TableView table)
    {
        super(table);
        rowSpanStack = new Stack<Integer>();
        // The grid is built from the table's element and has to be rebuilt when the table changes.
        this.layout = new TableGrid(table.getElement());
        tabular = BidiUtils.isRightToLeft(tableView.getElement());
    }

    /**
     * Only the grid is replaced; widths and the start and end arrays stay until the next layout
     * call.
     */
    public final void setTable(final Element table)
    {
        this.layout = new TableGrid(table);
    }

    /**
     * Walks columns span0 onward in one row, turning percentage widths into pixels of spanTotal
     * and storing them in widths. When the step pushed for a cell is above 1, it recurses on the
     * row above over that cell's columns, passing the cell's pixel width as the new target
     * spanPles. Afterwards it spreads the rest of spanPles over zero-width columns. On the
     * outermost call, where spanTotal equals spanPles, it adjusts columns within their min/max
     * spans so the widths add up to spanPles.
     */
    private void distributeWidths(final int row, int spanTotal, int spanPles, int span0, final int spanLimit)
    {
        boolean hasPercentage = false;
        // Absolute column being visited; the loop stops once it reaches spanLimit or no step is
        // left on the stack.
        int spanCounter = span0;
        if (spanCounter < spanLimit)
        {
            do
            {
                final int dim = spanCounter;

                // Each visited cell records on the stack how many columns to advance past it.
                for (Iterator<Element> iterator = cellsAt(row, dim).mapThen(new TransformerFunction<Element, Element>()
                {
                    public Element transform(Element cell)
                    {
                        pushColumnStep(cell, row, dim);
                        return cell;
                    }
                }, new TransformerFunction<Element, Element>()
                {
                    public Element transform(Element oa)
                    {
                        return oa;
                    }
                }).iterator(); iterator.hasNext(); )
                {
                    Element element = iterator.next();
                    if ((ElementUtils.isATableCell(element)))
                    {
                        AttributeSet attrs = element.getAttributes();

                        // The CSS width wins; the HTML width attribute is only read when no CSS
                        // length parsed.
                        LengthValue lv = LengthValue.parse(attrs.getAttribute(CSS.Attribute.WIDTH));

                        if (((lv == null) && (attrs.isDefined(HTML.Attribute.WIDTH))))
                        {
                            lv = LengthValue.parse(attrs.getAttribute(HTML.Attribute.WIDTH));
                        }

                        if ((lv != null) && (lv.isPercentage()))
                        {
                            hasPercentage = true;
                            float percentage = lv.resolve(spanTotal);
                            int rowspan;
                            if (tableView.totalPercentWidth > 100.0F)
                            {
                                // When the table's percentages exceed 100 they are scaled down
                                // proportionally, e.g. 60% with a 120% total on 600 pixels gives
                                // 60 / 120 * 600 = 300.
                                percentage = lv.resolve(100.0F) / tableView.totalPercentWidth * spanTotal;
                            }
                            if ((rowspan = rowSpanStack.peek()) > 1)
                            {
                                if (row - 1 >= 0)
                                {
                                    distributeWidths(row - 1, spanTotal, (int) percentage, spanCounter, rowspan);
                                }
                            }
                            else
                            {
                                int colspan;
                                if ((colspan = TableView.getColspan(element)) == 1)
                                {
                                    widths[spanCounter] = (int) percentage;
                                }
                                else
                                {
                                    // A spanning cell takes its width minus what the earlier
                                    // columns it covers already hold, at least 1: a 300-pixel cell
                                    // over columns 3 to 5 with 100 in each of 3 and 4 leaves 100
                                    // for column 5.
                                    int remainingWidth = Math.max((int) percentage - sumRange(widths, spanCounter - colspan + 1, spanCounter), 1);
                                    widths[spanCounter] = remainingWidth;
                                }
                            }
                        }
                    }
                }

                // Popping the step moves past every column the cell covers; with nothing pushed
                // (no cell at this column) the walk ends.
                if (!rowSpanStack.isEmpty())
                    spanCounter += rowSpanStack.pop();
                else
                    spanCounter = spanLimit;
            }
            while (spanCounter < spanLimit);
        }
        if (hasPercentage)
        {
            // The range checked is span0 plus spanLimit columns, counted from span0.
            int endOfLoop = span0 + spanLimit;

            int delta = 0;
            int emptyColumns = 0;
            for (int i = span0; i < endOfLoop; i++)
            {
                if (widths[i] == 0)
                    emptyColumns++;
                else
                    delta += widths[i];
            }

            if (emptyColumns > 0)
            {
                int numerator = spanPles - delta;
                // Integer division drops the remainder: 600 pixels with 200 used and two empty
                // columns gives each empty column 200.
                int average = numerator / emptyColumns;
                for (int i = span0; i < endOfLoop; i++)
                    if (widths[i] == 0)
                        widths[i] = average;
            }

            // Only when this is the first time through do we worry about changing the width of parent row(s)
            if (spanTotal == spanPles)
            {
                // cellsAt yields at most one cell, the one in column 0 of this row; its TR
                // ancestor selects the matching row view.
                for (Element tableRow : cellsAt(row, 0))
                {
                    Element parentRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, tableRow);
                    Maybe<TableRowView> eligibleRows = Maybe.none();
                    for (Iterator<?> childViews = tableView.getChildViews().iterator(); childViews.hasNext(); )
                    {
                        View childView = (View) childViews.next();
                        if (childView instanceof TableRowView && childView.getElement().equals(parentRow))
                        {
                            eligibleRows = Maybe.some((TableRowView) childView);
                            break;
                        }
                    }

                    for (TableRowView rowView : eligibleRows)
                    {
                        int sumColumns = 0;
                        for (int i : widths)
                        {
                            sumColumns += i;
                        }

                        if (sumColumns != spanPles)
                        {
                            // Cells are adjusted from the rightmost backwards, each only as far as
                            // its view allows, until the total hits the target.
                            for (int cellIndex = rowView.getViewCount() - 1; cellIndex >= 0; cellIndex--)
                            {
                                View row2View = rowView.getView(cellIndex);
                                if (row2View instanceof TableCellView)
                                {
                                    float minSpan = row2View.getMinimumSpan(View.X_AXIS);
                                    float prefSpan = row2View.getPreferredSpan(View.X_AXIS);
                                    float maxSpan = row2View.getMaximumSpan(View.X_AXIS);
                                    int col = ((TableCellView) row2View).getColumn();
                                    int existingWidth = widths[col];

                                    int newWidth = 0;
                                    if (sumColumns > spanPles && existingWidth > minSpan)
                                    {
                                        // When too wide, a column shrinks by the excess but not
                                        // below its preferred span; a negative room counts as 0.
                                        newWidth = -1 * Math.max(0, Math.min((sumColumns - spanPles), (int) (existingWidth - prefSpan)));
                                    }
                                    else if (sumColumns < spanPles && existingWidth < maxSpan)
                                    {
                                        final int deficit = spanPles - sumColumns;
                                        final float surplusWidth = maxSpan - existingWidth;

                                        // A maximum span at or above Integer.MAX_VALUE counts as
                                        // unbounded, so the column takes the whole deficit.
                                        if (surplusWidth >= Integer.MAX_VALUE)
                                        {
                                            newWidth = deficit;
                                        }
                                        else
                                        {
                                            newWidth = Math.min(deficit, (int) surplusWidth);
                                        }
                                    }
                                    widths[col] += newWidth;
                                    sumColumns += newWidth;
                                }
                                if (sumColumns == spanPles)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums values[from] up to but excluding values[to]; an empty range (from >= to) gives 0.
     */
    private static int sumRange(int[] values, int from, int to)
    {
        int sum = 0;
        for (int i = from; i < to; i++)
        {
            sum += values[i];
        }
        return sum;
    }

    /**
     * Wraps the grid lookup so a position with no cell yields an empty Maybe instead of null.
     */
    final Maybe<Element> cellsAt(int row, int col)
    {
        final Element element = this.layout.getCell(row, col);
        if (element == null)
        {
            return Maybe.none();
        }
        else
        {
            return Maybe.some(element);
        }
    }

    /**
     * span0 here is the total pixel width; it is passed as both spanTotal and spanPles, which
     * makes this the outermost call, e.g. 600 gives distributeWidths(lastRow, 600, 600, 0,
     * columnCount).
     */
    public final void layout(int[] xs, int[] ys, int span0)
    {
        this.xs = xs;
        this.ys = ys;
        this.widths = new int[this.tableView.columnRequirements.length];
        int spanPles = span0;
        distributeWidths(this.layout.getDisplayRows() - 1, span0, spanPles, 0, this.tableView.columnCount);
    }

    @Override
    public final int getSpanCount()
    {
        return this.tableView.columnRequirements.length;
    }

    @Override
    public final void reset()
    {
        // Starts one past the last column, so the first advance lands on the last column.
        if (this.tabular)
            this.currentColumn = this.xs.length;
        else
            super.reset();
    }

    @Override
    public final boolean advance()
    {
        if (this.tabular)
        {
            // Walking backwards, column 0 is the last one visited; further calls return false.
            if (this.currentColumn == 0)
            {
                return false;
            }
            this.currentColumn -= 1;

            return true;
        }
        else
            return super.advance();
    }

    @Override
    public final void setStart(int pos)
    {
        // xs holds column starts and ys holds column ends, both indexed by the current column and
        // owned by the caller of layout.
        this.xs[this.currentColumn] = pos;
    }

    @Override
    public final int getStart()
    {
        return this.xs[this.currentColumn];
    }

    @Override
    public final void setEnd(int pos)
    {
        this.ys[this.currentColumn] = pos;
    }

    @Override
    public final int getEnd()
    {
        return this.ys[this.currentColumn];
    }

    @Override
    public final float getMinimum()
    {
        return this.tableView.columnRequirements[this.currentColumn].minimum;
    }

    @Override
    public final float getPreferred()
    {
        // A derived width pins preferred and maximum to the same value, never below the minimum:
        // width 150 with minimum 80 gives 150, width 50 gives 80.
        if ((this.widths != null) && (this.widths[this.currentColumn] != 0))
            return Math.max(this.widths[this.currentColumn], this.tableView.columnRequirements[this.currentColumn].minimum);
        else
            return this.tableView.columnRequirements[this.currentColumn].preferred;
    }

    @Override
    public final float getMaximum()
    {
        if ((this.widths != null) && (this.widths[this.currentColumn] != 0))
            return Math.max(this.widths[this.currentColumn], this.tableView.columnRequirements[this.currentColumn].minimum);
        else
            return this.tableView.columnRequirements[this.currentColumn].maximum;
    }

    /**
     * Pushes the number of columns to advance past the given cell, leaving out the
     * columns of a spanning cell that lie left of the given column.
     */
    private void pushColumnStep(Element cell, int row, int col)
    {
        final int colspan = TableView.getColspan(cell);
        final int step;
        if (colspan > 1)
        {
            int previous = col - 1;
            Maybe<Element> before = cellsAt(row, previous);
            // Steps left while the same cell element fills the previous column, stopping at the
            // first column it does not cover or at -1.
            for (; previous >= 0 && before.isSome() && before.getOr(null) == cell; previous--, before = cellsAt(row, previous))
            {
            }
            // Skips the columns the cell covers left of col: a colspan-3 cell in columns 2 to 4
            // visited at column 3 stops at 1, so the step is 3 - 1 = 2 and the walk continues at
            // column 5.
            step = colspan - (col - previous - 1);
        }
        else
        {
            step = colspan;
        }
        rowSpanStack.push(step);
    }
}
