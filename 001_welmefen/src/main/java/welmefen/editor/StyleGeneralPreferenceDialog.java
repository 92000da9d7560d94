/*
 * Gives the general preference dialogs a modal frame with OK, Cancel, Defaults and Help buttons
 * around an empty grid-bag panel that holds the subclass options. In this class, OK and Cancel
 * only hide the dialog. Defaults calls updateValues, which does nothing here, and Help passes the
 * topic set through setHelpID. A subclass overrides these handlers and updateValues to read, store
 * or reset its options.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import welmefen.app.StyleConfigurationInfo;
import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The general preferences of the editor. Subclasses add their options to mainPanel
 * and extend the button handlers.
 */
public class StyleGeneralPreferenceDialog extends JDialog implements ActionListener, ItemListener
{
  /**
   * A single StyleConfigurationInfo built with its no-argument constructor, shared by every
   * instance and not used in this class.
   */
  protected static final StyleConfigurationInfo DEFAULT_CONFIG = new StyleConfigurationInfo();

  protected JPanel mainPanel = new JPanel(new GridBagLayout());
  protected JButton okButton = new FixedSizeButton("OK");
  protected JButton cancelButton = new FixedSizeButton("Cancel");
  protected JButton defaultsButton = new FixedSizeButton("Defaults");
  protected JButton helpButton = new FixedSizeButton("Help");
  protected StyleConfigurationInfo styleConfigInfo;
  /**
   * Set only by the applet constructor; it stays null when the dialog is opened from a frame or
   * from another dialog.
   */
  protected JApplet ownerApplet;
  /**
   * Empty until setHelpID is called.
   */
  private String helpID = "";

  public StyleGeneralPreferenceDialog(Frame owner, JApplet applet, StyleConfigurationInfo info)
  {
    super(owner, "General Preferences", true);
    ownerApplet = applet;
    initUI(info);
  }

  public StyleGeneralPreferenceDialog(Frame owner, StyleConfigurationInfo info)
  {
    super(owner, "General Preferences", true);
    initUI(info);
  }

  public StyleGeneralPreferenceDialog(Dialog owner, StyleConfigurationInfo info)
  {
    super(owner, "General Preferences", true);
    initUI(info);
  }

  private void initUI(StyleConfigurationInfo info)
  {
    styleConfigInfo = info;
    setFont(UIConstants.DIALOG_FONT);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.add(defaultsButton);
    buttons.add(helpButton);
    helpButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    defaultsButton.addActionListener(this);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The dialog is sized with mainPanel as it is at this point, so options that a subclass adds
    // later need another pack() to be sized in.
    pack();
  }

  /** Shows the current settings in the fields. */
  protected void updateValues()
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == okButton)
      okButtonClicked();
    else if (e.getSource() == cancelButton)
      cancelButtonClicked();
    else if (e.getSource() == defaultsButton)
      defaultsButtonClicked();
    else if (e.getSource() == helpButton)
      HelpInfo.launchHelp(this, helpID, "GeneralPreferences");
  }

  /** A changed option takes effect when OK is pressed. */
  public void itemStateChanged(ItemEvent e)
  {
  }

  /**
   * Only hides the dialog; storing changed options is left to overriding subclasses.
   */
  protected void okButtonClicked()
  {
    hide();
  }

  protected void cancelButtonClicked()
  {
    hide();
  }

  /**
   * Here this only refreshes the fields through updateValues; nothing is reset unless a subclass
   * overrides it.
   */
  protected void defaultsButtonClicked()
  {
    updateValues();
  }
  /** The help topic of the dialog's Help button. */
  public void setHelpID(String id)
  {
    helpID = id;
  }
}
