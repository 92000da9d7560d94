/*
 * Modal dialog that asks for one line of description text, above OK and cancel buttons supplied by
 * DialogBase. getComment is meant to be read after the modal show returns. It gives the typed text
 * when OK closed the dialog, and null after cancel or Escape.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CommentDialog extends DialogBase {
  private JTextField _description;

  public CommentDialog(Frame owner) {
    super(owner, Languages.getString(1022), true);    
    initGUI();
  }

  private void initGUI() {
    // Must run before the buttons are used, since it creates _ok, _leftButton and _rightButton and
    // sets the GridBagLayout.
    GridBagConstraints gbc = initializeGUIComponents(null, Languages.getString(218));

    JLabel descriptionLabel = new JLabel(Languages.getString(1112));
    _description = JComponentFactory.createTextField();

    gbc.gridwidth = 1;
    gbc.insets.top = 4;

    gbc.insets.left = 5;
    gbc.insets.right = 1;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE; // do not grow with window
    getContentPane().add(descriptionLabel, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL; // do grow with window
    gbc.insets.left = 1;
    gbc.insets.right = 5;
    // REMAINDER ends the row, so the buttons panel added below starts a new row.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(_description, gbc);

    JPanel buttons = new JPanel();
    buttons.add(_leftButton);
    buttons.add(_rightButton);

    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.insets.top = 4;
    gbc.insets.left = 20;
    gbc.insets.bottom = 4;
    gbc.insets.right = 20;
    getContentPane().add(buttons, gbc);

    // Enter in the text field triggers OK through the root pane's default button.
    _ok.setDefaultCapable(true);
    getRootPane().setDefaultButton(_ok);

    pack();

    JComponentFactory.positionDialog(this);
  }

  public String getComment() {
    return _okay?_description.getText():null;
  }

}
