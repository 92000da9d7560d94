/*
 * Lays a table view's child views out on a grid of View slots by the same rule TableGrid uses for
 * elements: each cell view fills every slot of its rowspan and colspan, and a column cursor skips
 * slots already taken. CustomTagView children are skipped, both as rows and as cells.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;

import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Parses a table view into a grid of cell views, taking colspan and rowspan
 * into account.
 */
public final class ViewGrid extends ArrayTableModel
{
  public ViewGrid(View el)
  {
    super(new View[el.getViewCount()][]);
    int real = 0;
    for (int d = 0; d < el.getViewCount(); d++)
    {
      View finalRow;
      if (!((finalRow = el.getView(d)) instanceof CustomTagView))
      {
        int cells = finalRow.getViewCount();
        // Row arrays are allocated by child index d and sized to the row's view count, while cells
        // are placed at grid row real.
        if (((View[][]) this.cells)[d] == null) ((View[][]) this.cells)[d] = new View[cells];
        int rspan = 1, col = 0;
        for (int cc = 0; cc < cells; cc++)
        {
          View c = finalRow.getView(cc);
          if (!(c instanceof CustomTagView))
          {
            int colspan = TableOperations.getCellAttribute(
              c.getElement(), HTML.Attribute.COLSPAN);
            int rowspan = TableOperations.getCellAttribute(
              c.getElement(), HTML.Attribute.ROWSPAN);
            // As in TableGrid, rspan never exceeds 1, so real advances one grid row per row view
            // that is not a CustomTagView.
            rspan = Math.min(rowspan, rspan);
            for (int rr = 0; rr < rowspan; rr++)
            {
              for (int cc0 = 0; cc0 < colspan; cc0++)
              {
                while (isFilled(real + rr, col + cc0)) col++;
                putCell(c, real + rr, col + cc0);
              }
            }
          }
        }
        real += rspan;
      }
    }
  }

  /**
   * Grid and rows are View arrays, matching the View[][] the constructor casts cells to.
   */
  @Override
  public final Object[][] createGrid(int rows)
  {
    return new View[rows][];
  }

  @Override
  public final Object[] createRow(int cols)
  {
    return new View[cols];
  }
}
