/*
 * Builds a modal dialog for inserting an HTML table and turns its controls into a table of
 * attribute strings. The constructor runs jbInit, which places the controls in one GridBagLayout
 * by changing a single GridBagConstraints between adds. jbInit also sets the defaults: a 2 by 2
 * table, border 1, padding and spacing 0, and width 100 percent. It then wires the width checkbox
 * and both unit radio buttons to actionPerformed. actionPerformed keeps returnWidthType in step
 * with those controls. getSettings reads the fields, that value and the inherited colour and
 * background-image controls into a Hashtable for the caller.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Registers itself as the single listener for the width checkbox and the two unit buttons, and
 * tells them apart by action command string.
 */
public class InsertTableDialog
        extends TablePropertiesDialogBase
        implements ActionListener {

    private static final Log log = LogFactory.getLog(InsertTableDialog.class);


    final JLabel lblRows = new JLabel(Languages.getString(215) + ':');
    final JTextField rowField = JComponentFactory.createTextField(lblRows);

    final JLabel lblColumns = new JLabel(Languages.getString(267) + ':');
    final JTextField colField = JComponentFactory.createTextField(lblColumns);

    final JLabel lblSize = new JLabel();
    final JLabel lblLayout = new JLabel();

    // e.g. Default, Left, Right, Center
    final JLabel lblAlignment = new JLabel(Languages.getString(1597));
    final JComboBox alignBox = JComponentFactory.createComboBox("alignBox", lblAlignment);

    // e.g. Default, Left, Right, Center
    final JLabel lblTextAlignment = new JLabel(Languages.getString(1495));
    final JComboBox textAlignBox= JComponentFactory.createComboBox("textAlignBox", lblTextAlignment);

    final JLabel lblBorderSize = new JLabel(Languages.getString(24));
    final JTextField borderField = JComponentFactory.createTextField(lblBorderSize);

    final JLabel lblPadding = new JLabel(Languages.getString(31));
    final JTextField padField = JComponentFactory.createTextField(lblPadding);

    final JLabel lblSpacing = new JLabel(Languages.getString(33));
    final JTextField spaceField = JComponentFactory.createTextField(lblSpacing);

    final JLabel lblBackground = new JLabel();
    /**
     * Starts selected to agree with widthChecked, because actionPerformed flips that flag on each
     * click and never reads the checkbox's own state.
     */
    final JCheckBox jckboxWidth = new JCheckBox("", true /* By Default, this is "on" */);
    final JTextField widthField = JComponentFactory.createTextField(5);
    final JRadioButton jbtnPixel = new JRadioButton();
    final JRadioButton jbtnPercent = new JRadioButton();

    final ButtonGroup buttonGroup1 = new ButtonGroup();

    final JSeparator divSize = new JSeparator();
    final JSeparator divLayout = new JSeparator();

    final JSeparator divBackground = new JSeparator();
    final JSeparator divLine = new JSeparator();

    int option = JOptionPane.CANCEL_OPTION;
    boolean widthChecked = true;
    /**
     * The width unit that getSettings reports: PERCENT_WIDTH after jbInit, then PIXEL_WIDTH or
     * PERCENT_WIDTH from the radio buttons, or NO_WIDTH_SPECIFIED while the width box is
     * unchecked.
     */
    int returnWidthType;
    /**
     * Holds the unit that was chosen when the width box was unchecked, so checking it again
     * restores that unit rather than a default.
     */
    int currentWidthType;
    
    /**
     * Empty holder that jbInit places in the grid and later passes to
     * TableDialogUtils.setupBackgroundImage together with the inherited image controls.
     */
    final JPanel imagePanel = new JPanel();

    /**
     * Only the frame that owns htmlPane is taken from the pane. An exception thrown while building
     * the layout is printed and not rethrown, so the constructor still returns.
     */
    public InsertTableDialog(JTextPane htmlPane, EditorCommandHandler edComm, LorvoriaHTMLDocument htmlDoc) {
        super(JOptionPane.getFrameForComponent(htmlPane), edComm);
        _htmlDoc = htmlDoc;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns fixed names to the text fields, the width checkbox and the unit buttons; the two
     * combo boxes are not named here, and jbInit calls this last.
     */
    protected void setNames() {
        rowField.setName("rowField");
        colField.setName("colField");

        borderField.setName("borderField");
        padField.setName("padField");
        spaceField.setName("spaceField");

        jckboxWidth.setName("jckboxWidth");
        widthField.setName("widthField");
        jbtnPixel.setName("jbtnPixel");
        jbtnPercent.setName("jbtnPercent");


    }

    /**
     * Every GridBagConstraints property set here stays in force for each later add until it is
     * reassigned. Moving, removing or reordering a block therefore changes the constraints of
     * everything after it. For example, weightx becomes 1.0 at the width checkbox and stays 1.0
     * until the button panel sets it back to 0.0.
     */
    private void jbInit() {
        setTitle(Languages.getString(94));
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Captions span two grid columns and most fields take one, while a gridwidth of REMAINDER
        // closes the current row.
        gbc.gridwidth = 2;
        // Size
        lblSize.setText(Languages.getString(227));
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblSize, gbc);

        setWidthAnchorAndHorizontalInsets(gbc, GridBagConstraints.REMAINDER,GridBagConstraints.CENTER, 0, 20); 
        contentPane.add(divSize, gbc);

        setWidthAnchorAndHorizontalInsets(gbc, 2,GridBagConstraints.LINE_START,20,0);
        contentPane.add(lblRows, gbc);

        // The document is replaced before setText is called, because text set earlier would stay
        // in the old model and the field would show empty.
        rowField.setDocument(new WholeNumberDocument());
        rowField.setHorizontalAlignment(SwingConstants.LEADING);
        rowField.setText("2");
        gbc.gridwidth = 1;
        gbc.insets.left = 0;
        contentPane.add(rowField,gbc);


        gbc.gridwidth = 2; // reset
        gbc.insets.left = 20; // reset
        contentPane.add(lblColumns, gbc);

        colField.setDocument(new WholeNumberDocument());
        colField.setHorizontalAlignment(SwingConstants.LEADING);
        colField.setText("2");
        setWidthAnchorAndHorizontalInsets(gbc, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20); 
        contentPane.add(colField, gbc);

        // Layout/Behavior;
        lblLayout.setText(Languages.getString(96));
        setWidthAnchorAndHorizontalInsets(gbc, 2,GridBagConstraints.LINE_START,20,0);
        contentPane.add(lblLayout, gbc);

        setWidthAnchorAndHorizontalInsets(gbc, GridBagConstraints.REMAINDER,GridBagConstraints.CENTER,0,20);
        contentPane.add(divLayout,gbc);

        setWidthAnchorAndHorizontalInsets(gbc, 2,GridBagConstraints.LINE_START,20,0);
        contentPane.add(lblTextAlignment,gbc);

        
        gbc.gridwidth = 1; // reset
        textAlignBox.setEditable(false);
        textAlignBox.addItem(Languages.getString(51));
        textAlignBox.addItem(Languages.getString(97));
        textAlignBox.addItem(Languages.getString(214));
        textAlignBox.addItem(Languages.getString(34));
        // Focus order runs from text alignment to alignment, border, padding, spacing, width
        // checkbox, width field, pixel, percent, and then the colour popout button.
        textAlignBox.setNextFocusableComponent(alignBox);
        textAlignBox.setEditable(false);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        contentPane.add(textAlignBox, gbc);

        jckboxWidth.setNextFocusableComponent(widthField);
        jckboxWidth.setText(Languages.getString(230));
        jckboxWidth.setActionCommand("widthAction");
        jckboxWidth.addActionListener(this);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        contentPane.add(jckboxWidth, gbc);  // Checkbox : Specify Width


        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        // From here the top inset drops from 14 to 5, so the remaining rows of the section sit
        // closer together; the Background heading sets it back to 14.
        gbc.insets.top = 5;
        gbc.insets.right = 0;
        contentPane.add(lblAlignment, gbc);

        gbc.gridwidth = 1;
        alignBox.setEditable(false);
        alignBox.addItem(Languages.getString(51));
        alignBox.addItem(Languages.getString(97));
        alignBox.addItem(Languages.getString(214));
        alignBox.addItem(Languages.getString(34));
        alignBox.setNextFocusableComponent(borderField);
        alignBox.setEditable(false);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.left = 0; // reset
        contentPane.add(alignBox, gbc);
        

        widthField.setNextFocusableComponent(jbtnPixel);
        widthField.setDocument(new WholeNumberDocument());
        widthField.setText("100");
        widthField.setHorizontalAlignment(SwingConstants.LEADING);
        AccessibilityUtils.setAccessibleName(widthField, Languages.getString(260));

        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 20;
        contentPane.add(widthField, gbc);  // Text Field for width



        // Grouping makes pixel and percent exclusive, and each button reports its choice through
        // its own action command.
        buttonGroup1.add(jbtnPixel);
        buttonGroup1.add(jbtnPercent);
        jbtnPixel.setNextFocusableComponent(jbtnPercent);
        jbtnPixel.setText(Languages.getString(87));
        jbtnPixel.setActionCommand("pixelAction");
        jbtnPixel.addActionListener(this);
        // The pixel button takes the next-to-last cell of its row.
        setWidthAnchorAndHorizontalInsets(gbc, GridBagConstraints.RELATIVE,GridBagConstraints.CENTER,5,20);
        contentPane.add(jbtnPixel, gbc);  // Radio button : Pixels


        setWidthAnchorAndHorizontalInsets(gbc, 2,GridBagConstraints.LINE_START,20,0);
        contentPane.add(lblBorderSize,gbc);

        borderField.setHorizontalAlignment(SwingConstants.LEADING);
        borderField.setNextFocusableComponent(padField);
        borderField.setDocument(new WholeNumberDocument());
        borderField.setText("1");
        gbc.gridwidth = 1; // reset
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.left = 0; // reset
        contentPane.add(borderField, gbc);



        // Fills the single cell between the border field and the percent button, which keeps the
        // percent button in the same column as the pixel button above it.
        JPanel unknownPanel = new JPanel();
        contentPane.add(unknownPanel, gbc);

        jbtnPercent.setText(Languages.getString(86));
        jbtnPercent.setSelected(true);
        jbtnPercent.setActionCommand("percentAction");
        jbtnPercent.addActionListener(this);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 5; // override
        gbc.insets.right = 20;
        contentPane.add(jbtnPercent, gbc);  // Radio button : Percentage


        // setSelected on the percent button sends no action event, so the unit is set directly
        // here to match the initial selection.
        returnWidthType = TableAction.PERCENT_WIDTH;

        setWidthAnchorAndHorizontalInsets(gbc,
                                          2,
                                          GridBagConstraints.LINE_START,
                                          20,
                                          0);
        contentPane.add(lblPadding, gbc);

        padField.setNextFocusableComponent(spaceField);
        padField.setDocument(new WholeNumberDocument());
        padField.setText("0");
        padField.setHorizontalAlignment(SwingConstants.LEADING);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 1;
        gbc.insets.left = 0; // reset
        contentPane.add(padField, gbc);

        // Spacer
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        contentPane.add(new JPanel(), gbc);


        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0; // reset
        contentPane.add(lblSpacing, gbc);

        gbc.gridwidth = 1;
        spaceField.setNextFocusableComponent(jckboxWidth);
        spaceField.setDocument(new WholeNumberDocument());
        spaceField.setText("0");
        spaceField.setHorizontalAlignment(SwingConstants.LEADING);
        gbc.insets.left = 0; // reset
        contentPane.add(spaceField, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        contentPane.add(new JPanel() /* Spacer */, gbc);


        // Background
        lblBackground.setText(Languages.getString(296));

        // Setting gridx to 0 forces the Background heading into the first column. gridx is
        // returned to RELATIVE for the divider so that it follows on the same row.
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 0; // reset
        contentPane.add(lblBackground, gbc);

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(divBackground, gbc);


        // Color
        _colorPicker.layout(contentPane);

        /* a11y - 508 */
        jbtnPercent.setNextFocusableComponent(_colorPicker.getColorPopoutButton());

        // The image panel starts again at column 0 and fills its cells in both directions, ending
        // one cell before the row's end.
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        setWidthAnchorAndHorizontalInsets(gbc, GridBagConstraints.RELATIVE,GridBagConstraints.LINE_START,20,20);
        contentPane.add(imagePanel, gbc);




        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;

        JComponent [] array = new JComponent[]{
            this.rowField,
            this.colField,
            this.jbtnPixel,
            this.jbtnPercent,
            this.borderField,
            this.alignBox,
            this.textAlignBox,
            this.padField,
            this.spaceField
        };
        JComponentFactory.setPrefSize(array, new Dimension(0, 0));

        
        // Extra divider
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.insets.left  = 20;
        gbc.insets.right = 20;
        contentPane.add(divLine, gbc);


        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // A gridheight of REMAINDER makes the button panel the last row. LINE_END with fill NONE
        // keeps it at its preferred size against the trailing edge.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        gbc.insets.right = 20;

        contentPane.add(createButtonPanel(), gbc); // dialog buttons


        TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);


        // Gives the address field the same accessible name as the text of the use-image checkbox.
        AccessibilityUtils.setAccessibleName(imageAddress, useImage.getText());

        UIUtils.setModalPackAndPosition(this);
        setNames();
    }
    
    private void setWidthAnchorAndHorizontalInsets(GridBagConstraints gbc, int gridwidth, int anchor,
				    int leftInset, int rightInset) {
	gbc.gridwidth = gridwidth;
	gbc.anchor = anchor;
	gbc.insets.left = leftInset;  
	gbc.insets.right = rightInset;
    }


    /**
     * Returns a new Hashtable of attribute names to string values, read fresh from the controls on
     * each call. Once parseInt accepts a field, the field's own text is stored rather than the
     * parsed number, so "007" is stored as "007". When the text is empty or too large for an int,
     * rows and columns fall back to "0", while border, cellpadding and cellspacing are left out.
     */
    public java.util.Hashtable getSettings() {
	java.util.Hashtable settings = new java.util.Hashtable();

	String sValDur = getSelectedColor();
	// Only a value that begins with # becomes bgcolor; null or any other value leaves the key
	// absent.
	if(sValDur != null && sValDur.startsWith("#")) {
	    settings.put("bgcolor", sValDur);
        }

	try {
	    // The parse only checks the text. An empty field or a value beyond the int range throws
	    // NumberFormatException, which lands in the catch.
	    int iValDurIgnored = Integer.parseInt(rowField.getText());
	    settings.put("rowcount", rowField.getText());
	} catch (Exception e) {
	    log.debug("Invalid row count.", e);
	    settings.put("rowcount", "0");
	}

	try {
	    int iValDurIgnored = Integer.parseInt(colField.getText());
	    settings.put("colcount", colField.getText());
	} catch (Exception e) {
	    log.debug("Invalid col count.", e);
	    settings.put("colcount", "0");
	}

	// Index 0, the first choice, adds nothing, so the default selection writes neither align nor
	// style. The two calls use different keys and never overwrite each other.
	setAlignment(settings, alignBox.getSelectedIndex(), "align", "");
        setAlignment(settings, textAlignBox.getSelectedIndex(), "style", "text-align: ");
	
	try {
	    int iValDurIgnored = Integer.parseInt(borderField.getText());
	    settings.put("border", borderField.getText());
	} catch (Exception e) {
	    log.debug("Invalid border.", e);
	    // border not set.
	}
	try {
	    int iValDurIgnored = Integer.parseInt(padField.getText());
	    settings.put("cellpadding", padField.getText());
	} catch (Exception e) {
	    log.debug("Invalid pad.", e);
	    // cellpadding not set.
	}
	try {
	    int iValDurIgnored = Integer.parseInt(spaceField.getText());
	    settings.put("cellspacing", spaceField.getText());
	} catch (Exception e) {
	    log.debug("Invalid space", e);
	    // cellspacing not set.
	}
	try {
	    // widthtype is stored as the decimal string of returnWidthType, so callers must parse it
	    // back before comparing it with the TableAction constants.
	    int iValDur = Integer.parseInt(widthField.getText());
	    settings.put("width", widthField.getText());
	    // When the width box is unchecked, width still carries the field text but widthtype is
	    // NO_WIDTH_SPECIFIED.
	    settings.put("widthtype", Integer.toString(returnWidthType));

	} catch (Exception e) {
	    log.debug("Invalid width.", e);
	    // -1 and NO_WIDTH_SPECIFIED together mean no width could be read, for example when the
	    // field is empty.
	    settings.put("width", "-1");
	    settings.put("widthtype", Integer.toString(TableAction.NO_WIDTH_SPECIFIED));  /* It's using strings */
	}
        
        // A checked image option with an empty address adds no background, so the key is absent in
        // every case except a checked box with text.
        if(useImage.isSelected() && imageAddress.getText().length() != 0) {
            settings.put("background", imageAddress.getText());
        }
        else {
            settings.remove("background");
        }
        

	return settings;
    }


    /**
     * Maps a combo index of 1 to 3 onto left, right or center, prefixed by attributePrefix. For
     * example, index 3 with "style" and "text-align: " puts style = "text-align: center". Index 0,
     * or -1 when nothing is selected, leaves settings unchanged.
     */
    static void setAlignment(java.util.Hashtable settings, int selectedIndex, String attributeToSet,
			     String attributePrefix) {
	switch (selectedIndex) {
	case 1:
	    settings.put(attributeToSet, attributePrefix + "left");
	    break;
	case 2:
	    settings.put(attributeToSet, attributePrefix + "right");
	    break;
	case 3:
	    settings.put(attributeToSet, attributePrefix + "center");
	    break;
	default:
	    break;
	}
    }


    /**
     * Each event matches at most one of the three distinct commands. The unit buttons are disabled
     * while the width box is unchecked, so no pixel or percent event can overwrite
     * NO_WIDTH_SPECIFIED during that time.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("widthAction")){
	    // Unchecking saves the current width type and sets NO_WIDTH_SPECIFIED. Checking restores
	    // the saved type.
	    if (widthChecked == true) {
		widthChecked = false;
                currentWidthType = returnWidthType;
		returnWidthType = TableAction.NO_WIDTH_SPECIFIED;
		widthField.setEnabled(false);
		jbtnPercent.setEnabled(false);
		jbtnPixel.setEnabled(false);
                // On Mac the width field is only disabled; elsewhere it is also made non-editable.
                if(!VersionUtils.IS_MAC) {
                    widthField.setEditable(false);
                }
	    } else { // was unchecked
		widthChecked = true;
                returnWidthType = currentWidthType;
		widthField.setEnabled(true);
		jbtnPercent.setEnabled(true);
		jbtnPixel.setEnabled(true);
                widthField.setEditable(true);
                // Resets the field background to the look-and-feel text field colour when width
                // entry is turned back on.
                Color active = UIManager.getColor("TextField.background");
                widthField.setBackground(active);
	    }
	}

	if(e.getActionCommand().equals("pixelAction")) {
            returnWidthType = TableAction.PIXEL_WIDTH;
        }
	if(e.getActionCommand().equals("percentAction")) {
	    returnWidthType = TableAction.PERCENT_WIDTH;
        }
    }
}
