/*
 * Opens and applies the property dialogs for tables, rows, columns and cells of an HTML document
 * held in a Swing text pane. Most show methods pick their targets from the caret, summarize the
 * targets' attributes into a property map and pass that map to a dialog. The map takes its values
 * from the first element, and adds a "different..." flag where a later element disagrees. The
 * dialog's OK listener then writes the edited attributes back through a DocumentModifier. Writes
 * by the cell, row and column dialogs run between startElementPropertiesTransaction and
 * endElementPropertiesTransaction. The table dialog instead goes through applyRowProperties, which
 * wraps its change in beginEdit and restoreEditing on the editor.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.attribute.AttributeEntry;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated, so all
 * state lives in the maps and listeners each call creates.
 */
public final class TablePropertiesDialogs {

  /**
   * Keys that flag an attribute as having different values across a multi-element selection. The
   * collectors below store several of them with the value "true", and getApplicableAttributes
   * tests some of them by presence alone.
   */
  public static final List<Object> DIFFERENT_ATTRIBUTE_KEYS = Arrays.asList((Object)
      "differentHeaders",
      "differentAxes",
      "differentScopes",
      "differentIds",
      "differentWhite-space",
      "differentRowspan",
      "differentColspan",
      "differentHeights",
      "differentWidths",
      "differentSizes",
      "differentAligns",
      "differentVAligns",
      "differentBGColors",
      "differentBackground",
      "differentNameAttribute",
      "differentAbbrs",
      "differentClass");

  private static final Log LOG = LogFactory.getLog(TablePropertiesDialogs.class);

  private TablePropertiesDialogs() {
  }

  /**
   * Shows the caret's cell elements in a cell dialog and, on OK, writes one set of attributes to
   * every one of them. Because the properties come from collectCellProperties, the dialog shows
   * the first cell's values together with the differing-attribute flags. The OK listener is
   * attached before setVisible so that it is in place when the dialog opens.
   */
  public static CellPropertiesDialog showElementPropertiesDialog(
      Component parent,
      final EditorTextPane editor,
      EditorCommandHandler editorCommandHandler,
      final DocumentModifier modifier) {

    final EditorDocument document = (EditorDocument) editor.getDocument();

    final Collection<Element> selectedElements = ((EditorCaret)editor.getCaret()).getCellElements();
    Map<Object, Object> properties = collectCellProperties(selectedElements);

    final CellPropertiesDialog dialog = new CellPropertiesDialog(
        JOptionPane.getFrameForComponent(parent), properties, editorCommandHandler, document);
    dialog.addOkListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The pair is built once per OK click. Its first part, cast to AttributeSet, and its
        // second part are then handed unchanged to setElementAttributes for each selected element.
        Pair<Map<Object, Object>, Collection<AttributeEntry<Object, Object>>> attrIgnoredAttr =
            AttributeEntry.toPair(dialog.getAttributes());

        try {
          modifier.startElementPropertiesTransaction();
          for (Element element : selectedElements) {
            modifier.setElementAttributes(
                element,
                (AttributeSet) attrIgnoredAttr.first,
                attrIgnoredAttr.second);
          }
        }
        finally {
          // Sits in finally so the transaction is closed even when a write throws partway through
          // the selection.
          modifier.endElementPropertiesTransaction();
        }
      }
    });
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Despite its name, this edits rows. It resolves the selection to the enclosing TR elements,
   * summarizes them with collectRowProperties, highlights their child elements and opens a modal
   * dialog whose OK applies the edited attributes to those rows. The row height is written to
   * their cells.
   */
  @SuppressWarnings({ "unchecked" })
  public static CellPropertiesDialog2 showCellPropertiesDialog(
      final JTextPane editor,
      final EditorDocument editorDocument,
      final EditorCommandHandler editorCommandHandler,
      final DocumentModifier modifier) {

    // At the end of running, these will have been updated to include all rows and cells involved in this
    // operation.
    Collection<Element> cells;
    final Collection<Element> rows;

    final EditorCaret ec = (EditorCaret) editor.getCaret();

    // Sources in order of precedence: a cell-mode selection, then the caret's range selection, and
    // otherwise the table cell enclosing the caret's paragraph, if there is one.
    final Collection<Element> selectedElements;
    if (ec.isCellSelecting()) {
      selectedElements = ec.getSelectedCells();
    }
    else if (ec.getSelectedElementsInRange() != null) {
      selectedElements = ec.getSelectedElementsInRange();
    }
    else {
      selectedElements = new ArrayList<Element>();
      Element e = editorDocument.getParagraphElement(editor.getCaretPosition());
      e = ElementUtils.getTableCellAncestor(e);
      if (e != null) selectedElements.add(e);
    }
    // An empty selection here throws, whereas showColumnPropertiesDialog logs and returns null in
    // the same case.
    if (selectedElements.isEmpty()) {
      throw new IllegalStateException("No cell selected.");
    }

    // A set, so several selected cells in one row add that row once. For example, three cells
    // spread over two rows yield two TR elements.
    cells = new HashSet<Element>();
    rows = new ArrayList<Element>();
    for (Element e : selectedElements) {
      Element elementToTest = e;

      // A lone TABLE selection replaces the whole set with the table's direct TR children, and the
      // climb below is skipped.
      if (selectedElements.size() == 1 && ElementUtils.getTag(elementToTest) == HTML.Tag.TABLE) {
        cells = ElementUtils.getChildrenWithTag(elementToTest, HTML.Tag.TR);
      }
      else {
        // Climbs from the selected element to its first TR ancestor. An element with no TR above
        // it adds nothing.
        while (elementToTest != null && elementToTest.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR) {
          elementToTest = elementToTest.getParentElement();
        }

        if (elementToTest != null) {
          cells.add(elementToTest);
        }
      }
    }
    // The TR elements in cells are read, and their children are appended to rows as a side effect,
    // before rows is used for highlighting.
    Map<Object, Object> properties = collectRowProperties(cells, rows);

    ec.setSelectedCells(rows);
    // The anonymous listener needs a final variable, and cells itself may have been reassigned
    // above.
    final Collection<Element> finalCells = cells;
    final CellPropertiesDialog2 cellPropertiesDialog = new CellPropertiesDialog2(editor, properties, true, editorCommandHandler, editorDocument);
    cellPropertiesDialog.addOkListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyAttributesToElements(modifier, finalCells, cellPropertiesDialog.getAttributes());
      }
    });
    // Made application-modal before setVisible, so the modality is in force when the dialog
    // appears.
    SwingUtil.setApplicationModal(cellPropertiesDialog);
    cellPropertiesDialog.setVisible(true);
    return cellPropertiesDialog;
  }

  /**
   * Applies every attribute except CSS height to the given elements. The height, if present, goes
   * to each element's direct table-cell children instead. Both writes happen inside one properties
   * transaction.
   */
  @SuppressWarnings({ "unchecked" })
  static void applyAttributesToElements(DocumentModifier modifier, Collection<Element> elements, Map<Object, Object> attributes) {

    // A copy is stripped of the height so that the original map still holds it for the child-cell
    // step below.
    Map<Object, Object> cleanedElementAttributes = new HashMap<Object, Object>(attributes);
    cleanedElementAttributes.remove(CSS.Attribute.HEIGHT);
    try {
      modifier.startElementPropertiesTransaction();
      applyPropertiesToElements(elements, cleanedElementAttributes, modifier);

      // the height is applied to the child cells instead of the elements themselves
      Map<Object, Object> cleanedRowAttributes = attributes;
      // Holds at most the CSS height. For example, {TEXT_ALIGN=center, HEIGHT=40px} gives the rows
      // the text alignment and gives their cells HEIGHT=40px. Without a height the cells still get
      // a write, but with an empty set.
      MutableAttributeSet applicableAttributes = new AttributeSetImpl();
      if (cleanedRowAttributes.containsKey(CSS.Attribute.HEIGHT)) {
        applicableAttributes.addAttribute(CSS.Attribute.HEIGHT, cleanedRowAttributes.get(CSS.Attribute.HEIGHT));
      }
      applyAttributesToChildCells(modifier, elements, applicableAttributes);
    }
    finally {
      modifier.endElementPropertiesTransaction();
    }
  }

  /**
   * Visits only direct children that are table cells. The third argument is
   * getApplicableAttributes for that cell with no flags and false, which for a cell lists ALIGN,
   * TEXT_ALIGN, both HEIGHTs, BACKGROUND_COLOR and BACKGROUND_IMAGE.
   */
  @SuppressWarnings({ "unchecked" })
  private static void applyAttributesToChildCells(DocumentModifier modifier, Collection<Element> elements, MutableAttributeSet applicableAttributes) {
    for (Element element : elements) {
      for (int i = 0; i < element.getElementCount(); i++) {
        Element child = element.getElement(i);
        if (ElementUtils.isATableCell(child)) {
          modifier.setElementAttributes(child, applicableAttributes, getApplicableAttributes(child, new HashMap<Object, Object>(), false));
        }
      }
    }
  }

  /**
   * Returns the attributes that may be applied to the given table, row or cell element.
   *
   * @param element                   the element the attributes are applied to
   * @param isSet                     the dialog properties, holding the "different..." flags
   * @param isControlledAttributeFlag whether vertical alignment and width apply to cells
   * @return the applicable attributes, empty if the element is not a table, row or cell
   */
  public static Collection<Object> getApplicableAttributes(Element element,
                                                           Map<Object, Object> isSet,
                                                           boolean isControlledAttributeFlag) {

    // Which branch runs depends only on the element's tag, checked table first, then cell or row.
    List<Object> applicableAttributes;

    HTML.Tag tag = ElementUtils.getTag(element);
    if (tag == HTML.Tag.TABLE) {
      // The table list has fourteen fixed entries and ignores both isSet and the flag.
      applicableAttributes = new ArrayList<Object>();
      applicableAttributes.add(HTML.Attribute.CELLPADDING);
      applicableAttributes.add(HTML.Attribute.CELLSPACING);
      applicableAttributes.add(CSS.Attribute.TEXT_ALIGN);
      applicableAttributes.add(HTML.Attribute.ALIGN);
      applicableAttributes.add(HTML.Attribute.BGCOLOR);
      applicableAttributes.add(HTML.Attribute.BACKGROUND);
      applicableAttributes.add(CSS.Attribute.WIDTH);
      applicableAttributes.add(HTML.Attribute.WIDTH);
      applicableAttributes.add(CSS.Attribute.HEIGHT);
      applicableAttributes.add(HTML.Attribute.HEIGHT);
      applicableAttributes.add(BorderSides.ATTRIBUTE);
      applicableAttributes.add(CSS.Attribute.BACKGROUND_COLOR);
      applicableAttributes.add(CSS.Attribute.BACKGROUND_IMAGE);
      applicableAttributes.add("summary");
    }
    else if (ElementUtils.isATableCell(tag) || tag == HTML.Tag.TR) {

      applicableAttributes = new ArrayList<Object>();

      // An attribute whose values differ across the selection has a "different..." entry
      // and is left out of the applicable attributes.
      boolean alignDifferent = isSet.containsKey("differentAligns");
      // Only the presence of each key is tested, not its value.
      boolean vAlignDifferent = isSet.containsKey("differentVAligns");
      boolean sizesDifferent = isSet.containsKey("differentSizes");
      boolean bgdDifferent = isSet.containsKey("differentBGColors");
      boolean bgiDifferent = isSet.containsKey("differentBackground");

      if (!alignDifferent) {
        applicableAttributes.add(HTML.Attribute.ALIGN);
        applicableAttributes.add(CSS.Attribute.TEXT_ALIGN);
      }
      if (!sizesDifferent) {
        applicableAttributes.add(CSS.Attribute.HEIGHT);
        applicableAttributes.add(HTML.Attribute.HEIGHT);
      }
      if (!bgdDifferent) {
        applicableAttributes.add(CSS.Attribute.BACKGROUND_COLOR);
      }
      if (!bgiDifferent) {
        applicableAttributes.add(CSS.Attribute.BACKGROUND_IMAGE);
      }
      // Width and vertical alignment are added only for cells and only when the flag is set. For
      // example, a TD with "differentAligns" in isSet and the flag true yields eight entries: both
      // HEIGHTs, BACKGROUND_COLOR, BACKGROUND_IMAGE, VALIGN, VERTICAL_ALIGN and both WIDTHs.
      if (isControlledAttributeFlag && ElementUtils.isATableCell(tag)) {
        if (!vAlignDifferent) {
          applicableAttributes.add(HTML.Attribute.VALIGN);
          applicableAttributes.add(CSS.Attribute.VERTICAL_ALIGN);
        }
        if (!sizesDifferent) {
          applicableAttributes.add(CSS.Attribute.WIDTH);
          applicableAttributes.add(HTML.Attribute.WIDTH);
        }
      }
    }
    else {
      // An immutable empty list, so callers cannot add to the result for other tags.
      applicableAttributes = Collections.emptyList();// not TABLE, TR, or TD
    }

    return applicableAttributes;
  }

  /**
   * Collects the properties of the given rows and adds their child elements to <code>rows</code>.
   */
  @SuppressWarnings({ "unchecked" })
  private static Map<Object, Object> collectRowProperties(Collection<Element> cells, Collection<Element> rows) {
    // The first row supplies the base values through collectCellAttributes. Later rows are
    // compared only on background colour and class. A single height is then worked out across the
    // table cells of all rows.
    Map<Object, Object> map = new HashMap<Object, Object>();
    boolean first = true;
    //analyze this row
    String lastHeight = null;
    boolean differentSizes = false;
    boolean firstPass = true;
    for (Element cell : cells) {
      AttributeSet attributes = cell.getAttributes();
      if (first) {
        collectCellAttributes(map, attributes);
        first = false;
      }
      else {
        putDefinedAttribute(map, attributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");
        putDefinedAttribute(map, attributes, null, HTML.Attribute.CLASS, HTML.Attribute.CLASS, "differentClass");

      }

      //add all elements of the row
      addChildElements(rows, cell);

      //analyze the elements to add all height attributes
      for (int j = 0; j < cell.getElementCount(); j++) {
        // Non-cell children are skipped for the height check, but they still advance firstPass.
        Element attached = cell.getElement(j);
        AttributeSet attachedAttributes = attached.getAttributes();

        if (ElementUtils.isATableCell(attached)) {
          Object actualHeight = getFirstDefinedAttribute(attachedAttributes, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
          if (actualHeight != null) {
            // A height found only after an earlier cell had none counts as a difference. For
            // example, with cells [none, 20], the first pass sets firstPass false, and then "20"
            // becomes lastHeight and differentSizes turns true. With [20, 20] neither condition
            // fires.
            if (lastHeight == null) {
              lastHeight = actualHeight.toString();
              if (!firstPass) {
                differentSizes = true;
                break;
              }
            }
            if (!actualHeight.toString().equalsIgnoreCase(lastHeight)) {
              differentSizes = true;
              // The break leaves only this row's cell loop. The row's children have already been
              // added to rows.
              break;
            }
          }
        }
        firstPass = false;
      }
      // Written after every row, so the final entries reflect all rows. This replaces any height
      // the first row set, possibly with null, and stores the flag as the string "true" or
      // "false".
      map.put("height", lastHeight);
      map.put("differentSizes", String.valueOf(differentSizes));
    }
    return map;
  }

  /**
   * Appends every direct child, whether or not it is a cell, in document order.
   */
  private static void addChildElements(Collection<Element> rows, Element cell) {
    for (int j = 0; j < cell.getElementCount(); j++) {
      rows.add(cell.getElement(j));
    }
  }

  /**
   * Extends the selection to whole table columns and opens a cell dialog for every cell in them.
   * It returns null after logging when there is no cell or no enclosing table.
   */
  public static CellPropertiesDialog2 showColumnPropertiesDialog(final JTextPane editor,
                                                                 final EditorDocument editorDocument,
                                                                 final EditorCommandHandler editorCommandHandler,
                                                                 final DocumentModifier modifier) {

    final EditorCaret ec = (EditorCaret) editor.getCaret();

    final Collection<Element> elements;
    if (ec.isCellSelecting()) {
      elements = ec.getSelectedCells();
    }
    else if (ec.getSelectedElementsInRange() != null) {
      // Unlike the row dialog, a range selection is reduced to its cells here, and the caret
      // fallback climbs to the nearest table cell of any depth.
      elements = ElementUtils.getCellsFromSelection(ec.getSelectedElementsInRange());
    }
    else {
      elements = new ArrayList<Element>();
      Element e = editorDocument.getParagraphElement(editor.getCaretPosition());
      while (e != null && !ElementUtils.isATableCell(e)) {
        e = e.getParentElement();
      }
      if (e != null) elements.add(e);
    }

    if (elements.isEmpty()) {
      LOG.error("No cell selected.");
      return null;
    }

    // Only the first element's table is used, so the column lookup assumes every selected element
    // is in that table.
    Element e = elements.iterator().next();
    while (e != null && e.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
      e = e.getParentElement();
    }
    if (e == null) {
      LOG.error("Failed to find table to edit column properties in.");
      return null;
    }

    // Expands each selected cell to its full column in the table grid, or to all cells when the
    // lone selection is the table itself.
    final Set<Element> cells = selectedCellsInTable(elements, e);
    Map<Object, Object> properties = collectCellProperties(cells);

    ec.setSelectedCells(cells);
    final CellPropertiesDialog2 dialog = new CellPropertiesDialog2(editor, properties, false, editorCommandHandler, editorDocument);
    dialog.addOkListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The transaction starts before the try block, and the finally block always closes it once
        // it has started.
        modifier.startElementPropertiesTransaction();
        try {
          applyPropertiesToElements(cells, dialog.getAttributes(), modifier);
        }
        finally {
          modifier.endElementPropertiesTransaction();
        }
      }
    });
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Applies the same map to each element, one by one, and opens no transaction of its own; every
   * caller here wraps it in one.
   */
  static void applyPropertiesToElements(Collection<Element> elements, Map<Object, Object> elementAttributes, DocumentModifier modifier) {
    for (Element cell : elements) {
      TableOperations.applyElementProperties(cell, elementAttributes, modifier);
    }
  }

  /**
   * True only for the exact string "true". A Boolean value, "TRUE" or a missing key all give
   * false.
   */
  public static boolean isFlagSet(String key, Map<Object, Object> attributes) {
    return "true".equals(attributes.get(key));
  }

  /**
   * Collects the properties of the given cells. The values are taken from the first cell; for
   * every attribute whose value differs in another cell, a "different..." key is mapped to
   * <code>"true"</code>.
   *
   * @param cellElements the cells to inspect
   * @return <code>Map</code> of properties
   */
  @SuppressWarnings({ "unchecked" })
  private static Map<Object, Object> collectCellProperties(Collection<Element> cellElements) {
    // An empty collection gives an empty map. For a HashSet, which cell counts as first depends on
    // the set's iteration order.
    Map<Object, Object> map = new HashMap<Object, Object>();

    //identifiers are different either if we have more than one element
    if (cellElements.size() > 1) {
      // Ids are meant to be unique per element, so any multi-element selection is flagged without
      // comparing the ids.
      map.put("differentIds", "true");
    }
    //use only first element to define the set of attributes, the others are only compared
    boolean first = true;
    for (Element next : cellElements) {
      AttributeSet attributes = next.getAttributes();
      if (first) {
        collectCellAttributes(map, attributes);
        first = false;
      }
      else {
        putDefinedAttribute(map, attributes, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background", "differentBackground");
        putDefinedAttribute(map, attributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");
        putDefinedAttribute(map, attributes, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign", "differentVAligns");
        putDefinedAttribute(map, attributes, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align", "differentAligns");
        // The width comparison sets both differentSizes and differentWidths, while height sets
        // only differentHeights.
        putDefinedAttribute(map, attributes, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", "differentSizes");
        putDefinedAttribute(map, attributes, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", "differentWidths");
        putDefinedAttribute(map, attributes, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height", "differentHeights");
        putDefinedAttribute(map, attributes, null, HTML.Attribute.COLSPAN, "colspan", "differentColspan");
        putDefinedAttribute(map, attributes, null, HTML.Attribute.ROWSPAN, "rowspan", "differentRowspan");
        putDefinedAttribute(map, attributes, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space", "differentWhite-space");
        putDefinedAttribute(map, attributes, null, "scope", "scope", "differentScopes");
        putDefinedAttribute(map, attributes, null, "axis", "axis", "differentAxes");
        putDefinedAttribute(map, attributes, null, "headers", "headers", "differentHeaders");
        putDefinedAttribute(map, attributes, null, "abbr", "abbr", "differentAbbrs");
        // Also compares the element tag itself. Id and class are not compared here.
        putDefinedAttribute(map, attributes, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute, "differentNameAttribute");
      }
    }
    return map;
  }

  /**
   * Copies each attribute the element defines, preferring the CSS form over the HTML one.
   * Attributes it lacks leave no key at all in the map.
   */
  private static void collectCellAttributes(Map<Object, Object> map, AttributeSet attributes) {
    setIfDefined(map, attributes, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background");
    setIfDefined(map, attributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor");
    setIfDefined(map, attributes, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign");
    setIfDefined(map, attributes, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align");
    setIfDefined(map, attributes, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width");
    setIfDefined(map, attributes, null, HTML.Attribute.COLSPAN, "colspan");
    setIfDefined(map, attributes, null, HTML.Attribute.ROWSPAN, "rowspan");
    setIfDefined(map, attributes, null, "scope", "scope");
    setIfDefined(map, attributes, null, "axis", "axis");
    setIfDefined(map, attributes, null, "headers", "headers");
    setIfDefined(map, attributes, null, HTML.Attribute.ID, "id");
    setIfDefined(map, attributes, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space");
    setIfDefined(map, attributes, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height");
    setIfDefined(map, attributes, null, "abbr", "abbr");
    setIfDefined(map, attributes, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute);
    setIfDefined(map, attributes, null, HTML.Attribute.CLASS, HTML.Attribute.CLASS);
  }

  /**
   * Compares the element's value against the first element's value, taking both as strings and
   * ignoring case. For example, "#FFF" matches "#fff", and two absent values match as "null". Its
   * only effect is to set the flag to "true": it never clears a flag or updates the stored value.
   */
  @SuppressWarnings({ "unchecked" })
  private static void putDefinedAttribute(Map<Object, Object> map, AttributeSet attributes, Object css, Object html, Object key, String differentKey) {
    Object value = getFirstDefinedAttribute(attributes, css, html);
    Object existing = map.get(key); //the value set by the first element in the set
    if (!String.valueOf(value).equalsIgnoreCase(String.valueOf(existing))) {
      //if any attribute value differs from the first one, we mark it as being different
      map.put(differentKey, "true");
    }
  }

  /**
   * Null values are not stored, so a key is missing rather than mapped to null.
   */
  private static void setIfDefined(Map<Object, Object> map, AttributeSet attributes, Object css, Object html, Object key) {
    Object value = getFirstDefinedAttribute(attributes, css, html);
    if (value != null) {
      map.put(key, value);
    }
  }

  /**
   * AttributeSet.isDefined looks only at the set's own attributes, not at resolving parents, so
   * inherited values are ignored. A null key skips that lookup.
   */
  private static Object getFirstDefinedAttribute(AttributeSet attributes, Object preferred, Object fallback) {
    if (preferred != null && attributes.isDefined(preferred)) {
      return attributes.getAttribute(preferred);
    }
    if (fallback != null && attributes.isDefined(fallback)) {
      return attributes.getAttribute(fallback);
    }
    return null;
  }

  /**
   * Adds each selected cell and every cell the grid shows in its column, using r.x as the column
   * index. Row-spanning cells appear in several grid rows, and the set keeps them once. For
   * example, one cell in a three-row table yields up to three cells.
   */
  private static Set<Element> selectedCellsInTable(Collection<Element> elements, Element table) {
    LorvoriaTableModel<Element> model = new TableGrid(table);
    Set<Element> cells = new HashSet<Element>();
    for (Element el : elements) {
      if (elements.size() == 1 && ElementUtils.getTag(el) == HTML.Tag.TABLE) {
        return getAllCells(model);
      }

      cells.add(el);
      Rectangle r = model.find(el);
      for (int row = 0; row < model.getDisplayRows(); row++) {
        Element nextCell = model.getElement(row, r.x);
        if (nextCell != null) {
          cells.add(nextCell);
        }
      }
    }
    return cells;
  }

  /**
   * Walks every grid position, and the set removes repeats from cells that span several rows or
   * columns.
   */
  public static Set<Element> getAllCells(LorvoriaTableModel<Element> model) {
    Set<Element> cells = new HashSet<Element>();
    for (int row = 0; row < model.getDisplayRows(); row++) {
      for (int column = 0; column < model.getDisplayColumns(); column++) {
        Element nextCell = model.getElement(row, column);
        if (nextCell != null) {
          cells.add(nextCell);
        }
      }
    }
    return cells;
  }

  /**
   * Despite its name, this opens the table dialog when the selection is inside a table and returns
   * it wrapped in a Maybe. Otherwise it returns an empty Maybe and shows nothing.
   */
  public static Maybe<TableDialog> showRowPropertiesDialogs(final EditorCommandHandler handler,
                                                            final EditorPane editor,
                                                            final EditorTextPane pane,
                                                            final DocumentModifier modifier) {

    Maybe<TableDialog> $;
    if (TableOperations.selectionInTable(pane)) {
      final Map<Object, Object> tableProperties = TableOperations.getTableProperties(pane, pane.getEditorDocument());
      StyleComboBuilder styleComboBuilder = new StyleComboBuilder(handler.getActionHandler(), pane.getEditorDocument());
      Element table = TableOperations.findTableElement(pane, editor.getDocumentForUpdate());
      // The style combo's starting key comes from the table's tag and its class attribute, which
      // is cast to String.
      String initialContainerState = StyleComboBuilder.styleKey(ElementUtils.getTag(table),
          (String) table.getAttributes().getAttribute(HTML.Attribute.CLASS));
      final TableDialog dia = new TableDialog(JOptionPane.getFrameForComponent(pane),
                                              tableProperties,
                                              handler, pane.getEditorDocument(),
                                              modifier.getOperationManager(),
                                              styleComboBuilder,
                                              initialContainerState);
      dia.addOkListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Map<Object, Object> attributes = dia.getAttributes();
          applyRowProperties(editor, pane, modifier, tableProperties, attributes);
        }
      });
      $ = Maybe.of(dia);
    }
    else {
      $ = Maybe.empty();
    }
    // The loop runs only when the Maybe holds a dialog, so setVisible is reached only in the table
    // case.
    for (final TableDialog dia: $) {
      dia.setVisible(true);
    }
    return $;
  }

  /**
   * Fills in the dialog's attributes with the table's earlier properties, drops empty values and
   * applies the result to the table. Document listening is suspended and the edit is grouped
   * between beginEdit and restoreEditing. The map passed as inputAttributes is modified in place.
   */
  public static void applyRowProperties(final EditorPane editor,
                                        final EditorTextPane pane,
                                        final DocumentModifier modifier,
                                        final Map<Object, Object> tableProperties,
                                        Map<Object, Object> inputAttributes) {
    editor.suspendDocumentListening();
    editor.beginEdit();
    // An original property is re-applied only if the dialog gave neither its key object nor that
    // key's string form. For example, a dialog value under "cellpadding" keeps the original
    // HTML.Attribute.CELLPADDING entry from being copied.
    for (Map.Entry<Object, Object> e: tableProperties.entrySet())
    {
      if (!inputAttributes.containsKey(e.getKey()) && !inputAttributes.containsKey(e.getKey().toString())) {
        inputAttributes.put(e.getKey(), e.getValue());
      }
    }
    for (Iterator<Map.Entry<Object, Object>> it = inputAttributes.entrySet().iterator(); it.hasNext();) {
      Map.Entry<Object, Object> entry = it.next();
      // Null values and the string "blank" are both dropped. Removal goes through the iterator so
      // that the map can change while it is being walked.
      if (entry.getValue() == null || "blank".equals(entry.getValue().toString())) {
        it.remove();
      }
    }
    TableOperations.applyTableProperties(pane, pane.getEditorDocument(), inputAttributes, modifier);
    // The selection bounds are read after the table change and then written back with the same
    // values.
    int startIndex = pane.getSelectionStart();
    int endIndex = pane.getSelectionEnd();
    pane.setSelectionStart(startIndex);
    pane.setSelectionEnd(endIndex);
    editor.restoreEditing();
  }

  /**
   * Each perform opens a fresh element properties dialog, with editor serving as its parent
   * component.
   */
  public static Action2 createPropertiesCommand(final EditorPane editor,
                                                final EditorTextPane pane,
                                                final EditorCommandHandler handler,
                                                final DocumentModifier modifier) {
    return new Action2() {
      public void perform() {
        showElementPropertiesDialog(editor, pane, handler, modifier);
      }
    };
  }

  /**
   * A non-empty field gives one entry with its text. An empty field gives an entry with the
   * attribute alone when isAttributeUsed is false, and an empty list when it is true.
   */
  public static Collection<AttributeEntry<Object, Object>> attributeEntries(JTextField f, Object attribute, boolean isAttributeUsed) {
    List<AttributeEntry<Object, Object>> retArray = new LinkedList<AttributeEntry<Object, Object>>();
    String value = f.getText();
    if (!value.isEmpty()) {
      retArray.add(AttributeEntry.create(attribute, value));
    }
    else if (!isAttributeUsed) {
      retArray.add(AttributeEntry.create(attribute));
    }
    return retArray;
  }
}
