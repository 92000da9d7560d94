/*
 * A modal Swing editor for all eleven attributes of an Image. Its text fields and its edit state
 * (dialog, imList, im, inList) are static, so showDialog and the button handlers share them across
 * calls. showDialog records the target image and list, fills the fields and blocks. OK checks that
 * name, description and URL are filled in, writes every field back into the same Image, adds the
 * image to the list if it is not already there, and hides the window. Cancel hides the window
 * without writing anything back.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class ImageDialog extends JDialog 
{
  JPanel imPanel = new JPanel();
  static JTextField imName = new JTextField();
  JLabel imNameL = new JLabel();
  JLabel imURLL = new JLabel();
  JLabel imDescL = new JLabel();
  static JTextField imURL = new JTextField();
  static JTextField imDesc = new JTextField();
  JButton okBtn = new JButton();
  JButton cancelBtn = new JButton();
  static JTextField imTitle = new JTextField();
  JLabel imTitleL = new JLabel();
  static JTextField imHeight = new JTextField();
  JLabel imHeightL = new JLabel();
  static JTextField imBorder = new JTextField();
  JLabel imBorderL = new JLabel();
  static JTextField imVSpace = new JTextField();
  JLabel imVSpaceL = new JLabel();
  static JTextField imHSpace = new JTextField();
  JLabel imHSpaceL = new JLabel();
  static JTextField imWidth = new JTextField();
  JLabel imWidthL = new JLabel();
  static JTextField imAlign = new JTextField();
  JLabel jLabel10 = new JLabel();
  static JTextField imAlt = new JTextField();
  JLabel imAltL = new JLabel();

  static ImageDialog dialog;
  static ImageList imList;
  static Image im;
  static boolean inList;
  JSeparator jSeparator1 = new JSeparator();

  public ImageDialog(Frame frame, String title, String labelText) 
  {
    super(frame, title, true);
    // The static showDialog works only on this instance, so a dialog must be constructed first.
    dialog = this;
    try 
    {
      jbInit();
    }
    catch(Exception e) 
    {
      e.printStackTrace();
    }
  }  

  private void jbInit() throws Exception 
  {

    // Apple VMs put the OK button on the right
    if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")) {
      // Both branches use the same x positions, 226 and 321, and differ only in which button takes
      // which one.
      okBtn.setBounds(new Rectangle(321, 464, 80, 27));
      cancelBtn.setBounds(new Rectangle(226, 464, 80, 27));
    }
    else {
      okBtn.setBounds(new Rectangle(226, 464, 80, 27));
      cancelBtn.setBounds(new Rectangle(321, 464, 80, 27));
    }
    imWidthL.setText("Width :");
    imWidthL.setBounds(new Rectangle(22, 211, 64, 27));
    imWidth.setBounds(new Rectangle(108, 211, 290, 27));
    imHSpace.setBounds(new Rectangle(108, 289, 290, 27));
    imTitle.setBounds(new Rectangle(108, 133, 290, 27));
    imURL.setBounds(new Rectangle(108, 55, 290, 27));
    imName.setBounds(new Rectangle(108, 16, 290, 27));
    // Without a layout manager every child is placed at its absolute Rectangle, measured from the
    // panel's top-left corner.
    imPanel.setLayout(null);
    imPanel.setMinimumSize(new Dimension(600, 500));
    imPanel.setPreferredSize(new Dimension(600, 500));
    imNameL.setText("Name :");
    imNameL.setBounds(new Rectangle(22, 16, 76, 27));
    imURLL.setText("URL :");
    imURLL.setBounds(new Rectangle(22, 55, 76, 27));
    imDescL.setText("Description :");
    imDescL.setBounds(new Rectangle(22, 94, 87, 27));
    imDesc.setBounds(new Rectangle(108, 94, 290, 27));
    okBtn.setText("OK");
    okBtn.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        okBtn_actionPerformed(e);
      }
    });
    cancelBtn.setText("Cancel");
    cancelBtn.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        cancelBtn_actionPerformed(e);
      }
    });
    imTitleL.setText("Title :");
    imTitleL.setBounds(new Rectangle(22, 133, 76, 27));
    imHeight.setBounds(new Rectangle(108, 172, 290, 27));
    imHeightL.setText("Height :");
    imHeightL.setBounds(new Rectangle(22, 172, 76, 27));
    imBorder.setBounds(new Rectangle(108, 328, 290, 27));
    imBorderL.setText("Border :");
    imBorderL.setBounds(new Rectangle(22, 328, 76, 27));
    imVSpace.setBounds(new Rectangle(108, 250, 290, 27));
    imVSpaceL.setText("VSpace :");
    imVSpaceL.setBounds(new Rectangle(22, 250, 76, 27));
    imHSpaceL.setText("HSpace :");
    imHSpaceL.setBounds(new Rectangle(22, 289, 76, 27));
    imAlign.setBounds(new Rectangle(108, 366, 290, 27));
    jLabel10.setText("Alignment :");
    jLabel10.setBounds(new Rectangle(22, 366, 76, 27));
    imAlt.setBounds(new Rectangle(108, 406, 290, 27));
    imAltL.setText("Alt text :");
    imAltL.setBounds(new Rectangle(22, 406, 76, 27));
    // The separator at y=453 sits just above the buttons at y=464, dividing the fields from the
    // actions.
    jSeparator1.setBounds(new Rectangle(9, 453, 388, 10));
    // In the NORTH region the panel gets its preferred height of 500 and the full width of the
    // content pane.
    this.getContentPane().add(imPanel, BorderLayout.NORTH);
    imPanel.add(imNameL, null);
    imPanel.add(imURL, null);
    imPanel.add(imName, null);
    imPanel.add(imDesc, null);
    imPanel.add(imBorder, null);
    imPanel.add(imTitle, null);
    imPanel.add(imHeight, null);
    imPanel.add(imVSpace, null);
    imPanel.add(imURLL, null);
    imPanel.add(imBorderL, null);
    imPanel.add(imTitleL, null);
    imPanel.add(imHeightL, null);
    imPanel.add(imHSpaceL, null);
    imPanel.add(imAlign, null);
    imPanel.add(imHSpace, null);
    imPanel.add(imWidth, null);
    imPanel.add(imAlt, null);
    imPanel.add(imVSpaceL, null);
    imPanel.add(jLabel10, null);
    imPanel.add(imWidthL, null);
    imPanel.add(imAltL, null);
    imPanel.add(imDescL, null);
    imPanel.add(okBtn, null);
    imPanel.add(cancelBtn, null);
    imPanel.add(jSeparator1, null);
    // The fixed, non-resizable 429x532 window keeps the absolute positions inside the visible
    // area.
    this.setSize(new Dimension(429, 532));
    this.setResizable(false);
  }

  void okBtn_actionPerformed(ActionEvent e) {
    // Both are null when showDialog received no image, and then the click has no effect; the
    // window stays open until Cancel.
    if(imList == null || im == null) {
    }
    else {
      // Only these three fields are required; the other eight may be left empty.
      if(imName.getText().equals("") || 
          imDesc.getText().equals("") ||
          imURL.getText().equals("")) {
	// Builds one indented line for each empty field. For example, an empty name and an empty URL
	// give "    Name\n    URL\n" between the dashed rules.
	String problems = "";
	if(imName.getText().equals("")) {
	  problems+="    Name\n";
	}
	if(imDesc.getText().equals("")) {
	  problems+="    Description\n";
	}
	if(imURL.getText().equals("")) {
	  problems+="    URL\n";
	}
	JOptionPane pane = new JOptionPane("Error! The fields :\n"+
					"---------------------\n"+
					problems+
					"---------------------\n"+
					"can not be empty.",
					JOptionPane.ERROR_MESSAGE);
	// The error box is owned by this dialog and blocks until dismissed, after which the editor
	// stays open with the entered values intact.
	JDialog dialogError = pane.createDialog(this, "Insufficent Information Error");
	dialogError.setResizable(false);
	dialogError.show();
      }
      else {
        // Changes the Image passed to showDialog in place, so any holder of that reference sees
        // the edits, including a list that already contains it.
        updateImage();
        // When inList is true the image is already in imList; adding it again would store a second
        // reference, because the list does not reject duplicates.
        if(!inList) {
	  imList.add(im);
	}
        // Hiding the window returns control to the setVisible(true) call that is blocking in
        // showDialog.
        dialog.setVisible(false);
      }
    }
  }

  void cancelBtn_actionPerformed(ActionEvent e) {
    // No values are written back, but the static text fields keep the edited text until the next
    // setupFields call.
    dialog.setVisible(false);
  }
  
  public static String showDialog(Component comp, Image i, ImageList ilist, boolean added) 
  {
    // Resetting both first stops a call with a null image from editing the image or list left over
    // from an earlier call.
    imList = null;
    im = null;
    // inList is recorded even when no image is given, but it is only read on the path that has
    // one.
    inList = added;
    // Only set up the fields and the target list when an image is given;
    // without one, pressing OK does not store anything.
    if(i != null) {
      imList = ilist;
      im = i;
      setupFields(i);
    }
    dialog.setLocationRelativeTo(comp);
    dialog.setVisible(true);
    // The result is always null; edits reach the caller through the mutated Image and the list.
    return null;
  }

  private static void setupFields(Image i) 
  {
    imName.setText(i.getName());
    imDesc.setText(i.getDesc());
    imURL.setText(i.getSrc());
    imTitle.setText(i.getTitle());
    imHeight.setText(i.getHeight());
    imBorder.setText(i.getBorder());
    imVSpace.setText(i.getVSpace());
    imHSpace.setText(i.getHSpace());
    imWidth.setText(i.getWidth());
    imAlt.setText(i.getAlt());
    imAlign.setText(i.getAlign());
  }

  /**
   * Copies all eleven fields back into im, empty strings included; the URL field maps to the src
   * attribute.
   */
  private void updateImage() 
  {
    im.setName(imName.getText());
    im.setDesc(imDesc.getText());
    im.setSrc(imURL.getText());
    im.setTitle(imTitle.getText());
    im.setHeight(imHeight.getText());
    im.setBorder(imBorder.getText());
    im.setVSpace(imVSpace.getText());
    im.setHSpace(imHSpace.getText());
    im.setWidth(imWidth.getText());
    im.setAlign(imAlign.getText());
    im.setAlt(imAlt.getText());
  }
}
