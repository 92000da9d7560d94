/*
 * Holds the Swing models behind the section dialog's controls and converts between them and an
 * attribute map. The constructor seeds width, unit, id and alignment from the map. The dialog then
 * binds its controls to the accessor models, and getProperties reads them back into a fresh map
 * for SectionApplyListener. The width checkbox gates the unit radios and, once setDependentField
 * has been called, the width text field.
 */
package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.swing.FieldDocument;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class SectionPropertiesModel {

  private static final Log log = LogFactory.getLog(SectionPropertiesModel.class);

  // Alignment choices; index 1 maps to a left float and index 2 to a right float
  private static String[] floatOptions =  {
    Languages.getString(51),
    Languages.getString(97),
    Languages.getString(214)
  };

  private final ButtonModel widthToggle = new JToggleButton.ToggleButtonModel();
  private final Document widthDocument = new FieldDocument();

  private final ButtonModel percentToggle = new JToggleButton.ToggleButtonModel();
  private final ButtonModel pixelsToggle = new JToggleButton.ToggleButtonModel();
  private final Document idDocument = new PlainDocument();
  /**
   * DefaultComboBoxModel selects the first option on creation, so an element with no recognised
   * float starts on index 0, which getProperties turns into no float at all.
   */
  private final ComboBoxModel floatModel = new DefaultComboBoxModel(floatOptions);

  /**
   * Null until setDependentField runs, which happens after construction.
   */
  private JTextComponent widthDependent;

  // ---- Construction and logic handling

  public SectionPropertiesModel(final Map<Object,Object> model) {
    // Keeps the unit radios and the dependent field enabled only while width is ticked.
    widthToggle.addChangeListener(new ChangeListener() {
        @Override public void stateChanged(final ChangeEvent e) {
          final boolean selected = widthToggle.isSelected();
          setControlsEnabled(selected);
        }
    });

    // Grouping makes percent and pixels mutually exclusive, so getProperties can infer the unit
    // from the pixels toggle alone.
    final ButtonGroup group = new ButtonGroup();
    percentToggle.setGroup(group);
    pixelsToggle.setGroup(group);

    if (model.containsKey(CSS.Attribute.WIDTH)) {
      widthToggle.setSelected(true);
      final String width = (String) model.get(CSS.Attribute.WIDTH);
      final String text;
      // For example "120px" gives pixels and text "120", "50%" gives percent and "50", and "12em"
      // falls through to pixels with the full "12em" as text.
      if (width.endsWith("px")) {
        pixelsToggle.setSelected(true);
        text = width.substring(0, width.length() - 2);
      }
      else if (width.endsWith("%")) {
        percentToggle.setSelected(true);
        text = width.substring(0, width.length() - 1);
      }
      else {
        pixelsToggle.setSelected(true);
        text = width;
      }
      setWidthText(widthDocument, text);
    }
    else {
      widthToggle.setSelected(false);
      // Called directly because setSelected(false) on an already unselected model fires no change
      // event, so the listener would not disable the controls.
      setControlsEnabled(false);
      pixelsToggle.setSelected(true);
    }

    if (model.containsKey(HTML.Attribute.ID)) {
      // setWidthText is reused here only to replace the id document's whole text.
      setWidthText(idDocument, (String) model.get(HTML.Attribute.ID));
    }

    if (model.containsKey(CSS.Attribute.FLOAT)) {
      // Matched case-insensitively; any value other than left or right keeps the first option
      // selected.
      final String fromValue = ((String) model.get(CSS.Attribute.FLOAT)).toLowerCase();
      if ("right".equals(fromValue)) {
        floatModel.setSelectedItem(floatOptions[2]);
      } else if ("left".equals(fromValue)) {
        floatModel.setSelectedItem(floatOptions[1]);
      }
    }
  }

  // ---- Helpers

  /**
   * Returns a map of applicable and enabled properties.
   *
   * @return map containing values for applicable properties. Disabled values
   * are not returned.
   */
  public final Map<Object,Object> getProperties() {
    final Map<Object,Object> map = new HashMap<Object,Object>();

    if (widthToggle.isSelected()) {
      // With width ticked, text "50" and percent selected, this stores "50%"; an empty field would
      // store just the unit.
      final String sizeType = pixelsToggle.isSelected() ? "px" : "%";
      try {
          map.put(CSS.Attribute.WIDTH, getText(widthDocument) + sizeType);
      }
      catch (BadLocationException e) {
        log.error("Unable to store section width in document", e);
      }
    }

    final String align = (String) floatModel.getSelectedItem();
    if (align.equals(floatOptions[1])) {
      putFloat(map, "left");
    }
    else if (align.equals(floatOptions[2])) {
      putFloat(map, "right");
    }

    try {
      final String id = getText(idDocument);
      // An empty id is left out so the apply listener removes the attribute.
      if (!id.isEmpty()) {
        map.put(HTML.Attribute.ID, id);
      }
    }
    catch (BadLocationException e) {
      log.debug("Unable to store section id in document", e);
    }

    return map;
  }

  private static void putFloat(final Map<Object, Object> map, final String s) {
    map.put(CSS.Attribute.FLOAT, s);
  }

  /**
   * Set the width-related fields to their enabled state.
   *
   * @param enabled what state to set the component to.
   */
  private void setControlsEnabled(final boolean enabled) {
    percentToggle.setEnabled(enabled);
    pixelsToggle.setEnabled(enabled);
    // The change listener can fire during construction before any field is attached, hence the
    // null check.
    if (null != widthDependent) {
      widthDependent.setEnabled(enabled);
    }
  }

  /**
   * Replaces the whole text of the document with the given value.
   *
   * @param document where to set the value.
   * @param text to set.
   */
  private static void setWidthText(final Document document, final String text) {
    try {
      // Failure in either step is logged and swallowed; a failed insert leaves the document empty.
      document.remove(0, document.getLength());
      document.insertString(0, text, new MapAttributeSet());
    }
    catch (Exception e) {
      log.warn("Unable to parse width: " + text, e);
    }
  }


  private static String getText(final Document d)
    throws BadLocationException
  {
    return d.getText(0, d.getLength());
  }

  // ---- Accessors

  public final ComboBoxModel getFloatOptions() {return floatModel;}

  public final ButtonModel getWidthToggle() {return widthToggle;}

  public final Document getWidthDocument() {return widthDocument;}

  public final ButtonModel getPercentToggle() {return percentToggle;}

  public final ButtonModel getPixelsToggle() {return pixelsToggle;}

  public final Document getIdDocument() {return idDocument;}

  public final void setDependentField(final JTextComponent component) {
    widthDependent = component;
    // Syncs the new field's enabled state with the width toggle immediately, since no change event
    // fires for the toggle's current state.
    widthDependent.setEnabled(widthToggle.isSelected());
  }
}
