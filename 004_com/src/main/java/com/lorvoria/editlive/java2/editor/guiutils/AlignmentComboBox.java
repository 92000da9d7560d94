package com.lorvoria.editlive.java2.editor.guiutils;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A nice reusable alignment combo box.
 */
public class AlignmentComboBox extends JComboBox {

  /**
   * Constructs a new combo-box.
   *
   * @param imageAlignmentOptions If true, it will offer the image
   * alignment options.
   */
  public AlignmentComboBox(boolean imageAlignmentOptions) {
    if (imageAlignmentOptions) {
      setModel(new DefaultComboBoxModel(new String[] {
        null, "left", "right", "top", "middle", "bottom"
      }));
    }
    else {
      setModel(new DefaultComboBoxModel(new String[] {
        null, "left", "center", "right"
      }));
    }
    // The model holds the raw attribute values and the renderer only changes the shown text, so
    // getSelectedItem() returns "left", "top" and so on, or null for the first entry. The image
    // list has no "center" and the text list has no "top", "middle" or "bottom".
    setRenderer(new AlignmentRenderer());
  }

  /**
   * Shows the alignment values as localized text.
   */
  protected static class AlignmentRenderer extends DefaultListCellRenderer {

    /**
     * Returns the renderer component with the localized alignment text.
     *
     * @param list The JList we're painting.
     * @param value The value of the cell to paint.
     * @param index The index of the cell to paint.
     * @param isSelected True if the cell is selected.
     * @param cellHasFocus True if the cell has keyboard focus.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      // get the renderer component from parent class
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // change text - a null value stands for the default alignment
      if(value == null) {
        // The same key HRProperties uses for its default alignment entry.
        setText(Languages.getString(51));
      }
      else if (value.equals("left")) {
        setText(Languages.getString(97));
      }
      else if (value.equals("center")) {
        setText(Languages.getString(34));
      }
      else if (value.equals("right")) {
        setText(Languages.getString(214));
      }
      else if (value.equals("top")) {
        setText(Languages.getString(249));
      }
      else if (value.equals("middle")) {
        setText(Languages.getString(111));
      }
      else if (value.equals("bottom")) {
        setText(Languages.getString(27));
      }

      // return the modified component
      return this;
    }
  }
}
