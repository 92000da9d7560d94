/*
 * A Swing dialog for editing the font variant or custom style, size, color and background of the
 * selection in the structure editor. initUI builds the controls once and registers the dialog as
 * listener on them. updateProperties is handed a SelectionAttributes and fills the controls from
 * the explicit attributes of the selection's top box or of its tokens. itemStateChanged keeps the
 * two choice lists and the radio buttons in step and enables Apply. apply validates the fields and
 * writes the attributes either to an MStyle wrapping the top or to every token and op box; it does
 * nothing until updateProperties has stored a selection with a non-null top.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.StylesManager;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * Predefined variants and custom styles are mutually exclusive: whichever radio button is selected
 * decides which combo box is enabled and which attribute key apply writes.
 */
public class StructureFontPropDialog extends PropertiesDialog {

  private JPanel choicesPanel = new JPanel();
  private JLabel fontvariantLabel = new JLabel("Font Variant");
  private JRadioButton usePredefined = new JRadioButton("Predefined styles", true);
  private JRadioButton useCustom = new JRadioButton("Custom styles", false);
  /**
   * Labels shown in the predefined combo box; apply converts the selected label with
   * StylesManager.convertLabelToAttr and stops if that returns null.
   */
  private String[] fontVariants = new String[] { "inherited", "normal", "bold", "italic", "bold italic", "fraktur", "script",
      "double struck", "sans serif", "sans serif bold", "sans serif italic", "sans serif bold italic", "monospace" };
  /**
   * Package-private because the one-shot mouse listener created in updateProperties removes its
   * temporary empty item from this box.
   */
  JComboBox fontvariantChoice = new JComboBox(fontVariants);
  /**
   * When custom styles are used it holds SELECT at index 0, then ADD_STYLES, then SEPARATOR, then
   * the StylesManager labels; only the labels after the separator are real styles.
   */
  private JComboBox fontstyleChoice = new JComboBox();
  private JLabel fontsizeLabel = new JLabel("Font Size");
  private JTextField fontsizeField = new JTextField(8);
  private JLabel fontcolorLabel = new JLabel("Font Color");
  private JTextField fontcolorField = new JTextField(8);
  private JLabel backgroundLabel = new JLabel("Font Background");
  private JTextField backgroundField = new JTextField(8);
  private JRadioButton setAsDefaults = new JRadioButton("Set as defaults for selected expression", false);
  private JRadioButton toEachToken = new JRadioButton("Apply to each token element in selection", true);

  private static final String SELECT = "Select";
  private static final String ADD_STYLES = "Add new...";
  protected static final String SEPARATOR = "------------------";
  /**
   * Read once in initUI and used there to choose the layout and whether the custom list is filled;
   * later changes to the hook's answer have no effect on a built dialog.
   */
  private boolean customStylesUsed;

  private ManageFontStylesDialog stylesDialog;

  /**
   * Set by itemStateChanged just before it calls updateProperties, so that the refresh keeps the
   * radio choice the user just made instead of choosing one from the top box's kind;
   * updateProperties clears it again.
   */
  private boolean checkboxClicked = false;

  public StructureFontPropDialog(StructureEditorPanel ep, Frame par) {
    super(ep, par);
    initUI();
  }

  public StructureFontPropDialog(StructureEditorPanel ep, Dialog par) {
    super(ep, par);
    initUI();
  }

  private void initUI() {
    // Built first, passing this dialog as owner, so getManageFontStylesDialog has a dialog to
    // return once construction finishes.
    stylesDialog = new ManageFontStylesDialog((StructureEditorPanel) editorPanel, this);

    // This is an overridable call made during construction, so a subclass override runs before
    // that subclass's own field initializers.
    customStylesUsed = isCustomStylesAvailable();

    setTitle("Font Properties");
    setBackground(editorPanel.myColorDark);
    setFont(UIConstants.DIALOG_FONT);

    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // grouping the radio buttons
    ButtonGroup bg1 = new ButtonGroup();
    // Two separate groups: one makes predefined and custom exclusive, the other makes
    // set-as-defaults and apply-to-each-token exclusive.
    bg1.add(usePredefined);
    bg1.add(useCustom);
    ButtonGroup bg2 = new ButtonGroup();
    bg2.add(setAsDefaults);
    bg2.add(toEachToken);

    try {
      // The hook runs before the custom entries are added, so anything it puts into the lists
      // comes first.
      addSystemFonts();

      if (customStylesUsed) {
        // SELECT must stay at index 0, because itemStateChanged answers a separator pick with
        // setSelectedIndex(0).
        fontstyleChoice.addItem(SELECT);
        fontstyleChoice.addItem(ADD_STYLES);
        fontstyleChoice.addItem(SEPARATOR);
        for (Iterator i = StylesManager.getFontLabels(); i.hasNext();) {
          String label = (String) i.next();
          fontstyleChoice.addItem(label);
        }
      }

    } catch (NullPointerException npe) {
    }

    // fill the choices panel with components
    choicesPanel.setLayout(new GridBagLayout());
    choicesPanel.setBackground(editorPanel.myColor);

    // With custom styles, both combo boxes sit in an etched panel next to their radio buttons;
    // without them, only a plain label and the variant box are shown.
    if (customStylesUsed) {
      JPanel radioPane = new JPanel(new GridBagLayout());
      radioPane.setBorder(BorderFactory.createEtchedBorder());

      GridBagConstraints gbc1 = new GridBagConstraints();
      gbc1.insets = new Insets(6, 0, 3, 10);
      gbc1.anchor = GridBagConstraints.WEST;
      radioPane.add(usePredefined, gbc1);

      gbc1.insets = new Insets(6, 10, 3, 5);
      gbc1.weightx = 1.0;
      gbc1.anchor = GridBagConstraints.EAST;
      gbc1.fill = GridBagConstraints.HORIZONTAL;
      gbc1.gridwidth = GridBagConstraints.REMAINDER;
      radioPane.add(fontvariantChoice, gbc1);

      gbc1.insets = new Insets(3, 0, 6, 10);
      gbc1.weightx = 0.0;
      gbc1.anchor = GridBagConstraints.WEST;
      gbc1.fill = GridBagConstraints.NONE;
      gbc1.gridwidth = 1;
      radioPane.add(useCustom, gbc1);

      gbc1.insets = new Insets(3, 10, 6, 5);
      gbc1.weightx = 1.0;
      gbc1.anchor = GridBagConstraints.EAST;
      gbc1.fill = GridBagConstraints.HORIZONTAL;
      gbc1.gridwidth = GridBagConstraints.REMAINDER;
      // Starts disabled because usePredefined is the radio button selected at construction.
      fontstyleChoice.setEnabled(false);
      radioPane.add(fontstyleChoice, gbc1);

      gbc.insets = new Insets(10, 0, 0, 0);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.BOTH;
      choicesPanel.add(radioPane, gbc);
    } else {
      gbc.insets = new Insets(6, 0, 2, 10);
      gbc.anchor = GridBagConstraints.WEST;
      choicesPanel.add(fontvariantLabel, gbc);
      gbc.insets = new Insets(6, 10, 2, 0);
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      choicesPanel.add(fontvariantChoice, gbc);
    }

    gbc.insets = new Insets(6, 0, 2, 10);
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    // RELATIVE makes each label the next-to-last cell and the REMAINDER field after it ends the
    // row, giving one label and field pair per row.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(fontsizeLabel, gbc);
    gbc.insets = new Insets(6, 10, 2, 0);
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(fontsizeField, gbc);
    gbc.insets = new Insets(2, 0, 2, 10);
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(fontcolorLabel, gbc);
    gbc.insets = new Insets(2, 10, 2, 0);
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(fontcolorField, gbc);
    gbc.insets = new Insets(2, 0, 2, 10);
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choicesPanel.add(backgroundLabel, gbc);
    gbc.insets = new Insets(2, 10, 6, 0);
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(backgroundField, gbc);
    gbc.insets = new Insets(6, 0, 1, 10);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choicesPanel.add(toEachToken, gbc);
    gbc.insets = new Insets(1, 0, 6, 10);
    choicesPanel.add(setAsDefaults, gbc);

    // The choices panel takes all extra vertical space and spans the row; the button panel below
    // reuses these constraints with the weights set back to 0.
    gbc.insets = new Insets(0, 6, 0, 6);
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    cp.add(choicesPanel, gbc);

    // add the buttons
    buttonPanel.setBackground(editorPanel.myColorDark);
    buttonPanel.setLayout(new GridBagLayout());
    gbc.insets = new Insets(3, 0, 6, 3);
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    buttonPanel.add(okButton, gbc);
    gbc.insets = new Insets(3, 3, 6, 3);
    buttonPanel.add(applyButton, gbc);
    buttonPanel.add(cancelButton, gbc);
    gbc.insets = new Insets(3, 3, 6, 0);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    buttonPanel.add(helpButton, gbc);
    gbc.insets = new Insets(0, 6, 0, 6);
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    cp.add(buttonPanel, gbc);

    // The dialog itself handles every event; item changes arrive in itemStateChanged below.
    setAsDefaults.addItemListener(this);
    toEachToken.addItemListener(this);
    usePredefined.addItemListener(this);
    fontvariantChoice.addItemListener(this);
    useCustom.addItemListener(this);
    fontstyleChoice.addItemListener(this);
    fontsizeField.addKeyListener(this);
    fontcolorField.addKeyListener(this);
    backgroundField.addKeyListener(this);
    fontsizeField.addActionListener(this);
    fontcolorField.addActionListener(this);
    backgroundField.addActionListener(this);
    firstFocusable = fontvariantChoice;

    // pack sizes the dialog to the laid-out components before resizing is switched off, so the
    // window keeps that computed size.
    pack();
    setResizable(false);
  }

  // Override this to control whether the custom styles of StylesManager are offered
  protected boolean isCustomStylesAvailable() {
    return true;
  }

  // Implement this method if Custom font styles available.
  // DO NOT "set" the custom font style (concrete dialog), just "add" it.
  protected void addSystemFonts() {
  }

  protected void apply() {
    // Nothing is selected yet, so there is no box to write to.
    if (sAttribs.top == null)
      return;

    // The defaults mode counts only while its button is enabled, which updateProperties allows
    // only for a selection with a single top.
    boolean setasdefaultsused = (setAsDefaults.isEnabled() && setAsDefaults.isSelected()) ? true
        : false;

    String newfontstyle;
    boolean isEditorDefaultStyle = false;
    boolean isPredefined = usePredefined.isSelected();
    // Only the predefined path sets isEditorDefaultStyle, so in that path the variant is written
    // under key 83 and keys 3 and 64 are removed.
    if (isPredefined) {
      String label = (String) fontvariantChoice.getSelectedItem();
      // The separator is a visual divider in the list, not a value, so nothing is applied.
      if (label.equals(SEPARATOR))
        // separator (not command) should be re-selected
        return;
      // else new font variant selected by user
      newfontstyle = StylesManager.convertLabelToAttr(label);
      if (newfontstyle == null)
        // if new font variant is null: no change
        return;
      isEditorDefaultStyle = true;
    } else {
      String label = (String) fontstyleChoice.getSelectedItem();
      if (label.equals(SELECT))
        // if nothing selected
        return;
      // Separator and the add command are not styles; the style key is written as inherited
      // instead.
      if (label.equals(SEPARATOR) || label.equals(ADD_STYLES))
        // separator (invalid selection) should be re-selected
        // add_styles command should be re-selected
        newfontstyle = "inherited";
      else
        newfontstyle = label;
    }
    // An empty field means inherited; the caret goes to position 9, the length of "inherited", so
    // it sits at the end of the new text.
    if (fontsizeField.getText().trim().length() == 0) {
      fontsizeField.setText("inherited");
      fontsizeField.setCaretPosition(9);
    }
    if (fontcolorField.getText().trim().length() == 0) {
      fontcolorField.setText("inherited");
      fontcolorField.setCaretPosition(9);
    }
    if (backgroundField.getText().trim().length() == 0) {
      backgroundField.setText("inherited");
      backgroundField.setCaretPosition(9);
    }

    // On a failed check nothing is written and Apply stays disabled until the user changes
    // something.
    valid = validateProperties();
    if (valid == false) {
      applyButton.setEnabled(false);
      return;
    }

    if (setasdefaultsused) {
      // Set the font properties at an MStyle wrapping the top of the selection
      Box top = sAttribs.top;

      MStyle topStyle;
      // The class name is compared exactly, so only a box whose runtime class is MStyle itself is
      // reused as the wrapper.
      if (top.getClass().getName().equals("welmefen.schema.MStyle"))
        topStyle = (MStyle) top;
      else if (top.getParent().getClass().getName().equals("welmefen.schema.MStyle")
          && top.getParent().getNumChildren() == 1)
        topStyle = (MStyle) top.getParent();
      else {
        // create an MStyle object and link in the top node
        int top_id = top.getBoxID();
        Box parent = top.getParent();
        MStyle temp_mstyle = new MStyle(parent);
        temp_mstyle.addChild(top);
        parent.setChild(temp_mstyle, top_id);
        topStyle = temp_mstyle;
        editorPanel.updateAncestry();
      }

      if (topStyle != null) {
        // The whole subtree under the wrapper has its udata reset, not only the wrapper.
        resetAllUdata(topStyle);
        // Exactly one of keys 83, 3 and 64 is left as the font source; the other two are removed
        // so they cannot compete with the new value.
        if (isPredefined) {
          if (isEditorDefaultStyle) {
            topStyle.removeAttributeByKey((short) 3);
            topStyle.removeAttributeByKey((short) 64);
            checkUpdate(topStyle, (short) 83, newfontstyle);
          } else {
            topStyle.removeAttributeByKey((short) 83);
            topStyle.removeAttributeByKey((short) 64);
            checkUpdate(topStyle, (short) 3, newfontstyle);
          }
        } else {
          topStyle.removeAttributeByKey((short) 83);
          topStyle.removeAttributeByKey((short) 3);
          checkUpdate(topStyle, (short) 64, newfontstyle);
        }
        // These texts were lowercased and normalized by validateProperties just above, so the
        // normalized form is what gets stored.
        checkUpdate(topStyle, (short) 82, fontsizeField.getText());
        checkUpdate(topStyle, (short) 80, fontcolorField.getText());
        checkUpdate(topStyle, (short) 81, backgroundField.getText());
        // Later applies and refreshes then work on the wrapper rather than on the old top.
        sAttribs.top = topStyle;
      }
    } else {
      // Set the font properties at the token elements that make up the
      // Selection (any and every token box under the ancestry nodes)

      for (Enumeration e = sAttribs.getText(); e.hasMoreElements();) {
        Box next = (Box) e.nextElement();
        resetUdata(next);
        if (isPredefined) {
          if (isEditorDefaultStyle) {
            next.removeAttributeByKey((short) 3);
            next.removeAttributeByKey((short) 64);
            checkUpdate(next, (short) 83, newfontstyle);
          } else {
            next.removeAttributeByKey((short) 83);
            next.removeAttributeByKey((short) 64);
            checkUpdate(next, (short) 3, newfontstyle);
          }
        } else {
          next.removeAttributeByKey((short) 83);
          next.removeAttributeByKey((short) 3);
          checkUpdate(next, (short) 64, newfontstyle);
        }
        checkUpdate(next, (short) 82, fontsizeField.getText());
        checkUpdate(next, (short) 80, fontcolorField.getText());
        checkUpdate(next, (short) 81, backgroundField.getText());
      }
      // setting the attribute for the indirect top nodes
      for (Enumeration e1 = sAttribs.getOp(); e1.hasMoreElements();) {
        // The op boxes get the same attribute changes, but their udata is not reset.
        Box next = (Box) e1.nextElement();
        if (isPredefined) {
          if (isEditorDefaultStyle) {
            next.removeAttributeByKey((short) 3);
            next.removeAttributeByKey((short) 64);
            checkUpdate(next, (short) 83, newfontstyle);
          } else {
            next.removeAttributeByKey((short) 83);
            next.removeAttributeByKey((short) 64);
            checkUpdate(next, (short) 3, newfontstyle);
          }
        } else {
          next.removeAttributeByKey((short) 83);
          next.removeAttributeByKey((short) 3);
          checkUpdate(next, (short) 64, newfontstyle);
        }
        checkUpdate(next, (short) 82, fontsizeField.getText());
        checkUpdate(next, (short) 80, fontcolorField.getText());
        checkUpdate(next, (short) 81, backgroundField.getText());
      }
    }
    // The selection is cleared and the equation repainted so the new attributes show at once.
    editorPanel.clearSelection();
    editorPanel.forceRepaintEquation();
    // after applying the settings, the apply button is disabled, until
    // the user selects another (token) element
    applyButton.setEnabled(false);
  }

  public void updateProperties(SelectionAttributes sf) {
    // point to the already updated SelectionAttributes object
    this.sAttribs = sf;
    Box top = sAttribs.top;
    if (top == null)
      return;

    // first of all, show highlighting of ancestry
    editorPanel.highlightAncestry();

    // Defaults can be set only on one top node, because apply wraps that single node in an MStyle.
    if (sAttribs.hasSingleTop())
      setAsDefaults.setEnabled(true);
    else
      setAsDefaults.setEnabled(false);

    // A refresh caused by the user's own radio click keeps that click; any other refresh picks a
    // mode from the top box.
    if (checkboxClicked) {
      // No need to change the state of the checkboxes
      checkboxClicked = false; // re-initialize
    } else {
      // A top of kind 6 defaults to setting defaults on it; any other kind defaults to per-token
      // application.
      if (top.kind == 6)
        setAsDefaults.setSelected(true);
      else
        toEachToken.setSelected(true);
    }

    boolean isFontVariant = true;

    // One box is shown with its own explicit values; a selection of several tokens takes the
    // merging branch below.
    if ((top.kind == 6 && setAsDefaults.isSelected()) || (top.type == 2 && sAttribs.getNumTokens() == 1)) {
      // a single element: display only its explicit attributes

      // Showing proper item selected in combo box
      // fontvariant
      String fontVariant = top.getExplicitAttribute((short) 83);
      String fontStyle;
      if (fontVariant == null || fontVariant.equals("")) {
        // looking into style
        fontStyle = top.getExplicitAttribute((short) 64);
        // A style is shown only if it is an item of the custom list; an unknown or missing style
        // is displayed as inherited.
        if (fontStyle == null || fontStyle.equals("") || !isInChoice(fontStyle, fontstyleChoice)) {
          fontVariant = "inherited";
        } else {
          fontVariant = fontStyle;
          isFontVariant = false;
        }
      } else {
        // converting from MathML 2.0 font variant
        if (fontVariant.equals("bold-italic"))
          fontVariant = "bold italic";
        else if (fontVariant.equals("double-struck"))
          fontVariant = "double struck";
        else if (fontVariant.equals("sans-serif"))
          fontVariant = "sans serif";
        else if (fontVariant.equals("sans-serif-bold") || fontVariant.equals("bold-sans-serif"))
          fontVariant = "sans serif bold";
        else if (fontVariant.equals("sans-serif-italic"))
          fontVariant = "sans serif italic";
        else if (fontVariant.equals("sans-serif-bold-italic"))
          fontVariant = "sans serif bold italic";
      }

      if (isFontVariant)
        fontvariantChoice.setSelectedItem(fontVariant);
      else
        fontstyleChoice.setSelectedItem(fontVariant);
      // Radio buttons and enabled states follow whichever kind of value was found.
      toggleFontChoices(isFontVariant);

      // fontsize
      String fontsize = top.getExplicitAttribute((short) 82);
      // Empty or missing explicit values are shown as inherited, the same word apply writes for an
      // empty field.
      if (fontsize == null || "".equals(fontsize)) {
        fontsize = "inherited";
      }
      fontsizeField.setText(fontsize);

      // fontcolor
      String fontcolor = top.getExplicitAttribute((short) 80);
      if (fontcolor == null || "".equals(fontcolor)) {
        fontcolor = "inherited";
      }
      fontcolorField.setText(fontcolor);

      // fontbackground
      String background = top.getExplicitAttribute((short) 81);
      if (background == null || "".equals(background)) {
        background = "inherited";
      }
      backgroundField.setText(background);

    } else {

      // default value for initial step
      String curFontVar = null;
      String curFontSize = null;
      String curFontColor = null;
      String curBackground = null;
      String fontVariant = null;
      String fontsize = null;
      String fontcolor = null;
      String background = null;

      Enumeration[] replist = sAttribs.getTokens();
      for (int i = 0; i < replist.length; i++) {
        while (replist[i].hasMoreElements()) {
          Box next = (Box) replist[i].nextElement();
          // font variant
          if (curFontVar == null || curFontVar.length() > 0) {
            // Example: variants "bold", "bold", "italic" give "bold", then "bold", then "" when
            // the third token differs.
            fontVariant = next.getExplicitAttribute((short) 83);
            if (fontVariant == null || fontVariant.length() == 0) {
              fontVariant = next.getExplicitAttribute((short) 64);
              if (fontVariant == null || fontVariant.equals("") || !isInChoice(fontVariant, fontstyleChoice)) {
                // When tokens agree, isFontVariant reflects the last token read; a difference
                // forces the predefined list.
                isFontVariant = true; // default is set
                fontVariant = "inherited";
              } else
                isFontVariant = false;
            }
            if (curFontVar == null)
              curFontVar = fontVariant; // remember current (initial) font
                            // variant;
            else {
              if (!curFontVar.equals(fontVariant)) {
                isFontVariant = true; // default is set
                curFontVar = "";
              }
            }
          }
          // font size
          if (curFontSize == null || curFontSize.length() > 0) {
            fontsize = next.getExplicitAttribute((short) 82);
            if (fontsize == null || fontsize.length() == 0) {
              fontsize = "inherited";
            }
            if (curFontSize == null)
              curFontSize = fontsize; // remember current (initial) font
                          // size;
            else {
              if (!curFontSize.equals(fontsize))
                curFontSize = "";
            }
          }
          // font color
          if (curFontColor == null || curFontColor.length() > 0) {
            fontcolor = next.getExplicitAttribute((short) 80);
            if (fontcolor == null || fontcolor.length() == 0) {
              fontcolor = "inherited";
            }
            if (curFontColor == null)
              curFontColor = fontcolor; // remember current (initial) font
                            // color;
            else {
              if (!curFontColor.equals(fontcolor))
                curFontColor = "";
            }
          }
          // background color
          if (curBackground == null || curBackground.length() > 0) {
            background = next.getExplicitAttribute((short) 81);
            if (background == null || background.length() == 0) {
              background = "inherited";
            }
            if (curBackground == null)
              curBackground = background; // remember current (initial)
                            // background;
            else {
              if (!curBackground.equals(background))
                curBackground = "";
            }
          }
          // Once all four values differ no later token can change the result, so the scan of this
          // enumeration stops early.
          if (curFontVar.length() == 0 && curFontSize.length() == 0
              && curFontColor.length() == 0 && curBackground.length() == 0)
            break;
        }
      }
      // Differing variants are shown as an empty entry in the predefined list.
      if (isFontVariant) {
        // show an empty entry for differing font variants; it is removed on the next click
        String last_valid_font_var = (String) fontvariantChoice
            .getItemAt(fontvariantChoice.getItemCount() - 1);
        // The last item is checked so that an empty entry still present from an earlier refresh is
        // not added twice.
        if (curFontVar.length() == 0 && last_valid_font_var.length() > 0) {
          fontvariantChoice.addItem(curFontVar);
          fontvariantChoice.setSelectedItem(curFontVar);
          // The empty entry is temporary: the first mouse press on the box removes it, and the
          // listener removes itself.
          fontvariantChoice.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
              fontvariantChoice.removeItem("");
              fontvariantChoice.removeMouseListener(this);
            }
          });
        }
        fontvariantChoice.setSelectedItem(curFontVar);

      } else
        fontstyleChoice.setSelectedItem(curFontVar);
      toggleFontChoices(isFontVariant);
      // A differing value leaves its field empty; apply turns an empty field into inherited before
      // writing.
      fontsizeField.setText(curFontSize);
      fontcolorField.setText(curFontColor);
      backgroundField.setText(curBackground);
    }

    // Filling the controls programmatically must not count as a user edit, so Apply is disabled
    // again.
    applyButton.setEnabled(false);
  }

  /**
   * The adata is read before it is cleared and is then passed back through addData after adata and
   * udata are both emptied.
   */
  private void resetUdata(Box box) {
    // reset the data of the box to its adata
    String mtoken = box.getAData();
    box.setAData("");
    box.setUData("");
    box.addData(mtoken);
  }

  /**
   * Visits the box and then every descendant, depth first, one child index at a time.
   */
  private void resetAllUdata(Box bobj) {
    // traverse to all the children of the box recursively
    // and reset the udata to adata
    resetUdata(bobj);
    for (int ii = 0; ii < bobj.getNumChildren(); ii++)
      resetAllUdata(bobj.getChild(ii));
  }

  /**
   * Keeps both radio buttons and both combo boxes consistent in one call, since the radio group
   * alone would not enable or disable the lists.
   */
  public void toggleFontChoices(boolean isFontVariant) {
    usePredefined.setSelected(isFontVariant);
    fontvariantChoice.setEnabled(isFontVariant);
    useCustom.setSelected(!isFontVariant);
    fontstyleChoice.setEnabled(!isFontVariant);
  }

  /**
   * Used to hand a style name to this dialog; the name is added only if absent, so the list gets
   * no duplicates.
   */
  public void setNewFontStyle(String fontName) {
    if (!isInChoice(fontName, fontstyleChoice)) {
      fontstyleChoice.addItem(fontName);
    }
    // Selection and Apply change only while the dialog is visible; a hidden dialog just gains the
    // list item.
    if (isShowing()) {
      fontstyleChoice.setSelectedItem(fontName);
      applyButton.setEnabled(true);
    }
  }

  public ManageFontStylesDialog getManageFontStylesDialog() {
    return stylesDialog;
  }

  /**
   * Item events come for both selection and deselection, so one radio click can call this twice.
   */
  public void itemStateChanged(ItemEvent e) {

    if (e.getSource().equals(usePredefined)) {
      fontvariantChoice.setEnabled(usePredefined.isSelected());
      fontstyleChoice.setEnabled(!usePredefined.isSelected());
      applyButton.setEnabled(true);
      return;
    }

    // Read before the source checks because the custom radio branch needs it to decide about
    // Apply.
    String item = (String) fontstyleChoice.getSelectedItem();

    if (e.getSource().equals(useCustom)) {
      fontvariantChoice.setEnabled(!useCustom.isSelected());
      fontstyleChoice.setEnabled(useCustom.isSelected());
      // Apply is offered only if the list already shows a real style, not a command or divider.
      if (!item.equals(SEPARATOR) && !item.equals(ADD_STYLES) && !item.equals(SELECT)) {
        applyButton.setEnabled(true);
      }
      return;
    }

    if (e.getSource().equals(fontstyleChoice)) {
      if (item.equals(SEPARATOR)) {
        // Index 0 is SELECT, so choosing the divider goes back to the neutral entry.
        fontstyleChoice.setSelectedIndex(0);
        return;
      } else if (item.equals(ADD_STYLES)) {
        // Reacting only to selection stops the dialog from opening again when the command item is
        // deselected.
        if (e.getStateChange() != ItemEvent.DESELECTED) {
          // open the styles dialog centered over this dialog
          fontstyleChoice.setSelectedItem(SELECT);
          Rectangle bo = getBounds();
          Rectangle so = stylesDialog.getBounds();
          // Centers the styles dialog over this one, e.g. bounds (100,100,400,300) and size
          // 200x100 give location (200,200).
          stylesDialog.setLocation(bo.x + (bo.width - so.width) / 2, bo.y + (bo.height - so.height) / 2);
          stylesDialog.selectAddNew();
          stylesDialog.show();
          return;
        }
      }
    }

    if (e.getSource() instanceof JRadioButton) {
      // A radio change with no pending edit refreshes the display for the new mode; with a pending
      // edit the shown values are left alone.
      if (!applyButton.isEnabled()) {
        checkboxClicked = true;
        updateProperties(sAttribs);
      }
    } else {
      // all item state changed, so enable apply button
      applyButton.setEnabled(true);
      // Any combo change is a user edit, so Apply is enabled and the ancestry highlighted again.
      editorPanel.highlightAncestry();
    }

  }

  protected boolean validateProperties() {

    String size_str = fontsizeField.getText().toLowerCase();
    // The size text is lowercased and normalized first, and the field shows the normalized text
    // even if the check below fails.
    size_str = BoxUtilities.fixNumbersWithUnitList(size_str, (short) 0);
    fontsizeField.setText(size_str);

    // allowed values: the keywords below or a positive number with unit
    if (size_str.equals("small") || size_str.equals("normal") || size_str.equals("big") || size_str.equals("inherited")) {
      // correct keywords
    } else if (BoxUtilities.isNumberWithUnit(size_str) && BoxUtilities.getNumberWithUnit(size_str) > 0.0f) {
      // correct new value
    } else {
      // error
      fontsizeField.selectAll();
      // The failing field is selected and remembered; checking stops there, so later fields are
      // neither checked nor normalized.
      invalidInput = fontsizeField;
      showAlertMessage("font size");
      return false;
    }

    // font color
    String color_str = fontcolorField.getText().toLowerCase().trim();
    fontcolorField.setText(color_str);
    // A color is accepted if it is inherited or ColorDictionary.resolveColor returns a non-null
    // result for it.
    if (color_str.equals("inherited") || ColorDictionary.resolveColor(color_str) != null) {
      // valid color
    } else {
      fontcolorField.selectAll();
      invalidInput = fontcolorField;
      showAlertMessage("font color");
      return false;
    }

    // background color
    String bkgr_str = backgroundField.getText().toLowerCase().trim();
    backgroundField.setText(bkgr_str);
    if (bkgr_str.equals("inherited") || ColorDictionary.resolveColor(bkgr_str) != null) {
      // valid color
    } else {
      backgroundField.selectAll();
      invalidInput = backgroundField;
      showAlertMessage("font background");
      return false;
    }

    return true;
  }

  protected void addFontVariant(String label) {
    // Appends to the end of the predefined list.
    fontvariantChoice.addItem(label);
  }

  protected boolean hasFontStyle(String label) {
    return isInChoice(label, fontstyleChoice);
  }

  protected void removeFontStyle(String label) {
    fontstyleChoice.removeItem(label);
  }

  /**
   * A linear scan with equals; every item is cast to String, and a null str never matches.
   */
  private boolean isInChoice(String str, JComboBox choice) {
    int cn = choice.getItemCount();
    for (int i = 0; i < cn; i++)
      if (((String) choice.getItemAt(i)).equals(str))
        return true;

    return false;
  }
}
