package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EEquation;
import welmefen.app.EquationException;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * 
 * <p>The dialog that allows the user to specify which character they wish
 *    to insert.
 *
 * <p>Acts as a dialog with two separate panels, one 
 *    which allows the user to choose a character based on name, and another
 *    which allows the user to choose a character based on Unicode value.  
 *    OK button stores values 
 *    regardless of which panel the dialog finds itself in.
 *
 * @see     EntityNames
 * @see     CharFilter
 */

public class InsertSymbolDialog extends JDialog implements ActionListener, ChangeListener {
  // "tabbed_pane" manages switching between the name and Unicode panels.
  private JTabbedPane tabbed_pane = new JTabbedPane(SwingConstants.TOP,
    JTabbedPane.SCROLL_TAB_LAYOUT);
  // default data type for unicode.
  private String unicodeType = "hex";
  // which panel is visible.
  boolean unicodeFlag = false;
  // the official name for the Unicode character.
  String officialName = null;
  // the name as chosen by the user.
  private String selectedName = null;
  // the hex value of the character.
  private String uniHex = null;
  // the decimal value of the character.
  private int uniDec = 0;
  // the character itself.
  private char currChar = ' ';
  // name panel.
  private JPanel combo_panel = new JPanel();
  // name panel label.
  private JLabel combo_label = new JLabel("Character Name:");
  // name_combo contains all the character names.
  private JComboBox name_combo = new JComboBox();
  // Unicode panel.
  private JPanel unicode_panel = new JPanel();
  // Unicode panel label.
  private JLabel insert_label1 = new JLabel("Code Point:");
  // Unicode panel, text field for Unicode value entry.
  private JTextField insert_text = new JTextField(4);
  // hex value radio button
  private JRadioButton hex_choice = new JRadioButton("hex", true);
  // decimal value radio button
  private JRadioButton dec_choice = new JRadioButton("dec");
  // Groups the two radio buttons
  private ButtonGroup unicode_group = new ButtonGroup();
  // Preview panel.
  private JPanel preview_panel = new JPanel();
  // the panel that shows a preview of the equation.
  private PreviewPane previewPane = new PreviewPane(this);
  // used to preview equation to be inserted.
  DEquation deq;
  // message for invalid characters.
  private String INVALIDCHAR = "Invalid Character";
  String OFFICIAL = "Preferred Name: ";
  private String DSINAME = "Nonstandard Name:";
  private String NOMATHNAME = "No MathML Name";
  // message labels.
  JLabel message_label1 = new JLabel(OFFICIAL);
  JLabel message_label2 = new JLabel();
  // button panel.
  private JPanel button_panel = new JPanel();
  // buttons.
  private JButton ok = new FixedSizeButton("OK");
  private JButton cancel = new FixedSizeButton("Cancel");
  private JButton preview = new FixedSizeButton("Preview");
  private JButton help = new FixedSizeButton("Help");

  // Supplies the scheme colors.
  private EditTopWindow editorWindow;
  // Needed to gain access to the document and the insertion methods.
  private StyleEditorPanel editorPanel;
  // The first component to get the focus.
  private JComponent firstFocusable = name_combo;

  /**
   * The class' constructor.  Builds a modal dialog titled "Insert Symbol".
   */

  public InsertSymbolDialog(StyleEditorPanel editorPanel, Frame frame) {
    super(frame, "Insert Symbol", true);
    this.editorPanel = editorPanel;
    // Without an owner applet, the frame itself must be an EditTopWindow, or the cast throws
    // ClassCastException.
    if (this.editorPanel.getOwnerApplet() != null)
      editorWindow = ((EditTopWindow)this.editorPanel.getOwnerApplet());
    else editorWindow = (EditTopWindow) frame;
    initUI();
  }

  public InsertSymbolDialog(StyleEditorPanel editorPanel, Dialog dialog) {
    super(dialog, "Insert Symbol", true);
    this.editorPanel = editorPanel;
    if (this.editorPanel.getOwnerApplet() != null)
      editorWindow = ((EditTopWindow)this.editorPanel.getOwnerApplet());
    else editorWindow = (EditTopWindow) dialog;
    initUI();
  }

  private void initUI() {
    setBackground(editorWindow.getSchemeColor());
    setFont(UIConstants.DIALOG_FONT);
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // One constraint object is reused for every add. Fields not reset before an add carry over
    // from the previous one. For example, the preview button inherits weightx 1 from the text
    // field.
    GridBagConstraints gbc = new GridBagConstraints();

    // name_combo has the character names in ascending order.
    combo_panel.setLayout(new GridBagLayout());

    name_combo.setKeySelectionManager(new NameSelectionManager());
    addNames(name_combo);

    gbc.insets = new Insets(1, 5, 1, 5);
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    combo_label.setFont(UIConstants.DIALOG_FONT);
    combo_panel.add(combo_label, gbc);
    gbc.insets = new Insets(5, 8, 3, 5);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    combo_panel.add(name_combo, gbc);
    name_combo.addActionListener(this);

    tabbed_pane.addTab("Name", combo_panel);

    // Unicode panel. 
    unicode_panel.setLayout(new GridBagLayout());
    gbc.insets = new Insets(1, 5, 1, 5);
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    insert_label1.setFont(UIConstants.DIALOG_FONT);
    unicode_panel.add(insert_label1, gbc);
    gbc.insets = new Insets(1, 8, 1, 5);
    // button choices are arranged horizontally.
    unicode_group.add(hex_choice);
    unicode_group.add(dec_choice);
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    unicode_panel.add(hex_choice, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    unicode_panel.add(dec_choice, gbc);
    // action listener for choices.
    hex_choice.addActionListener(this);
    dec_choice.addActionListener(this);
    gbc.insets = new Insets(1, 8, 3, 5);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    unicode_panel.add(insert_text, gbc);
    // action listener for insert_text.
    insert_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    insert_text.addActionListener(this);

    // preview button.
    gbc.insets = new Insets(0, 3, 8, 3);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.VERTICAL;
    unicode_panel.add(preview, gbc);
    tabbed_pane.addTab("Unicode", unicode_panel);
    tabbed_pane.addChangeListener(this);

    // Buttons panel.
    button_panel.setBackground(editorWindow.getSchemeColorDark());
    button_panel.setLayout(new GridBagLayout());
    gbc.insets = new Insets(0, 0, 0, 3);
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    button_panel.add(ok, gbc);
    gbc.insets = new Insets(0, 3, 0, 3);
    button_panel.add(cancel, gbc);
    gbc.insets = new Insets(0, 3, 0, 0);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    button_panel.add(help, gbc);

    // Tabs.
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    contentPane.add(tabbed_pane, gbc);

    // Preview panel.
    preview_panel.setLayout(new GridBagLayout());
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.insets = new Insets(0, 0, 5, 0);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    preview_panel.add(previewPane, gbc);
    // Messages panel.
    gbc.insets = new Insets(8, 3, 0, 5);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // Messages panel labels.
    message_label1.setFont(new Font("Helvetica", Font.PLAIN, 10));
    message_label1.setForeground(Color.gray);
    message_label2.setFont(UIConstants.DIALOG_FONT);
    message_label2.setForeground(Color.gray);
    preview_panel.add(message_label1, gbc);
    gbc.insets = new Insets(0, 5, 8, 5);
    preview_panel.add(message_label2, gbc);
    gbc.insets = new Insets(20, 10, 3, 10);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    contentPane.add(preview_panel, gbc);

    // Buttons.
    gbc.insets = new Insets(5, 8, 5, 8);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    // Explicit gridx/gridy put the buttons in column 0 of row 1, under the tabs. The earlier adds
    // use relative placement.
    gbc.gridx = 0;
    gbc.gridy = 1;
    contentPane.add(button_panel, gbc);

    pack();
    // Called after pack, so the dialog stays at its packed size.
    setResizable(false);
      
    ok.addActionListener(this);
    cancel.addActionListener(this);
    preview.addActionListener(this);
    help.addActionListener(this);
    
    // Enter on a focused button runs the same handler as clicking it. The same applies to the next
    // three buttons.
    ok.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            okButtonClicked();
          }
        }
      });
    cancel.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            cancelButtonClicked();
          }
        }
      });
    preview.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            previewButtonClicked();
          }
        }
      });
    help.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            helpButtonClicked();
          }
        }
      });

    // Closing the window goes through cancel, so it resets state exactly like Cancel.
    // DO_NOTHING_ON_CLOSE leaves hiding to cleanup.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          cancelButtonClicked();
        }
        
        // Each activation restores focus to the active tab's field and reruns nameSelected on the
        // Name tab.
        public void windowActivated(WindowEvent e) {
          renewFocus();
          // on the name panel, refresh the display of the selected name.
          if (!unicodeFlag) {
            nameSelected();
            if (officialName != null) {
              message_label1.setText(OFFICIAL);
              message_label2.setText(officialName);
            }
          }
        }
      });
    // Ensure program doesn't exit without intervention.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * The action that's taken based on choices made in the name list
   * or Unicode panels.
   */

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == ok) {
      okButtonClicked();
      return;
    }
    if (source == cancel) {
      cancelButtonClicked();
      return;
    }
    if (source == help) {
      helpButtonClicked();
      return;
    }
    // Enter in the text field fires an action event and only previews; inserting needs OK.
    if (source == preview || source == insert_text) {
      previewButtonClicked();
      return;
    }
    if (source == name_combo) {
      // This precomputes the official name for the unicode code point.
      nameSelected();
    }
    else if (source == hex_choice) {
      unicodeType = "hex";
      // Switching radix rewrites the field from the last computed character and drops any
      // unpreviewed typing. For example, after previewing hex "3b1", choosing dec shows "945".
      insert_text.setText(uniHex);
    }
    else if (source == dec_choice) {
      unicodeType = "dec";
      insert_text.setText(String.valueOf(uniDec));
    }
  }

  /**
   * This responds to switches between the name choice and 
   * Unicode panels.
   */

  public void stateChanged(ChangeEvent e) {
    Object source = e.getSource();
    if (source instanceof JTabbedPane) {
      if (((JTabbedPane)source).getSelectedComponent() == unicode_panel) {
        firstFocusable = insert_text;
        renewFocus();
        unicodeFlag = true;
        if (unicodeType.equalsIgnoreCase("hex"))
          insert_text.setText(uniHex);
        else if (unicodeType.equalsIgnoreCase("dec"))
          insert_text.setText(String.valueOf(uniDec));
        // The field's text is selected so typing replaces the shown value.
        insert_text.selectAll();
      }
      else {
        firstFocusable = name_combo;
        renewFocus();
        unicodeFlag = false;
        // If user switches back to name_combo, the selected
        // name, if any, displays.
        if (selectedName != null)
          name_combo.setSelectedItem(selectedName);
        else name_combo.setSelectedItem(officialName);
      }
    }
  }

  /**
   * Handles call to insert the selected character, taken from
   *  either the name_combo or the Unicode panel.
   */

  void okButtonClicked() {
    // initialize 'name' just in case something goes wrong.
    String name = "";
    if (unicodeFlag) {
      name = insert_text.getText();
      // Single-character input skips formatUnicode and goes to EntityNames.get as typed, so it is
      // not read as a code point.
      if (name.length() > 1) {
        name = CharFilter.filterEntityIn(formatUnicode(name));
      }
    }
    else {
      String inputName = (String)name_combo.getSelectedItem();
      if (inputName.equalsIgnoreCase(NOMATHNAME)) {
        // uniHex value should be up to date here as long as
        // no error checking is involved.
        name = CharFilter.filterEntityIn("#x" + uniHex);
      }
      else name = CharFilter.filterEntityIn(inputName);
    }
    char symbol = EntityNames.get(name);
    setCharFormats(symbol, name);
    if (symbol == '\ufffd') {
      message_label1.setText(INVALIDCHAR);
      message_label2.setText(" ");
      previewPane.repaint();
      return;
    }
    // multi-character names are inserted as entity references.
    if (name.length() > 1) name = "&" + name + ";";
	EEquation mathDoc = (EEquation)editorPanel.getMathMLDocument();
    Box che_box = null;
    
    // Combining characters are attached through insertCombining and never get a box of their own.
    if (BoxUtilities.isCombining(symbol)) {
      editorPanel.insertCombining(name);
    }
    else {
      // U+03C3 always goes into an MI, even when the operator dictionary lists it. Every other
      // dictionary operator becomes an MO.
      if (OperatorDictionary.isOperator(""+symbol)
          && symbol != '\u03c3') 
      {
        che_box = new MO(mathDoc);
      }
      else {
        che_box = new MI(mathDoc);
      }
      che_box.addData(name);
      editorPanel.insertBoxFromToolbar(che_box);
    }
    cleanup();
  }

  /**
   * The order matters here. Selecting tab 0 and then index 0 fires stateChanged and nameSelected,
   * and these refill the character fields. resetCharFormats must run after them, or the next
   * opening would start with stale values. addNames always adds at least one entry, so index 0
   * always exists. The dialog is only hidden, not disposed, so it is reused.
   */
  private void cleanup() {
    insert_text.setText("");
    tabbed_pane.setSelectedIndex(0);
    name_combo.setSelectedIndex(0);
    resetCharFormats();
    deq = null;
    this.hide();
  }

  /**
   * Displays results of combo box choice.  This also sets values
   * that are used to buttons like ok and preview.
   */

  void nameSelected() {
    String inputName = (String)name_combo.getSelectedItem();
    char symbol = ' ';
    if (inputName != null && !inputName.equalsIgnoreCase(NOMATHNAME)) {
      // A one-character list entry is the symbol itself and is not looked up.
      if (inputName.length() == 1)
        symbol = inputName.charAt(0);
      else 
        symbol = EntityNames.get(CharFilter.filterEntityIn(inputName));
      setCharFormats(symbol, inputName);
      if (symbol == '\ufffd') {
        message_label1.setText(INVALIDCHAR);
        message_label2.setText(" ");
        previewPane.repaint();
        return;
      }
      paintSymbol(symbol);
      name_combo.requestFocusInWindow();
      // With no preferred name for the character, the chosen list entry is shown as nonstandard.
      if (officialName != null) {
        message_label1.setText(OFFICIAL);
        message_label2.setText(officialName);
      }
      else {
        message_label1.setText(DSINAME);
        message_label2.setText(selectedName);
      }
    }
    else name_combo.setSelectedItem(NOMATHNAME);
  }

  void cancelButtonClicked() {
    cleanup();
  }

  /**
   * When 'Preview' button is pressed, no insertion to the TextField
   *  is made.  This enables the user to enter the hex or dec value
   *  into the field and see the character represented.
   */

  void previewButtonClicked() {
    String hexValue = insert_text.getText();
    char symbol = ' ';
    if (hexValue.length() == 1)
      symbol = hexValue.charAt(0);
    else
      symbol = EntityNames.get(CharFilter.filterEntityIn(formatUnicode(hexValue)));
    setCharFormats(symbol, null);
    if (symbol == '\ufffd') {
      message_label1.setText(INVALIDCHAR);
      message_label2.setText(" ");
      previewPane.repaint();
      return;
    }
    if (officialName != null) {
      message_label1.setText(OFFICIAL);
      message_label2.setText(officialName);
    }
    else {
      message_label1.setText(NOMATHNAME);
      message_label2.setText(" ");
    }
    paintSymbol(symbol);
    firstFocusable = insert_text;
    renewFocus();
  }

  void helpButtonClicked() {
    HelpInfo.launchHelp(this, "O562", "InsertSymbol");
  }

  /**
   * Builds a numeric reference body from the field text. In dec mode, "945" becomes "#945". In hex
   * mode, "3b1" becomes "#x3b1", and uniHex is set to the raw input as a side effect. Input
   * already starting with "#x" is returned unchanged.
   */
  String formatUnicode(String input) {
    if (unicodeType.equalsIgnoreCase("dec")) {
      if (!input.startsWith("#"))
        input = "#"+input;
    }
    else if (!input.startsWith("#x")) {
      uniHex = input;
      input = "#x"+input;
    }
    return input;
  }

  /**
   * Retrieves data about the official name of the character and its
   *  Unicode representation.
   */

  void setCharFormats(char element, String inputName) {
    // Preview passes null here, so previewing from the Unicode tab clears any name chosen on the
    // Name tab.
    selectedName = inputName;
    currChar = element;
    officialName = EntityNames.getPreferredName(currChar);
    uniDec = (int)element;
    // Integer.toHexString gives lowercase digits without padding. For example, 0x3B1 gives uniHex
    // "3b1" and uniDec 945. These are the values the Unicode tab and the radix buttons show later.
    uniHex = Integer.toHexString(currChar);
  }

  void resetCharFormats() {
    selectedName = null;
    officialName = null;
    currChar = ' ';
    uniDec = 0;
    uniHex = null;
  }

  void addNames(JComboBox nameBox) {
    Vector nameList = EntityNames.getEntityNames();
    Vector nameStrings = new Vector();
    Iterator ni = nameList.iterator();
    while (ni.hasNext()) {
      nameStrings.add(ni.next().toString());
    }
    // The case-insensitive order matches the lowercase prefix search in NameSelectionManager.
    Collections.sort(nameStrings, String.CASE_INSENSITIVE_ORDER);
    ni = nameStrings.iterator();
    while (ni.hasNext()) {
      nameBox.addItem(ni.next());
    }
    // This is added after sorting, so "No MathML Name" is always the last entry.
    nameBox.addItem(NOMATHNAME);
  }

  /**
   * If an an error occurs that throws the focus to another application,
   *  the focus does not return to the appropriate section of the plugin.
   */

  void renewFocus() {
    firstFocusable.requestFocusInWindow();
  }

  private void paintSymbol(char symbol) {
    String expression = "";
    // The expression is parsed as MathML markup, so '&' and '<' must be escaped. Other characters
    // are placed in the markup as they are.
    if (symbol == '&')
      expression = "<math><mi>&amp;</mi></math>";
    else if (symbol == '<')
      expression = "<math><mi>&lt;</mi></math>";
    else expression = "<math><mi>"+symbol+"</mi></math>";
    // Harvest the generated image.
    try {
      deq = (DEquation) DEquationFactory.instantiateEquationProvider(
                                                                     expression, "24"
                                                                     , "white", "black"
                                                                     , previewPane);
    } catch (EquationException eq) {
      System.out.println ("Exception: "+eq.toString());
      deq = null;
    }
    // Display the image.
    previewPane.repaint();
  }

  /**
   * Invoked in place of a default KeySelectionManager, in order to 
   *  improve the experience of using keys to navigate through the name list.
   *  Keys typed in quick succession are combined into one search prefix.
   */

  class NameSelectionManager implements JComboBox.KeySelectionManager {
    long lastKeyTime = 0;
    String pattern = "";

    public int selectionForKey(char aKey, ComboBoxModel aModel) {
      // With nothing selected, the search begins at index 2.
      int startIndex = 1;
      // find the index of the current selection, if any.
      Object selectedItem = aModel.getSelectedItem();
      if (selectedItem != null) {
        for (int i = 0; i < aModel.getSize(); i++) {
          if (selectedItem.equals(aModel.getElementAt(i))) {
            startIndex = i;
            break;
          }
        }
      }
      long curTime = System.currentTimeMillis();
      // Keys less than 400 ms apart extend the prefix. For example, "a" then "l" quickly searches
      // "al", while a pause starts over with "l".
      if (curTime - lastKeyTime < 400) {
        pattern = pattern + ((""+aKey).toLowerCase());
      }
      else {
        pattern = ("" + aKey).toLowerCase();
      }
      lastKeyTime = curTime;
      // The search starts after the current selection and wraps to the top. -1 means no entry
      // matches.
      for (int i = startIndex + 1; i < aModel.getSize(); i++) {
        if (aModel.getElementAt(i).toString().toLowerCase().startsWith(pattern)) {
          return i;
        }
      }
      for (int i = 0; i < startIndex; i++) {
        if (aModel.getElementAt(i) == null) continue;
        if (aModel.getElementAt(i).toString().toLowerCase().startsWith(pattern)) {
          return i;
        }
      }
      return -1;
    }
  }

  /*
   * The panel used by preview_panel to display the selected character.
   */
  
  private static class PreviewPane extends JComponent {

    static final int INSET = 10;
    static final int WIDTH = 100;
    static final int HEIGHT = 100;

    private final InsertSymbolDialog dialog;

    public PreviewPane(InsertSymbolDialog dialog) {
      this.dialog = dialog;
      setBackground(Color.white);
    }

    public Dimension getPreferredSize() {
      return new Dimension(WIDTH, HEIGHT);
    }

    public Dimension getMinimumSize() {
      return new Dimension(WIDTH, HEIGHT);
    }
          
    public Dimension getMaximumSize() {
      return new Dimension(WIDTH, HEIGHT);
    }

    protected void paintComponent(Graphics g) {
      // This paints on a copy, so dispose leaves the caller's Graphics unchanged.
      Graphics2D g2d = (Graphics2D) g.create();
      g2d.clearRect(0, 0, getWidth(), getHeight());
      // This reads the dialog's currChar directly, so it reflects the last setCharFormats call.
      if (dialog.currChar == '\ufffd') {
        g2d.setColor(Color.red);
        g2d.drawRect(INSET, INSET, WIDTH-2*INSET, HEIGHT-2*INSET);
        g2d.drawLine(INSET, INSET, WIDTH-INSET, HEIGHT-INSET);
        g2d.drawLine(INSET, HEIGHT-INSET, WIDTH-INSET, INSET);
      } else {
        // The Equation Preview
        if (dialog.deq != null) {
          Image equationImage = dialog.deq.getEquationImage(32, 0, "black", "white", 0, false, "center", "center", 3, 0, 0, 0);
          float width = equationImage.getWidth(this);
          float height = equationImage.getHeight(this);
          // Rescale oversize equations, never enlarge.
          float edge = WIDTH - 2 * INSET;
          float widthScale = edge / width;
          float heightScale = edge / height;
          float scale = Math.min(Math.min(widthScale, heightScale), 1.0f);
          int scaledWidth = Math.round(scale * width);
          int scaledHeight = Math.round(scale * height);
          // Center the equation.
          int x = (int) Math.round((WIDTH - scaledWidth)/2.0);
          int y = (int) Math.round((HEIGHT - scaledHeight)/2.0);
          g2d.drawImage(equationImage, x, y, scaledWidth, scaledHeight, this);
        }
      }
      g2d.dispose();
    }

  }

}
