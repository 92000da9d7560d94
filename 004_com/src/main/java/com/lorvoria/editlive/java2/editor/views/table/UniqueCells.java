/*
 * Collects the distinct cell views along one row or column of a table model, in order of first
 * appearance; both scans share one filter that drops nulls and repeats.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UniqueCells
{
    private UniqueCells() {}

    /**
     * Walks columns 0 to getDisplayColumns()-1; zero columns give an empty list, and a view
     * returned at several columns is kept once.
     */
    static Collection<ECellView> getUniqueCellsInRow(ViewTableModel model, int row)
    {
        List<ECellView> views = new ArrayList<ECellView>();
        for (int i = 0; i < model.getDisplayColumns(); i++)
        {
            ECellView view = new com.lorvoria.editlive.util.gui.ViewUtils().getCellView(model, row, i);
            if (shouldAdd(views, view))
            {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Walks rows 0 to getDisplayRows()-1 of the given column.
     */
    static Collection<ECellView> getUniqueCellsInColumn(ViewTableModel model, int col)
    {
        List<ECellView> views = new ArrayList<ECellView>();
        for (int i = 0; i < model.getDisplayRows(); i++)
        {
            ECellView view = new com.lorvoria.editlive.util.gui.ViewUtils().getCellView(model, i, col);
            if (shouldAdd(views, view))
            {
                views.add(view);
            }
        }
        return views;
    }

    private static boolean shouldAdd(List<ECellView> views, ECellView view)
    {
        // List.contains uses equals, so equal views count as repeats.
        return view != null && !views.contains(view);
    }
}
