package welmefen.editor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

/**
* This class is just the statusline panel of the style editor.
* Messages are set using setCueText() or setPersistantCueText().
* setPersistantCueText() will not let any new messages be put up via setCueText()
* for the time set in the parameter in milliseconds.
*
**/


public class StyleStatuslinePanel extends JPanel
{
   protected StyleEditorPanel editorPanel;
   protected GridBagConstraints gbc;

   protected JLabel cueLabel;

   /**
    * Zero means no persistent message is held. Otherwise setCueText is ignored until the system
    * clock passes this value.
    */
   private long endCueTime = 0;	//system time in milliseconds where we unfreeze...


  /**
   * Constructor.
   *
   *@param parent  a reference to the editor panel that created this panel
   */
  public StyleStatuslinePanel(StyleEditorPanel parent)
  {
    editorPanel = parent;
    initUI();
  }


  /**
   * Always shows the text at once, even over an earlier persistent message, and blocks setCueText
   * for the given number of milliseconds. Messages sent during the hold are dropped, not queued.
   */
  public void setPersistantCueText(String text,int milliseconds)
  {
  	endCueTime = System.currentTimeMillis() + milliseconds;
  	// The leading space pads the text away from the bevel lines drawn at the label's left edge.
  	cueLabel.setText(" " + text);
  }

  public void setCueText(String text)
  {
    // When no hold is active, the text is shown directly without reading the clock.
    if (endCueTime == 0)
    {
  	  cueLabel.setText(" " + text);
    }
    else
    {
  	 // Once the hold has expired, the new text is shown and the hold is cleared, so later calls
  	 // skip the clock check.
  	 if ( System.currentTimeMillis() > endCueTime )
  	 {
  	   cueLabel.setText(" " + text);
  	   endCueTime = 0;
  	 }
  	}
  }

  /**
   *Sets up the UI components.
   */
  protected void initUI()
  {
    this.setBackground(editorPanel.myColor);
    this.setLayout(new GridBagLayout());
    gbc = new GridBagConstraints();

    initCueLabel(gbc);
  }

   /**
   * Creates, initializes, and adds the cue label to this UI.
   *
   * @param   constraints	The grid bag constraints to use
   * 				when adding the label.
   */
  protected void initCueLabel(GridBagConstraints constraints)
  {
    // The label shows the product and version until the first cue arrives.
    cueLabel  = new BorderedLabel(this,VersionInfo.getProductAndVersion(), SwingConstants.LEFT);
    cueLabel.setFont( UIConstants.FRAME_FONT );
    cueLabel.setForeground(java.awt.Color.black);

    constraints.anchor = GridBagConstraints.WEST;
    // The horizontal fill together with weightx 1.0 stretches the label across the whole status
    // line.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(0, 1, 0, 0);
    constraints.ipadx = 5;
    constraints.ipady = 10;
    this.add(cueLabel, constraints);
  }


//=========================
// inner class that draws a small bevel around the status text

private static class BorderedLabel extends JLabel {


  private final StyleStatuslinePanel owner;


	public BorderedLabel( StyleStatuslinePanel pPanel, String pProdAndVersion, int pStatusLeft) {
		super(pProdAndVersion, pStatusLeft);
		owner = pPanel;
	}


  protected void paintComponent(Graphics g) {

     // Drawing happens on a copy, so the colour changes never reach the Graphics that is passed to
     // super.
     Graphics2D g2 = (Graphics2D)g.create();

     // top edge

     g2.setColor(getBackground().brighter());
     g2.drawLine(0,0,getSize().width,0);

     g2.setColor(getBackground().darker());
     g2.drawLine(0,1,getSize().width,1);

     // bottom edge

     g2.setColor(getBackground().brighter());
     g2.drawLine(1,getSize().height-2,getSize().width-1,getSize().height-2);

     // left edge

     g2.setColor(getBackground().brighter());
     g2.drawLine(0,1,0,getSize().height-2);

     g2.setColor(getBackground().darker());
     g2.drawLine(1,1,1,getSize().height-2);

     // right edge

     g2.setColor(getBackground().brighter());
     g2.drawLine(getSize().width-1,1,getSize().width-1,getSize().height-1);

     g2.dispose();

     // The bevel is drawn first, and the label text is then painted over it.
     super.paintComponent(g); // call our super
  }
}
//===========

}
