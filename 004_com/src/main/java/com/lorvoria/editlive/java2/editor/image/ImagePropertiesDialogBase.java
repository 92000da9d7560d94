/*
 * Builds and runs a modal dialog for editing an image's source, alignment, border, spacing, size
 * and alt text, reading starting values from the _settings map and writing the chosen alignment
 * back into a map. A subclass sets _settings and _baseUrl, then calls commonLayout to configure
 * components and measure the image, layoutCommonFields to place them in a GridBagLayout, and
 * setUpInitialValues to fill them. That order matters because later steps use jchkKeepAspect and
 * _imgSize, which earlier steps create. While keep-aspect is ticked, edits to the width or height
 * field are mirrored into the other through the DocumentListener methods and syncAspect, and
 * getOption reports whether OK or Cancel closed the dialog.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.views.border.BorderAttributes;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public abstract class ImagePropertiesDialogBase extends JDialog implements DocumentListener {

    protected static final Log log = LogFactory.getLog(ImagePropertiesDialogBase.class);

    /**
     * Starts as CANCEL_OPTION and only okButton_actionPerformed changes it, so closing by Escape,
     * Cancel or the window frame all report cancel.
     */
    int option = JOptionPane.CANCEL_OPTION;
    protected final JLabel lblSrc = new JLabel();
    protected final JLabel lblLayout = new JLabel();
    protected final JLabel lblAlignment = new JLabel();
    protected final JLabel lblHorizSpace = new JLabel();
    protected final JLabel lblBorder = new JLabel();
    protected final JLabel lblVertSpace = new JLabel();
    protected final JLabel lblSize = new JLabel();
    protected final JLabel lblWidth = new JLabel();
    protected final JLabel lblHeight = new JLabel();
    protected final JLabel lblAltHeader = new JLabel();
    protected final JLabel lblAlt = new JLabel();

    /**
     * This is the image source, either relative or absolute.
     */
    protected final JTextField jtxtSrc = JComponentFactory.createTextField();

    protected final JTextField jtxtHorizSpace = JComponentFactory.createTextField(4);

    protected final JTextField jtxtBorder = JComponentFactory.createTextField();

    protected final JTextField jtxtVertSpace = JComponentFactory.createTextField();
    protected final JTextField jtxtWidth = JComponentFactory.createTextField();
    protected final JTextField jtxtHeight = JComponentFactory.createTextField();
    protected final JTextField jtxtAlt = JComponentFactory.createTextField();
    protected final JSeparator divLayout = new JSeparator();
    protected final JSeparator divSize = new JSeparator();
    protected final JSeparator divAlt = new JSeparator();
    protected final JSeparator divLine = new JSeparator();
    protected final JComboBox jcomboAlignment = new JComboBox();
    protected final JCheckBox jchkSpecSize = new JCheckBox();
    /**
     * Not final because commonLayout creates it. commonLayout must run before layoutCommonFields,
     * setNames, setUpInitialValues or any sync, or those calls hit a null.
     */
    protected JCheckBox jchkKeepAspect;
    protected final JButton okButton = new JButton();
    protected final JButton cancelButton = new JButton();
    /**
     * Natural image size from getImageDimensions, or null when it cannot be found. While null,
     * keep-aspect stays disabled, because syncAspect divides by its width and height.
     */
    protected Dimension _imgSize;

    /**
     * Width field document. Numbers 1 to 5 map in commonLayout to width, height, border,
     * horizontal space and vertical space, in that order.
     */
    protected final WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();

    protected final WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();

    protected final WholeNumberDocument wholeNumberDocument3 = new WholeNumberDocument();

    protected final WholeNumberDocument wholeNumberDocument4 = new WholeNumberDocument();

    protected final WholeNumberDocument wholeNumberDocument5 = new WholeNumberDocument();

    /**
     * Delegates to an overridable method so a subclass can change what OK does, and getOKListener
     * hands out this same instance.
     */
    protected final ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            okButton_actionPerformed(e);
        }
    };

    /**
     * Shared by the Cancel button and the Escape key registration in commonLayout, so both close
     * the dialog the same way.
     */
    protected final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButton_actionPerformed(e);
        }
    };

    /**
     * Attribute map keyed by HTML.Attribute and CSS.Attribute constants with String values. It
     * must be assigned before commonLayout, since getImageDimensions reads it without a null
     * check.
     */
    protected Map _settings;
    /**
     * Base used by getImageDimensions to resolve a src value that has no colon, that is, a
     * relative one.
     */
    protected String _baseUrl;
    private final HTMLPane _htmlPane;

    /**
     * The constructors only record the owner and pane; no component is configured until a subclass
     * runs commonLayout.
     */
    public ImagePropertiesDialogBase(Frame owner, HTMLPane htmlPane) {
        super(owner);
        _htmlPane = htmlPane;
    }

    public ImagePropertiesDialogBase(JDialog owner, HTMLPane htmlPane) {
        super(owner);
        _htmlPane = htmlPane;
    }



    /**
     * Places every shared component into the content pane by mutating one GridBagConstraints in
     * sequence, so each add inherits whatever the previous steps left set. Reordering lines
     * changes insets, widths and anchors for the components after them. It expects the
     * GridBagLayout and jchkKeepAspect that commonLayout sets up.
     */
    public void layoutCommonFields(GridBagConstraints gbc) {
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        Container contentPane = getContentPane();
        contentPane.add(lblSrc, gbc);

        // REMAINDER ends the row, so the source field fills out the first row after its label.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(jtxtSrc, gbc);

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblLayout, gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The DialogLayoutUtils helpers also change gbc, so the fields set right after them
        // restore the values the next component needs.
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divLayout);
        /**
         * Alignment and spacing
         */
        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblAlignment, gbc);

        gbc.insets.left = 0;
        contentPane.add(jcomboAlignment, gbc);
        gbc.gridwidth = 1;
        gbc.insets.left = 14;
        contentPane.add(lblHorizSpace, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtHorizSpace);

        DialogLayoutUtils.layoutWidth2Top8Left20Right0(gbc, contentPane, lblBorder);

        gbc.insets.left = 0;
        contentPane.add(jtxtBorder, gbc);

        gbc.gridwidth = 1;
        gbc.insets.left = 14;
        contentPane.add(lblVertSpace, gbc);

        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtVertSpace);

        /**
         * Next size element
         */
        gbc.gridwidth = 1;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblSize, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divSize);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(jchkSpecSize, gbc);

        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 6;
        contentPane.add(lblWidth, gbc);

        gbc.insets.left = 0;
        contentPane.add(jtxtWidth, gbc);

        // Fixed columns place the height label at 0 and its field at 2, directly under the width
        // label and field, which each span two columns.
        gbc.gridx = 0;
        gbc.insets.left = 20;
        contentPane.add(lblHeight, gbc);

        gbc.gridx = 2;
        gbc.insets.left = 0;
        contentPane.add(jtxtHeight, gbc);

        // The keep-aspect box is placed after the height field and set up by the helper to span
        // rows, with insets adjusted right after.
        DialogLayoutUtils.layoutWidthRemainderGridXRelativeHeight2AnchorWestFillNone(gbc);
        gbc.insets.left = 14;
        contentPane.add(jchkKeepAspect, gbc);

        /**
         * Add Alternate tag description
         */

        gbc.gridwidth = 3;
        // gridheight is reset to 1 here, since the keep-aspect placement above changed it and the
        // rows below must not inherit it.
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblAltHeader, gbc);

        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divAlt);

        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblAlt, gbc);

        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtAlt);

        gbc.insets.left = 20;
        gbc.insets.bottom = 14;
        contentPane.add(divLine, gbc);

        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.bottom = 20;
        JPanel buttons = JComponentFactory.createButtonPanel(okButton, cancelButton);
        DialogLayoutUtils.layoutButtonPanel(contentPane, buttons, gbc);

        // pack must come first so the dialog has its final size before positionDialog places it.
        pack();
        /** Now that I have packed it out and sized the window correctly
         *  I can centre it
         */
        JComponentFactory.positionDialog(this);
        // Runs last because it names jchkKeepAspect, which must already exist.
        setNames();
    }

    /**
     * Gives each component a fixed name equal to its field name, so it can be found by getName.
     * The alt label, glue and other labels are left unnamed.
     */
    protected void setNames() {
        jcomboAlignment.setName("jcomboAlignment");
        jtxtBorder.setName("jtxtBorder");
        jtxtHorizSpace.setName("jtxtHorizSpace");
        jtxtVertSpace.setName("jtxtVertSpace");
        jtxtSrc.setName("jtxtSrc");
        jchkSpecSize.setName("jchkSpecSize");
        jtxtWidth.setName("jtxtWidth");
        jtxtHeight.setName("jtxtHeight");
        jtxtAlt.setName("jtxtAlt");
        okButton.setName("okButton");
        cancelButton.setName("cancelButton");

        divAlt.setName("divAlt");
        divSize.setName("divSize");
        divLayout.setName("divLayout");
        divLine.setName("divLine");

        jchkKeepAspect.setName("jchkKeepAspect");
    }

    public int getOption() {
        return option;
    }

    /**
     * Records OK before dispose so a caller blocked on the modal dialog reads OK_OPTION from
     * getOption once it returns.
     */
    protected void okButton_actionPerformed(ActionEvent e) {
        option = JOptionPane.OK_OPTION;
        dispose();
    }

    protected void cancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Toggles the size fields with the specify-size box and restores the normal text field
     * background when they are enabled.
     */
    protected void jchkSpecSize_actionPerformed(ActionEvent e) {
        if (jchkSpecSize.isSelected()) {
            jtxtHeight.setEnabled(true);
            jtxtWidth.setEnabled(true);

            jtxtHeight.setEditable(true);
            jtxtWidth.setEditable(true);

            Color active = UIManager.getColor("TextField.background");
            jtxtHeight.setBackground(active);
            jtxtWidth.setBackground(active);

            // Keep-aspect is only re-enabled when the natural size is known. Otherwise syncAspect
            // would have no ratio to use.
            if (_imgSize != null) {
                jchkKeepAspect.setEnabled(true);
            }
        } else {
            jtxtHeight.setEnabled(false);
            jtxtWidth.setEnabled(false);

            // On Mac the fields are only disabled and stay editable, while elsewhere they are made
            // read-only as well.
            if (!VersionUtils.IS_MAC) {
                jtxtHeight.setEditable(false);
                jtxtWidth.setEditable(false);
            }

            jchkKeepAspect.setEnabled(false);
        }
    }

    /**
     * Must be called before layoutCommonFields and returns its constraints. The content pane layout
     * stays null while fields are set up and switches to GridBagLayout at the end.
     * getImageDimensions may fetch the image on the calling thread, so this can block.
     */
    protected GridBagConstraints commonLayout() {
        JLabel glue1 = new JLabel();
        Dimension zeroDim = new Dimension(0, 0);
        glue1.setMinimumSize(zeroDim);
        glue1.setPreferredSize(zeroDim);
        JLabel glue2 = new JLabel();
        glue2.setMinimumSize(zeroDim);
        glue2.setPreferredSize(zeroDim);
        JLabel glue3 = new JLabel();
        glue3.setMinimumSize(zeroDim);
        glue3.setPreferredSize(zeroDim);

        // Escape is routed to cancelListener, so it behaves exactly like the Cancel button.
        JComponentFactory.registerEscape(this, cancelListener);
        lblSrc.setText(Languages.getString(84));
        lblLayout.setText(Languages.getString(96));
        lblAlignment.setText(Languages.getString(15));
        lblBorder.setText(Languages.getString(25));
        lblHorizSpace.setText(Languages.getString(75));
        lblVertSpace.setText(Languages.getString(256));
        lblSize.setText(Languages.getString(227));
        jchkSpecSize.setNextFocusableComponent(jtxtWidth);
        jchkSpecSize.setText(Languages.getString(229));
        lblWidth.setText(Languages.getString(260));
        lblHeight.setText(Languages.getString(72));
        lblAltHeader.setText(Languages.getString(17));
        lblAlt.setText(Languages.getString(18));
        setResizable(false);
        setModal(true);
        setTitle(Languages.getString(83));
        // No layout manager is set during setup. The GridBagLayout is installed only at the end of
        // this method.
        getContentPane().setLayout(null);
        jchkSpecSize.addActionListener(new
                                               java.awt.event.ActionListener() {
                                                   public void actionPerformed(ActionEvent e) {
                                                       jchkSpecSize_actionPerformed(e);
                                                   }
                                               });
        // The next-focus calls chain focus as source, alignment, border, horizontal space,
        // vertical space, specify size, width, height, alt, OK, Cancel and back to source.
        jtxtHeight.setNextFocusableComponent(jtxtAlt);
        jtxtHeight.setDocument(wholeNumberDocument2);
        jtxtHeight.setHorizontalAlignment(SwingConstants.LEADING);
        // Only the width and height documents get this dialog as listener, so syncAspect never
        // sees events from the other fields.
        jtxtHeight.getDocument().addDocumentListener(this);
        jtxtVertSpace.setNextFocusableComponent(jchkSpecSize);
        jtxtVertSpace.setDocument(wholeNumberDocument5);
        jtxtVertSpace.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtHorizSpace.setNextFocusableComponent(jtxtVertSpace);
        jtxtHorizSpace.setDocument(wholeNumberDocument4);
        jtxtHorizSpace.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtSrc.setNextFocusableComponent(jcomboAlignment);
        jtxtSrc.setPreferredSize(null);
        jtxtBorder.setNextFocusableComponent(jtxtHorizSpace);
        jtxtBorder.setDocument(wholeNumberDocument3);
        jtxtBorder.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtWidth.setNextFocusableComponent(jtxtHeight);
        jtxtWidth.setDocument(wholeNumberDocument1);
        jtxtWidth.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtWidth.getDocument().addDocumentListener(this);
        jtxtAlt.setNextFocusableComponent(okButton);
        jcomboAlignment.setNextFocusableComponent(jtxtBorder);
        okButton.setNextFocusableComponent(cancelButton);
        okButton.setText(Languages.getString(200));
        okButton.addActionListener(okListener);
        cancelButton.setNextFocusableComponent(jtxtSrc);
        cancelButton.setText(Languages.getString(29));
        cancelButton.addActionListener(cancelListener);
        JComponentFactory.setButtonPrefSize(cancelButton, okButton);

        // Each number is a Languages string id, added to the combo in this order. The resulting
        // indices 0 to 5 are the ones setAlignmentComboIndex and getAlignmentSetting switch on.
        int[] alignmentArray = {51,
            97,
            214,
            249,
            111,
            27};

        setupAlignmentCombo(alignmentArray);

        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);
        // Created here rather than as a final field. It reacts to clicks by recomputing height
        // from the current width through syncAspect.
        jchkKeepAspect = new JCheckBox(Languages.getString(870));
        jchkKeepAspect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                syncAspect(jtxtWidth.getDocument());
            }
        });

        // Measures the image now, which may load it over HTTP and block this thread.
        _imgSize = getImageDimensions();
        if (_imgSize == null) {
            jchkKeepAspect.setEnabled(false);
        } else {
            // Width over height. For example, a 300 by 200 image gives 1.5.
            double ratio = _imgSize.getWidth() / _imgSize.getHeight();
            /** Put the keep aspect ratio check box to be selected
             *  if the image is in the correct aspect ratio
             */
            try {
                // With a 300 by 200 image and attributes width 150 and height 100, 150 equals
                // (int)(100 × 1.5), so the box is ticked. Width 151 leaves it clear, and a value
                // like "50%" fails to parse and is only logged.
                if (_settings.containsKey(HTML.Attribute.WIDTH) &&
                _settings.containsKey(HTML.Attribute.HEIGHT)) {
                    int width = Integer.parseInt((String)(_settings.get(HTML.Attribute.WIDTH)));
                    int height = Integer.parseInt((String)(_settings.get(HTML.Attribute.HEIGHT)));
                    if (width == (int)(height * ratio)) {
                        jchkKeepAspect.setSelected(true);
                    }
                }
                else {
                    /**
                     * Without width and height attributes, keep the original ratio by default.
                     */
                    jchkKeepAspect.setSelected(true);
                }

            }
            catch (Exception e1) {
                log.debug("Failed to check if images are in correct ratio.", e1);
            }
        }

        JComponent[] array = {jtxtBorder, jtxtWidth, jtxtHeight, jtxtHorizSpace, jtxtVertSpace, jcomboAlignment};
        JComponentFactory.setPrefSize(array, new Dimension(0, 0), true, true);

        // layoutCommonFields adds components with GridBagConstraints, so it relies on this layout being
        // in place.
        getContentPane().setLayout(new GridBagLayout());
        return new GridBagConstraints();
    }

    /**
     * Adds one localized label per id, keeping the array order as the combo index order.
     */
    private void setupAlignmentCombo(int[] alignmentArray) {
        for (int id : alignmentArray) {
            jcomboAlignment.addItem(Languages.getString(id));
        }
    }

    /**
     * All three DocumentListener callbacks route to syncAspect with the document that changed, so
     * the field the user edited drives the update.
     */
    public void changedUpdate(DocumentEvent e) {
        syncAspect(e.getDocument());
    }

    public void insertUpdate(DocumentEvent e) {
        syncAspect(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
       syncAspect(e.getDocument());
    }

    /**
     * Recomputes the other dimension from the field that changed using the natural image ratio.
     * For example, with a 200 by 100 image, typing width 50 gives height (int)(50 × 0.5) = 25. An
     * empty field counts as 0, so clearing one field writes 0 into the other.
     */
    protected void syncAspect(Document doc) {
        /** Keep width and height of image in proportion
         *  while a user types in the JTextFields
         */
        if(jchkKeepAspect.isSelected()) {
            JTextComponent update, changed;
            double ratio;
            if (doc == jtxtHeight.getDocument()) {
                update = jtxtWidth;
                changed = jtxtHeight;
                ratio = _imgSize.getWidth() / _imgSize.getHeight();
            } else {
                update = jtxtHeight;
                changed = jtxtWidth;
                ratio = _imgSize.getHeight() / _imgSize.getWidth();
            }
            try {
                int changedValue = changed.getText().length() == 0 ? 0
                    : Integer.parseInt(changed.getText());
                int newValue = (int) (changedValue * ratio);
                // Detaching the listener first stops setText on the other field from firing
                // syncAspect back, which would otherwise recalculate the field the user is
                // editing.
                update.getDocument().removeDocumentListener(this);
                update.setText(String.valueOf(newValue));
                update.getDocument().addDocumentListener(this);
            }
            catch (Exception ex) {
                log.debug("Failed to keep aspect ratio.", ex);
            }
        }
    }

    /**
     * Fills the fields from _settings. It must run after commonLayout, because syncAspect and the
     * size logic use jchkKeepAspect and _imgSize.
     */
    protected void setUpInitialValues() {
        if (_settings.containsKey(HTML.Attribute.SRC)) {
            jtxtSrc.setText((String) _settings.get(HTML.Attribute.SRC));
        }

        if (_settings.containsKey(HTML.Attribute.ALT)) {
            jtxtAlt.setText((String) _settings.get(HTML.Attribute.ALT));
        }

        // Border, then the width/height pair, then spacing. Only the width and height writes
        // trigger syncAspect.
        setInitialBorderValue();

        // Width is written before height. With keep aspect ticked, each write fires syncAspect, so
        // the width field ends up derived from the height value, the same test commonLayout used.
        if (_settings.containsKey(HTML.Attribute.WIDTH)) {
            jtxtWidth.setText((String) _settings.get(HTML.Attribute.WIDTH));
        }
        if (_settings.containsKey(HTML.Attribute.HEIGHT)) {
            jtxtHeight.setText((String) _settings.get(HTML.Attribute.HEIGHT));
        }

        setInitialHspaceValue();
        setInitialVspaceValue();

        //Set new dimensions or disable the fields
        if (!(_settings.containsKey(HTML.Attribute.HEIGHT) ||
              _settings.containsKey(HTML.Attribute.WIDTH))) {
            jchkSpecSize.setSelected(false);
            jchkKeepAspect.setEnabled(false);
            jtxtHeight.setEnabled(false);
            jtxtWidth.setEnabled(false);
            if (_imgSize != null) {
                jtxtWidth.setText(String.valueOf(_imgSize.width));
                jtxtHeight.setText(String.valueOf(_imgSize.height));
            }
            if (!VersionUtils.IS_MAC) {
                jtxtHeight.setEditable(false);
                jtxtWidth.setEditable(false);
            }
        } else {
            jchkSpecSize.setSelected(true);
            jtxtHeight.setEnabled(true);
            jtxtWidth.setEnabled(true);
            jtxtHeight.setEditable(true);
            jtxtWidth.setEditable(true);
            Color active = UIManager.getColor("TextField.background");
            jtxtHeight.setBackground(active);
            jtxtWidth.setBackground(active);
        }

        //Set combo box to current alignment
        if (_settings.containsKey(CSS.Attribute.FLOAT)) {
            setAlignAttributeComboIndex(CSS.Attribute.FLOAT);
        } else if (_settings.containsKey(HTML.Attribute.ALIGN)) {
            setAlignAttributeComboIndex(HTML.Attribute.ALIGN);
        }

        if (_settings.containsKey(CSS.Attribute.VERTICAL_ALIGN)) {
            setAlignAttributeComboIndex(CSS.Attribute.VERTICAL_ALIGN);
        }
    }

    /**
     * Reads the attribute value as a String and picks the matching combo entry.
     */
    private void setAlignAttributeComboIndex(Object alignAttribute) {
        String alignment = (String) _settings.get(alignAttribute);
        setAlignmentComboIndex(alignment);
    }

    /**
     * This set the appropriate click item on the alignment combo box
     * based on a string from the settings.  There is special equivilence between text-top
     * and top and between text-bottom and bottom
     * @param alignment the alignment string in the set of CSS like values assumed.
     */
    private void setAlignmentComboIndex(String alignment) {
        if (alignment.equals("left")) {
            jcomboAlignment.setSelectedIndex(1);
        }

        if (alignment.equals("right")) {
            jcomboAlignment.setSelectedIndex(2);
        }

        if (alignment.equals("top") || alignment.equals("text-top")) {
            jcomboAlignment.setSelectedIndex(3);
        }

        if (alignment.equals("middle")) {
            jcomboAlignment.setSelectedIndex(4);
        }

        if (alignment.equals("bottom") || alignment.equals("text-bottom")) {
            jcomboAlignment.setSelectedIndex(5);
        }
    }

    /**
     * Sets the float, vertical-align and align settings to blank.
     *
     * @param settings
     */
    private void clearAlignSettings(Map settings) {
        settings.put(CSS.Attribute.FLOAT, "blank");
        settings.put(CSS.Attribute.VERTICAL_ALIGN, "blank");
        settings.put(HTML.Attribute.ALIGN, "blank");
    }

    private void setInitialHspaceValue() {
        setInitialSpaceValue(CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, HTML.Attribute.HSPACE,
                jtxtHorizSpace);
    }

    private void setInitialVspaceValue() {
        setInitialSpaceValue(CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, HTML.Attribute.VSPACE,
                jtxtVertSpace);
    }

    /**
     * Turns two opposite paddings into one spacing value by averaging them. For example,
     * padding-left 5 and padding-right 8 give round(6.5) = 7, and a single padding-left 10 gives 5
     * because the missing side counts as 0. Paddings win over the HTML spacing attribute, which is
     * used as is.
     */
    private void setInitialSpaceValue(Object padding1, Object padding2, Object spacing, JTextField textField) {
        if (_settings.containsKey(padding1) || _settings.containsKey(padding2)) {
            float leftPadding = getPaddingValue(padding1);
            float rightPadding = getPaddingValue(padding2);
            int padding = Math.round((leftPadding + rightPadding) / 2);
            textField.setText(Integer.toString(padding));
        } else if (_settings.containsKey(spacing)) {
            textField.setText((String) _settings.get(spacing));
        }
    }

    /**
     * Returns 0 when the attribute is absent. Otherwise it returns the numeric part parsed by
     * ELengthValue, without any unit conversion in this method.
     */
    private float getPaddingValue(Object attribute) {
        float paddingLeft = 0;
        Object paddingRight = _settings.get(attribute);
        if (paddingRight != null) {
            paddingLeft = ELengthValue.parseCSSValue(paddingRight).getValue();
        }
        return paddingLeft;
    }

    /**
     * A CSS border shorthand is preferred, and only its width part is shown. The HTML border
     * attribute is used only when no CSS border exists.
     */
    private void setInitialBorderValue() {
        if (_settings.containsKey(CSS.Attribute.BORDER)) {
            String cssBorder = (String) _settings.get(CSS.Attribute.BORDER);
            BorderAttributes borderAttributes = new BorderAttributes();
            borderAttributes.parseShorthandBorderValue(cssBorder);
            jtxtBorder.setText(Integer.toString(borderAttributes.getBorderWidth()));
        }
        else if (_settings.containsKey(HTML.Attribute.BORDER)) {
            jtxtBorder.setText((String) _settings.get(HTML.Attribute.BORDER));
        }
    }

    /**
     * Loads the image over HTTP to read its size, falling back to the width and height attributes.
     * @return Dimension of the image
     */
    protected Dimension
    getImageDimensions() {
        // Without a src value, loading is skipped and only the width and height attributes can
        // give a size.
        String src = (String)_settings.get(HTML.Attribute.SRC);
        if (src != null) {
            try {
                // A src with no colon has no scheme, so it is joined to _baseUrl before a URL is
                // built from it.
                if(src.indexOf(':')<0) {
                    src = URLUtils.combineURL(_baseUrl, src);
                }

                // Any failure here, including a malformed URL or a failed fetch, is logged and
                // falls through to the attributes.
                Image img = new HttpManagerImpl().getImage(new URL(src));
                if (img != null) {
                    // Wrapping the image in an ImageIcon loads it fully, so the icon width and
                    // height are the real pixel sizes.
                    Icon icon = new ImageIcon(img);
                    return new Dimension(icon.getIconWidth(),icon.getIconHeight());
                }
            }
            catch(Exception e) {
                log.debug("Could not load image: attempting to use width and height attributes.", e);
            }
        }
        // Non-numeric width or height attributes, such as percentages, give no size.
        if (_settings.containsKey(HTML.Attribute.WIDTH) && _settings.containsKey(HTML.Attribute.HEIGHT)) {
            try {
                int width = Integer.parseInt((String)(_settings.get(HTML.Attribute.WIDTH)));
                int height = Integer.parseInt((String)(_settings.get(HTML.Attribute.HEIGHT)));
                return new Dimension(width, height);
            }
            catch (NumberFormatException e) {
                log.debug("Width or height attribute is not a whole number.", e);
            }
        }
        log.debug("Image cannot be found and does not have width and height attributes.  Keep aspect ratio will be disabled.");
        return null;
    }

    /**
     * Clears the alignment settings, then sets the one chosen in the alignment combo box.
     *
     * @param settings
     */
    protected void getAlignmentSetting(Map settings) {
        clearAlignSettings(settings);
        switch(jcomboAlignment.getSelectedIndex()) {
            case 1:
                settings.put(CSS.Attribute.FLOAT, "left");
                break;
            case 2:
                settings.put(CSS.Attribute.FLOAT, "right");
                break;
            // Indices 3 and 5 write text-top and text-bottom. So a value read in as top or bottom
            // by setAlignmentComboIndex comes back out in its text- form.
            case 3:
                settings.put(CSS.Attribute.VERTICAL_ALIGN, "text-top");
                break;
            case 4:
                settings.put(CSS.Attribute.VERTICAL_ALIGN, "middle");
                break;
            case 5:
                settings.put(CSS.Attribute.VERTICAL_ALIGN, "text-bottom");
                break;
            // Index 0, or -1 when nothing is selected, leaves all three keys as "blank".
            default:
                clearAlignSettings(settings);
        }
    }

    /**
     * @return the height field
     */
    public JTextField getJTxtHeight() {
        return jtxtHeight;
    }

    /**
     * @return the source field
     */
    public JTextField getJTxtSrc() {
        return jtxtSrc;
    }

    /**
     *
     * @return action listener attached to the OK dialog button
     */
    public ActionListener getOKListener() {
        return okListener;
    }
}
