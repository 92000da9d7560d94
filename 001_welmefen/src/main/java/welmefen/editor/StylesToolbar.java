/*
 * Builds a toolbar with a style combo box and, when styles are configurable, a configure button,
 * and turns user choices into editor commands. The combo lists the math variants from
 * StylesManager; in configurable mode a separator line and the font labels follow them.
 * itemStateChanged forwards each real change of selection to the editor panel, while selectionO
 * keeps the last accepted item so that separator picks can be undone and repeated events dropped.
 * updateSelected and the add and remove methods let the editor keep the list and selection in step
 * without sending commands back.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.fonts.StylesManager;

/****************************************************************************************************************
*This class defines the styles toolbar. It holds the style selector and, if styles are configurable,
* a button to configure them. Commands are sent to the StyleEditorPanel.
****************************************************************************************************************/

public class StylesToolbar extends javax.swing.JToolBar implements java.awt.event.ActionListener,
      						java.awt.event.MouseListener, java.awt.event.ItemListener,
      						CommandIDConstants, AttributeConstants
{
  //variables for the StylesToolbar
  private StyleEditorPanel editorPanel;
  private final static int DEFAULT_FONTSIZE = 24;
  /**
   * Last selection accepted from the combo; new events are compared against it to drop repeats,
   * and it is restored when the separator is picked.
   */
  private Object selectionO;

  private Font toolbarFont;

  private Color myColor = null;

  JLabel styleLabel = new JLabel("Style: ");
  JComboBox styleCombo = new JComboBox();
  /**
   * Entry placed between the math variants and the font labels; choosing it is undone in
   * itemStateChanged, so it never reaches the editor.
   */
  private final static String LIST_SEPARATOR = "----------------";

  private boolean isStyleConfigurable = false;

  /**
   * Cleared only while updateSelected changes the selection in code, so that change sends no
   * command.
   */
  private boolean listenItemChange = true;


  // Construct the toolbar from the parameters passed in.
  public StylesToolbar(StyleEditorPanel parent, Color color , boolean pConfigurable)
  {
    //initialize sub-objects
    toolbarFont = new Font("TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE);

    // save the stuff we're given
    editorPanel = parent;
    myColor = color;
    isStyleConfigurable = pConfigurable;

    // set up the look and feel
    initUI();
  }


  // creates the initial UI
  private void initUI()
  {

    this.setPreferredSize(new java.awt.Dimension(180, 20));

    this.setFloatable(false);

    //Set the components of the toolbar
    this.setBackground(myColor);

    this.setFont(toolbarFont);

    // Style Combo box
    // initially building the list.

    styleCombo.setPreferredSize(new java.awt.Dimension(120, 19));
    // JToolBar lays out with BoxLayout, which honours the maximum size, so pinning it to the
    // preferred size keeps the combo from stretching across the bar.
    styleCombo.setMaximumSize( styleCombo.getPreferredSize() );

    String[] mathvariants = StylesManager.getMathVariants();

    for (int i=0;i<mathvariants.length;i++)
    {
      styleCombo.addItem( mathvariants[i] );
    }

    // JComboBox selects the first item added to it, so this matches what the combo shows at start.
    selectionO = styleCombo.getItemAt(0);
    styleCombo.addItemListener(this);
    styleCombo.addMouseListener(this);

    if (isStyleConfigurable)
    {
      // In configurable mode the list becomes the math variants, then the separator, then every
      // font label in StylesManager's order.
      styleCombo.addItem(LIST_SEPARATOR);

      // then all font labels...

      java.util.Iterator it = StylesManager.getFontLabels();

      while (it.hasNext())
	styleCombo.addItem( it.next() );

    }

    add(styleLabel);
    add(styleCombo);

    if (isStyleConfigurable)
    {
      add(new ToolbarSeparator(2,this));
      add((JButton)makeImageButton(false, "wrench.gif", "cut", "Configure Styles", "Configure"));
    }

    add(new ToolbarSeparator(4,this));

  }


  public void itemStateChanged( ItemEvent ev )
  {
    if (!listenItemChange) return;

    // A change of selection fires DESELECTED for the old item and SELECTED for the new one;
    // handling only the second gives one command per change.
    if (ev.getStateChange() == ItemEvent.DESELECTED) return;	// only process a SELECTED event, please...

    Object o = ev.getSource();

    if (o instanceof JComboBox)
    {
	JComboBox jcb = (JComboBox)o;

	if (jcb.getSelectedItem().toString().equals( LIST_SEPARATOR ))
	{
	  // Putting back the old item fires a new SELECTED event for it, which then stops at the
	  // unchanged-selection check below.
	  jcb.setSelectedItem(selectionO);
	  return;	// separator item selected; turn into a no-op
	}

	if (selectionO.equals(jcb.getSelectedItem())) return;	// selection unchanged

	selectionO = jcb.getSelectedItem();

	editorPanel.processCommandID( 223, selectionO.toString() );
    }
  }


  public void actionPerformed(ActionEvent e)
  {
    AbstractButton source = (AbstractButton) e.getSource();
    // For a plain JButton the model is never selected, so the border goes back to raised; a toggle
    // button would show lowered while on.
    boolean selected = source.getModel().isSelected();
    if (selected) {
      source.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    } else if (!selected) {
      source.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
    }

    editorPanel.processCommandID( 163 );
  }


  //=========================
  // MouseListener interface methods

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
    Component c = e.getComponent();

    // The configure button's tooltip becomes the prompt, and the button keeps an etched border
    // until mouseExited puts back the raised bevel.
    if (c instanceof AbstractButton)
    {
      AbstractButton button = (AbstractButton)c;
      String tooltip = button.getToolTipText();

      editorPanel.setPromptString(tooltip);
      button.setBorder(new EtchedBorder(EtchedBorder.LOWERED,
	myColor.brighter(),myColor.darker() ));
    }
    else if (c instanceof JComboBox)
    {
      editorPanel.setPromptString("Font Style");
    }
  }

  public void mouseExited(MouseEvent e)
  {
    Component c = e.getComponent();

    if (c instanceof AbstractButton)
    {
      AbstractButton button = (AbstractButton)c;

      button.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
    }
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }


  //==================
  // methods to manipulate the style preference dialog with correct font additions

  public void addStyleEntry( String newStyleName )
  {
    // Only names StylesManager knows as font labels, and not as math variant labels, are appended;
    // a name already in the list is added again.
    if (StylesManager.isMathVariantLabel(newStyleName)) return;	// not allowed!

    if (!StylesManager.isFontLabel(newStyleName)) return;	// not allowed!

    // appended at the end of the list

    styleCombo.addItem( newStyleName );
  }

  public void removeStyleEntry( String removeStyleName )
  {
    styleCombo.removeItem( removeStyleName );
  }

  public void updateSelected( String pLabel )
  {
    // Nothing is done if the label is already the accepted selection, and labels StylesManager
    // does not know are ignored.
    if (selectionO.equals(pLabel)) return;

    if ( StylesManager.isMathVariantLabel(pLabel) || StylesManager.isFontLabel(pLabel) )
    {
      // ignore the item events caused by selecting programmatically

      listenItemChange = false;
      styleCombo.setSelectedItem( pLabel );
      listenItemChange = true;

      selectionO = styleCombo.getSelectedItem();
    }
  }


   // Creates a button from an imagefile, if it exists.  Otherwise buttontext=altText.
    protected AbstractButton makeImageButton(boolean isToggle,
	String imagename,
	String actionKey,
	String tooltiptext,
	String altText) {
	//Look for the image.
	final Class cl = (buttonToolbarClass == null) ?
		(buttonToolbarClass = classForName("welmefen.editor.ButtonToolbar")) : buttonToolbarClass;

	// The image name resolves relative to the ButtonToolbar class's package; that class is looked
	// up once and cached in buttonToolbarClass.
	URL imgURL = cl.getResource(imagename);

	AbstractButton button =  (isToggle) ? (AbstractButton) new JToggleButton() : new JButton();

	button.setActionCommand(actionKey);
	button.setToolTipText(tooltiptext);

	if (imgURL != null) {                      //image found
	    button.setIcon(new ImageIcon(imgURL, altText));
	} else {                                     //no image found
	    button.setText(altText);
	    System.err.println("Resource not found: "
				   + imagename);
	}

	button.setPreferredSize(new Dimension( 18, 18 ));
	button.setMaximumSize(button.getPreferredSize());
	button.setFont(toolbarFont);
	button.setBackground(myColor);
	button.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

	button.addActionListener(this);
	button.addMouseListener(this);

	return button;
    }

  static Class buttonToolbarClass;

//========================
  static Class classForName(String x) {
      try {
	  // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need
	  // no try block.
	  return Class.forName(x);
      } catch (java.lang.ClassNotFoundException e) {
	  throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
  }



}
