/*
 * Reports accessibility findings for HTML table elements in the document model. checkElement acts
 * only on TABLE elements. It records the table's start in _currentPosition. For tables with more
 * than one cell, it scans the grid for header mapping. It then always appends four manual-check
 * entries. Every error builder reads _currentPosition, so their results refer to whichever table
 * checkElement handled last. The error kind used for unmapped cells comes from
 * _tableMappingErrorType, which updateSettingsFromConfig or the setter can change.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class TableCheck implements AccessibilityCheck {

  /**
   * Start of the table being checked, shared by every error builder. As a Swing Position it moves
   * with later edits, so reported locations stay on the table's first character.
   */
  private Position _currentPosition;
  /**
   * Error kind passed to the WCAG 5.1 and 5.2 mapping errors; it starts at 1 and becomes 2 when
   * the configuration asks for warnings.
   */
  private int _tableMappingErrorType = 1;
  private final Translator translator;

  public TableCheck() {
    translator = new Translator(AccessStrings.class);
  }

  public Collection<AccessibilityError> checkElement(Element el, DocumentManager docManager, String encoding, boolean checkOutsideBody) throws BadLocationException {
    HTML.Tag tag = docManager.getElementInfo(el).getTag();
    if (tag == HTML.Tag.TABLE) {
      Collection<AccessibilityError> errors = new ArrayList<AccessibilityError>();

      // This must be set before any builder runs, because each builder reads this field instead of
      // taking a position argument; each table checked overwrites it.
      _currentPosition = el.getDocument().createPosition(el.getStartOffset());
      LorvoriaTableModel tableModel = docManager.getTableManager().getTableModel(el);

      // A one-cell table has nothing to map, so it gets only the manual checks below.
      if (!isTableWithSingleCell(tableModel)) {
        errors.addAll(checkForElementsNotCoveredByScopeHeaderOrId(tableModel));
      }

      errors.addAll(createManualCheckErrors(el));

      return errors;
    }
    // Non-table elements yield no findings.
    return Collections.emptyList();
  }

  /**
   * Builds the four manual-review entries added for every table, all anchored at _currentPosition
   * and the table element, kept in creation order.
   */
  Collection<AccessibilityError> createManualCheckErrors(Element el) {
    List<AccessibilityError> errors = new ArrayList<AccessibilityError>();

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      5,
                                      3,
                                      translator.getString(1349),
                                      translator.getString(1350),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-table-for-layout",
                                      _currentPosition, el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      5,
                                      4,
                                      translator.getString(1376),
                                      translator.getString(1376),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-layout",
                                      _currentPosition, el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      'G',
                                      translator.getString(1366),
                                      translator.getString(1400),
                                      _currentPosition,
                                      el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      'H',
                                      translator.getString(1367),
                                      translator.getString(1399),
                                      _currentPosition,
                                      el));

    return errors;
  }

  /**
   * Walks every display slot row by row and strikes cells off a pending collection when a header
   * covers them. A cell with scope=row covers itself and the cells to its right. A cell with
   * scope=col covers itself and the cells below it. A cell with no scope but with an id or headers
   * attribute covers only itself. In a 3x3 table whose top row cells all have scope=col, all nine
   * cells are struck off and no error is raised. With scope=col only on the top-left cell, the six
   * cells of the other two columns remain, so the mapping errors follow.
   */
  Collection<AccessibilityError> checkForElementsNotCoveredByScopeHeaderOrId(LorvoriaTableModel tableModel) {
    boolean tableHasScope = false;
    // A set, so errors that AccessibilityError's equals treats as the same are kept once.
    Collection<AccessibilityError> errors = new HashSet<AccessibilityError>();

    Collection allCellsToCheck = tableModel.getAllCells();

    // Declared outside the loops because its final value, the element at the last grid slot
    // visited, becomes the anchor element of the mapping errors.
    Element cellEl = null;
    for (int i = 0; i < tableModel.getDisplayRows(); i++) {
      for (int j = 0; j < tableModel.getDisplayColumns(); j++) {
        cellEl = tableModel.getElement(i, j);
        if (cellEl != null) {
          AttributeSet cellAttributes = cellEl.getAttributes();
          boolean hasScope = cellAttributes.isDefined("scope");
          // The complexity test runs once, at the first scoped cell found. If any cell has colspan
          // or rowspan, only the complex-table warning is returned, and the early return skips the
          // mapping errors.
          if (hasScope && !tableHasScope) {
            tableHasScope = true;
            if (tableIsComplex(tableModel)) {
              errors.add(getComplexTableWarning(cellEl));
              return errors;
            }
          }

          // Scope values other than row, col, rowgroup and colgroup leave the pending collection
          // unchanged, and a scoped cell is never struck off through the id or headers branch
          // below.
          if (hasScope) {
            // Lower-cased so that scope="COL" matches "col".
            String scopeAtt = cellAttributes.getAttribute("scope").toString().toLowerCase();
            //noinspection ConstantConditions
            if ("row".equals(scopeAtt)) {
              allCellsToCheck.removeAll(getRemainingCellsInRow(tableModel, i, j));
              //noinspection ConstantConditions
            } else if ("col".equals(scopeAtt)) {
              allCellsToCheck.removeAll(getRemainingCellsInColumn(tableModel, i, j));
            } else if ("rowgroup".equals(scopeAtt) || "colgroup".equals(scopeAtt)) {
              // rowgroup and colgroup aren't handled, so warn about a complex table instead.
              errors.add(getComplexTableWarning(cellEl));
              return errors;
            }
          } else if (cellAttributes.isDefined(HTML.Attribute.ID) || cellAttributes.isDefined("headers")) {
            allCellsToCheck.remove(cellEl);
          }
        }
      }
    }

    // Anything still pending after the scan is a cell no header covers.
    logMappingErrors(errors, allCellsToCheck, cellEl);

    return errors;
  }

  /**
   * Adds the WCAG 5.1 and 5.2 errors when any cells are left that aren't covered by a scope, id or headers attribute.
   */
  void logMappingErrors(Collection<AccessibilityError> errors, Collection allCellsToCheck, Element cellEl) {
    if (!allCellsToCheck.isEmpty()) {
      errors.add(getWCAG51Error(cellEl, _tableMappingErrorType));/* TODO: only on first one? */
      errors.add(getWCAG52Error(cellEl, _tableMappingErrorType));/* TODO: only on first one? */
    }
  }

  /**
   * True when any cell carries colspan or rowspan; the first such cell ends the scan.
   */
  private boolean tableIsComplex(LorvoriaTableModel tableModel) {
    Collection allCells = tableModel.getAllCells();
    for (Object allCell : allCells) {
      Element cell = (Element) allCell;
      AttributeSet cellAttributes = cell.getAttributes();
      if (cellAttributes.isDefined(HTML.Attribute.COLSPAN) || cellAttributes.isDefined(HTML.Attribute.ROWSPAN)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects the slots from colNum, the header cell itself, through the last display column of the
   * row; a slot with no element is added as null.
   */
  private Collection<Element> getRemainingCellsInRow(LorvoriaTableModel tableModel, int rowNum, int colNum) {
    Collection<Element> cells = new LinkedList<Element>();
    for (int i = colNum; i < tableModel.getDisplayColumns(); i++) {
      cells.add(tableModel.getElement(rowNum, i));
    }
    return cells;
  }

  /**
   * Collects the slots from rowNum, the header cell itself, through the last display row of the
   * column; a slot with no element is added as null.
   */
  private Collection<Element> getRemainingCellsInColumn(LorvoriaTableModel tableModel, int rowNum, int colNum) {
    Collection<Element> cells = new LinkedList<Element>();
    for (int i = rowNum; i < tableModel.getDisplayRows(); i++) {
      cells.add(tableModel.getElement(i, colNum));
    }
    return cells;
  }

  /**
   * Builds the WCAG 5.1 mapping error with the kind given by errorType, anchored at
   * _currentPosition and the given element.
   */
  AccessibilityError getWCAG51Error(Element element, int errorType) {

    return new AccessibilityError(errorType,
                                  8,
                                  64,
                                  5,
                                  1,
                                  translator.getString(1253),
                                  translator.getString(1254),
                                  "http://www.w3.org/TR/WCAG10-TECHS/#gl-table-markup",
                                  _currentPosition,
                                  element);
  }

  /**
   * Companion to the 5.1 error, raised together with it whenever uncovered cells remain.
   */
  AccessibilityError getWCAG52Error(Element element, int errorType) {
    return new AccessibilityError(errorType,
                                  8,
                                  64,
                                  5,
                                  2,
                                  translator.getString(1401),
                                  translator.getString(1402),
                                  "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-structure",
                                  _currentPosition,
                                  element);
  }

  /**
   * Raised in place of the mapping errors in two cases: scope appears in a table with spans, or a
   * rowgroup or colgroup scope is used.
   */
  AccessibilityError getComplexTableWarning(Element element) {
    return new AccessibilityError(AccessibilityError.WARNING,
                                  AccessibilityError.WCAG_PRIORITY_1,
                                  AccessibilityError.MANDATORY,
                                  5,
                                  2,
                                  translator.getString(1592),
                                  translator.getString(1593),
                                  "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-structure",
                                  _currentPosition,
                                  element);
  }

  /**
   * Compares the model's cell count, not its display rows and columns.
   */
  private boolean isTableWithSingleCell(LorvoriaTableModel model) {
    return model.getCellCount() == 1;
  }

  /**
   * Tables are judged one element at a time, so nothing is left to report at the end of the
   * document.
   */
  public Collection<AccessibilityError> endDocument(DocumentManager docManager, String encoding, boolean checkOutsideBody) throws BadLocationException {
    return Collections.emptyList();
  }

  /**
   * Only a WARN value, in any case, changes the kind to 2; any other value, or none, leaves the
   * current kind as it is.
   */
  public void updateSettingsFromConfig(ConfigItem config) {
    String tableMappingIssues = config.getSettingFromFirstChildItem("accessibilityChecks", "tableMappingIssues");
    if ("WARN".equalsIgnoreCase(tableMappingIssues)) {
      _tableMappingErrorType = 2;
    }
  }

  /**
   * Sets the kind directly, bypassing the configuration.
   */
  void setTableMappingErrorType(int tableMappingErrorType) {
    _tableMappingErrorType = tableMappingErrorType;
  }

  public int getTableMappingErrorType() {
    return _tableMappingErrorType;
  }
}
