package com.lorvoria.editlive.java2.editor.table.model;

import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.views.HiddenView;

import javax.swing.text.View;

/**
 * Builds a grid in which a cell that spans several rows or columns is stored at every model
 * position it covers. Hidden rows and hidden cells take up no position.
 */
public class ViewTableModel extends DefaultLorvoriaTableModel<View> {
    public ViewTableModel(View table) {
        // Allocates one model row slot per child view of the table. The rows themselves are
        // created lazily in ensureModelHasRow.
        super(new View[table.getViewCount()][]);

        int displayRow = 0;

        for (int row = 0; row < table.getViewCount(); row++) {
            View tr = table.getView(row);

            if (tr instanceof HiddenView) {
                continue;
            }

            int rowCells = tr.getViewCount();
            ensureModelHasRow(row, rowCells);
            int displayCol = 0;
            int rowRowSpan = 1;

            for (int col = 0; col < rowCells; col++) {
                //get the displayed cell in this row
                View td = tr.getView(col);

                //if this cell is considered invisible then continue
                if (td instanceof HiddenView) {
                    continue;
                }

                //get the colspan and rowspan for this cell
                int colspan = TableAction.getColspan(td.getElement());
                int rowspan = TableAction.getRowspan(td.getElement());
                rowRowSpan = Math.min(rowspan, rowRowSpan);

                //place the cell in every model position covered by its spans
                for (int d = 0; d < rowspan; d++) {
                    for (int c = 0; c < colspan; c++) {
                        //skip over already filled model cells
                        while (isFilled(displayRow + d, displayCol + c)) {
                            displayCol++;
                        }

                        //add the cell to the model
                        set(td, displayRow + d, displayCol + c);
                    }
                }
            }

            displayRow += rowRowSpan;
        }
    }

    /**
     * Allocates the model row at fromRow if it has not been created yet.
     */
    private void ensureModelHasRow(int fromRow, int cols) {
        // An existing row is kept as it is, not replaced.
        if (model[fromRow] == null) {
            model[fromRow] = new View[cols];
        }
    }

    public View[] createArray(int length) {
        return new View[length];
    }

    public View[][] createTwoDimensionalArray(int length) {
        return new View[length][];
    }
}
