/*
 * Shows the alignment, size, background colour or image and, for rows, style class of the selected
 * table cells or rows, and turns the user's choices back into attributes. The constructor reads
 * the caller's attribute map, where keys such as differentAligns or differentBackground mean the
 * selection disagrees, builds the form and then preselects each control from that map.
 * getAttributes reads only the controls and builds a fresh map of CSS and HTML attributes plus the
 * same difference markers.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.components.widgets.DimensionHolder;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.style.StyleAction;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.color.ColorSetting;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.view.AccessibilityUtil;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.collections.CollectionsUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import static com.lorvoria.components.ComponentFactory.centreDialog;
import static com.lorvoria.components.ComponentFactory.createLabel;
import static com.lorvoria.components.ComponentFactory.createLabelledComboBox;
import static com.lorvoria.components.ComponentFactory.createNamedComboBox;
import static com.lorvoria.components.ComponentFactory.createNamedComponent;
import static com.lorvoria.components.ComponentFactory.createTextFieldWithDocument;

/**
 * The dialog box that edits the alignment, size, background and style class of table cells or rows.
 */
public final class CellPropertiesDialog2 extends BackgroundImageDialog {
    /**
     * Fixed in the constructor; true for rows, which switches the size to height, drops vertical
     * alignment from both the form and getAttributes, and adds the class box.
     */
    private final boolean rowMode;

    private final JLabel hAlignLabel = createLabel(Languages.getString(1495));
    private JComboBox hAlignBox = createLabelledComboBox("_hAlign", hAlignLabel);
    private final JLabel vAlignLabel = createLabel(Languages.getString(322));
    private JComboBox vAlignBox = createLabelledComboBox("_vAlign", vAlignLabel);

    /**
     * Holds the size mode that getAttributes reads: mode 2 writes an explicit width or height,
     * mode 1 writes the differentSizes marker, and any other mode writes no size key.
     */
    private DimensionHolder sizeSpec;

    private JTextField sizeField;
    private JComboBox unitBox;

    private final Map<Object, Object> attributes;
    private DimensionControl sizeControl;
    /**
     * Set only in row mode and read by getAttributes only in row mode, so it stays null for cells.
     */
    private JComboBox classBox;

    public CellPropertiesDialog2(Component parent, Map<Object, Object> currentAttributes, boolean rowMode, EditorCommandHandler commandHandler, EditorDocument editor) {
        super(JOptionPane.getFrameForComponent(parent), commandHandler);

        this.editor = editor;
        this.rowMode = rowMode;
        this.attributes = currentAttributes;

        // A differentBGColors key means the cells have several colours, so the chooser shows the
        // unchanged setting instead of any one bgcolor; with no bgcolor, fromString receives null.
        Object bgColor = attributes.get("bgcolor");
        colorChooser.setColorSetting(attributes.get("differentBGColors") == null
                ? ColorSetting.fromString(bgColor == null ? null : bgColor.toString())
                : ColorSetting.unchanged());

        final JLabel hAlignSeparatorLabel = createLabel(Languages.getString(96));
        final JSeparator hAlignSeparator = new JSeparator(SwingConstants.HORIZONTAL);

        final JLabel vAlignSeparatorLabel = createLabel(Languages.getString(296));
        final JSeparator vAlignSeparator = new JSeparator(SwingConstants.HORIZONTAL);

        // getAttributes maps items back by comparing their text, so the first item, and the extra
        // item added for differing values, both give a null alignment.
        hAlignBox.addItem(Languages.getString(51));
        hAlignBox.addItem(Languages.getString(97));
        hAlignBox.addItem(Languages.getString(214));
        hAlignBox.addItem(Languages.getString(34));

        // Minimum size makes sure the labels inside are both always fully visible
        hAlignBox.setMinimumSize(hAlignBox.getPreferredSize());

        // Same first item as the horizontal box; the other four map to bottom, middle, top and
        // baseline in getAttributes.
        vAlignBox.addItem(Languages.getString(51));
        vAlignBox.addItem(Languages.getString(27));
        vAlignBox.addItem(Languages.getString(111));
        vAlignBox.addItem(Languages.getString(249));
        vAlignBox.addItem(Languages.getString(321));

        // Minimum size makes sure the labels inside are both always fully visible
        vAlignBox.setMinimumSize(vAlignBox.getPreferredSize());

        String sizeLabel = Languages.getString(this.rowMode ? 228 : 230);
        sizeField = createTextFieldWithDocument(new NumericDocument(), "", 4, null);
        sizeField.setName("_size");
        AccessibilityUtil.setAccessibleName(sizeField, sizeLabel);

        sizeSpec = createNamedComponent("_specSize", sizeLabel);

        unitBox = createNamedComboBox("_unit");

        final JSeparator sizeSeparator = new JSeparator(SwingConstants.HORIZONTAL);
        String sizeSpecUpdate = this.rowMode ? "height" : "width";
        sizeControl = DimensionControlFactory.create(sizeSpec, sizeField, unitBox, sizeSpecUpdate, hAlignBox, imagePanel);

        Container contentPane = getContentPane();

        FormLayout formLayout = new FormLayout(contentPane);
        formLayout.addRow(hAlignSeparatorLabel, hAlignSeparator);
        formLayout.addRow((JComponent) hAlignLabel, (JComponent) hAlignBox);
        formLayout.addFullRow(sizeSpec);
        // For rows a spacer row takes the place of the vertical alignment row, and getAttributes
        // likewise skips vertical alignment.
        if (this.rowMode) {
            formLayout.addSpacerRow();
        } else {
            formLayout.addRow((JComponent) vAlignLabel, (JComponent) vAlignBox);
        }
        formLayout.addControlRow(sizeField, unitBox);
        if (this.rowMode) {
            StyleComboBuilder builder = new StyleComboBuilder(this.commandHandler.getActionHandler(), this.commandHandler.getEPane().getDocumentForUpdate());
            JComboBox classBox = builder.createComboBox(CollectionsUtil.asList(HTML.Tag.TR, HTML.Tag.TD, HTML.Tag.TH));
            // The element's tag is read from the NameAttribute key and combined with its class
            // attribute to preselect the matching style; the cast requires that value to be an
            // HTML.Tag.
            HTML.Tag tag = (HTML.Tag) attributes.get(AttributeSet.NameAttribute);
            classBox.setModel(builder.modelFor(Maybe.of(StyleComboBuilder.styleKey(tag, (String) attributes.get(HTML.Attribute.CLASS))), tag));
            // When the rows have different classes, a bare action named with the difference marker
            // text, Languages.getString(873), is selected; getAttributes recognises it by that
            // name and then writes no class.
            if (attributes.get("differentClass") != null) {
                LorvoriaAction action = new LorvoriaAction();
                action.putValue("Name", Languages.getString(873));
                classBox.getModel().setSelectedItem(action);
            }
            this.classBox = classBox;
            formLayout.addControlRow(createLabel(Languages.getString(305) + ':'), this.classBox);
        }
        formLayout.addRow(vAlignSeparatorLabel, vAlignSeparator);
        installColorChooser(contentPane);
        formLayout.addFullRow(imagePanel);
        formLayout.addFullRow(sizeSeparator);
        formLayout.addButtonRow(buttonPanel.getComponent());
        LabelAligner.align(imagePanel, useImageCheckBox, imageAddressField, browseButton);

        pack();

        Map attrs = currentAttributes;

        // A differentBackground marker takes precedence over any background value, and the address
        // field then shows the marker text instead of an address.
        if (attrs.get("differentBackground") != null) {
            // state 1: the selected cells have differing backgrounds
            useImageCheckBox.setState(1);
            imageAddressField.setText(Languages.getString(873));
        } else if (attrs.get("background") != null) {
            useImageCheckBox.setSelected(true);
            imageAddressField.setEnabled(true);
            imageAddressField.setEditable(true);
            imageAddressField.setText(StringUtils.removeCSSURL(attrs.get("background").toString()));
        }

        // For differing alignments the marker is appended as a fifth item and selected; otherwise
        // the align value is matched case-insensitively and an unrecognised value leaves the
        // selection unchanged.
        if (attrs.get("differentAligns") != null) {
            hAlignBox.addItem(Languages.getString(873));
            hAlignBox.setSelectedItem(Languages.getString(873));
        } else if (attrs.get("align") != null) {
            String val = attrs.get("align").toString();
            if ("left".equalsIgnoreCase(val)) {
                hAlignBox.setSelectedItem(Languages.getString(97));
            } else if ("right".equalsIgnoreCase(val)) {
                hAlignBox.setSelectedItem(Languages.getString(214));
            } else if ("center".equalsIgnoreCase(val)) {
                hAlignBox.setSelectedItem(Languages.getString(34));
            }
        }

        // Same pattern for vertical alignment, e.g. valign "TOP" selects the item that
        // getAttributes turns back into "top".
        if (attrs.get("differentVAligns") != null) {
            vAlignBox.addItem(Languages.getString(873));
            vAlignBox.setSelectedItem(Languages.getString(873));
        } else if (attrs.get("valign") != null) {
            String val = attrs.get("valign").toString();
            if ("top".equalsIgnoreCase(val)) {
                vAlignBox.setSelectedItem(Languages.getString(249));
            } else if ("bottom".equalsIgnoreCase(val)) {
                vAlignBox.setSelectedItem(Languages.getString(27));
            } else if ("middle".equalsIgnoreCase(val)) {
                vAlignBox.setSelectedItem(Languages.getString(111));
            } else if ("baseline".equalsIgnoreCase(val)) {
                vAlignBox.setSelectedItem(Languages.getString(321));
            }
        }

        // sizeControl fills the size field, unit and mode itself, using differentSizes as the key
        // that marks differing sizes.
        sizeControl.applyAttributes(currentAttributes, "differentSizes");

        setTitle(this.rowMode ? Languages.getString(871) : Languages.getString(872));
        centreDialog(this);
    }

    /**
     * @return A new map of the attributes chosen in the dialog.
     */
    public final Map<Object, Object> getAttributes() {
        // Keys mix CSS.Attribute and HTML.Attribute constants with the same string markers the
        // constructor reads, such as differentSizes.
        Map<Object, Object> newAttributes = new HashMap<Object, Object>();

        // Cells only: VERTICAL_ALIGN is always put, with a null value when the first item or the
        // marker item is selected, so the key is present even with no alignment chosen.
        if (!rowMode) {
            String val = vAlignBox.getSelectedItem().toString();
            String alignment = val.equals(Languages.getString(249))
                    ? "top"
                    : val.equals(Languages.getString(27))
                    ? "bottom"
                    : val.equals(Languages.getString(111))
                    ? "middle"
                    : val.equals(Languages.getString(321)) ? "baseline" : null;
            newAttributes.put(CSS.Attribute.VERTICAL_ALIGN, alignment);
        }

        // TEXT_ALIGN is always put too; for example, when the box shows the marker added for
        // differentAligns, none of the three texts match and the value is null.
        String hAlign = hAlignBox.getSelectedItem().toString();
        String align = null;
        if (hAlign.equals(Languages.getString(97))) align = "left";
        else if (hAlign.equals(Languages.getString(214))) align = "right";
        else if (hAlign.equals(Languages.getString(34))) align = "center";
        newAttributes.put(CSS.Attribute.TEXT_ALIGN, align);

        int mode = sizeSpec.getMode();

        // mode 2: an explicit size is given, mode 1: the cells keep their differing sizes
        if (mode == 2) {
            Object cssAttr = rowMode ? CSS.Attribute.HEIGHT : CSS.Attribute.WIDTH;
            newAttributes.put(cssAttr, sizeControl.getValue());
        } else if (mode == 1)
            newAttributes.put("differentSizes", "true");

        // Selecting the first item adds no colour key, the marker text adds differentBGColors, and
        // any other string is stored as BACKGROUND_COLOR unchanged.
        String bgCol = colorChooser.getSelectedColor();
        if (!Languages.getString(51).equals(bgCol)) {
            if (Languages.getString(873).equals(bgCol)) {
                newAttributes.put("differentBGColors", "true");
            } else {
                newAttributes.put(CSS.Attribute.BACKGROUND_COLOR, bgCol);
            }
        }

        // state 2: an image is used, state 1: the cells keep their differing backgrounds
        if (useImageCheckBox.getState() == 2) {
            // The typed address is wrapped with ResourceUrls.toCssUrl, whereas the constructor
            // displayed the stored value after removeCSSURL.
            newAttributes.put(CSS.Attribute.BACKGROUND_IMAGE, ResourceUrls.toCssUrl(
                    imageAddressField.getText()
            ));
        } else if (useImageCheckBox.getState() == 1) {
            newAttributes.put("differentBackground", "true");
        }

        if (rowMode) {
            // The selected item is compared by its Name value with the marker text; any other
            // selection writes the class name of its StyleAction.
            if (!((LorvoriaAction) classBox.getSelectedItem()).getValue("Name").equals(Languages.getString(873))) {
                StyleAction styleAction = (StyleAction) classBox.getModel().getSelectedItem();
                newAttributes.put(HTML.Attribute.CLASS, styleAction.getClassName());
            }
        }

        return newAttributes;
    }
}
