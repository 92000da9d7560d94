package com.lorvoria.editlive.java2.editor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Model state for a button panel
 */
public class ButtonPanelModel implements ActionListener {
  private String _buttonPanelValue;

  /**
   * Retrieves the current value of the ButtonPanelModel
   * @return String representing the current value. Can be null.
   */
  public String getValue() {
    return _buttonPanelValue;
  }

  /**
   * Sets the current value of the ButtonPanelModel
   * @param value the new value
   */
  public void setValue(String value) {
    this._buttonPanelValue = value;
  }

  /**
   * Any action source this model listens to replaces the value with its action command, which may
   * be null.
   */
  public void actionPerformed(ActionEvent event) {
    _buttonPanelValue = event.getActionCommand();
  }
}
