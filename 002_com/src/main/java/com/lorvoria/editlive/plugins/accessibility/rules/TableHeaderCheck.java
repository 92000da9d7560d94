/*
 * Audits each TABLE element for header mapping, a leading caption and a summary attribute, then
 * appends two fixed Section 508 checkpoints. Header coverage starts from all cells of the table
 * model and removes those covered by a scope, id or headers attribute. Any cell left over yields
 * one semanticStructure issue, and a single-cell table skips this step. Table issues carry ERROR
 * severity unless configure switches it to WARNING.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import static com.lorvoria.editlive.common.EditLiveUtils.tagOf;
import static com.lorvoria.fn.Concatenation.concat;
import static com.lorvoria.text.StringUtils.isNullOrEmpty;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * <p>Checks that tables have defined headers, either via the scope attribute,
 * or header/id mapping attributes. A single-cell table passes the header check.
 * Missing captions and summaries are reported as well.</p>
 *
 */
public final class TableHeaderCheck implements AccessibilityCheck {

	/**
	 * This severity is used by semanticStructure, dataTables and fieldSummaries. The two Section
	 * 508 checkpoints do not take it.
	 */
	private IssueKind severity = IssueKind.ERROR;

  @Override
  public final List<CheckResult> check(Element element,
      DocumentManager dm, Charset sourceFileCharset, boolean showCaptionIssues) throws BadLocationException {

    ElementInfo eInfo = dm.getElementInfo(element);
    if (eInfo.getTag() == HTML.Tag.TABLE) {

      // single-cell tables are not checked for headers
      final LorvoriaTableModel tableModel = dm.getTableManager().getTableModel(element);
      final List<CheckResult> tableHeaderIssues;
      if (tableModel.getCellCount() == 1) {
        tableHeaderIssues = Collections.emptyList();
      } else {

        final List<CheckResult> nonHeaderCell = new ArrayList<CheckResult>();
        final Collection<Element> cells = tableModel.getAllCells();
        for (int i = 0; i < tableModel.getDisplayRows(); i++) {
          for (int j = 0; j < tableModel.getDisplayColumns(); j++) {

            final Element cellEl = tableModel.getElement(i, j);
            if (cellEl == null) continue; // no cell at this position

            final AttributeSet atts = cellEl.getAttributes();
            // On a 3x3 table, scope="col" at (0,0) removes (0,0), (1,0) and (2,0). scope="row" at
            // (1,0) then removes (1,0) through (1,2). The other four cells remain, so one issue is
            // raised. A scope value other than row or col removes nothing, not even the cell that
            // carries it.
            if (atts.isDefined("scope")) {
              final String scopeValue = atts.getAttribute("scope").toString().toLowerCase();
              if ("row".equals(scopeValue)) {
                cells.removeAll(collectRowCells(tableModel, i, j));
              } else if ("col".equals(scopeValue)) {
                cells.removeAll(collectColumnCells(tableModel, i, j));
              }
            } else {
              // Without a scope, a cell counts as covered when it has an id or a headers
              // attribute. Only that cell itself is removed.
              if (atts.isDefined(HTML.Attribute.ID) || atts.isDefined("headers")) {
                cells.remove(cellEl);
              }
            }
          }
        }
        if (!cells.isEmpty()) {
          // A table gets at most one semanticStructure issue, however many cells remain.
          nonHeaderCell.add(WcagCheckpoints.semanticStructure(severity).issueFor(element));
        }
        tableHeaderIssues = nonHeaderCell;
      }

      final List<CheckResult> tableStructure;
      // Only the first child element is compared with CAPTION. A table with no children, or whose
      // first child is something else, gets a dataTables issue.
      if (element.getElementCount() > 0) {
        final Element firstCell = element.getElement(0);
        final HTML.Tag tag = tagOf(firstCell);
        if (tag == HTML.Tag.CAPTION) {
          tableStructure = Collections.emptyList();
        } else {
          tableStructure = WcagCheckpoints.dataTables(severity).issuesFor(element);
        }
      } else {
        tableStructure = WcagCheckpoints.dataTables(severity).issuesFor(element);
      }

      return concat(tableHeaderIssues, tableStructure,
          isNullOrEmpty((String) (element.getAttributes().getAttribute("summary"))) ? WcagCheckpoints.fieldSummaries(severity).issuesFor(element) :
              Collections.<CheckResult>emptyList(),
          Checkpoint.findIssues(element,(
          Section508Checkpoints.styleSheetIndependence()),
          Section508Checkpoints.scriptAccessibility()));
    }
    return Collections.emptyList();
  }

  /**
   * Collects row i from column j to the last display column. Cells to the left of the scoped cell
   * are therefore not covered, and positions with no cell add null.
   */
  private static Collection<Element > collectRowCells(LorvoriaTableModel<Element > tableModel, int i, int j) {
    final Collection<Element > cells = new ArrayList<Element >(tableModel.getDisplayColumns());
    for (int k=j;k< tableModel.getDisplayColumns(); k++) {
      cells.add(tableModel.getElement(i, k));
    }
    return cells;
  }

  /**
   * Walks column j the same way, from row i down to the last display row.
   */
  private static Collection<Element > collectColumnCells(LorvoriaTableModel<Element > tableModel, int i, int j) {
    final Collection<Element > cells = new ArrayList<Element >(tableModel.getDisplayRows());
    for (int k=i;k< tableModel.getDisplayRows(); k++) {
      cells.add(tableModel.getElement(k, j));
    }
    return cells;
  }

  @Override
  public final List<CheckResult> checkEnd(DocumentManager dm, boolean showCaptionIssues) throws BadLocationException {
    return Collections.emptyList();
  }
  @Override
  public final void configure(ConfigItem cfg) {
    // Only a WARN setting, in any letter case, changes severity. Any other value keeps the current
    // one, so a later call never restores ERROR.
    if ("WARN".equalsIgnoreCase(cfg.getSettingFromFirstChildItem("accessibilityChecks", "tableMappingIssues"))) {
			severity = IssueKind.WARNING;
		}
  }
}
