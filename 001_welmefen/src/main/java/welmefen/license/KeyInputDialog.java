/*
 * Collects a name, organization and registration key in a modal dialog and hands them to the Key
 * object that opened it. initUI builds a three-row label and field grid with a Register button. A
 * click on that button, or Enter while it has focus, calls okButtonClicked. okButtonClicked marks
 * empty fields red, and once all three hold text it copies them into Key, rewrites the key file
 * and hides the dialog. When a key string is passed in, the key field is filled and disabled, so
 * only the name and organization can be edited.
 */
package welmefen.license;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;

   /**
    * Prompts for the name, organization and registration key and
    * writes them to the key file.
    */
public class KeyInputDialog extends JDialog {

  /**
   * key receives the entered values. keyString, when not null, fixes what the registration field
   * shows.
   */
  private Key key = null;
  private String keyString = null;

  private JLabel name_label = new JLabel("Name: ", SwingConstants.LEFT);
  private JLabel org_label = new JLabel("Organization: ", SwingConstants.LEFT);
  private JLabel reg_label = new JLabel("Registration key: ", SwingConstants.LEFT);

  private JTextField name_field = new JTextField(30);
  private JTextField org_field = new JTextField(30);
  private JTextField reg_field = new JTextField(30);

  private JButton ok_button = new FixedSizeButton("Register");

  /**
   * Because the dialog is modal, Key.initializeKey's call to show() blocks until okButtonClicked
   * hides it, so Key only reads its strings after they have been set here.
   */
  public KeyInputDialog( Frame frame, Key key) {
    // makes a modal dialog
    super( frame, true);
    this.key = key;
    initUI();
  }

  public KeyInputDialog( Frame frame, Key key, String keyString)
  {
    // makes a modal dialog
    super( frame, true);
    this.key = key;
    this.keyString = keyString;
    initUI();
  }

  private void initUI()
  {
    setTitle( "Enter the registration information");
    setFont( UIConstants.DIALOG_FONT);

    Container con = getContentPane();
    con.setLayout( new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.insets = new Insets( 3, 3, 3, 3);
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // RELATIVE places each label next-to-last in its row, and REMAINDER ends the row with the
    // field, giving one label and field pair per row.
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

    con.add( name_label, gridBagConstraints);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    con.add( name_field, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

    con.add( org_label, gridBagConstraints);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    con.add( org_field, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;

    con.add( reg_label, gridBagConstraints);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    con.add( reg_field, gridBagConstraints);

    // Weight 1.0 lets the button's cell take any extra space, with the button centered in its own
    // last row.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    con.add( ok_button, gridBagConstraints);

    if(keyString != null)
    {
      reg_field.setText(keyString);
      reg_field.setEnabled(false);
    }
    else
    {
      reg_field.setText("");
      reg_field.setEnabled(true);
    }
    // pack sizes the dialog only after all components and the key field text are in place.
    pack();
    setResizable(false);

    ok_button.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          okButtonClicked();
        } 
    });


    // Pressing Enter on the focused button runs the same check as a click.
    ok_button.addKeyListener(new KeyAdapter(){
        public void keyPressed(KeyEvent e)
        {
          if(e.getKeyCode() == KeyEvent.VK_ENTER)
          {
            okButtonClicked();
          }
        } 
    });
  }

  void okButtonClicked()
  {
    String str;

    // bad_entry gathers the result of all three checks, so every empty field turns red in one pass
    // instead of stopping at the first. Each label is reset to black when its field is filled,
    // which clears the marks from an earlier attempt.
    boolean bad_entry = false;

    str = name_field.getText();
    if((str == null) || (str.length() == 0))
    {
      bad_entry = true;
      name_label.setForeground(Color.red);
    }
    else
    {
      name_label.setForeground(Color.black);
    }

    str = org_field.getText();
    if((str == null) || (str.length() == 0))
    {
      bad_entry = true;
      org_label.setForeground(Color.red);
    }
    else
    {
      org_label.setForeground(Color.black);
    }

    str = reg_field.getText();
    if((str == null) || (str.length() == 0))
    {
      bad_entry = true;
      reg_label.setForeground(Color.red);
    }
    else
    {
      reg_label.setForeground(Color.black);
    }

    if(bad_entry)
    {
      JOptionPane.showMessageDialog(this, 
                                    "Some of the required fields are missing, please check again.", "Error", 
                                    JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      // The values must be stored before updateKeyFile, which writes keyString, nameString and
      // orgString as three lines. hide then releases the caller blocked in show().
      key.setNameString(name_field.getText());
      key.setOrgString(org_field.getText());
      key.setKeyString(reg_field.getText());
      key.updateKeyFile();
      hide();
    }
  }

 
} // end of class KeyInputDialog
