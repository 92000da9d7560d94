/*
 * Table properties dialog that edits a copy of a table's attribute map and hands the edited map
 * back. The constructor builds the form with jbInit and then loads each field from the map. For
 * background colour, image and dimensions it prefers the CSS attribute over its HTML counterpart.
 * Any exception during that phase is logged, and the dialog is still constructed. getAttributes
 * writes every field back into the same copied map, storing the string "blank" for empty spacing,
 * padding, border, alignment and dimensions, and null for other cleared values. A validator on the
 * OK button asks for track-changes confirmation when the caption has changed, and restores the
 * caption if the user refuses.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.style.StyleAction;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.text.CharUtil;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TableDialog extends BackgroundImageDialog {

  private static final Log LOG = LogFactory.getLog(TableDialog.class);
  /**
   * Private copy of the constructor's map. The caller's map is only read, and getAttributes
   * updates and returns this copy.
   */
  private final Map<Object, Object> attributes;

  private JLabel generalLabel = ComponentFactory.createLabel();
  private JLabel alignmentLabel = ComponentFactory.createLabel(Languages.getString(1495));
  private JLabel tableAlignmentLabel = ComponentFactory.createLabel(Languages.getString(1597));
  private JLabel cellPaddingLabel = ComponentFactory.createLabel(Languages.getString(31));
  private JLabel cellSpacingLabel = ComponentFactory.createLabel(Languages.getString(33));
  private JLabel headerLabel = ComponentFactory.createLabel();
  private JLabel borderLabel = ComponentFactory.createLabel(Languages.getString(24));
  private JLabel footerLabel = ComponentFactory.createLabel();
  private JLabel summaryLabel = ComponentFactory.createLabel(Languages.getString(1457));
  private JLabel captionLabel = ComponentFactory.createLabel(Languages.getString(1464) + ':');

  private JTextField summaryField = ComponentFactory.createTextField(summaryLabel);
  public final JTextField captionField = ComponentFactory.createTextFieldWithColumns(0, "captionField", captionLabel);
  public final JTextField cellSpacingField = ComponentFactory.createTextField(cellSpacingLabel);
  private JTextField cellPaddingField = ComponentFactory.createTextField(cellPaddingLabel);
  private JTextField borderField = ComponentFactory.createTextField(borderLabel);

  private JComboBox alignmentBox = ComponentFactory.createNamedComboBox("alignmentBox", alignmentLabel);
  private JComboBox tableAlignmentBox = ComponentFactory.createNamedComboBox("tableAlignmentBox", tableAlignmentLabel);

  private NumericDocument cellPaddingDocument = new NumericDocument();
  private NumericDocument cellSpacingDocument = new NumericDocument();
  private NumericDocument borderDocument = new NumericDocument();
  private NumericDocument heightDocument = new NumericDocument();
  private NumericDocument widthDocument = new NumericDocument();

  private JComboBox widthUnitsBox = ComponentFactory.createNamedComboBox("jcomboWidth");
  private JComboBox heightUnitsBox = ComponentFactory.createNamedComboBox("jcomboHeight");

  private JTextField heightField = ComponentFactory.createTextField(5);
  private JTextField widthField = ComponentFactory.createTextField(5);
  private JCheckBox heightPercentCheckBox = ComponentFactory.createCheckBox(Languages.getString(228), true);
  private JCheckBox widthPercentCheckBox = ComponentFactory.createCheckBox(Languages.getString(230), true);
  private final DimensionControl widthGroup = DimensionControlFactory.create(widthPercentCheckBox, widthField, widthUnitsBox, "width", cellSpacingField, heightPercentCheckBox);
  private final DimensionControl heightGroup = DimensionControlFactory.create(heightPercentCheckBox, heightField, heightUnitsBox, "height", widthUnitsBox, borderField);
  private JSeparator generalSeparator = new JSeparator();
  private JSeparator headerSeparator = new JSeparator();
  private JSeparator bottomSeparator = new JSeparator();
  private JSeparator footerSeparator = new JSeparator();

  public final JCheckBox collapseCheckBox = ComponentFactory.createCheckBox();

  private final OperationManager operationManager;
  private final StyleComboBuilder styleProvider;

  private final String currentStyle;

  /**
   * Caption as loaded, or empty when the map had none. The OK validator compares against it, and
   * resetCaption restores it.
   */
  private String originalCaption = "";
  private FormLayout formLayout;
  private JComboBox styleBox;
  /**
   * True unless the configuration is XHTML strict. It decides whether the table alignment row is
   * laid out; that box is still loaded and written either way.
   */
  private final boolean allowsLegacyAttributes;

  public TableDialog(
      Frame jframe,
      Map<Object, Object> attributes,
      final EditorCommandHandler commandHandler,
      EditorDocument editorDocument,
      OperationManager opManager,
      StyleComboBuilder styleComboBoxBuilder,
      String currentStyle) {
    super(jframe, commandHandler);
    styleProvider = styleComboBoxBuilder;
    this.currentStyle = currentStyle;
    editor = editorDocument;
    operationManager = opManager;
    allowsLegacyAttributes = !commandHandler.getConfig().xhtmlStrict();
    // The map is copied before building and loading. The constructor parameter shadows the field,
    // hence the explicit this where the copy is meant.
    this.attributes = new HashMap<Object, Object>(attributes);
    try {
      jbInit();

      // A border-collapse value of "collapse", in any case, ticks the box and disables cell
      // spacing, the same rule the checkbox listener applies. Any other value clears the box and
      // keeps spacing enabled.
      if (attributes.containsKey(BorderSides.BORDER_COLLAPSE)) {
        final String borderCollapse = attributes.get(BorderSides.BORDER_COLLAPSE).toString();
        boolean isCollapsed = "collapse".equalsIgnoreCase(borderCollapse);
        collapseCheckBox.setSelected(isCollapsed);
        cellSpacingField.setEnabled(!isCollapsed);
      }

      // BACKGROUND COLOR
      String backgroundColor = lookupAttribute(attributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR);
      // The colour is loaded into this dialog's picker and also applied to the handler's shared
      // colour chooser using the editor's stylesheet.
      if (backgroundColor != null) {
        setBackgroundColor(backgroundColor);
        SwingUtil.applyColorStyle(commandHandler.colorChooserF.get(), backgroundColor, this.editor.getStyleSheet());
      }

      // SUMMARY TEXT
      if (attributes.containsKey("summary")) {
        // Only a summary entry enables the field and makes it editable before it is filled.
        summaryField.setEnabled(true);
        summaryField.setEditable(true);
        summaryField.setText(attributes.get("summary").toString());
      }

      // CAPTION TEXT
      if (attributes.containsKey(HTML.Tag.CAPTION)) {
        // The original caption is remembered so the OK validator can tell whether the caption was
        // edited.
        originalCaption = attributes.get(HTML.Tag.CAPTION).toString();
        captionField.setText(originalCaption);
      }

      // IMAGE
      String imageUreRef = lookupAttribute(attributes, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND);
      // A found image selects the toggle and enables the field directly, without going through
      // updateImageState. The value is trimmed and its trailing ';' removed. Then the url( )
      // wrapper is unwrapped, leading single and then double quotes are stripped, and finally
      // trailing single and then double quotes, in that order.
      if (imageUreRef != null) {
        useImageCheckBox.setSelected(true);
        imageAddressField.setEnabled(true);
        imageAddressField.setEditable(true);
        // strip a trailing ';', a css url(...) wrapper and surrounding quotes
        imageAddressField.setText(CharUtil.removeEnd(CharUtil.removeEnd(CharUtil.removeStart(CharUtil.removeStart(
            CharUtil.unwrap(CharUtil.removeEnd(imageUreRef.trim(), ";").trim(), "url(", ")").trim(), "'"), "\""), "'"), "\""));
      }

      // CELL SPACING
      if (attributes.containsKey(HTML.Attribute.CELLSPACING)) {
        String spacingSize = this.attributes.get(HTML.Attribute.CELLSPACING).toString();
        cellSpacingField.setText(spacingSize);
      }

      // CELL SPACING
      loadTextField(attributes, cellSpacingField, HTML.Attribute.CELLSPACING);

      // TABLE ALIGNMENT
      if (attributes.containsKey(HTML.Attribute.ALIGN))
        selectAlignment(this.attributes.get(HTML.Attribute.ALIGN).toString(), tableAlignmentBox);

      // CSS text-align fills alignmentBox, while the HTML align handled above fills
      // tableAlignmentBox. Unrecognised values leave either box on its current selection.
      if (attributes.containsKey(CSS.Attribute.TEXT_ALIGN))
        selectAlignment(this.attributes.get(CSS.Attribute.TEXT_ALIGN).toString(), alignmentBox);

      // CELL PADDING
      loadTextField(attributes, cellPaddingField, HTML.Attribute.CELLPADDING);
      // BORDER
      loadTextField(attributes, borderField, HTML.Attribute.BORDER);
      // DIMENSIONS
      setDimension(attributes, widthGroup, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
      setDimension(attributes, heightGroup, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
    }
    catch (Exception exception) {
      // Failures while building or loading are logged instead of thrown, so a partly filled dialog
      // can still be shown; the caption validator below is added in either case.
      LOG.error("Unable to initialise Table Properties dialog", exception);
    }

    // An unchanged caption always passes validation. A changed one passes only if
    // confirmTrackChanges approves it; a refusal first puts the original caption back and then
    // fails validation.
    buttonPanel.addValidator(new DialogValidator() {

      @Override
      public final boolean validate(JDialog dialog) {
        if (captionField.getText().equals(originalCaption)) {
          return true;
        }
        boolean confirmed = OperationUtils.confirmTrackChanges(captionField, operationManager, 1594);
        if (!confirmed) {
          resetCaption();
        }
        return confirmed;
      }

    });


  }

  /**
   * The CSS key is checked before the HTML key. The result, null when neither key is present, goes
   * straight to the control's setValue.
   */
  private void setDimension(Map<Object, Object> attributes, DimensionControl widthGroup, CSS.Attribute cssAtt, HTML.Attribute att) {
    final String value = lookupAttribute(attributes, cssAtt, att);
    widthGroup.setValue(value);
  }

  /**
   * The value is copied as text only when the key exists, so an absent attribute leaves the
   * field's current text, for example text set earlier in the constructor.
   */
  private void loadTextField(Map<Object, Object> attributes, JTextField field, final Object cellSpacingAtt) {
    if (attributes.containsKey(cellSpacingAtt)) {
      field.setText(this.attributes.get(cellSpacingAtt).toString());
    }
  }

  /**
   * Returns the first key's value as text, else the second's, else null. containsKey is asked of
   * the given map but the value is read from the copy; both hold the same entries whenever this
   * runs in the constructor.
   */
  private String lookupAttribute(Map<Object, Object> attributes, Object potentialOne, Object potentialTwo) {
    String val;
    if (attributes.containsKey(potentialOne)) {
      val = this.attributes.get(potentialOne).toString();
    } else if (attributes.containsKey(potentialTwo)) {
      val = this.attributes.get(potentialTwo).toString();
    } else {
      val = null;
    }
    return val;
  }

  /**
   * Called by the OK validator when a caption change is not confirmed.
   */
  protected final void resetCaption() {
    captionField.setText(originalCaption);
  }

  /**
   * Builds the form top to bottom: the order of the formLayout calls is the visual order. Focus
   * order is chained explicitly with setNextFocusableComponent. The spacing, padding, border,
   * width and height fields each get their own NumericDocument.
   */
  private void jbInit() {
    TableDialog dialog = this;
    dialog.getContentPane().setLayout(null);
    dialog.generalLabel.setText(Languages.getString(96));
    dialog.headerLabel.setText(Languages.getString(26));
    dialog.imageLabel.setText(Languages.getString(1458));

    dialog.cellSpacingField.setDocument(cellSpacingDocument);
    dialog.cellSpacingField.setHorizontalAlignment(SwingConstants.LEADING);

    dialog.cellPaddingField.setNextFocusableComponent(cellSpacingField);
    dialog.cellPaddingField.setDocument(cellPaddingDocument);
    dialog.cellPaddingField.setHorizontalAlignment(SwingConstants.LEADING);

    // Both boxes get the same four items. Their order must match selectAlignment and putAlignment,
    // which treat indexes 1, 2 and 3 as left, right and center.
    populateAlignments(dialog.alignmentBox);
    populateAlignments(dialog.tableAlignmentBox);
    dialog.alignmentBox.setNextFocusableComponent(tableAlignmentBox);
    dialog.tableAlignmentBox.setNextFocusableComponent(cellPaddingField);

    SwingUtil.setApplicationModal(dialog);
    dialog.setTitle(Languages.getString(240));

    dialog.borderField.setDocument(borderDocument);
    dialog.borderField.setHorizontalAlignment(SwingConstants.LEADING);

    // Continues the focus chain the base class starts from the toggle to the address field to
    // browse, now on to summary and caption.
    dialog.browseButton.setNextFocusableComponent(summaryField);
    dialog.summaryField.setNextFocusableComponent(captionField);

    dialog.collapseCheckBox.setText(Languages.getString(1535));

    // Collapsed borders disable cell spacing. The constructor applies the same rule to the loaded
    // value.
    dialog.collapseCheckBox.addActionListener(new ActionListener() {

      @Override
      public final void actionPerformed(ActionEvent e) {
        cellSpacingField.setEnabled(!collapseCheckBox.isSelected());
      }

    });

    dialog.widthField.setDocument(widthDocument);
    dialog.widthField.setHorizontalAlignment(SwingConstants.LEADING);

    dialog.heightField.setDocument(heightDocument);
    dialog.heightField.setHorizontalAlignment(SwingConstants.LEADING);
    dialog.footerLabel.setText(Languages.getString(296));

    Container container = dialog.getContentPane();

    formLayout = new FormLayout(container);
    formLayout.addRow(dialog.generalLabel, dialog.generalSeparator);

    // alignment and padding
    {
    // Each label and its component are added at the same index in both lists, so labels.get(i) and
    // comps.get(i) always belong together.
    List<JComponent> labels = new ArrayList<JComponent>(5);
    List<JComponent> comps = new ArrayList<JComponent>(5);
    addPair(labels, comps, dialog.alignmentLabel, dialog.alignmentBox);
    if (allowsLegacyAttributes) {
      addPair(labels, comps, dialog.tableAlignmentLabel, dialog.tableAlignmentBox);
    }
    addPair(labels, comps, dialog.cellPaddingLabel, dialog.cellPaddingField);
    addPair(labels, comps, dialog.cellSpacingLabel, dialog.cellSpacingField);

    // Without the table alignment pair, a pair of blank labels is appended, so both branches give
    // exactly four entries for the get(0) to get(3) calls. With legacy attributes the order is
    // alignment, table alignment, padding, spacing; without them it is alignment, padding,
    // spacing, blank.
    if (!allowsLegacyAttributes) {
      addPair(labels, comps, ComponentFactory.createLabel(), ComponentFactory.createLabel());
    }

    // Each label pair is followed by one dimension control. Pair 0 comes before the width
    // checkbox, pair 1 before the width field and units, pair 2 before the height checkbox and
    // pair 3 before the height field and units.
    dialog.formLayout.addRow(labels.get(0), comps.get(0));

    dialog.formLayout.addComponent(widthPercentCheckBox);

    dialog.formLayout.addRow(labels.get(1), comps.get(1));

    dialog.formLayout.addCompactRow(widthField, widthUnitsBox);

    dialog.formLayout.addRow(labels.get(2), comps.get(2));

    dialog.formLayout.addComponent(heightPercentCheckBox);

    dialog.formLayout.addRow(labels.get(3), comps.get(3));

    dialog.formLayout.addCompactRow(heightField, heightUnitsBox);

    // style
    styleBox = styleProvider.createComboBox(Collections.singletonList(HTML.Tag.TABLE));
    // The model built for currentStyle replaces the combo's own model. getAttributes casts its
    // selected item to StyleAction, so this model has to supply StyleAction items with one
    // selected.
    DefaultComboBoxModel model = styleProvider.modelFor(currentStyle, HTML.Tag.TABLE);
    styleBox.setModel(model);
    JLabel label = ComponentFactory.createLabel(Languages.getString(305) + ':');
    dialog.formLayout.addCompactRow(label, styleBox);

  }


    // Border section: the border width row, then the collapse checkbox.
    formLayout.addRow(dialog.headerLabel, dialog.headerSeparator);

    formLayout.addRow(dialog.borderLabel, dialog.borderField);

    formLayout.addComponent(dialog.collapseCheckBox);


    formLayout.addRow(dialog.footerLabel, dialog.footerSeparator);

    // The base class adds the colour picker here, after the footer heading and before the image
    // panel.
    installColorChooser(container);

    // The toggle, address field and browse button are aligned inside imagePanel. That panel is
    // added ahead of the image heading row.
    LabelAligner.align(imagePanel,
        useImageCheckBox,
        imageAddressField,
        browseButton);

    formLayout.addComponent(dialog.imagePanel);
    formLayout.addRow(dialog.imageLabel, dialog.imageSeparator);

    formLayout.addRow(dialog.summaryLabel, dialog.summaryField);
    formLayout.addRow(dialog.captionLabel, dialog.captionField);
    formLayout.addComponent(dialog.bottomSeparator);

    JPanel panel = dialog.buttonPanel.createPanel();
    formLayout.addFooter(panel);

    // pack runs after every row and the footer are added, and the dialog is centred using the
    // resulting size.
    dialog.pack();
    ComponentFactory.centreDialog(dialog);
  }

  /**
   * Matching is case-insensitive. Any other text, for example "justify", leaves the box as it was,
   * normally on index 0, the first item added by populateAlignments.
   */
  private static void selectAlignment(String alignment, JComboBox box) {
    if ("left".equalsIgnoreCase(alignment))
      box.setSelectedIndex(1);
    else if ("right".equalsIgnoreCase(alignment))
      box.setSelectedIndex(2);
    else if ("center".equalsIgnoreCase(alignment))
      box.setSelectedIndex(3);
  }

  private static void addPair(List<JComponent> labels, List<JComponent> comps, JComponent label, JComponent comp) {
    labels.add(label);
    comps.add(comp);
  }

  private static void populateAlignments(JComboBox box) {
    box.addItem(Languages.getString(51));
    box.addItem(Languages.getString(97));
    box.addItem(Languages.getString(214));
    box.addItem(Languages.getString(34));
  }

  /* Writes the values entered in the dialog into the attribute map */
  public final Map<Object, Object> getAttributes() {
    // Each call overwrites the same entries in the copied map and returns that map itself. Empty
    // spacing, padding or border text is stored as the string "blank" instead of being removed;
    // for example, clearing the padding field gives CELLPADDING = "blank".
    String spacingText = cellSpacingField.getText();
    if (spacingText.isEmpty()) {
      attributes.put(HTML.Attribute.CELLSPACING, "blank");
    } else {
      attributes.put(HTML.Attribute.CELLSPACING, spacingText);
    }

    String paddingText = cellPaddingField.getText();
    if (paddingText.isEmpty()) {
      attributes.put(HTML.Attribute.CELLPADDING, "blank");
    } else {
      attributes.put(HTML.Attribute.CELLPADDING, paddingText);
    }


    final String borderThickness = borderField.getText();
    if (borderThickness.isEmpty()) {
      attributes.put(HTML.Attribute.BORDER, "blank");
    } else {
      try {

        attributes.put(HTML.Attribute.BORDER, borderThickness);
      } catch (NumberFormatException e) {
        LOG.error("Border size " + borderThickness + " is too large and therefore ignored");
      }
    }

    // table alignment
    putAlignment(alignmentBox, CSS.Attribute.TEXT_ALIGN);
    putAlignment(tableAlignmentBox, HTML.Attribute.ALIGN);

    putDimension(attributes, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, widthGroup);
    putDimension(attributes, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, heightGroup);
    String summaryText = summaryField.getText();
    if (summaryText.isEmpty()) {
      attributes.put("summary", null);
    } else {
      attributes.put("summary", summaryText);
    }

    String captionText = captionField.getText();
    if (captionText.isEmpty()) {
      attributes.put(HTML.Tag.CAPTION, null);
    } else {
      attributes.put(HTML.Tag.CAPTION, captionText);
    }

    // The HTML bgcolor entry is set to null in both branches, so any colour is carried only by the
    // CSS background-color entry, and null there means no colour.
    if (colorChooser.getColorString() == null) {
      attributes.put(HTML.Attribute.BGCOLOR, null);
      attributes.put(CSS.Attribute.BACKGROUND_COLOR, null);
    } else {
      attributes.put(HTML.Attribute.BGCOLOR, null);
      attributes.put(CSS.Attribute.BACKGROUND_COLOR, colorChooser.getColorString());
    }

    String imagePath = imageAddressField.getText();

    // The image is written only when the toggle is selected and the path is non-empty, and it goes
    // through ResourceUrls.encode first. A path left in the field with the toggle off is dropped.
    // As with colour, the HTML background entry is always set to null.
    if (useImageCheckBox.isSelected() && !imagePath.isEmpty()) {
      imagePath = ResourceUrls.encode(imagePath);
      attributes.put(HTML.Attribute.BACKGROUND, null);
      attributes.put(CSS.Attribute.BACKGROUND_IMAGE, imagePath);
    } else {
      attributes.put(HTML.Attribute.BACKGROUND, null);
      attributes.put(CSS.Attribute.BACKGROUND_IMAGE, null);
    }

    // An unticked box writes null rather than a separate border-collapse value.
    if (collapseCheckBox.isSelected()) {
      attributes.put(BorderSides.BORDER_COLLAPSE, "collapse");
    } else {
      attributes.put(BorderSides.BORDER_COLLAPSE, null);
    }

    //css style
    final String className = ((StyleAction) styleBox.getModel().getSelectedItem()).getClassName();
    // The class entry is the selected StyleAction's class name, written whatever it is.
    attributes.put(HTML.Attribute.CLASS, className);
    return attributes;
  }

  /**
   * The HTML key is always set to "blank", and the value goes only under the CSS key. A control
   * with no value gives "blank" there too, so an empty width field yields both WIDTH keys set to
   * "blank".
   */
  private static void putDimension(Map<Object, Object> attributes, Object key, Object css, DimensionControl control) {
    attributes.put(key, "blank");
    attributes.put(css, control.hasValue() ? control.getValue() : "blank");
  }

  /**
   * Indexes 1, 2 and 3 give left, right and center, matching selectAlignment. Index 0, or -1 when
   * nothing is selected, falls to the default "blank".
   */
  private void putAlignment(JComboBox box, Object type) {
    switch (box.getSelectedIndex()) {
      case 1:
        attributes.put(type, "left");
        break;
      case 2:
        attributes.put(type, "right");
        break;
      case 3:
        attributes.put(type, "center");
        break;
      default:
        attributes.put(type, "blank");
        break;
    }
  }

}
