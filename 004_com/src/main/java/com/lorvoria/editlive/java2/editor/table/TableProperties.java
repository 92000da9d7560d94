/*
 * Opens the cell, row, column and table property dialogs for an HTML pane, fills them from the
 * affected elements, and writes the user's changes back. Each entry point takes the affected
 * elements from the caret. It reads the first element's values into a settings map, looking at CSS
 * first and then HTML, and adds a "different" flag when a later element disagrees. It then shows a
 * dialog whose save listener applies the changes inside one DocumentModifier element-properties
 * transaction. Row height is taken off the rows and written onto their cells. Table changes go
 * through TableAction, between epane.disableUndo/addUndo and enableUndo.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.table.model.DefaultLorvoriaTableModel;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TableProperties {
    /**
     * Keys that mark, in a settings map, a setting on which the affected elements disagree.
     * setInconsistentFlag only ever stores "true" under them, while getSettingsAndCells stores
     * "true" or "false" under DIFFERENT_SIZES_FLAG.
     */
    public static final String DIFFERENT_HEADERS_FLAG = "differentHeaders";
    public static final String DIFFERENT_AXES_FLAG = "differentAxes";
    public static final String DIFFERENT_SCOPES_FLAG = "differentScopes";
    public static final String DIFFERENT_IDS_FLAG = "differentIds";
    public static final String DIFFERENT_WHITE_SPACE_FLAG = "differentWhite-space";
    public static final String DIFFERENT_ROWSPANS_FLAG = "differentRowspan";
    public static final String DIFFERENT_COLSPANS_FLAG = "differentColspan";
    public static final String DIFFERENT_HEIGHTS_FLAG = "differentHeights";
    public static final String DIFFERENT_WIDTHS_FLAG = "differentWidths";
    public static final String DIFFERENT_SIZES_FLAG = "differentSizes";
    public static final String DIFFERENT_TEXT_ALIGNMENTS_FLAG = "differentAligns";
    public static final String DIFFERENT_VERTICAL_ALIGNMENTS_FLAG = "differentVAligns";
    public static final String DIFFERENT_BACKGROUND_COLORS_FLAG = "differentBGColors";
    public static final String DIFFERENT_BACKGROUND_IMAGE_FLAG = "differentBackground";
    public static final String DIFFERENT_NAME_ATTRIBUTE_FLAG = "differentNameAttribute";
    public static final String DIFFERENT_ABBRS_FLAG = "differentAbbrs";

    private static final Log log = LogFactory.getLog(TableProperties.class);

    /**
     * Shared factory; its ordered() sets hold the attributes written to cells.
     */
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * Not instantiable; every member is static.
     */
    private TableProperties() {
    }

    /******** Cell Properties ********/

    /**
     * Creates a dialogue window and initialises it with settings from the current
     * HTMLPane. User can modify settings for the current cell(s) in the dlg.
     *
     * @param parent    - Parent of the window.
     * @param htmlPane  - HTMLPane to use settings from.
     * @param edCommand - Editor command handler.
     */
    public static void cellProperties(final Component parent, final HTMLPane htmlPane, final EditorCommandHandler edCommand, final DocumentModifier documentModifier) {
        final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        // The cells are fixed when the dialog opens, so the save listener updates these same
        // elements even if the caret moves while the dialog is open.
        final Collection cells = getCells(htmlPane);
        Map cellProperties = getSettings(cells);
        final CellPropertiesDialog cellPropDialog = new CellPropertiesDialog(JOptionPane.getFrameForComponent(parent), cellProperties, edCommand, htmlDoc);
        cellPropDialog.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Map newSettings = cellPropDialog.getSettings();
                // Null values are left out of the set of attributes to add, but their keys still
                // appear in the removal list built below.
                MutableAttributeSet attrs = asf.ordered();
                for (Iterator iter = newSettings.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    final Object value = entry.getValue();
                    if (value != null) {
                        attrs.addAttribute(entry.getKey(), value);
                    }
                }
                // Every key the dialog returned is passed for removal on each cell, whether its
                // value is null or not.
                Collection remove = newSettings.keySet();
                try {
                    // All cells change in one transaction; the finally block ends it even if one
                    // setElementAttributes call throws.
                    documentModifier.startElementPropertiesTransaction();
                    for (Iterator iter = cells.iterator(); iter.hasNext();) {
                        Element el = (Element) iter.next();
                        documentModifier.setElementAttributes(el, attrs, remove);
                    }
                } finally {
                    documentModifier.endElementPropertiesTransaction();
                }

            }
        });
        // The save listener is attached before the dialog is shown, so a save made during display
        // reaches it.
        cellPropDialog.show();
    }


    /**
     * Gets the cells that are required to be modified by given pane.
     *
     * @param htmlPane to get the cells from.
     * @return collection of selected cells.
     */
    private static Collection getCells(final HTMLPane htmlPane) {
        // The cast requires the pane to use an ECaret; any other caret throws ClassCastException.
        ECaret caret = (ECaret) htmlPane.getCaret();
        return caret.getCellsAtCursor();
    }


    /******** Row Properties ********/

    public static void rowProperties(JTextPane htmlPane, LorvoriaHTMLDocument htmlDoc, EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        // Finds the rows touched by the selection, shows the row dialog, and on save writes the
        // changed settings to those rows and their cells.
        final ECaret caret = (ECaret) htmlPane.getCaret();

        Collection selectedCells;

        // Sources in order of precedence: the cell-mode selection, then the selected elements,
        // then the table cell that contains the paragraph at the caret.
        if (caret.isTableCellMode()) {
            selectedCells = caret.getSelectedCells();
        } else if (caret.getSelectedElements() != null) {
            selectedCells = caret.getSelectedElements();
        } else {
            selectedCells = new LinkedList();
            Element curr = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
            Element td = ElementUtils.getTableCellAncestor(curr);
            if (td != null) {
                selectedCells.add(td);
            }
        }

        // Outside a table nothing is found, and this throws; columnProperties logs and returns in
        // the same case.
        if (selectedCells.isEmpty()) {
            throw new IllegalStateException("No cell selected.");
        }

        // A HashSet, so several selected cells in one row give that row only once.
        Collection rows = new HashSet();
        Collection cells = new LinkedList();

        for (Iterator iter = selectedCells.iterator(); iter.hasNext();) {
            Element curr = (Element) iter.next();
            // A single selected TABLE element stands for the whole table, so the rows become its
            // TR children as returned by ElementUtils, replacing the set.
            if (selectedCells.size() == 1 && ElementUtils.getTag(curr) == HTML.Tag.TABLE) {
                rows = ElementUtils.getChildrenOfTypeFromParent(curr, HTML.Tag.TR);
                break; /* We are looking at the entire table */
            }

            while (curr != null && curr.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR) {
                curr = curr.getParentElement();
            }
            rows.add(curr);
        }

        // Besides building the settings, this fills cells with every child of each row; that
        // filled collection becomes the caret selection.
        final Map settings = getSettingsAndCells(rows, cells);

        caret.setSelectedCells(cells);

        final RowColPropertiesDialog dialog = new RowColPropertiesDialog(htmlPane,
                settings, true, edCommand, htmlDoc);

        // rows may have been reassigned above, so a final copy is needed for the anonymous
        // listener to capture.
        final Collection finalRows = rows;

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDocument(documentModifier, finalRows, dialog.getChangedSettings());
            }
        };

        dialog.addDialogSaveListener(listener);
        UIUtils.setModal(dialog);
        dialog.setVisible(true);
    }

    /**
     * Splits the dialog changes: height goes to cells, everything else goes to rows. For example,
     * {CSS height "40px", bgcolor "red"} gives bgcolor to each row, while each cell of those rows
     * gets CSS height "40px", with HTML and CSS height passed for removal. A change to HTML height
     * alone adds nothing to the cells but still passes both heights for removal.
     */
    static void updateDocument(final DocumentModifier documentModifier, final Collection rows, final Map changedSettings) {
        MutableAttributeSet cellAttributesToAdd = updateHeight(changedSettings);
        List cellAttributesToRemove = new ArrayList();
        cellAttributesToRemove.add(HTML.Attribute.HEIGHT);
        cellAttributesToRemove.add(CSS.Attribute.HEIGHT);

        // A copy, so the caller's map keeps its height entries.
        Map rowSettings = new HashMap(changedSettings);
        rowSettings.remove(HTML.Attribute.HEIGHT);
        rowSettings.remove(CSS.Attribute.HEIGHT);

        // Row and cell updates share one transaction, ended in finally.
        try {
            documentModifier.startElementPropertiesTransaction();
            applyChanges(rows, rowSettings, documentModifier);

            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                Element curr = (Element) iter.next();
                setAttributesOfAllCellsInRow(documentModifier, cellAttributesToAdd, cellAttributesToRemove, curr);
            }
        } finally {
            documentModifier.endElementPropertiesTransaction();
        }
    }

    private static void setAttributesOfAllCellsInRow(DocumentModifier documentModifier, MutableAttributeSet add, List remove, Element row) {
        // Children that are not table cells are skipped.
        for (int j = 0; j < row.getElementCount(); j++) {
            Element td = row.getElement(j);
            if (ElementUtils.isATableCell(td)) {
                documentModifier.setElementAttributes(td, add, remove);
            }
        }
    }

    /**
     * returns a MutableAttributeSet containing the height placed in the cells dialog.  The row height is applied
     * to the cells of the row rather than to the row itself.
     */
    private static MutableAttributeSet updateHeight(final Map changedSettings) {
        MutableAttributeSet cellAttributes = asf.ordered();
        // Only CSS height is carried over; with no CSS height key the returned set is empty.
        if (changedSettings.containsKey(CSS.Attribute.HEIGHT)) {
            cellAttributes.addAttribute(CSS.Attribute.HEIGHT, changedSettings.get(CSS.Attribute.HEIGHT));
        }
        return cellAttributes;
    }

    /**
     * Fills cells with every child of the given rows and returns their combined settings.
     * Row-level values come from the first row; later rows are compared only on background colour.
     * Height is read from the cells instead of the rows.
     */
    static Map getSettingsAndCells(Collection rows, Collection cells) {
        Map settings = new HashMap();

        boolean firstRow = true;

        String height = null;
        boolean heightInconsistent = false;
        boolean firstCell = true;

        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            Element curRow = (Element) iter.next();

            AttributeSet rowAttributes = curRow.getAttributes();

            if (firstRow) {
                // Later rows are compared only on background colour; their other row attributes
                // never raise a flag.
                readFirstSettings(settings, rowAttributes);
                firstRow = false;
            } else {
                setInconsistentFlag(settings, rowAttributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", DIFFERENT_BACKGROUND_COLORS_FLAG);
            }

            // Added before the height scan, because the break below would otherwise skip the
            // remaining cells.
            addAllCellsInRowToCellCollection(cells, curRow);

            for (int j = 0; j < curRow.getElementCount(); j++) {
                Element td = curRow.getElement(j);
                AttributeSet tdAttr = td.getAttributes();

                if (ElementUtils.isATableCell(td)) {
                    // A cell's CSS height wins over its HTML height. Example: heights "20", "20"
                    // in row 1 and "30" in row 2 are inconsistent once the "30" is reached. A
                    // first cell with no height followed by a cell at "20" is also inconsistent,
                    // because firstCell is already false when the first height appears.
                    Object elementHeight = getCssOrHtmlHeightFromCellAttributes(tdAttr);
                    if (elementHeight != null) {
                        if (height == null) {
                            height = elementHeight.toString();
                            if (!firstCell) {
                                heightInconsistent = true;
                                // The break only stops scanning this row's remaining cells.
                                // heightInconsistent is never reset, so later rows cannot clear
                                // it.
                                break;
                            }
                        }

                        if (!elementHeight.toString().equalsIgnoreCase(height)) {
                            heightInconsistent = true;
                            break;
                        }
                    }
                }

                // Cleared after any child, table cell or not.
                firstCell = false;
            }

            // Written after each row from the running values, so the final entry covers all rows.
            // An empty rows collection leaves the map empty.
            settings.put("height", height);
            settings.put(DIFFERENT_SIZES_FLAG, String.valueOf(heightInconsistent));
        }

        return settings;
    }

    private static void addAllCellsInRowToCellCollection(Collection cellCollection, Element row) {
        // Every child is added, whether it is a table cell or not.
        for (int j = 0; j < row.getElementCount(); j++) {
            Element td = row.getElement(j);
            cellCollection.add(td);
        }
    }

    private static Object getCssOrHtmlHeightFromCellAttributes(AttributeSet cellAttributes) {
        return getValueForAttribute(cellAttributes, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
    }

    public static void columnProperties(JTextPane htmlPane, LorvoriaHTMLDocument htmlDoc, EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        // Widens the selection to whole columns, shows the column dialog, and on save applies the
        // changed settings to each cell in those columns.
        final ECaret caret = (ECaret) htmlPane.getCaret();

        Collection selectedCells;

        // Same precedence as rowProperties, except that selected elements are narrowed to cells by
        // ElementUtils.getCellsFromSelection and the caret cell is found by climbing parents.
        if (caret.isTableCellMode()) {
            selectedCells = caret.getSelectedCells();
        } else if (caret.getSelectedElements() != null) {
            final List cells = caret.getSelectedElements();
            selectedCells = ElementUtils.getCellsFromSelection(cells);
        } else {
            selectedCells = new LinkedList();
            Element td = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
            while (td != null && !ElementUtils.isATableCell(td)) {
                td = td.getParentElement();
            }

            if (td != null) {
                selectedCells.add(td);
            }
        }

        // No cell selected: the error is logged and no dialog opens.
        if (selectedCells.isEmpty()) {
            log.error("No cell selected.");
            return;
        }

        // The table is found from the first selected cell only; the other selected cells are
        // assumed to lie in the same table.
        Element table = (Element) selectedCells.iterator().next();
        while (table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
            table = table.getParentElement();
        }
        if (table == null) {
            log.error("Failed to find table to edit column properties in.");
            return;
        }

        final Set cells = getColumns(selectedCells, table);

        final Map settings = getSettings(cells);

        caret.setSelectedCells(cells);

        final RowColPropertiesDialog dialog =
                new RowColPropertiesDialog(htmlPane, settings, false, edCommand, htmlDoc);

        dialog.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The transaction starts before the try, so endElementPropertiesTransaction runs
                // only once a start has happened.
                documentModifier.startElementPropertiesTransaction();

                try {
                    applyChanges(cells, dialog.getChangedSettings(), documentModifier);
                } finally {
                    documentModifier.endElementPropertiesTransaction();
                }
            }
        });
        dialog.setVisible(true);
    }

    private static void applyChanges(Collection cells, Map settings, DocumentModifier documentModifier) {
        // Used both for row elements, with the height-free row settings, and for column cells;
        // each element goes through TableAction.setElementAttributes.
        for (Iterator iter = cells.iterator(); iter.hasNext();) {
            Element currTD = (Element) iter.next();
            TableAction.setElementAttributes(currTD, settings, documentModifier);
        }
    }


    /**
     * Given a Collection of td Element this method will set a bunch of
     * attributes in the map.  Returns the map which can then be passed
     * into one of the RowColPropertiesDialogs.
     * <p/>
     * Note that this code also reads the background image.
     */
    static Map getSettings(Collection cells) {
        Map settings = new HashMap();

        // With more than one cell, the ids are always flagged as different, whatever the actual id
        // values.
        if (cells.size() > 1) {
            // Set flag because the cells/columns have different IDs
            settings.put(DIFFERENT_IDS_FLAG, "true");
        }

        boolean firstCell = true;

        for (Iterator iter = cells.iterator(); iter.hasNext();) {
            Element currTD = (Element) iter.next();
            AttributeSet attr = currTD.getAttributes();

            if (firstCell) {
                readFirstSettings(settings, attr);
                firstCell = false;
            } else {
                // Each later cell is compared with the first cell's stored values, not with its
                // neighbours. For example, "red" against "RED" raises no flag, but "red" against
                // no colour does, because the missing value becomes the text "null".
                flagInconsistentSettings(settings, attr);
            }
        }
        return settings;
    }

    private static void readFirstSettings(Map settings, AttributeSet attr) {
        // Only values that are present get a key, so a missing attribute leaves its key out of the
        // map.
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background");
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor");
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign");
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align");
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width");
        readSettingFromCSSorHTML(settings, attr, null, HTML.Attribute.COLSPAN, "colspan");
        readSettingFromCSSorHTML(settings, attr, null, HTML.Attribute.ROWSPAN, "rowspan");
        // scope, axis, headers and abbr are looked up by plain string names and have no CSS
        // counterpart.
        readSettingFromCSSorHTML(settings, attr, null, "scope", "scope");
        readSettingFromCSSorHTML(settings, attr, null, "axis", "axis");
        readSettingFromCSSorHTML(settings, attr, null, "headers", "headers");
        readSettingFromCSSorHTML(settings, attr, null, HTML.Attribute.ID, "id");
        // White-space is read from the CSS property, or else from the HTML nowrap attribute.
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space");
        readSettingFromCSSorHTML(settings, attr, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height");
        readSettingFromCSSorHTML(settings, attr, null, "abbr", "abbr");
        // NameAttribute is both the lookup and the key, so the map records the element's tag.
        readSettingFromCSSorHTML(settings, attr, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute);
    }

    private static void flagInconsistentSettings(Map settings, AttributeSet attr) {
        setInconsistentFlag(settings, attr, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background", DIFFERENT_BACKGROUND_IMAGE_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", DIFFERENT_BACKGROUND_COLORS_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign", DIFFERENT_VERTICAL_ALIGNMENTS_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align", DIFFERENT_TEXT_ALIGNMENTS_FLAG);
        // A width difference raises both the sizes flag and the widths flag; height has its own
        // flag below.
        setInconsistentFlag(settings, attr, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", DIFFERENT_SIZES_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", DIFFERENT_WIDTHS_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height", DIFFERENT_HEIGHTS_FLAG);
        setInconsistentFlag(settings, attr, null, HTML.Attribute.COLSPAN, "colspan", DIFFERENT_COLSPANS_FLAG);
        setInconsistentFlag(settings, attr, null, HTML.Attribute.ROWSPAN, "rowspan", DIFFERENT_ROWSPANS_FLAG);
        setInconsistentFlag(settings, attr, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space", DIFFERENT_WHITE_SPACE_FLAG);
        setInconsistentFlag(settings, attr, null, "scope", "scope", DIFFERENT_SCOPES_FLAG);
        setInconsistentFlag(settings, attr, null, "axis", "axis", DIFFERENT_AXES_FLAG);
        setInconsistentFlag(settings, attr, null, "headers", "headers", DIFFERENT_HEADERS_FLAG);
        setInconsistentFlag(settings, attr, null, "abbr", "abbr", DIFFERENT_ABBRS_FLAG);
        setInconsistentFlag(settings, attr, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute, DIFFERENT_NAME_ATTRIBUTE_FLAG);
    }

    static void setInconsistentFlag(Map settings, AttributeSet attr,
                                    Object cssAttr, Object htmlAttr, Object settingName, String flagName) {
        // String.valueOf turns a missing value into "null", so an attribute absent on both sides
        // counts as equal, and the comparison ignores case. The flag is only ever set to "true",
        // never cleared.
        Object newVal = getValueForAttribute(attr, cssAttr, htmlAttr);
        final Object currVal = settings.get(settingName);
        if (!String.valueOf(newVal).equalsIgnoreCase(String.valueOf(currVal))) {
            settings.put(flagName, "true");
        }
    }

    private static void readSettingFromCSSorHTML(Map settings, AttributeSet attr, Object cssAttr, Object htmlAttr, Object settingsKey) {
        // Null results are skipped, so the key stays absent instead of being mapped to null.
        Object value = getValueForAttribute(attr, cssAttr, htmlAttr);
        if (value != null) {
            settings.put(settingsKey, value);
        }
    }

    /**
     * get an attribute value.  There are two attributes that need to be specified.  They are the cssAttr and htmlAttr and the rules for getting the
     * attribute are as follows:
     * <p/>
     * 1. check attr to see if the cssAttr is defined.  Return this value if it is
     * <p/>
     * 2. then check to see if htmlAttr isDefined.  Return this value if it is
     * <p/>
     * 3  otherwise - return null
     *
     * @param attr     - The attribute set to retrieve attributes from.
     * @param cssAttr  - The css attribute to use
     * @param htmlAttr - The html attribute to use if the css one isn't defined
     * @return the attribute value or null if it isn't defined.
     */
    private static Object getValueForAttribute(AttributeSet attr, Object cssAttr, Object htmlAttr) {
        // AttributeSet.isDefined checks only the set's own attributes and does not resolve through
        // a parent set. A null cssAttr goes straight to the HTML lookup.
        if (cssAttr != null && attr.isDefined(cssAttr)) {
            return attr.getAttribute(cssAttr);
        } else if (htmlAttr != null && attr.isDefined(htmlAttr)) {
            return attr.getAttribute(htmlAttr);
        }
        return null;

    }


    private static Set getColumns(Collection selectedCells, Element table) {
        // Builds a grid view of the table, so that a cell can be mapped to its column and each row
        // read at that column.
        DefaultLorvoriaTableModel model = new ElementTableModel(table);
        Set cells = new HashSet();

        for (Iterator iter = selectedCells.iterator(); iter.hasNext();) {
            Element cell = (Element) iter.next();
            // A single selected TABLE element means every cell of the table.
            if (selectedCells.size() == 1 && ElementUtils.getTag(cell) == HTML.Tag.TABLE) {
                return getCellsFromTable(model);
            }

            cells.add(cell);

            // The x of the found rectangle is used as the cell's column index.
            Rectangle rect = model.find(cell);

            // Collects the element at that column in every display row. For example, a cell at
            // column 2 in a 3-row table adds the elements at (0,2), (1,2) and (2,2). Empty
            // positions are skipped, and the set keeps each element once.
            for (int j = 0; j < model.getDisplayRows(); j++) {
                Element el = model.getElement(j, rect.x);
                if (el != null) {
                    cells.add(el);
                }
            }

        }
        return cells;
    }


    /**
     * Returns the set of distinct cells in the given table model.
     *
     * @param model to get the cells of.
     * @return set of cells from the model.
     */
    public static Set getCellsFromTable(LorvoriaTableModel model) {
        // Walks every display row and column; an element returned at several positions is kept
        // only once, and empty positions are skipped.
        Set cells = new HashSet();

        for (int i = 0; i < model.getDisplayRows(); i++) {
            for (int j = 0; j < model.getDisplayColumns(); j++) {
                Element cell = model.getElement(i, j);
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }

        return cells;
    }



    /******** Table Properties ********/

    public static void tablePropertiesAction(final EditorCommandHandler edCommand, final EPane epane, final HTMLPane htmlPane, final DocumentModifier documentModifier) {
        // Does nothing when the pane is not in a table.
        if (TableAction.isTable(htmlPane)) {
            // Kept as the original values; applyTablePropertyChanges uses it to fill in any keys
            // the dialog's settings leave out.
            final Hashtable tableProperties = TableAction.getTableProp(htmlPane, htmlPane.getLorvoriaDocument());
            final TablePropertiesDialog tablePropDialog = new TablePropertiesDialog(JOptionPane.getFrameForComponent(htmlPane),
                    tableProperties, edCommand, htmlPane.getLorvoriaDocument(), documentModifier.getOperationManager());
            tablePropDialog.addDialogSaveListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    final Hashtable newSettings = tablePropDialog.getSettings();


                    // A null result from the dialog applies nothing.
                    if (newSettings != null) {
                        TableProperties.applyTablePropertyChanges(epane, htmlPane, documentModifier, tableProperties, newSettings);
                    }
                }
            });
            tablePropDialog.setVisible(true);
        }
    }

    public static void applyTablePropertyChanges(EPane epane, HTMLPane htmlPane, DocumentModifier documentModifier, Hashtable tableProperties, Hashtable newSettings) {
        // Undo is disabled for the table rewrite and re-enabled at the end, with addUndo called
        // first.
        epane.disableUndo();
        epane.addUndo();

        // Copies into newSettings each original key that it lacks. A key counts as present if
        // found either as the same object or as its string form. newSettings is changed in place.
        Enumeration oldKeys = tableProperties.keys();
        while (oldKeys.hasMoreElements()) {
            Object currentElem = oldKeys.nextElement();
            if (!newSettings.containsKey(currentElem) && !newSettings.containsKey(currentElem.toString())) {
                newSettings.put(currentElem, tableProperties.get(currentElem));
            }
        }
        // An entry whose value reads exactly "blank" is dropped before saving, including values
        // just copied from the old settings. Hashtable holds no null values, so toString is safe.
        Enumeration newKeys = newSettings.keys();
        while (newKeys.hasMoreElements()) {
            Object currentElem = newKeys.nextElement();
            if (newSettings.get(currentElem).toString().equals("blank")) {
                newSettings.remove(currentElem);
            }
        }

        TableAction.setTableProp(htmlPane, htmlPane.getLorvoriaDocument(), newSettings, documentModifier);

        // re-apply the current selection after the table has changed
        int oldSelectionStart = htmlPane.getSelectionStart();
        int oldSelectionEnd = htmlPane.getSelectionEnd();

        htmlPane.setSelectionStart(oldSelectionStart);
        htmlPane.setSelectionEnd(oldSelectionEnd);

        // Pairs with disableUndo above.
        epane.enableUndo();
    }
}
