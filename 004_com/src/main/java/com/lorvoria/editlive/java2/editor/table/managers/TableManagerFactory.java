/*
 * Builds a TableManager whose collaborators all share one cell manager, with a single span
 * manager, created from that cell manager, shared by the row, column, splitter and merger
 * managers.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.editlive.java2.editor.table.DimensionParser;

public final class TableManagerFactory {
  public TableManager create() {
    final TableCellManager cellManager = new TableCellManager();
    final TableSpanManager spanManager = new TableSpanManager(cellManager);
    final TableRowManager rowManager = new TableRowManager(cellManager, spanManager);
    final TableColumnManager columnManager = new TableColumnManager(cellManager, spanManager);
    final DimensionParser parser = new DimensionParser();
    final TableCellSplitter cellSplitter = new TableCellSplitter(spanManager, cellManager, parser);
    final TableCellMerger cellMerger = new TableCellMerger(cellManager, spanManager);
    return new TableManager(spanManager, rowManager, columnManager, cellManager, cellSplitter, cellMerger);
  }
}
