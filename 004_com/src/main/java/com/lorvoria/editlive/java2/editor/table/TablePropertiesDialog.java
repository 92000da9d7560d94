/*
 * Provides a modal dialog for editing a table's layout, borders, background, summary and caption.
 * The constructor takes the caller's Hashtable of current attributes, keyed by HTML and CSS
 * attribute objects, HTML.Tag.CAPTION, the string "summary" and the border-collapse key. It builds
 * the layout in jbInit and then fills the controls from that table. getSettings writes the control
 * values back into the same Hashtable and returns it: cleared numeric, alignment and size entries
 * become "blank", while other entries are removed. A validator checks any caption change through
 * TrackChangesUtils and restores the original caption when the user refuses.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TablePropertiesDialog extends TablePropertiesDialogBase {
    /**
     * Holds the same Hashtable the caller passed in, so getSettings changes the caller's table in
     * place rather than building a new one.
     */
    private Hashtable settings;

    // Layout Labels
    final JLabel lblLayout = new JLabel();
    final JLabel lblAlignment = new JLabel(Languages.getString(1495));
    final JLabel lblTableAlignment = new JLabel(Languages.getString(1597));
    final JLabel lblPadding = new JLabel(Languages.getString(31));
    final JLabel lblSpacing = new JLabel(Languages.getString(33));
    final JLabel lblBorders = new JLabel();
    final JLabel lblBorderSize = new JLabel(Languages.getString(24));

    // Background
    final JLabel lblBackground = new JLabel();

    // General
    final JLabel lblSummary = new JLabel(Languages.getString(1457));
    final JLabel lblCaption = new JLabel(Languages.getString(1464) + ':');
    final JTextField summaryField = JComponentFactory.createTextField(lblSummary);
    final JTextField captionField = JComponentFactory.createTextField(0, "captionField", lblCaption);

    final JTextField cellSpacingField = JComponentFactory.createTextField(lblSpacing);
    final JTextField cellPaddingField = JComponentFactory.createTextField(lblPadding);
    final JTextField borderField = JComponentFactory.createTextField(lblBorderSize);
    final JComboBox alignmentBox = JComponentFactory.createComboBox("alignmentBox", lblAlignment);
    final JComboBox tableAlignmentBox = JComponentFactory.createComboBox("tableAlignmentBox", lblTableAlignment);

    /**
     * Each of these documents is installed into its matching text field in jbInit, before any
     * stored value is written into that field.
     */
    final WholeNumberDocument cellPaddingDocument = new WholeNumberDocument();
    final WholeNumberDocument cellSpacingDocument = new WholeNumberDocument();
    final WholeNumberDocument borderDocument = new WholeNumberDocument();
    final WholeNumberDocument heightDocument = new WholeNumberDocument();
    final WholeNumberDocument widthDocument = new WholeNumberDocument();

    final JComboBox jcomboWidth = JComponentFactory.createComboBox("jcomboWidth");
    final JComboBox jcomboHeight = JComponentFactory.createComboBox("jcomboHeight");

    final JTextField heightField = JComponentFactory.createTextField(5);
    final JTextField widthField = JComponentFactory.createTextField(5);

    final JCheckBox specifyHeight = JComponentFactory.createCheckBox(Languages.getString(228), true);
    final JCheckBox specifyWidth = JComponentFactory.createCheckBox(Languages.getString(230), true);

    /**
     * Field initializers run after the base constructor returns, so both controllers exist before
     * jbInit and the constructor body use them.
     */
    private final SizeFieldsControllerFactory uiFactory = new SizeFieldsControllerFactory();
    /**
     * Groups the specify-width checkbox, the width field and the unit combo; readSizeSettings
     * loads the stored value into it, and setSizeSetting reads it back through hasValidSize and
     * getSizeAttribute.
     */
    private final SizeFieldsController tableWidthUI = uiFactory.create(specifyWidth, widthField, jcomboWidth, "width",
                                                                       cellSpacingField, specifyHeight);
    private final SizeFieldsController tableHeightUI = uiFactory.create(specifyHeight, heightField, jcomboHeight,
                                                                        "height", jcomboWidth, borderField);

    final JSeparator divLayout = new JSeparator();
    final JSeparator divBorders = new JSeparator();
    final JSeparator divLine = new JSeparator();
    final JSeparator divBackground = new JSeparator();

    // Other Interface Items
    final JCheckBox borderCollapse = new JCheckBox();

    private static final Log log = LogFactory.getLog(TablePropertiesDialog.class);

    private final OperationManager _operationManager;
    /**
     * Starts empty and only changes if the table has a caption; the caption validator compares the
     * edited text against it.
     */
    private String _originalCaptionText = "";

    /**
     * False when the config item htmlFilter.xhtmlStrict is "true" in any letter case; the table
     * alignment row is then left out of the layout.
     */
    private final boolean _showTableAlignment;
    /**
     * Assigned in jbInit and used by layoutTopPortionOfDialog, so that method must only run after
     * the assignment.
     */
    private PropertiesDialogLayoutManager layout;

    public TablePropertiesDialog(java.awt.Frame frame,
                                 Hashtable hash,
                                 EditorCommandHandler edComm,
                                 LorvoriaHTMLDocument htmlDoc,
                                 OperationManager operationManager) {
        super(frame, edComm);
        _htmlDoc = htmlDoc;
        _operationManager = operationManager;
        // The config is read before jbInit because layoutTopPortionOfDialog needs this flag to
        // decide how many rows to lay out.
        _showTableAlignment = !"true".equalsIgnoreCase(edComm.getConfig().getItem("htmlFilter.xhtmlStrict"));

        try {
            // jbInit must run before any field is filled, because setDocument replaces a field's
            // document and would discard text that was set earlier.
            jbInit();

            // From here on, settings and hash are the same object, so helpers that check hash but
            // read settings see the same entries.
            settings = hash;
            
            if (hash.containsKey(LorvoriaCSSAttributes.BORDER_COLLAPSE)) {
                final String borderCollapseValue = hash.get(LorvoriaCSSAttributes.BORDER_COLLAPSE).toString();
                // Only "collapse" in any letter case ticks the box; any other value, such as
                // "separate", leaves it unticked and cell spacing enabled. This matches the
                // checkbox listener added in jbInit.
                final boolean isCollapsed = "collapse".equalsIgnoreCase(borderCollapseValue);
                borderCollapse.setSelected(isCollapsed);
                cellSpacingField.setEnabled(!isCollapsed);
            }

            if (hash.containsKey(HTML.Attribute.BGCOLOR)) {
                String backgroundColor = hash.get(HTML.Attribute.BGCOLOR).toString();
                setSelectedColor(backgroundColor);
                // The colour goes to both the dialog's picker and the editor's shared colour
                // chooser, so the two start out in step.
                UIUtils.setColorChooserValue(_edCommand.getColorChooser(), backgroundColor, _htmlDoc.getStyleSheet());
            }

            // The summary field is only made enabled and editable here when the table already has
            // a summary; otherwise it keeps the state the factory gave it.
            if (hash.containsKey("summary")) {
                summaryField.setEnabled(true);
                summaryField.setEditable(true);
                summaryField.setText(hash.get("summary").toString());
            }
            if (hash.containsKey(HTML.Tag.CAPTION)) {
                _originalCaptionText = hash.get(HTML.Tag.CAPTION).toString();
                captionField.setText(_originalCaptionText);
            }
            if (hash.containsKey(HTML.Attribute.BACKGROUND)) {
                // An existing background image ticks the checkbox and unlocks the address field,
                // the same way the browse dialog's save listener in the base class does.
                useImage.setSelected(true);
                imageAddress.setEnabled(true);
                imageAddress.setEditable(true);
                imageAddress.setText(hash.get(HTML.Attribute.BACKGROUND).toString());
            }
            if (hash.containsKey(HTML.Attribute.CELLSPACING)) {
                String cellSpacingFieldText = (String)settings.get(HTML.Attribute.CELLSPACING);
                cellSpacingField.setText(cellSpacingFieldText);
            }
            setTextFieldFromAttribute(hash, cellSpacingField, HTML.Attribute.CELLSPACING);

            // HTML align drives the table alignment combo, while CSS text-align drives the content
            // alignment combo; getSettings writes them back to the same two keys.
            if (hash.containsKey(HTML.Attribute.ALIGN)) {
                setAlignment((String)settings.get(HTML.Attribute.ALIGN), tableAlignmentBox);
            }
            if (hash.containsKey(CSS.Attribute.TEXT_ALIGN)) {
                setAlignment((String)settings.get(CSS.Attribute.TEXT_ALIGN), alignmentBox);
            }

            setTextFieldFromAttribute(hash, cellPaddingField, HTML.Attribute.CELLPADDING);
            setTextFieldFromAttribute(hash, borderField, HTML.Attribute.BORDER);
            // CSS width or height takes precedence over the HTML attribute of the same name; null
            // goes to the controller when the table has neither.
            readSizeSettings(hash, tableWidthUI, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
            readSizeSettings(hash, tableHeightUI, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
        } catch (Exception x) {
            x.printStackTrace();
        }
        setNames();

        // The validator returns true without prompting when the caption text is exactly unchanged,
        // so even a whitespace-only edit counts as a change. Otherwise it asks for confirmation
        // using message 1594; if the user refuses, it restores the original text and returns false
        // to the dialog helper.
        addDialogValidator(new DialogValidator() {
            public boolean validate(final JDialog dialog) {
                final String captionText = captionField.getText();

                if (captionText.equals(_originalCaptionText)) {
                    return true;
                }

                boolean accepted = TrackChangesUtils.confirmUntrackedOperationWithMessage(captionField, _operationManager, 1594);
                if (!accepted) {
                    restoreCaptionText();
                }
                return accepted;
            }
        });
    }

    /**
     * Serves both width and height, depending on which controller and attribute pair is passed.
     */
    private void readSizeSettings(Hashtable hash, SizeFieldsController ui, CSS.Attribute cssAttr,
                                  HTML.Attribute htmlAttr) {
        final String widthValue = resolveCSSorHTML(hash, cssAttr, htmlAttr);
        ui.readSettings(widthValue);
    }

    /**
     * The parameter names mention cell spacing, but the method is also used for cell padding and
     * border. It may only be called after settings has been assigned, because it reads from
     * settings.
     */
    private void setTextFieldFromAttribute(Hashtable hash, JTextField cellSpacingField, Object cellspacing) {
        if (hash.containsKey(cellspacing)) {
            cellSpacingField.setText((String)settings.get(cellspacing));
        }
    }

    /**
     * Example: with CSS width "50%" and HTML width "400", the method returns "50%"; with only HTML
     * width "400", it returns "400".
     */
    private String resolveCSSorHTML(Hashtable hash, Object cssAttribute, Object htmlAttribute) {
        if (hash.containsKey(cssAttribute)) return (String) settings.get(cssAttribute);
        if (hash.containsKey(htmlAttribute)) return (String) settings.get(htmlAttribute);
        return null;
    }

    /**
     * Called by the caption validator when the user declines the change, so that a later OK does
     * not resubmit the refused text.
     */
    protected void restoreCaptionText() {
        captionField.setText(_originalCaptionText);
    }

    /**
     * Comparison ignores case. Indices 1 to 3 match the order in populateAlignmentCombo and
     * getSettingsForAlignmentCombo. Any other value, such as "justify", leaves the current
     * selection, which is index 0 because JComboBox selects the first item added.
     */
    private void setAlignment(String alignFieldText, JComboBox comboBox) {
        if (alignFieldText.equalsIgnoreCase("left")) {
            comboBox.setSelectedIndex(1);
        } else if (alignFieldText.equalsIgnoreCase("right")){
            comboBox.setSelectedIndex(2);
        } else if (alignFieldText.equalsIgnoreCase("center")){
            comboBox.setSelectedIndex(3);
        }
    }

    /**
     * Sets component names on the fields and gives the width field an accessible name, since it
     * has no label of its own in the right column.
     */
    protected void setNames() {
        cellSpacingField.setName("cellSpacingField");
        cellPaddingField.setName("cellPaddingField");
        heightField.setName("heightField");
        borderField.setName("borderField");
        widthField.setName("widthField");
        AccessibilityUtils.setAccessibleName(widthField, Languages.getString(260));
        jcomboWidth.setName("jcomboWidth");
        jcomboHeight.setName("jcomboHeight");
        specifyHeight.setName("specifyHeight");
        specifyWidth.setName("specifyWidth");
        borderCollapse.setName("borderCollapse");
        lblCaption.setName("lblCaption");
        selectImage.setName("selectImage");
        useImage.setName("useImage");
    }

    /**
     * The content pane gets a null layout, and PropertiesDialogLayoutManager then places rows in
     * the order they are added: Layout, Borders, Background and image panel, General, a line, then
     * buttons. Reordering these calls reorders the dialog.
     */
    private void jbInit() {
        getContentPane().setLayout(null);

        lblLayout.setText(Languages.getString(96));
        lblBorders.setText(Languages.getString(26));
        lblGeneral.setText(Languages.getString(1458));

        cellSpacingField.setDocument(cellSpacingDocument);
        cellSpacingField.setHorizontalAlignment(SwingConstants.LEADING);

        // Sets an explicit focus chain: content alignment, then padding, then spacing, and later
        // the browse button, then summary, then caption.
        cellPaddingField.setNextFocusableComponent(cellSpacingField);
        cellPaddingField.setDocument(cellPaddingDocument);
        cellPaddingField.setHorizontalAlignment(SwingConstants.LEADING);

        populateAlignmentCombo(alignmentBox);
        populateAlignmentCombo(tableAlignmentBox);
        alignmentBox.setNextFocusableComponent(cellPaddingField);
        alignmentBox.setEditable(false);

        UIUtils.setModal(this);
        setTitle(Languages.getString(240));
        borderField.setDocument(borderDocument);
        borderField.setHorizontalAlignment(SwingConstants.LEADING);
        selectImage.setNextFocusableComponent(summaryField);
        summaryField.setNextFocusableComponent(captionField);
        borderCollapse.setText(Languages.getString(1535));
        // Keeps cell spacing disabled whenever border-collapse is ticked; the constructor applies
        // the same rule to the initial value.
        borderCollapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cellSpacingField.setEnabled(!borderCollapse.isSelected());
            }
        });

        widthField.setDocument(widthDocument);
        widthField.setHorizontalAlignment(SwingConstants.LEADING);
        heightField.setDocument(heightDocument);
        heightField.setHorizontalAlignment(SwingConstants.LEADING);
        lblBackground.setText(Languages.getString(296));

        Container contentPane = this.getContentPane();

        layout = new PropertiesDialogLayoutManager(contentPane);

        layout.addLabelSeparator(lblLayout, divLayout);
        layoutTopPortionOfDialog();

        layout.addLabelSeparator(lblBorders, divBorders);
        layout.addToLeftColumn(lblBorderSize, borderField);
        layout.addToRightColumn(borderCollapse);

        layout.addLabelSeparator(lblBackground, divBackground);
        layoutColorPicker(contentPane);

        // Background image controls come from the base class and are put into imagePanel here,
        // which is then added as one merged row.
        TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);
        layout.addMergedPanel(imagePanel);

        layout.addLabelSeparator(lblGeneral, divGeneral);
        layout.addMergedColumnLabelWithField(lblSummary, summaryField);
        layout.addMergedColumnLabelWithField(lblCaption, captionField);

        layout.addLineSeparator(divLine);
        final JComponent buttons = createButtonPanel();
        layout.addDialogButtons(buttons);
        // pack runs only after every row and the button panel have been added, so the dialog's
        // size covers all of them before it is positioned.
        this.pack();

        JComponentFactory.positionDialog(this);
    }

    /**
     * Builds four left-column rows and pairs them with the right column's width checkbox, width
     * field and unit, height checkbox, and height field and unit. In strict XHTML mode only three
     * real rows exist (alignment, padding, spacing), so a pair of empty labels is added. Without
     * it, get(3) would throw IndexOutOfBoundsException.
     */
    private void layoutTopPortionOfDialog() {

        final List labelList = new ArrayList(5);
        final List fieldList = new ArrayList(5);

        addLine(labelList, fieldList, lblAlignment, alignmentBox);
        if (_showTableAlignment) {
            addLine(labelList, fieldList, lblTableAlignment, tableAlignmentBox);
        }
        addLine(labelList, fieldList, lblPadding, cellPaddingField);
        addLine(labelList, fieldList, lblSpacing, cellSpacingField);

        if (!_showTableAlignment) {
            addLine(labelList, fieldList, new JLabel(), new JLabel());
        }

        layout.addToLeftColumn((JComponent)labelList.get(0), (JComponent)fieldList.get(0));
        layout.addToRightColumn(specifyWidth);

        layout.addToLeftColumn((JComponent)labelList.get(1), (JComponent)fieldList.get(1));
        layout.addToRightColumn(widthField, jcomboWidth);

        layout.addToLeftColumn((JComponent)labelList.get(2), (JComponent)fieldList.get(2));
        layout.addToRightColumn(specifyHeight);

        layout.addToLeftColumn((JComponent)labelList.get(3), (JComponent)fieldList.get(3));
        layout.addToRightColumn(heightField, jcomboHeight);
    }


    private void addLine(List labelList, List fieldList, JComponent label, JComponent field) {
        labelList.add(label);
        fieldList.add(field);
    }
    /**
     * Item 0 stands for no alignment and is written back as "blank"; items 1 to 3 map to left,
     * right and center.
     */
    private void populateAlignmentCombo(JComboBox comboBox) {
        comboBox.addItem(Languages.getString(51));
        comboBox.addItem(Languages.getString(97));
        comboBox.addItem(Languages.getString(214));
        comboBox.addItem(Languages.getString(34));
    }
    
    /**
     * Fills the same Hashtable received in the constructor and returns it. Empty spacing, padding
     * and border fields are stored as "blank", while an empty summary, caption, colour, image or
     * unticked collapse removes its key.
     */
    public Hashtable getSettings() {
        if (cellSpacingField.getText().length()==0) {
            settings.put(HTML.Attribute.CELLSPACING, "blank");
        } else {
            settings.put(HTML.Attribute.CELLSPACING, cellSpacingField.getText());
        }
        if (cellPaddingField.getText().length()==0) {
            settings.put(HTML.Attribute.CELLPADDING, "blank");
        } else {
            settings.put(HTML.Attribute.CELLPADDING, cellPaddingField.getText());
        }
        if (borderField.getText().length()==0) {
            settings.put(HTML.Attribute.BORDER, "blank");
        } else {
            try {
                settings.put(HTML.Attribute.BORDER, borderField.getText());
            } catch (NumberFormatException ex) {
                log.error("Border size " + borderField.getText() + " is too large and therefore ignored");
            }
        }

        // The table alignment combo is read even when strict mode hides it. It then still holds
        // the selection made in the constructor, so an existing align value, for example "center",
        // is written back unchanged.
        getSettingsForAlignmentCombo(alignmentBox, CSS.Attribute.TEXT_ALIGN);
        getSettingsForAlignmentCombo(tableAlignmentBox, HTML.Attribute.ALIGN);

        // Width and height always end up under the CSS key. For example, a table that had only
        // HTML width "400" has it loaded into the controller, written back under CSS width, and
        // HTML width set to "blank".
        setSizeSetting(settings, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, tableWidthUI);
        setSizeSetting(settings, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, tableHeightUI);

        if (summaryField.getText().length() == 0) {
            settings.remove("summary");
        } else {
            settings.put("summary", summaryField.getText());
        }
        if (captionField.getText().length() == 0) {
            settings.remove(HTML.Tag.CAPTION);
        } else {
            settings.put(HTML.Tag.CAPTION, captionField.getText());
        }
        if (getSelectedColor() != null) {
            settings.put(HTML.Attribute.BGCOLOR, getSelectedColor());
        } else {
            settings.remove(HTML.Attribute.BGCOLOR);
        }

        // An image is kept only when the checkbox is selected and the address is non-empty; a
        // ticked box with an empty address removes the attribute.
        if (useImage.isSelected() && imageAddress.getText().length() != 0) {
            settings.put(HTML.Attribute.BACKGROUND, imageAddress.getText());
        } else {
            settings.remove(HTML.Attribute.BACKGROUND);
        }

        // Unticking removes the border-collapse key instead of writing another value.
        if (borderCollapse.isSelected()) {
            settings.put(LorvoriaCSSAttributes.BORDER_COLLAPSE, "collapse");
        } else {
            settings.remove(LorvoriaCSSAttributes.BORDER_COLLAPSE);
        }
        return settings;
    }

    /**
     * The HTML size attribute is always set to "blank". The CSS attribute receives the
     * controller's value only when hasValidSize is true, and "blank" otherwise.
     */
    private void setSizeSetting(Hashtable settings, Object htmlAttribute, Object cssAttribute, SizeFieldsController sizeUI) {
        settings.put(htmlAttribute, "blank");
        final String value = sizeUI.hasValidSize() ? sizeUI.getSizeAttribute() : "blank";
        settings.put(cssAttribute, value);
    }

    /**
     * Index 0, or -1 when nothing is selected, falls to the default branch and stores "blank".
     */
    private void getSettingsForAlignmentCombo(JComboBox alignmentCombo, Object attributeToSet) {
        switch (alignmentCombo.getSelectedIndex()) {
            case 1:
                settings.put(attributeToSet, "left");
                break;
            case 2:
                settings.put(attributeToSet, "right");
                break;
            case 3:
                settings.put(attributeToSet, "center");
                break;
            default:
                settings.put(attributeToSet, "blank");
        }
    }

    public JComboBox getTableAlignmentCombo() {
        return tableAlignmentBox;
    }
}
