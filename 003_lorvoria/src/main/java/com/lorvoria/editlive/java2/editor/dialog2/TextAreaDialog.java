/*
 * Edits the attributes of an HTML TEXTAREA form element: its name, rows, cols, tab index and
 * initial text. The constructor lays out labelled fields, restricts rows, cols and tab index to
 * NumericDocument input, and copies in values from the given map. It reads the initial text from
 * the PlainDocument stored under StyleConstants.ModelAttribute. getValues writes the fields back
 * into that same map and rewrites the document's content from the text area.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.FieldBinding;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class TextAreaDialog extends JDialog implements DialogValues {

    private final JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1267));
    private final JTextField nameField = ComponentFactory.createTextField();

    // Text area.
    private final JLabel valueLabel = ComponentFactory.createLabel(Languages.getString(1275));
    private final JTextArea valueTextArea = ComponentFactory.createTextArea(4, 25);
    private final JScrollPane valueScrollPane = new JScrollPane(valueTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Edittext properties.
    private final JLabel tabIndexLabel = ComponentFactory.createLabel(Languages.getString(1277));
    private final JTextField tabIndexField = ComponentFactory.createTextField();
    private final JLabel rowsLabel = ComponentFactory.createLabel(Languages.getString(119));
    private final JTextField rowsField = ComponentFactory.createTextField();
    private final JLabel colsLabel = ComponentFactory.createLabel(Languages.getString(118));
    private final JTextField colsField = ComponentFactory.createTextField();

    // Documents.
    private final NumericDocument tabIndexDocument = new NumericDocument();
    private final NumericDocument rowsDocument = new NumericDocument();
    private final NumericDocument colsDocument = new NumericDocument();

    /**
     * The caller's map, held by reference; getValues writes into it and returns it unwrapped.
     */
    private Map<Object, Object> attributes;

    private static final Log LOG = LogFactory.getLog(TextAreaDialog.class);

    /**
     * Helper object which handles standard 'ok', 'cancel' DialogStatus
     */
    private final OkCancelDialog dialogHelper = new OkCancelDialog(this);

    /**
     * Keys missing from initialValues leave their fields blank; a ModelAttribute entry, if
     * present, must be a PlainDocument.
     */
    public TextAreaDialog(final Frame parentFrame, final Map<Object, Object> initialValues) {
        super(parentFrame, Languages.getString(1286));


        // Initialize the guts of the dialog.
        this.setResizable(false);
        attributes = initialValues;
        valueTextArea.setLineWrap(true);
        tabIndexField.setDocument(tabIndexDocument);
        rowsField.setDocument(rowsDocument);
        colsField.setDocument(colsDocument);

        // Do the grid thang.
        final Container c = this.getContentPane();
        c.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;

        // Name.
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        c.add(nameLabel, gbc);
        DialogLayout.addTrailingField(gbc, c, nameField);

        // Properties.
        gbc.insets.top = 8;
        // Rows, cols.
        DialogLayout.addLabelledField(gbc, c, rowsLabel, rowsField);
        DialogLayout.addLabelledField(gbc, c, colsLabel, colsField);
        // Tabindex.
        DialogLayout.addLabelledField(gbc, c, tabIndexLabel, tabIndexField);


        // Text area value.
        gbc.gridwidth = 1;
        // NORTHWEST keeps the label level with the top of the multi-line text area instead of
        // centred beside it.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        c.add(valueLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        c.add(valueScrollPane, gbc);

        // Dialog buttons.
        DialogLayout.addFullRow(gbc, c, dialogHelper.createPanel());

        // Size and position the dialog.
        SwingUtil.prepareModalDialog(this);

        // Populate the values.
        setFieldFromMap(initialValues, nameField, HTML.Attribute.NAME);
        setFieldFromMap(initialValues, rowsField, HTML.Attribute.ROWS);
        setFieldFromMap(initialValues, colsField, HTML.Attribute.COLS);
        setFieldFromMap(initialValues, tabIndexField, "tabindex");

        // Copies the whole document text into the area; on failure the error is logged and the
        // area stays empty.
        if (initialValues.containsKey(StyleConstants.ModelAttribute)) {
            final PlainDocument textContentRef = (PlainDocument) initialValues.get(StyleConstants.ModelAttribute);
            try {
                valueTextArea.setText(textContentRef.getText(0, textContentRef.getLength()));
            } catch (Exception e) {
                LOG.error("Unable to set initial value.", e);
            }
        }
    }

    /**
     * A present key must map to a non-null value, since its toString is used; an absent key leaves
     * the field as it is.
     */
    private static void setFieldFromMap(final Map<Object, Object> map, final JTextField field, final Object key) {
        if (map.containsKey(key)) {
            field.setText(map.get(key).toString());
        }
    }

    /**
     * Obtain the map containing results.
     *
     * @return The atributes map.
     */
    @Override
    public final Map<Object, Object> getValues() {
        FieldBinding.storeName(nameField, attributes);
        storeFieldValue(rowsField, HTML.Attribute.ROWS);
        storeFieldValue(colsField, HTML.Attribute.COLS);
        // tabindex uses a plain string key, matching the key read in the constructor.
        storeFieldValue(tabIndexField, "tabindex");
        final String value = valueTextArea.getText();
        // An empty text area leaves the document unchanged: clearing the text and pressing OK
        // keeps the old content.
        if (!value.isEmpty()) {
            final PlainDocument content = (PlainDocument) attributes.get(StyleConstants.ModelAttribute);
            try {
                // Removing everything and then inserting replaces the whole content of the
                // document object the caller also holds.
                content.remove(0, content.getLength());
                content.insertString(0, value, null);
            } catch (Exception e) {
                LOG.error("Unable to get initial value.", e);
            }
        }
        // Returns the caller's own map, still mutable.
        return attributes;
    }

    /**
     * An empty field stores a null value instead of removing the key, so the key is present
     * afterwards either way; otherwise the raw text is stored.
     */
    private void storeFieldValue(final JTextField field, final Object key) {
        final String value = field.getText();
        if (value.isEmpty()) {
            attributes.put(key, null);
        } else {
            attributes.put(key, value);
        }
    }

    /**
     * True if this options dialog closed with OK.
     *
     * @return True if this options dialog closed with OK.
     */
    @Override
    public final boolean isConfirmed() {
        return dialogHelper.isConfirmed();
    }

    @Override
    public void setVisible(final boolean value) {
        if (value) {
            // Brought to the front before the superclass shows the dialog.
            SwingUtil.bringToFront(this);
        }
        super.setVisible(value);
    }
}
