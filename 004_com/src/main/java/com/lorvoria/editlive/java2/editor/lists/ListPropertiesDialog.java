/*
 * Shows a list properties dialog with an unordered tab of bullet styles and an ordered tab of
 * numbering styles. Each tab's styles are a ButtonGroup of image toggle buttons, and the ordered
 * tab also has fields for the start value and the item value. The constructor builds the panels,
 * then applySettings reads the list and list item attribute sets to preselect a tab, a style and
 * the number fields. Every toggle reports to itemStateChanged, which repaints it and passes its
 * style name to both number fields, and a tab switch resets that tab to its default style. On
 * save, getListSettings and getListItemSettings write the choice back into the same two attribute
 * sets passed to the constructor and return them.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ListPropertiesDialog extends JDialog implements ItemListener, ChangeListener
{
    /**
     * Tab 0 holds the unordered panel and tab 1 the ordered panel, and every method that reads the
     * selected index relies on this order.
     */
    JTabbedPane tabbedPane;
    private JPanel	unorderedPanel;
    JToggleButton	ulDefault, ulDisc, ulCircle, ulSquare;
    JPanel numberingPanel;
    JPanel orderedPanel;
    JToggleButton	olDefault, olDecimal, olUpperAlpha, olLowerAlpha, olUpperRoman,
                    olLowerRoman;
    JLabel              numberingLabel;
    JSeparator          numberingSeperator;
    StartValueField     startAtField, valueSelectedField;
    /**
     * Separate groups keep one selected style per tab, so switching tabs does not clear the other
     * tab's choice; getListSettings reads only the group of the tab shown.
     */
    private final ButtonGroup olGroup = new ButtonGroup();
    private final ButtonGroup ulGroup = new ButtonGroup();
    private final Dimension buttonDim = new Dimension(141,141);

    /**
     * These are the list and list item attribute sets handed in by the caller; getListSettings and
     * getListItemSettings change them in place and return these same objects.
     */
    private final MutableAttributeSet _listProps;
    private final MutableAttributeSet _listItemProps;
    private final XMLConfig _config;
    /**
     * Supplies the OK and Cancel button panel and holds the listeners added through
     * addDialogSaveListener.
     */
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    public ListPropertiesDialog(final Component parent,
                                final MutableAttributeSet listProps,
                                final MutableAttributeSet listItemProps,
                                final XMLConfig xmlConfig)
    {
        super(JOptionPane.getFrameForComponent(parent));
        this._listProps = listProps;
        this._listItemProps = listItemProps;
        this._config = xmlConfig;

        initGUI();
        applySettings(listProps, listItemProps);
        // The listener is registered only after applySettings, so the tab that applySettings
        // selects in code does not run stateChanged.
        tabbedPane.addChangeListener(this);
        tabbedPane.setName("tabs");
    }

    private void initUnorderedPanel()
    {
        setTitle(Languages.getString(338));
        unorderedPanel = new JPanel();
        
        // Each style button carries its CSS list-style-type name, or "default", as its action
        // command, and getListSettings writes that command out as the style.
        this.ulDefault =    createToggleButton("images/default.gif", "default", this.ulGroup);
        // createToggleButton would name both default buttons "buttondefault", so the unordered and
        // ordered ones get distinct names here.
        ulDefault.setName("ulDefault");
        this.ulDisc = 	    createToggleButton("images/uldisc.gif", "disc", this.ulGroup);
        this.ulCircle =	    createToggleButton("images/ulcircle.gif", "circle", this.ulGroup);
        this.ulSquare =	    createToggleButton("images/ulsquare.gif", "square", this.ulGroup);
        // Default, disc and circle sit in the first row with 5 pixel top and left insets, circle
        // also gets a right inset, and square starts the second row.
        unorderedPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = (gbc.insets.left = 5);
        unorderedPanel.add(this.ulDefault, gbc);
        unorderedPanel.add(this.ulDisc, gbc);
        gbc.insets.right = 5;
        unorderedPanel.add(this.ulCircle, gbc);
        gbc.gridy = 1;
        gbc.insets.right = 0;
        unorderedPanel.add(this.ulSquare, gbc);		
    }

    private JToggleButton createToggleButton(final String image, 
                                             final String actionCommand, 
                                             final ButtonGroup group)
    {
        // The image path is resolved relative to this class's package by Class.getResource.
        JToggleButton btn = new JToggleButton(new ImageIcon(getClass().getResource(image)));
        btn.setBorder(BorderFactory.createLineBorder(Color.black));
        btn.setBackground(Color.white);
        btn.setBorderPainted(true);
        btn.setPreferredSize(this.buttonDim);
        // Every button reports to itemStateChanged, which redraws it when its selection changes
        // and updates the number fields.
        btn.addItemListener(this);
        btn.setActionCommand(actionCommand);
        // Names follow "button" plus the command, for example "buttondisc".
        btn.setName(new StringBuffer().append("button").append(actionCommand).toString());
        // Adding the button to the group makes selecting it deselect the other buttons of the same
        // tab.
        group.add(btn);
        return btn;
    }

    private void initOrderedPanel()
    {
        this.orderedPanel = new JPanel();
        // The start and value fields, with their labels, sit left-aligned in one flow row below
        // the style buttons.
        this.numberingPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        this.olDefault  =	createToggleButton("images/default.gif",  "default", this.olGroup);
        olDefault.setName("olDefault");
        this.olDecimal  =	createToggleButton("images/oldecimal.gif",   "decimal", this.olGroup);
        this.olUpperAlpha = createToggleButton("images/olupperalpha.gif","upper-alpha", this.olGroup);
        this.olLowerAlpha = createToggleButton("images/olloweralpha.gif","lower-alpha", this.olGroup);
        this.olUpperRoman = createToggleButton("images/olupperroman.gif","upper-roman", this.olGroup);
        this.olLowerRoman = createToggleButton("images/ollowerroman.gif","lower-roman", this.olGroup);
        this.numberingLabel = new JLabel(Languages.getString(341));
        this.numberingSeperator = new JSeparator();

        final JLabel startAtLabel = new JLabel(Languages.getString(342));
        // Both number fields are created even when strict mode hides them, because applySettings,
        // getListSettings and getListItemSettings always use them.
        startAtField = new StartValueField(4);
        startAtField.setName("startValue");

        final JLabel valueSelectedLabel = new JLabel(Languages.getString(343));
        this.valueSelectedField   = new StartValueField(4);
        valueSelectedField.setName("valueSelected");

        this.numberingPanel.add(startAtLabel);
        this.numberingPanel.add(startAtField);
        this.numberingPanel.add(valueSelectedLabel);
        this.numberingPanel.add(valueSelectedField);

        this.orderedPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Each button spans two grid columns; the first three fill one row and gridy 2 starts a
        // second row of three.
        gbc.gridwidth =	2;
        gbc.insets.top = (gbc.insets.left = 5);
        this.orderedPanel.add(this.olDefault, gbc);
        this.orderedPanel.add(this.olDecimal, gbc);
        gbc.insets.right = 5;
        this.orderedPanel.add(this.olUpperAlpha, gbc);
        gbc.gridy = 2;
        gbc.insets.right = 0;
        this.orderedPanel.add(this.olLowerAlpha, gbc);
        this.orderedPanel.add(this.olUpperRoman, gbc);
        gbc.insets.right = 5;
        this.orderedPanel.add(this.olLowerRoman, gbc);
        // The number options are shown only when the htmlFilter.xhtmlStrict config item is not
        // "true" in any letter case.
        if (!"true".equalsIgnoreCase(this._config.getItem("htmlFilter.xhtmlStrict")))
        {
            addNumberingOptions(gbc);
        }
    }

    private void addNumberingOptions(GridBagConstraints gbc)
    {
        // Row 3 lies below the two button rows; the label takes one cell and the separator
        // stretches across the rest of that row.
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 4;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        this.orderedPanel.add(this.numberingLabel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 8;
        this.orderedPanel.add(this.numberingSeperator, gbc);

        // After a REMAINDER cell, a relative gridy puts the number fields panel on the next row,
        // indented 12 pixels.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.top = 0;
        gbc.insets.left = 12;
        gbc.insets.right = 0;
        this.orderedPanel.add(this.numberingPanel, gbc);
    }

    private void initGUI()
    {
        this.tabbedPane = new JTabbedPane(SwingConstants.TOP);
        // The ordered panel is built first but the unordered tab is added first, which keeps tab
        // index 0 for unordered and 1 for ordered.
        initOrderedPanel();
        initUnorderedPanel();
        this.tabbedPane.addTab(Languages.getString(339), this.unorderedPanel);
        this.tabbedPane.addTab(Languages.getString(340), this.orderedPanel);
        final JPanel buttons = this.helper.createButtonPanel();

        // The tabs fill their cell, and the OK/Cancel panel sits below them, aligned to the line
        // end.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER; // last column in row
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.BOTH;
        getContentPane().add(tabbedPane, gbc);
        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(buttons, gbc);
        // The dialog is packed to its preferred size and then fixed in size before it is
        // positioned.
        pack();
        setResizable(false);
        JComponentFactory.positionDialog(this);
    }

    public void addDialogSaveListener(final ActionListener listener)
    {
        this.helper.addDialogSaveListener(listener);
    }

    /*
     *  Select the tab and the list style button matching the given list attributes,
     *  and fill in the start and value fields when those attributes are present.
     */
    void applySettings(final MutableAttributeSet listProps, final MutableAttributeSet listItemProps)
    {
        // An unordered list selects tab 0 and matches its style on the first letter. "circle",
        // "disc" and "square" pick their buttons, and anything else picks the default button,
        // including the " " returned when no type is set.
        if (listProps.containsAttribute(StyleConstants.NameAttribute, HTML.Tag.UL))
        {
            this.tabbedPane.setSelectedIndex(0);
            final String sType = getListType(listProps);
            switch (sType.charAt(0))
            {
                case 'c': this.ulCircle.setSelected(true);
                    // setSelected fires no item event when the button is already selected, so the
                    // selected look is also drawn explicitly.
                    drawButtonOn(this.ulCircle);
                    break;
                case 'd': this.ulDisc.setSelected(true);
                    drawButtonOn(this.ulDisc);
                    break;
                case 's': this.ulSquare.setSelected(true);
                    drawButtonOn(this.ulSquare);
                    break;
                default:  this.ulDefault.setSelected(true);
                    drawButtonOn(this.ulDefault);
                    break;
            }
        }
        else if (listProps.containsAttribute(StyleConstants.NameAttribute, HTML.Tag.OL))
        {
            this.tabbedPane.setSelectedIndex(1);
            String sType = getListType(listProps);
            // CSS names become HTML type letters first, so "upper-roman" and "I" both reach the
            // 'I' case. The match is case sensitive, which tells "A" apart from "a".
            sType = convertToHtmlType(sType);
            switch (sType.charAt(0))
            {
                case '1': this.olDecimal.setSelected(true);
                    drawButtonOn(this.olDecimal);
                    break;
                case 'A': this.olUpperAlpha.setSelected(true);
                    drawButtonOn(this.olUpperAlpha);
                    break;
                case 'I': this.olUpperRoman.setSelected(true);
                    drawButtonOn(this.olUpperRoman);
                    break;
                case 'a': this.olLowerAlpha.setSelected(true);
                    drawButtonOn(this.olLowerAlpha);
                    break;
                case 'i': this.olLowerRoman.setSelected(true);
                    drawButtonOn(this.olLowerRoman);
                    break;
                default:  this.olDefault.setSelected(true);
                    drawButtonOn(this.olDefault);
                    break;
            }
            // The START attribute is passed to the start field as text, and it is read only for
            // ordered lists.
            if(listProps.getAttribute(HTML.Attribute.START)!=null)
            {
                this.startAtField.setDecimalValue(
                        listProps.getAttribute(HTML.Attribute.START).toString());
            }
        }
        // The item VALUE is applied whichever list kind was found.
        if(listItemProps.getAttribute(HTML.Attribute.VALUE)!=null)
        {
            this.valueSelectedField.setDecimalValue(listItemProps.getAttribute(HTML.Attribute.VALUE).toString());
        }
    }

    /**
     * A single-character type is taken as an HTML type letter and returned unchanged. Longer types
     * are matched, ignoring case, against the five CSS names, and anything else becomes " ", which
     * applySettings sends to the default button.
     */
    private String convertToHtmlType(final String type)
    {
        if(type.length()==1)
        {
            return type;
        }
        else
        {
            final String lCaseType = type.toLowerCase();
            if("decimal".equals(lCaseType))
            {
                return "1";
            }
            else if("upper-alpha".equals(lCaseType))
            {
                return "A";
            }
            else if("lower-alpha".equals(lCaseType))
            {
                return "a";
            }
            else if("upper-roman".equals(lCaseType))
            {
                return "I";
            }
            else if("lower-roman".equals(lCaseType))
            {
                return "i";
            }
            else
            {
                return " ";
            }
        }
    }

    /*
     *  Returns the CSS list-style-type, falling back to the HTML type attribute,
     *  or a single space when neither is set.
     */
    private String getListType(final MutableAttributeSet listProps)
    {
        // The CSS list-style-type wins over the HTML type attribute when both are set, and both
        // are cast to String.
        final String cssType = (String)listProps.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        if (cssType != null)
        {
            return cssType;
        }
        final String htmlType = (String)listProps.getAttribute(HTML.Attribute.TYPE);
        if (htmlType != null)
        {
            return htmlType;
        }
        // A single space keeps charAt(0) in applySettings in range and matches no style case.
        return " ";
    }

    /**
     * Runs for every selection change on any toggle in either group. When a group switches
     * buttons, the new one is drawn selected and the old one reverts when its deselection event
     * arrives.
     */
    public void itemStateChanged(final ItemEvent e)
    {
        final JToggleButton jtb = (JToggleButton)e.getSource();
        if(jtb.isSelected())
        {
            drawButtonOn(jtb);
            // The style command, such as "lower-alpha", is handed to both number fields, including
            // commands from the unordered buttons.
            this.startAtField.setType(jtb.getActionCommand());
            this.valueSelectedField.setType(jtb.getActionCommand());
        }
        else
        {
            drawButtonOff(jtb);
        }
    }

    void drawButtonOn(final JToggleButton jtb)
    {
        jtb.setBorder(BorderFactory.createLineBorder(Color.black));
        // Selected buttons take the look-and-feel tree selection colours, and drawButtonOff
        // restores the white background and the default foreground.
        jtb.setBackground(UIManager.getColor("Tree.selectionBackground"));
        jtb.setForeground(UIManager.getColor("Tree.selectionForeground"));
    }

    void drawButtonOff(final JToggleButton jtb)
    {
        jtb.setBorder(BorderFactory.createLineBorder(Color.black));
        jtb.setBackground(Color.white);
        jtb.setForeground(null);
    }

    public MutableAttributeSet getListSettings()
    {
        // Only the group of the tab now shown is read, so a style chosen on the other tab is
        // ignored.
        if (this.tabbedPane.getSelectedIndex() == 0)
        {
            final String sType = this.ulGroup.getSelection().getActionCommand();
            getListSettings(HTML.Tag.UL, sType);
        }
        else
        {
            final String sType = this.olGroup.getSelection().getActionCommand();
            getListSettings(HTML.Tag.OL, sType);
            // The start value must be added after the helper call, because the helper removes
            // START. A field value of -1 leaves START out.
            if(this.startAtField.getDecimalValue()!=-1)
            {
                this._listProps.addAttribute(HTML.Attribute.START, 
                                             String.valueOf(this.startAtField.getDecimalValue()));
            }
        }
        return this._listProps;
    }

    /**
     * Sets the tag name, clears both type attributes and the start value, and adds the CSS
     * list-style-type unless the command is "default", so choosing default leaves the list with no
     * explicit style. For example, "upper-roman" gives NameAttribute OL with list-style-type
     * upper-roman.
     */
    private void getListSettings(final HTML.Tag tagName, final String sType)
    {
        this._listProps.addAttribute(StyleConstants.NameAttribute, tagName);
        this._listProps.removeAttribute(HTML.Attribute.TYPE);
        this._listProps.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        if (!sType.equals("default"))
        {
            this._listProps.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, sType);
        }
        this._listProps.removeAttribute(HTML.Attribute.START);
    }

    public MutableAttributeSet getListItemSettings()
    {
        // VALUE is always cleared first, so on the unordered tab, or with a field value of -1, the
        // item ends with no VALUE.
        this._listItemProps.removeAttribute(HTML.Attribute.VALUE);
        if(this.tabbedPane.getSelectedIndex() == 1)
        {
            if(this.valueSelectedField.getDecimalValue()!=-1)
            {
                this._listItemProps.addAttribute(HTML.Attribute.VALUE, 
                                                 String.valueOf(this.valueSelectedField.getDecimalValue()));
            }
        }
        return this._listItemProps;
    }

    /**
     * Any tab switch selects that tab's default button, so a style left over on the newly shown
     * tab is not kept.
     */
    public void stateChanged(final ChangeEvent e)
    {
        if (this.tabbedPane.getSelectedIndex() == 0)
        {
            this.ulDefault.setSelected(true);
        }
        else
        {
            this.olDefault.setSelected(true);
        }
    }

    // end class ListPropertiesDialog
}
