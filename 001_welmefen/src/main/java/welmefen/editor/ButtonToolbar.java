package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;

/**
 * Fixed row of image buttons. Each forwards its action command to the editor panel as a command ID
 * and draws its own hover border.
 */
public class ButtonToolbar  extends JToolBar
implements ActionListener, CommandIDConstants, MouseListener {

    public EditorPanel editorPanel;
    public static final int DEFAULT_FONTSIZE = 24;

    // toolbar indices of the buttons that can be enabled/disabled
    protected int UNDO_BUTTON;
    protected int CUT_BUTTON;
    protected int COPY_BUTTON;
    protected int PASTE_BUTTON;

    Font toolbarFont = new Font ("TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE);
    /** the background color of the toolbar and its buttons */
    private Color myColor = null;



    public ButtonToolbar (EditorPanel editorPanel, Color myColor) {
        // myColor must be non-null: mouseEntered derives its border colors from it.
        super();
        this.editorPanel = editorPanel;
        this.myColor = myColor;
        initUI();
    }

    private void initUI () {
        JButton button;
        this.setPreferredSize(new Dimension(90,20));
        this.setFloatable(false);
        this.setBackground(myColor);
        this.setFont(toolbarFont);
        // Rollover is off; mouseEntered/mouseExited draw the hover border instead.
        this.setRollover(false);

        ///////////////////////////////////////////
        //                                       //
        // Construct the Undo button:            //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton(false, "undo.gif", "undo", "Undo", "Undo");
        // The count before add() equals the button's index. The enable/disable methods rely on no
        // component being inserted ahead of these later.
        UNDO_BUTTON = getComponentCount();
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Construct the Cut button:             //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton(false, "cut.gif", "cut", "Cut", "Cut");
        CUT_BUTTON = getComponentCount();
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Construct the Copy button:            //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton(false, "copy.gif", "copy", "Copy", "Copy");
        COPY_BUTTON = getComponentCount();
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Construct the Paste button:           //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton(false, "paste.gif", "paste", "Paste", "Paste");
        PASTE_BUTTON = getComponentCount();
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Insert a Separator bar:               //
        //                                       //
        ///////////////////////////////////////////
        this.add(new ToolbarSeparator(4,this));
        ///////////////////////////////////////////
        //                                       //
        // Construct the Syntax Verification     //
        // button:                               //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton(false, "check.gif", "checksyntax", "Verify", "Verify");
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Insert a Separator bar:               //
        //                                       //
        ///////////////////////////////////////////
        this.add(new ToolbarSeparator(4,this));
        ///////////////////////////////////////////
        //                                       //
        // Create the Magnify button:            //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton (false, "magnify.gif", "bigger", "Magnify", "Magnify");
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Create the Shrink button:             //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton (false, "shrink.gif", "smaller", "Shrink", "Shrink");
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Insert a Separator bar:               //
        //                                       //
        ///////////////////////////////////////////
        this.add(new ToolbarSeparator(4,this));
        ///////////////////////////////////////////
        //                                       //
        // Create the Show Editor Help button:   //
        //                                       //
        ///////////////////////////////////////////
        button = (JButton)makeImageButton (false, "help.gif", "showeditorhelp", "Help", "Help");
        this.add(button);
        ///////////////////////////////////////////
        //                                       //
        // Insert a Separator bar:               //
        //                                       //
        ///////////////////////////////////////////
        this.add(new ToolbarSeparator (2,this));
    }

    // Required by MouseListener and is called every time the
    // mouse button is clicked.
    public void mouseClicked(MouseEvent e) {
    }
    // Required by MouseListener and is called every time the
    // mouse pointer moves over a button
    public void mouseEntered(MouseEvent e) {
        // Get the component where the mouse cursor is residing at.
        Component c = e.getComponent();
        // If c is a button show the appropriate prompt string and
        // the styled border indicating this as the focus component.
        if (c instanceof AbstractButton) {
            AbstractButton button = (AbstractButton)c;
            // The tooltip text doubles as the prompt string.
            String btnLabel = button.getToolTipText();
            // Display the button's label as the prompt string.
            editorPanel.setPromptString(btnLabel);
            // draw the etched border around the button
            button.setBorder(new EtchedBorder(EtchedBorder.LOWERED,myColor.brighter(),myColor.darker()));
        }
    }
    // Required by MouseListener and is called every time the
    // mouse pointer leaves a button
    public void mouseExited(MouseEvent e) {
        // Restore the default border of a graphic button
        // if the mouse exits it.
        Component c = e.getComponent();
        if (c instanceof AbstractButton) {
            AbstractButton button = (AbstractButton)c;
            button.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        }
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased (MouseEvent e) {
    }
    public void actionPerformed (ActionEvent e) {
        AbstractButton button =
            (AbstractButton)e.getSource();
        String cmd = button.getActionCommand();
        // Manage the borders of buttons based on
        // the button's model.
        ButtonModel model =  button.getModel();
        // Only toggle buttons ever report selected; plain JButtons always get the raised border
        // back.
        boolean armed = model.isSelected();
        // This program makes each button stick to a
        // certain style when it is selected.
        if (armed)
            button.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        else if (!armed)
            button.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

        // Compared case-insensitively with the commands set in makeImageButton. An unmatched
        // command sends nothing, but focus is still renewed.
        if (cmd.equalsIgnoreCase("cut"))
            editorPanel.processCommandID(112);
        else if (cmd.equalsIgnoreCase("copy"))
            editorPanel.processCommandID(113);
        else if (cmd.equalsIgnoreCase("paste"))
            editorPanel.processCommandID(114);
        else if (cmd.equalsIgnoreCase("undo"))
            editorPanel.processCommandID(115);
        else if (cmd.equalsIgnoreCase("bigger"))
            editorPanel.processCommandID(116);
        else if (cmd.equalsIgnoreCase("smaller"))
            editorPanel.processCommandID(117);
        else if (cmd.equalsIgnoreCase("checksyntax"))
            editorPanel.processCommandID(118);
        else if (cmd.equalsIgnoreCase("showeditorhelp"))
            editorPanel.processCommandID(119);

        editorPanel.renewFocus();
    }

    /**
     * The image is resolved relative to this class's package. A missing image falls back to the
     * text label and a log line. Callers here cast to JButton, so they must pass is_toggle false.
     */
    protected AbstractButton makeImageButton (boolean is_toggle, String imageFileGIFName, String actionCommandID,
                                              String toolTipText, String button_text) {
        AbstractButton button;
        // the image is looked up relative to this class
        URL imageURL = (buttonToolbarClass == null ? (buttonToolbarClass = classForName("welmefen.editor.ButtonToolbar")) : buttonToolbarClass).getResource(imageFileGIFName);
        if (is_toggle) {
            button = new JToggleButton();
        } else {
            button = new JButton();
        }
        button.setActionCommand(actionCommandID);
        button.setToolTipText(toolTipText);
        button.setName(actionCommandID);

        if (imageURL != null) {
            button.setIcon(new ImageIcon(imageURL, button_text));
        } else {
            //no image found
            button.setText(button_text);
            System.err.println("Resource not found: " + imageFileGIFName);
        }
        // the buttons should be constrained to a desired size
        button.setPreferredSize(new Dimension(18,18));
        button.setMaximumSize(button.getPreferredSize());

        button.setFont(toolbarFont);
        button.setBackground(myColor);

        button.setBorder(new SoftBevelBorder(BevelBorder.RAISED)); // make the button look unselected at the beginning
        button.addActionListener(this);
        button.addMouseListener(this);
        return button;
    }
    // methods to disable/enable the paste button

    public void disablePasteButton(){
        (getComponentAtIndex(PASTE_BUTTON)).setEnabled(false);
    }
    public void enablePasteButton(){
        (getComponentAtIndex(PASTE_BUTTON)).setEnabled(true);
    }

    // methods to disable/enable the buttons for editor undo, cut, and copy
    public void disableUndoButton(){
        (getComponentAtIndex(UNDO_BUTTON)).setEnabled(false);
    }
    public void enableUndoButton(){
        (getComponentAtIndex(UNDO_BUTTON)).setEnabled(true);
    }

    public void disableCutButton(){
        (getComponentAtIndex(CUT_BUTTON)).setEnabled(false);
    }
    public void enableCutButton(){
        (getComponentAtIndex(CUT_BUTTON)).setEnabled(true);
    }
    public void disableCopyButton(){
        (getComponentAtIndex(COPY_BUTTON)).setEnabled(false);
    }
    public void enableCopyButton(){
        (getComponentAtIndex(COPY_BUTTON)).setEnabled(true);
    }

    static Class buttonToolbarClass;
    static Class classForName(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }


}
