/*
 * Shows a dialog for editing the properties of one or more table cells and turns the user's
 * choices back into attribute entries. The constructor reads the current values from the given
 * attribute map, where flags such as "differentAligns" mark values that differ across the
 * selection. It then fills the combos, text fields and tri-state check boxes, sets a fixed tab
 * order, and lays the controls out with FormLayout. getAttributes reads every control back into a
 * list of AttributeEntry items that pair CSS attributes with their HTML counterparts. A control
 * left in its mixed state usually adds nothing, so each cell keeps its own value.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.widgets.DimensionHolder;
import com.lorvoria.components.widgets.DimensionHolderListener;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.images.paths.ImagePaths;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.attribute.AttributeEntry;
import com.lorvoria.editlive.java2.editor.color.ColorMenuAction;
import com.lorvoria.editlive.java2.editor.color.ColorSetting;
import com.lorvoria.editlive.java2.editor.styles.StyleOption;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.functional.collections.CollectionsUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.function.Function;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Inherits the colour chooser, the background-image controls (useImageCheckBox, imageAddressField,
 * browseButton, imagePanel), the button panel and commandHandler from BackgroundImageDialog, and
 * uses them alongside its own cell controls.
 */
public class CellPropertiesDialog extends BackgroundImageDialog {

  private JLabel spacerLabel1 = ComponentFactory.createLabel();
  private JLabel rowSpanLabel = ComponentFactory.createLabel(Languages.getString(216));
  private JLabel colSpanLabel = ComponentFactory.createLabel(Languages.getString(43));
  private JLabel alignLabel = ComponentFactory.createLabel(Languages.getString(1495));
  private JLabel vAlignLabel = ComponentFactory.createLabel(Languages.getString(322));

  private JLabel spacerLabel2 = ComponentFactory.createLabel();

  private JLabel idLabel = ComponentFactory.createLabel(Languages.getString(1547));
  private JLabel scopeLabel = ComponentFactory.createLabel(Languages.getString(1241));
  private JLabel axisLabel = ComponentFactory.createLabel(Languages.getString(1242));
  private JLabel classLabel = ComponentFactory.createLabel(Languages.getString(305) + ':');

  private DimensionHolder noWrapCheckBox = ComponentFactory.createNamedComponent("jchkNoWrap", Languages.getString(262));
  private JTextField heightField = ComponentFactory.createTextFieldWithColumns("jtxtHeight");
  private JTextField widthField = ComponentFactory.createTextFieldWithColumns("jtxtWidth");
  private JTextField idField = ComponentFactory.createTextFieldWithColumns(5, "jtxtID", idLabel);
  private JTextField axisField = ComponentFactory.createTextFieldWithColumns(5, "jtxtAxis", axisLabel);
  private JTextField rowSpanField = ComponentFactory.createTextFieldWithColumns(3, "jtxtRowSpan", rowSpanLabel);
  private JTextField colSpanField = ComponentFactory.createTextFieldWithColumns(3, "jtxtColSpan", colSpanLabel);

  private JLabel headersLabel = ComponentFactory.createLabel(Languages.getString(1530));
  private JTextField headersField = ComponentFactory.createTextField(headersLabel);
  private JLabel abbrLabel = ComponentFactory.createLabel(Languages.getString(1461));

  private JTextField abbrField = ComponentFactory.createTextField(abbrLabel);
  private JSeparator backgroundSeparator = ComponentFactory.createNamedSeparator("divBackground");

  private JComboBox widthUnitCombo = ComponentFactory.createNamedComboBox("jcomboWidth");
  private JComboBox heightUnitCombo = ComponentFactory.createNamedComboBox("jcomboHeight");
  private DimensionHolder specifyHeightCheckBox = ComponentFactory.createNamedComponent("jchkSpecifyHeight", Languages.getString(228));
  private DimensionHolder specifyWidthCheckBox = ComponentFactory.createNamedComponent("jchkSpecifyWidth", Languages.getString(230));
  private DimensionHolder headerCheckBox = ComponentFactory.createNamedComponent("jchkHeader", Languages.getString(71));

  private JComboBox alignCombo = ComponentFactory.createNamedComboBox("jcomboAlign", alignLabel);
  private JComboBox vAlignCombo = ComponentFactory.createNamedComboBox("jcomboVAlign", vAlignLabel);
  private JComboBox scopeCombo = ComponentFactory.createNamedComboBox("jcomboScope", scopeLabel);

  private JLabel spacerLabel3 = ComponentFactory.createLabel();

  private JSeparator separator1 = new JSeparator();

  private JLabel spacerLabel4 = ComponentFactory.createLabel();

  private JSeparator separator2 = new JSeparator();

  /**
   * Set in the constructor to the combo built by StyleComboBuilder. getAttributes reads its
   * selected StyleOption, so it must be assigned before that method is called.
   */
  private JComboBox classCombo;
  /**
   * Holds the cell values and the "different..." flags in one map; isMixedValue and applyAttribute
   * both look the flags up here.
   */
  private Map<Object, Object> attributes;
  /**
   * Created in the constructor from the width check box, field and unit combo; it fills them from
   * the map and is later read by collectDimensionAttribute.
   */
  private DimensionControl widthControl;
  private DimensionControl heightControl;


  private void tabOrderNoWrap(final DimensionHolder noWrapCheckBox, final DimensionHolder headerCheckBox){
      noWrapCheckBox.setNextFocusableComponent(headerCheckBox);
  }
  private void tabOrderHeaders(final DimensionHolder headerCheckBox, final JComboBox scopeCombo){
      headerCheckBox.setNextFocusableComponent(scopeCombo);
  }
  private void tabOrderScope(final JComboBox scopeCombo, final JTextField idField){
      scopeCombo.setNextFocusableComponent(idField);
  }
    private void tabOrderId(final JTextField idField, final JTextField headersField){
        idField.setNextFocusableComponent(headersField);
    }
    private void tabOrderHeadersAttr(final JTextField headersField, final JTextField axisField){
        headersField.setNextFocusableComponent(axisField);
    }
  /**
   * Besides linking focus, this swaps in a NumericDocument. Replacing a field's document drops any
   * text it holds, so this must run before applyAttribute fills the span fields later in the
   * constructor.
   */
  private void tabOrderRowspan(final JTextField rowSpanField, final JTextField colSpanField){
      rowSpanField.setNextFocusableComponent(colSpanField);
      rowSpanField.setDocument(new NumericDocument());
      rowSpanField.setHorizontalAlignment(JTextField.LEADING);
  }
  private void tabOrderColspan(final JTextField colSpanField, final DimensionHolder specifyWidthCheckBox){
      colSpanField.setNextFocusableComponent(specifyWidthCheckBox);
      colSpanField.setDocument(new NumericDocument());
      colSpanField.setHorizontalAlignment(JTextField.LEADING);
  }


  /**
   * Used when the cell is not a header or the header state is mixed. The field is always disabled,
   * but it is made non-editable only when not running on a Mac.
   */
  private void updateAxisState(){
      axisField.setEnabled(false);
      if (!VersionUtils.isRunningOnMac()) {
          axisField.setEditable(false);
      }
  }

  /**
   * The order of steps matters: build the combo items, wire focus and listeners, lay out and pack,
   * then fill the controls from the map. Some of the filling relies on documents and models set up
   * earlier.
   */
  public CellPropertiesDialog(Frame frame, Map<Object, Object> src, EditorCommandHandler editor, EditorDocument doc) {
    super(frame, editor);
    // The superclass gets the command handler, while the inherited editor field is set here to the
    // document.
    this.editor = doc;
    this.attributes = src;


    // When the selected cells have different colours, the chooser shows the "different" setting
    // rather than any single colour.
    if (isMixedValue("differentBGColors")) {
      colorChooser.setSelection(ColorSetting.different());
    } else if (this.attributes.containsKey("bgcolor")) {
      setBackgroundColor(this.attributes.get("bgcolor").toString());
    }



    // getAttributes maps these same localized labels back to HTML values, so the item list and
    // that method's align map must stay in step.
    alignCombo.addItem(Languages.getString(51));
    alignCombo.addItem(Languages.getString(97));
    alignCombo.addItem(Languages.getString(214));
    alignCombo.addItem(Languages.getString(34));
    alignCombo.addItem(Languages.getString(95));

    // The mixed flag is checked only when "align" is present. If there is no align value, the
    // combo keeps its first item, which an empty JComboBox selects when that item is added.
    if (this.attributes.containsKey("align")) {
      Object value = this.attributes.get("align");
      if (isMixedValue("differentAligns")) {
        selectDifferent(alignCombo);
      } else {
        String valueStr = value.toString();

        // The match ignores case. For example, "CENTER" selects Languages.getString(34), and any
        // value that is not recognised falls back to the first item.
        if ("left".equalsIgnoreCase(valueStr)) {
          alignCombo.setSelectedItem(Languages.getString(97));
        } else if ("right".equalsIgnoreCase(valueStr)) {
          alignCombo.setSelectedItem(Languages.getString(214));
        } else if ("center".equalsIgnoreCase(valueStr)) {
          alignCombo.setSelectedItem(Languages.getString(34));
        } else if ("justify".equalsIgnoreCase(valueStr)) {
          alignCombo.setSelectedItem(Languages.getString(95));
        } else {
          alignCombo.setSelectedItem(Languages.getString(51));
        }
      }
    }




    vAlignCombo.addItem(Languages.getString(51));
    vAlignCombo.addItem(Languages.getString(27));
    vAlignCombo.addItem(Languages.getString(111));
    vAlignCombo.addItem(Languages.getString(249));
    vAlignCombo.addItem(Languages.getString(321));
    if (this.attributes.containsKey("valign")) {
      Object vaValue = this.attributes.get("valign");

      if (isMixedValue("differentVAligns")) {
        selectDifferent(vAlignCombo);
      } else {
        String vAlignStr = vaValue.toString();
        if ("bottom".equalsIgnoreCase(vAlignStr)) {
          vAlignCombo.setSelectedItem(Languages.getString(27));
        } else if ("middle".equalsIgnoreCase(vAlignStr)) {
          vAlignCombo.setSelectedItem(Languages.getString(111));
        } else if ("top".equalsIgnoreCase(vAlignStr)) {
          vAlignCombo.setSelectedItem(Languages.getString(249));
        } else if ("baseline".equalsIgnoreCase(vAlignStr)) {
          vAlignCombo.setSelectedItem(Languages.getString(321));
        } else {
          vAlignCombo.setSelectedItem(Languages.getString(51));
        }
      }
    } else {
      vAlignCombo.setSelectedItem(Languages.getString(51));
    }


    // Apart from the first item, the scope items are raw HTML values rather than localized labels.
    // collectComboAttribute is called without a converter for this combo, so it writes the
    // selected text back unchanged.
    scopeCombo.addItem(Languages.getString(51));
    scopeCombo.addItem("row");
    scopeCombo.addItem("col");
    scopeCombo.addItem("rowgroup");
    scopeCombo.addItem("colgroup");
    if (this.attributes.containsKey("scope")) {
      Object scopeValue = this.attributes.get("scope");
      String scopeAttribute = (String) scopeValue;

      if (isMixedValue("differentScopes")) {
        selectDifferent(scopeCombo);
      } else {
        if ("row".equalsIgnoreCase(scopeAttribute)) {
          scopeCombo.setSelectedItem("row");
        } else if ("col".equalsIgnoreCase(scopeAttribute)) {
          scopeCombo.setSelectedItem("col");
        } else if ("rowgroup".equalsIgnoreCase(scopeAttribute)) {
          scopeCombo.setSelectedItem("rowgroup");
        } else if ("colgroup".equalsIgnoreCase(scopeAttribute)) {
          scopeCombo.setSelectedItem("colgroup");
        } else {
          scopeCombo.setSelectedItem(Languages.getString(51));
        }
      }
    } else {
      scopeCombo.setSelectedItem(Languages.getString(51));
    }



  final CellPropertiesDialog self = this;
    
    
    setTitle(Languages.getString(32));
    // A null layout leaves all placement to the FormLayout calls further down.
    getContentPane().setLayout(null);


    imageLabel.setText(Languages.getString(1458));
    spacerLabel1.setText(Languages.getString(96));
    self.alignCombo.setNextFocusableComponent(self.vAlignCombo);
    self.vAlignCombo.setNextFocusableComponent(self.rowSpanField);
    widthControl = DimensionControlFactory.create(specifyWidthCheckBox, widthField, widthUnitCombo, "width", colSpanLabel, specifyHeightCheckBox);
    // The same factory call as for width, built from the height controls.
    heightControl = DimensionControlFactory.create(specifyHeightCheckBox, heightField, heightUnitCombo, "height", widthUnitCombo, noWrapCheckBox);
    spacerLabel4.setText(Languages.getString(260));
    spacerLabel3.setText(Languages.getString(72));

    tabOrderNoWrap(noWrapCheckBox, headerCheckBox);
    tabOrderHeaders(headerCheckBox, scopeCombo);
    tabOrderScope(scopeCombo, idField);
    tabOrderId( idField, headersField);
    tabOrderHeadersAttr(headersField, axisField);
    tabOrderRowspan(rowSpanField, colSpanField);
    tabOrderColspan(colSpanField, specifyWidthCheckBox);

    // The height field gets a NumericDocument here, before heightControl.applyAttributes fills it
    // at the end of the constructor.
    heightField.setDocument(new NumericDocument());
    heightField.setHorizontalAlignment(JTextField.LEADING);
    ComponentUtil.setLabel(heightField, Languages.getString(72));
    widthField.setNextFocusableComponent(widthUnitCombo);
    widthField.setDocument(new NumericDocument());
    widthField.setHorizontalAlignment(JTextField.LEADING);
    ComponentUtil.setLabel(widthField , Languages.getString(260));
    spacerLabel2.setText(Languages.getString(296));




    // Moves focus from the image browse button to the abbr field, so tabbing leaves the background
    // section and goes to the next field.
    browseButton.setNextFocusableComponent(abbrField);



    // Each change to the header box re-evaluates whether the axis field can be edited.
    headerCheckBox.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent e) {
        self.onHeaderChanged();
      }
    });



    // layout code
    final Container contents = getContentPane();
    assert contents != null;

    // Components are built and sized here, so the dialog must be constructed on the Swing event
    // thread.
    assert SwingUtilities.isEventDispatchThread();

    // Rows appear in the order these calls are made. To move a control on screen, reorder the
    // calls rather than the field declarations.
    final FormLayout formLayout = new FormLayout(contents);
    formLayout.addRow(spacerLabel1, separator1);
    formLayout.addRow(alignLabel, alignCombo);

    formLayout.addRow(specifyWidthCheckBox);
    formLayout.addRow(vAlignLabel, vAlignCombo);

    formLayout.addInline(widthField, widthUnitCombo);
    formLayout.addRow(rowSpanLabel, rowSpanField);
    formLayout.addRow(specifyHeightCheckBox);
    formLayout.addRow(colSpanLabel, colSpanField);
    formLayout.addInline(heightField, heightUnitCombo);
    formLayout.addRow(noWrapCheckBox, headerCheckBox, true);

    formLayout.addRow(scopeLabel, scopeCombo);
    formLayout.addInline(idLabel, idField);

    formLayout.addRow(headersLabel, headersField);
    formLayout.addInline(axisLabel, axisField);

    DimensionHolder cb = headerCheckBox;
    // Builds a class-style combo that lists the styles for both TD and TH cells, sized with the
    // editor pane's page width.
    StyleComboBuilder scb = new StyleComboBuilder(commandHandler.getActionHandler(), commandHandler.getEPane().getPageWidth());
    final JComboBox classStyles = scb.createComboBox(CollectionsUtil.<HTML.Tag>listOf(HTML.Tag.TD, HTML.Tag.TH));
    // The cell's tag and class together form the style key that preselects the current style in
    // the combo.
    HTML.Tag selectedTag = (HTML.Tag) attributes.get(AttributeSet.NameAttribute);
    String selectedStyleId = (String) attributes.get(HTML.Attribute.CLASS);
    String tdStyleHint = StyleComboBuilder.styleKey(selectedTag, selectedStyleId);

    // The pair holds one selection model for each tag, in the order TD then TH, and the header box
    // listener below swaps between them.
    final Pair sel = scb.selectionModels(Maybe.of(selectedTag), Maybe.of(tdStyleHint), HTML.Tag.TD, HTML.Tag.TH);
    


    cb.addListener(new DimensionHolderListener(){
        @Override
        public final void dimensionsChanged(DimensionHolder component){
            // header cells list the TH styles, other cells the TD styles
            int statei = component.getState();
            // State 2 (checked) switches to the second (TH) model and state 0 to the first (TD).
            // In the mixed state 1 the current model is left unchanged.
            if (statei == 2) {
                classStyles.setModel((ComboBoxModel) sel.second());
            } else if (statei == 0) {
                classStyles.setModel((ComboBoxModel) sel.first());
            }
        }
    });

    classCombo = classStyles;
    formLayout.addInline(classLabel, classCombo);

    formLayout.addRow(spacerLabel2, backgroundSeparator);
    // The colour chooser is installed directly into the content pane between the background row
    // and the image panel.
    installColorChooser(contents);
    formLayout.addRow(imagePanel);
    formLayout.addRow(imageLabel, imageSeparator);
    formLayout.addRow(abbrLabel, abbrField);
    formLayout.addRow(separator2);

    formLayout.addInline(buttonPanel.getComponent());


    LabelAligner.alignLabels(
      imagePanel,
      useImageCheckBox,
      imageAddressField,
      browseButton);

    // arrange dialog's size
    pack();

    // The dialog is packed and centred before any values are filled in, so its size depends on the
    // field column widths rather than on the text they will hold.
    ComponentFactory.centreDialog(self);


    // A mixed background puts the image box into state 1 and shows the mixed label in place of an
    // address. Otherwise the stored path is turned into a readable name for display.
    if (this.attributes.containsKey("background")) {
      if (isMixedValue("differentBackground")) {
        useImageCheckBox.setState(1);
        imageAddressField.setText(Languages.getString(873));
      } else {
        useImageCheckBox.setSelected(true);
        imageAddressField.setEnabled(true);
        imageAddressField.setEditable(true);
        String backgroundAttribute = this.attributes.get("background").toString();
        String readableImageName = ImagePaths.toReadableName(backgroundAttribute);
        imageAddressField.setText(readableImageName);                
      }
    }

    // The span fields stay empty when the selected cells have different spans.
    applyAttribute("rowspan", rowSpanField, "differentRowspan", this.attributes);
    applyAttribute("colspan", colSpanField, "differentColspan", this.attributes);


    // The check box means wrapping is allowed. For example, white-space "nowrap" leaves it
    // unchecked, while any other value, or no value at all, checks it.
    if( attributes.containsKey("white-space") ){
        if(isMixedValue("differentWhite-space")){
          noWrapCheckBox.setState(1);
        } else {
          boolean hasWrap = !("nowrap".equals( attributes.get("white-space")));
          noWrapCheckBox.setSelected( hasWrap );
        }
    } else {
        noWrapCheckBox.setSelected( true );
    }



    // With mixed ids the field is disabled, and getAttributes then writes no id at all.
    if (isMixedValue("differentIds")) {
      idField.setEditable(false);
      idField.setEnabled(false);
    } else {
      if (this.attributes.containsKey("id")) {
        idField.setText(this.attributes.get("id").toString());
      }
    }

    // A mixed tag puts the header box into state 1. Only a TH cell gets an enabled axis field, and
    // it is filled only when the axes agree.
    if (isMixedValue("differentNameAttribute")) {
      headerCheckBox.setState(1);
      updateAxisState();
    } else {
      if (this.attributes.get(AttributeSet.NameAttribute) == HTML.Tag.TH) {
        headerCheckBox.setSelected(true);

        axisField.setEnabled(true);
        axisField.setEditable(true);

        if (this.attributes.containsKey("axis") && !isMixedValue("differentAxes")) {
          axisField.setText(
            this.attributes.get("axis").toString());
        }
      } else {
        headerCheckBox.setSelected(false);
        updateAxisState();
      }
    }

    // Each control fills its own check box, field and unit combo from the map, using its own mixed
    // flag.
    widthControl.applyAttributes( this.attributes, "differentWidths");
    heightControl.applyAttributes( this.attributes, "differentHeights");



    if (this.attributes.containsKey("abbr") && !isMixedValue("differentAbbrs")) {
      abbrField.setText(
        (String) this.attributes.get("abbr"));
    }

    // Mixed headers values disable the field but leave it empty. getAttributes passes the same
    // flag through collectTextAttribute.
    if (this.attributes.containsKey("headers")) {
      if (isMixedValue("differentHeaders")) {
        headersField.setEnabled(false);
        headersField.setEditable(false);
      } else {
        headersField.setText(
          (String) this.attributes.get("headers"));
      }
    }

  }

  /**
   * Fills the field only when the key is present and its mixed flag is not set. The constructor
   * passes this.attributes, so src and the field are the same map.
   */
  private void applyAttribute( String name, JTextField field, String nskey, Map<Object, Object> src){
      if (src.containsKey(name)) {
        if (!TablePropertiesDialogs.isFlagSet(nskey, src)) {
          String value = (String) attributes.get(name);
          field.setText(value);
        }
      }
  }

  /**
   * The mixed item is added only to combos whose values actually differ, so a uniform selection
   * never offers it.
   */
  private static void selectDifferent(JComboBox comboBox) {
      comboBox.addItem(Languages.getString(873));
      comboBox.setSelectedItem(Languages.getString(873));
  }

  private boolean isMixedValue(final String name) {
      return TablePropertiesDialogs.isFlagSet(name, attributes);
  }
  private Collection<AttributeEntry<Object, Object>> collectTextAttribute(final JTextField textField, final Object attr, final String mixedName) {
      return TablePropertiesDialogs.attributeEntries(textField, attr, isMixedValue(mixedName));
  }

  /**
   * Handles three cases. The first item gives key-only entries for the CSS attribute and each
   * leftover. The mixed item gives nothing. Any other item gives the converted value plus key-only
   * leftovers. For example, Languages.getString(34) in the align combo becomes text-align "center"
   * with a key-only HTML align.
   */
  private static Collection<AttributeEntry<Object, Object>> collectComboAttribute(final JComboBox comboBox, Maybe<Map<String, String>> converter, final Object cssAttr, final Maybe<Object> leftovers) {
    List<AttributeEntry<Object, Object>> results = new LinkedList<AttributeEntry<Object,Object>>();
    final String selected = (String) comboBox.getSelectedItem();
    if (selected.equals(Languages.getString(51))) {
        results.add(AttributeEntry.of(cssAttr));
        for(Object leftover : leftovers) {
          results.add(AttributeEntry.of(leftover));
        }
      } else if (!selected.equals(Languages.getString(873))) {
        // if selected value isn't "something different", then write it out
        results.add(AttributeEntry.of(cssAttr, converter.mapOr(new Function<Map<String, String>, String>(){
            @Override
            public final String apply(final Map<String, String> mapping) {
                return mapping.get(selected);
            }
        }, selected)));
        for(Object leftover : leftovers) {
          results.add(AttributeEntry.of(leftover));
        }
      }
    return results;
  }



  /**
   * Nothing is written while the control is in state 1 (mixed). Otherwise a null value gives a
   * key-only CSS entry, and any other value is written as it is. In both of those cases the HTML
   * attribute from leftovers is added as key-only.
   */
  private static Collection<AttributeEntry<Object, Object>> collectDimensionAttribute(final DimensionControl dimensionControl, final Object cssAttr, final Maybe<Object> leftovers){
      List<AttributeEntry<Object, Object>> results = new LinkedList<AttributeEntry<Object, Object>>();
        if(!dimensionControl.state.isState(1)){
            final String value = dimensionControl.getValue();
            if(value == null){
                results.add(AttributeEntry.of(cssAttr));
            } else {
                results.add(AttributeEntry.of(cssAttr, value));
            }
            for(Object leftover : leftovers) {
              results.add(AttributeEntry.of(leftover));
            }
        }
      return results;
  }



  /**
   * Collects entries in a fixed order: text fields, then alignment, dimensions, wrapping, scope,
   * id and tag, background colour and image, and finally class. Each step adds nothing when its
   * control is mixed.
   */
  public final List<AttributeEntry<Object, Object>> getAttributes() {

    final List<AttributeEntry<Object, Object>> results = new LinkedList<AttributeEntry<Object, Object>>();

    results.addAll(collectTextAttribute(abbrField, "abbr", "differentAbbrs"));
    results.addAll( collectTextAttribute(headersField, "headers", "differentHeaders") );

    results.addAll(collectTextAttribute(rowSpanField, HTML.Attribute.ROWSPAN, "differentRowspan"));
    results.addAll(collectTextAttribute(colSpanField, HTML.Attribute.COLSPAN, "differentColspan"));


    // This is the inverse of the label choice in the constructor. A label missing here would make
    // mapOr's mapping return null for that item.
    Map<String, String> align = new HashMap<String, String>();
    align.put(Languages.getString(97), "left");
    align.put(Languages.getString(214), "right");
    align.put(Languages.getString(34), "center");
    align.put(Languages.getString(95), "justify");
    results.addAll(collectComboAttribute(alignCombo, Maybe.of(align), CSS.Attribute.TEXT_ALIGN, Maybe.<Object>of(HTML.Attribute.ALIGN)));

    Map<String, String> valign = new HashMap<String, String>();
    valign.put(Languages.getString(27), "bottom");
    valign.put(Languages.getString(111), "middle");
    valign.put(Languages.getString(249), "top");
    valign.put(Languages.getString(321), "baseline");
    results.addAll(collectComboAttribute(vAlignCombo, Maybe.of(valign), CSS.Attribute.VERTICAL_ALIGN, Maybe.<Object>of(HTML.Attribute.VALIGN)));

    results.addAll(collectDimensionAttribute(widthControl, CSS.Attribute.WIDTH, Maybe.<Object>of(HTML.Attribute.WIDTH)));



    results.addAll(collectDimensionAttribute(heightControl, CSS.Attribute.HEIGHT, Maybe.<Object>of(HTML.Attribute.HEIGHT)));


    {
      // check box states: 0 = unchecked, 1 = mixed, 2 = checked
      final List<AttributeEntry<Object, Object>> working = new LinkedList<AttributeEntry<Object, Object>>();
      // State 0 (wrapping off) writes white-space "nowrap" and a key-only HTML nowrap. State 2
      // writes both as key-only, and state 1 writes nothing.
      final int state = noWrapCheckBox.getState();
      if( state == 0 ){
          working.add(AttributeEntry.of(CSS.Attribute.WHITE_SPACE, "nowrap"));
          working.add(AttributeEntry.of(HTML.Attribute.NOWRAP));
      } else if( state == 2 ) {
          working.add(AttributeEntry.of(CSS.Attribute.WHITE_SPACE));
          working.add(AttributeEntry.of(HTML.Attribute.NOWRAP));
      }
      results.addAll(working);
    }




    results.addAll(collectComboAttribute(scopeCombo, Maybe.<Map<String, String>>none(), "scope", Maybe.none()));



    {
        final List<AttributeEntry<Object, Object>> working = new LinkedList<AttributeEntry<Object, Object>>();


        // An empty id field gives a key-only id entry, while mixed ids are skipped entirely.
        if (!isMixedValue("differentIds")) {
            final String s = idField.getText();
            working.add(s.isEmpty() ? AttributeEntry.of(HTML.Attribute.ID) : AttributeEntry.of(HTML.Attribute.ID, s));
        }


        // Checked makes the cell a TH and keeps its axis. An empty axis becomes key-only unless
        // the axes were mixed, in which case each cell keeps its own. Unchecked makes the cell a
        // TD with a key-only axis, and mixed changes neither.
        final int state = headerCheckBox.getState();

        if (state == 2) {
          working.add(AttributeEntry.of(AttributeSet.NameAttribute, HTML.Tag.TH));

          String axisStr;
          if (!(axisStr = axisField.getText()).isEmpty()) {
            working.add(AttributeEntry.of("axis", axisStr));
          } else if (!isMixedValue("differentAxes")) {
            working.add(AttributeEntry.of("axis"));
          }
        } else if (state == 0) {
          working.add(AttributeEntry.of(AttributeSet.NameAttribute, HTML.Tag.TD));
          working.add(AttributeEntry.of("axis"));
        }
        results.addAll(working);
    }


    
    {
        final List<AttributeEntry<Object, Object>> working = new LinkedList<AttributeEntry<Object, Object>>();
        // A "#"-prefixed colour sets background-color with a key-only bgcolor. The MORE_LABEL
        // value writes nothing. Any other value, including null, gives key-only entries for both.
        final String color = colorChooser.getColor();
        if (color != null && color.startsWith("#")) {
          working.add(AttributeEntry.of(CSS.Attribute.BACKGROUND_COLOR, color));
          working.add(AttributeEntry.of(HTML.Attribute.BGCOLOR));
        } else if (!ColorMenuAction.MORE_LABEL.equals(color)) {
          working.add(AttributeEntry.of(CSS.Attribute.BACKGROUND_COLOR));
          working.add(AttributeEntry.of(HTML.Attribute.BGCOLOR));
        }
        results.addAll(working);
    }


    {
        List<AttributeEntry<Object, Object>> working = new LinkedList<AttributeEntry<Object, Object>>();
        // Checked converts the typed address with ResourceUrls.toUrl into background-image and
        // adds a key-only HTML background. Unchecked gives key-only entries for both, and mixed
        // writes nothing.
        int useImageCheckBoxState = useImageCheckBox.getState();
        if (useImageCheckBoxState == 2) {
          String imageUrl = ResourceUrls.toUrl(imageAddressField.getText());
          working.add(AttributeEntry.of(CSS.Attribute.BACKGROUND_IMAGE, imageUrl));
          working.add(AttributeEntry.of(HTML.Attribute.BACKGROUND));
        } else if (useImageCheckBoxState == 0) {
          working.add(AttributeEntry.of(CSS.Attribute.BACKGROUND_IMAGE));
          working.add(AttributeEntry.of(HTML.Attribute.BACKGROUND));
        }
        results.addAll(working);
    }



    // The class is skipped when the header state is mixed, the state for which the listener picks
    // neither style model. A StyleOption with a null class name gives a key-only class entry.
    if( headerCheckBox.getState() != 1 ){
        String className = ((StyleOption)classCombo.getModel().getSelectedItem()).getClassName();
        if( className == null ){
            results.add(AttributeEntry.of(HTML.Attribute.CLASS));
        } else {
            results.add(AttributeEntry.of(HTML.Attribute.CLASS, className));
        }
    }



    return results;
  }

  /**
   * Only the fully checked state 2 enables the axis field. Both the unchecked state and the mixed
   * state go through updateAxisState.
   */
  final void onHeaderChanged() {
    if (headerCheckBox.isSelected()
      && headerCheckBox.getState() == 2) {
      axisField.setEnabled(true);
      axisField.setEditable(true);
    } else {
      updateAxisState();
    }
  }
}
