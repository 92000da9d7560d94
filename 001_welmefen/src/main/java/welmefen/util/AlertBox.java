package welmefen.util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal message dialog with either one OK button or YES and NO buttons. The caller reads
 * getResponse() after the dialog is disposed: 0 for OK, YES_OPTION, or NO_OPTION.
 */
public class AlertBox extends JDialog {

  /**
   * Package-visible so the key and window adapters can write it. It stays 0 unless YES, NO or
   * closing the window sets it.
   */
  int response=0;

  private boolean needChoose;

  //--------------------------------------------------------------------
  /** Constant used to indicate the "YES" option was selected.
   * Value = 1
   * @see #getResponse
   */
  public static final int YES_OPTION = 1;
  //--------------------------------------------------------------------
  /** Constant used to indicate the "NO" option was selected or the 
   * alert box was closed.
   * Value = 2
   * @see #getResponse
   */
  public static final int NO_OPTION = 2;

  //--------------------------------------------------------------------
  /** Constructor
   * @param frame the <code>Frame</code> from which the dialog is displayed.
   * @param message the single line of text to display 
   */
  //--------------------------------------------------------------------
  public AlertBox( Frame frame, String message ) {
    this( frame, null, message, false );
  }

  //--------------------------------------------------------------------
  /** Constructor 
   * @param frame the <code>Frame</code> from which the dialog is displayed.
   * @param title the text to display in the dialog's title bar 
   * @param message the single line of text to display 
   */
  //--------------------------------------------------------------------
  public AlertBox( Frame frame, String title, String message ) {
    this( frame, title, message, false );
  }

  //--------------------------------------------------------------------
  /** Constructor 
   * @param frame the <code>Frame</code> from which the dialog is displayed.
   * @param title the text to display in the dialog's title bar 
   * @param message the single line of text to display 
   * @param needChoose <code>boolean</code> flag, <CODE>true</CODE> if a 
   * choice is required, <CODE>false</CODE> otherwise.  If the choice is
   * true, then Yes and No buttons are shown.  If false, only an OK button is
   * shown.
   */
  //--------------------------------------------------------------------
  public AlertBox( Frame frame, String title, String message, boolean needChoose ) {
    // Modal, so showing the dialog blocks the caller until one of the handlers disposes it.
    super( frame, title, true );
    this.needChoose = needChoose;
    // frame must be non-null, since its bounds are read here to center the dialog.
    init( message, frame.getBounds() );
  }

  //--------------------------------------------------------------------
  /** Constructor 
   * @param dialog a <code>Dialog</code> from which the dialog is displayed.
   * @param message the single line of text to display 
   */
  //--------------------------------------------------------------------
  public AlertBox( Dialog dialog, String message ) {
    this( dialog, null, message, false );
  }

  //--------------------------------------------------------------------
  /** Constructor 
   * @param dialog a <code>Dialog</code> from which the dialog is displayed.
   * @param title the text to display in the dialog's title bar 
   * @param message the single line of text to display 
   */
  //--------------------------------------------------------------------
  public AlertBox( Dialog dialog, String title, String message ) {
    this( dialog, title, message, false );
  }

  //--------------------------------------------------------------------
  /** Constructor 
   * @param dialog a <code>Dialog</code> from which the dialog is displayed.
   * @param title the text to display in the dialog's title bar 
   * @param message the single line of text to display 
   * @param needChoose  <code>boolean</code> flag, <CODE>true</CODE> if a 
   * choice is required, <CODE>false</CODE> otherwise.  If the choice is
   * true, then Yes and No buttons are shown.  If false, only an OK button is
   * shown.
   */
  //--------------------------------------------------------------------
  public AlertBox( Dialog dialog, String title, String message, boolean needChoose ) {
    super( dialog, title, true );
    this.needChoose = needChoose;
    // dialog must be non-null, since its bounds are read here to center the dialog.
    init( message, dialog.getBounds() );
  }

  //--------------------------------------------------------------------
  /** Initialize the dialog box
   * @param message the single line of text to display 
   * @param fbounds the <code>Rectangle</code> of the parent used to 
   * center this dialog
   */
  //--------------------------------------------------------------------
  private void init( String message, Rectangle fbounds ) {
    setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
    Container pane = getContentPane();
    pane.setLayout( new GridBagLayout() );
    GridBagConstraints gbc = new GridBagConstraints();

    // Add alert msg
    gbc.insets = new Insets( 3, 5, 3, 5 );
    // gridwidth REMAINDER gives the message a row of its own. The same gbc is reused for the
    // buttons below.
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    JLabel msg = new JLabel( message );
    pane.add( msg, gbc );
    // Runs after the message label and before the buttons, so anything a subclass adds to the
    // content pane lands between them in add order.
    subinit( );

    // add button(s)
    if ( needChoose   ) {
      JPanel panel = new JPanel();
      panel.setLayout( new GridBagLayout() );

      //YES
      JButton yesButton = new FixedSizeButton("YES");
      yesButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              // Set before dispose() so the value is in place when the blocked caller resumes and
              // calls getResponse().
              response = YES_OPTION;
              dispose();
            }   
          } 
      );
      yesButton.addKeyListener( new YesKeyAdapter(this));
      gbc.insets = new Insets( 3, 5, 3, 5 );
      gbc.anchor = GridBagConstraints.CENTER;
      // RELATIVE keeps YES in the same panel row as NO, and REMAINDER on NO ends that row.
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      panel.add( yesButton, gbc);
      //NO
      JButton noButton = new FixedSizeButton( "NO");
      noButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              response = NO_OPTION;
              dispose();
            }
          }
      );
      noButton.addKeyListener( new NoKeyAdapter(this));
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      panel.add( noButton, gbc );
      // gbc still has REMAINDER here, so the button panel takes its own row under the message.
      pane.add( panel, gbc);
    } 
    else {
      JButton okButton = new FixedSizeButton( "OK");
      okButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              // OK never touches response, so it stays 0.
              dispose();
            }
          }
      );
      okButton.addKeyListener( new OkKeyAdapter(this));
      // gridwidth is still REMAINDER from the message, so OK sits on its own row at its preferred
      // size.
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.SOUTH;
      pane.add( okButton, gbc );
    }
    addWindowListener( new WindowCloseAdapter( this) );
    // The window closes only through WindowCloseAdapter, which records NO_OPTION and disposes.
    setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
    // pack() first so getBounds() returns the real size used for centering.
    pack();
    Rectangle md = getBounds();
    // Example: parent at (100,50) sized 800x600 and dialog 200x100 gives (400,300). A dialog
    // larger than its parent gets a smaller x or y than the parent.
    setLocation( fbounds.x+(fbounds.width - md.width)/2,
        fbounds.y+(fbounds.height - md.height)/2 );
    setResizable( false );
  }

  /** To be implemented by subclasses if nec */
  protected void subinit( ) {
  }

  //--------------------------------------------------------------------
  /** Returns an integer indicating the option selected by the user.
   * <P>
   * If the needChoose flag was set to <CODE>true</CODE> on the 
   * constructor, then a return value of 1 (AlertBox.YES_OPTION) indicates 
   * that the user selected the YES button.  A return value of 
   * 2 (AlertBox.NO_OPTION) indicates that the user selected the NO button
   * or closed the dialog.
   * <P>
   * If the needChoose flag was set to <CODE>false</CODE> on the 
   * constructor, then selecting the OK button leaves the value at 0,
   * while closing the dialog gives 2.
   * @return <CODE>int</CODE> indicating the option selected.
   * <UL>
   * <LI>0 - no option selected, or OK selected</LI>
   * <LI>1 (AlertBox.YES_OPTION) - user selected YES</LI>
   * <LI>2 (AlertBox.NO_OPTION) - user selected NO or closed the dialog</LI>
   * </UL>
   * @see #YES_OPTION
   * @see #NO_OPTION
   */ 
  //--------------------------------------------------------------------
  public int getResponse() { 
    // Reads 0 until a button or a close sets it, and for OK it stays 0.
    return response; 
  }

}
