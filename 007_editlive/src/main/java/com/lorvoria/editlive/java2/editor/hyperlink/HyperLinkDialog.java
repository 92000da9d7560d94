/*
 * Lets the user choose the address for a hyperlink on the current selection of an HTML editor
 * pane, from four sources: links already in the page or rows supplied by the command handler,
 * mailto addresses, named anchors in the document, or a WebDAV browser. Construction first scans
 * the editor's HTML into shared sorted sets of hrefs, mailto links and anchor names, then builds a
 * layout where a side column of toggle buttons switches one CardLayout between the source cards
 * and a second CardLayout that shows or hides the target-frame combo. Every card writes its choice
 * into the shared addressField, and the screen-tip dialog writes into targetUrl. After the modal
 * dialog closes, callers read getAddress, getTarget, getDisplayText, getTargetUrl and getResult,
 * which is 0 only when OK was pressed.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.languages.Languages;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.b.a.g;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Acts as the mouse listener that draws hover and pressed looks on the four side toggle buttons,
 * and as the selection listener of the WebDAV browser. Its own actionPerformed is empty: each
 * button gets a separate anonymous listener instead.
 */
public class HyperLinkDialog extends JDialog implements ActionListener,
    MouseListener,
    ListSelectionListener {
  //private variables
  private static final Color PANEL_BACKGROUND = new Color(219,216,209);
  /**
   * Background of a side button that is not selected while the mouse is over it.
   */
  private static final Color HOVER_BACKGROUND = new Color(182,189,210);
  /**
   * Background of the button that is pressed or selected, which the page button starts with
   * because the web card is shown first.
   */
  private static final Color PRESSED_BACKGROUND = new Color(212,213,216);
  /**
   * Colour of the line border drawn around a hovered or pressed button.
   */
  private static final Color BORDER_COLOR = new Color(10,36,106);

  private static final Color HIGHLIGHT_COLOR = Color.white;
  private static final Color SHADOW_COLOR = new Color(128,128,128);

  /**
   * Outcome read through getResult. It starts at 2, and only onOkClicked changes it, to 0, so
   * Cancel, Escape and closing the window all leave it at 2.
   */
  int result = 2;

  /**
   * Holds the "web", "anchor" and "email" cards, plus "dav" when upload filters exist; the side
   * buttons choose which one is visible.
   */
  private JPanel cardPanel;
  private CardLayout cardLayout;

  /**
   * Declared as Object but holds a WebDAVBrowser only when the command handler has upload filters,
   * otherwise it stays null; the WebDAV button that reaches it is added to the side panel only in
   * that case.
   */
  private Object webDavBrowser;

  private JPanel sidePanel;

  /**
   * Shows either the "target" card with the frame combo, for the page and WebDAV sources, or the
   * empty "blank" card, for email and anchors.
   */
  private JPanel auxPanel;
  private CardLayout auxLayout;

  private JToggleButton webDavButton = new JToggleButton();
  private JToggleButton pageButton = new JToggleButton();
  private JToggleButton emailButton = new JToggleButton();
  private JToggleButton anchorButton = new JToggleButton();
  private ButtonGroup buttonGroup = new ButtonGroup();
  private WebPanel webPanel = new WebPanel(this);
  private AnchorPanel anchorPanel = new AnchorPanel(this);
  private EmailPanel emailPanel = new EmailPanel(this);

  private Dimension buttonSize = new Dimension(85,75);
  private JPanel spacer = new JPanel();
  JTextField addressField = new JTextField("http://");

  private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkDialog");

  JTextPane editorPane;
  /**
   * The three sets are TreeSets, so entries are sorted and duplicates collapse. populateLists
   * fills them before any panel's initLayout copies them into a list.
   */
  Set pageLinks = new TreeSet();
  Set anchorNames = new TreeSet();
  Set mailtoLinks = new TreeSet();

  JLabel instructionLabel = new JLabel();
  JLabel displayLabel = new JLabel();
  JTextField displayField = new JTextField();
  JButton screenTipButton = new JButton();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();
  /**
   * Built with this dialog as both its owner and the dialog whose targetUrl it edits; buildLayout
   * calls its initLayout.
   */
  ScreenTipDialog screenTipDialog = new ScreenTipDialog(this,
      this);
  /**
   * Link title text edited through the screen-tip dialog. It is cleared when a current-page link
   * is chosen, and taken from column 3 of davTable when a handler-supplied row is chosen.
   */
  String targetUrl = new String();
  EditorCommandHandler commandHandler;

  JLabel spareLabel = new JLabel();
  /**
   * Editable combo whose first five items are fixed localized entries that getTarget maps to frame
   * names. Custom targets are appended after index 4.
   */
  JComboBox targetCombo = new JComboBox();

  /**
   * Rows from commandHandler.getFormFields, loaded when the web panel's second button is pressed.
   * Column 0 is the text listed, 1 the address, 3 the screen-tip text and 4 the target frame.
   */
  String[][] davTable;
  /**
   * Rows from commandHandler.getFormValues: column 0 is the text listed in the email card and
   * column 1 the mailto URL it stands for.
   */
  String[][] emailTable;
  /**
   * Column-1 URLs of emailTable, so a mailto href already in the page that matches a handler row
   * is listed once under its label rather than also as a raw link.
   */
  private Set knownMailtos = new HashSet();

  JSeparator topSeparator = new JSeparator();
  JSeparator bottomSeparator = new JSeparator();
  JLabel targetLabel = new JLabel();

  /**
   * Takes the owner frame, the editor whose selection and HTML drive the dialog, and the handler
   * that supplies repositories and link tables.
   */
  public HyperLinkDialog(Frame parent,
      JTextPane editorPane,
      EditorCommandHandler commandHandler) {
    super(parent);
    this.commandHandler = commandHandler;
    this.editorPane = editorPane;

    // Any failure while reading the document or building the layout is logged and passed on to
    // the caller as an unchecked exception.
    try {
      // populateLists must run before buildLayout, because each panel's initLayout copies
      // pageLinks, anchorNames or mailtoLinks into its list at that moment.
      populateLists();
      buildLayout();
    } catch (Exception e) {
      log.error("Failed to build the hyperlink dialog.", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds every component, decides whether the display text may be edited, lays everything out in
   * a GridBag, then packs and centres the dialog on the screen.
   */
  private void buildLayout() throws Exception {
    // escapeListener is declared further down the class, but instance field initializers run
    // before the constructor body, so it is already set here. Escape then disposes the dialog
    // without touching result.
    UIUtils.registerEscape(this, escapeListener);

    // The selection length is kept for the image and length check that later decides whether the
    // display-text field stays editable.
    int selStart = this.editorPane.getSelectionStart();
    int selLen = this.editorPane.getSelectionEnd() - selStart;
    setModal(true);
    setResizable(false);

    JLabel addressLabel = new JLabel(Languages.getString(14));

    // A preferred width of 0 stops the field's text from widening the dialog; the GridBag weights
    // decide the real width.
    addressField.setPreferredSize(new Dimension(0,
        (int) addressField.getPreferredSize().getHeight()));
    displayField.setPreferredSize(new Dimension(0,
        (int) displayField.getPreferredSize().getHeight()));

    // cardPanel and auxPanel are added to the content pane here and again below with GridBag
    // constraints. Container.add first removes a child from its current parent, so each ends up in
    // the pane once.
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    getContentPane().add(cardPanel);

    auxLayout = new CardLayout();
    auxPanel = new JPanel(auxLayout);

    // Vertical box with the target label over the combo, both left-aligned, and glue below so they
    // stay at the top of the card.
    Box targetPanel = Box.createVerticalBox();
    targetPanel.setName("pTemp");
    targetLabel.setText(Languages.getString(241));
    targetLabel.setAlignmentX(.0f);
    targetCombo.setAlignmentX(.0f);
    targetPanel.add(targetLabel);
    targetPanel.add(targetCombo);
    targetPanel.add(Box.createVerticalGlue());
    // The card names "target" and "blank" are the keys later passed to auxLayout.show.
    auxPanel.add(targetPanel, "target");
    auxPanel.add(new JPanel(), "blank");

    getContentPane().add(auxPanel);
    auxLayout.show(auxPanel, "target");

    // Each panel's initLayout reads the sets that populateLists filled. "web" is added first, so
    // it is the card CardLayout shows initially.
    webPanel.initLayout();
    cardPanel.add(webPanel, "web");

    anchorPanel.initLayout();
    cardPanel.add(anchorPanel, "anchor");

    emailPanel.initLayout();
    cardPanel.add(emailPanel, "email");

    sidePanel = new JPanel();
    sidePanel.setBackground(PANEL_BACKGROUND);
    sidePanel.setBorder(new BevelBorder(BevelBorder.LOWERED,
        HIGHLIGHT_COLOR,
        PANEL_BACKGROUND,
        SHADOW_COLOR,
        PANEL_BACKGROUND));

    // The page button starts with the pressed look and a painted line border, to match the web
    // card shown at start.
    pageButton.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
    pageButton.setBorderPainted(true);
    pageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    pageButton.setHorizontalTextPosition(SwingConstants.CENTER);
    pageButton.setText(Languages.getString(4));
    pageButton.setBackground(PRESSED_BACKGROUND);
    // A failure to load the icon is only logged, so the button keeps its text and works without an
    // image.
    try {
      pageButton.setIcon(new ImageIcon(this.getClass().getResource(
          "/com/lorvoria/editlive/java2/editor/images/existingfile.gif")));
    } catch (Exception e) {
      log.error("Failed to load web page image.", e);
    }
    // Each side button has its own action listener that switches cards. The shared mouse listener
    // only changes colours and borders.
    pageButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onWebSelected(e);
          }

        }
    );
    pageButton.addMouseListener(this);



    emailButton.setText(Languages.getString(8));
    emailButton.setBackground(PANEL_BACKGROUND);
    emailButton.setBorderPainted(false);
    emailButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    emailButton.setHorizontalTextPosition(SwingConstants.CENTER);
    try {
      emailButton.setIcon(new ImageIcon(this.getClass().getResource(
          "/com/lorvoria/editlive/java2/editor/images/emailaddress.gif")));
    } catch (Exception e) {
      log.error("Failed to load email image.", e);
    }
    emailButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onEmailSelected(e);
          }

        }
    );
    emailButton.addMouseListener(this);


    anchorButton.setText(Languages.getString(5));
    anchorButton.setBorderPainted(false);
    anchorButton.setBorder(BorderFactory.createLoweredBevelBorder());
    anchorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    anchorButton.setHorizontalTextPosition(SwingConstants.CENTER);
    try {
      anchorButton.setIcon(new ImageIcon(this.getClass().getResource(
          "/com/lorvoria/editlive/java2/editor/images/currentdoc.gif")));
    } catch (Exception e) {
      log.error("Failed to load anchor image.", e);
    }
    anchorButton.setActionCommand(
        "<html>  <p align=center><font color=white size=2 face=\"Control\">Places in Document</font>");
    anchorButton.setBackground(PANEL_BACKGROUND);
    anchorButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onAnchorSelected(e);
          }

        }
    );
    anchorButton.addMouseListener(this);


    webDavButton.addMouseListener(this);
    webDavButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onWebDavSelected(e);
          }

        }
    );

    try {
      webDavButton.setIcon(new ImageIcon(this.getClass().getResource(
          "/com/lorvoria/editlive/java2/editor/images/webdav.gif")));
    } catch (Exception e) {
      log.error("Failed to load web dav image.", e);
    }
    webDavButton.setHorizontalTextPosition(SwingConstants.CENTER);
    webDavButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    webDavButton.setBorderPainted(false);
    webDavButton.setBorder(BorderFactory.createLoweredBevelBorder());
    webDavButton.setBackground(PANEL_BACKGROUND);
    webDavButton.setText(Languages.getString(7));

    // All four side buttons get the same 85 by 75 size as preferred, maximum, minimum and current
    // size.
    pageButton.setPreferredSize(buttonSize);
    emailButton.setPreferredSize(buttonSize);
    anchorButton.setPreferredSize(buttonSize);
    webDavButton.setPreferredSize(buttonSize);

    pageButton.setMaximumSize(buttonSize);
    emailButton.setMaximumSize(buttonSize);
    anchorButton.setMaximumSize(buttonSize);
    webDavButton.setMaximumSize(buttonSize);

    pageButton.setMinimumSize(buttonSize);
    emailButton.setMinimumSize(buttonSize);
    anchorButton.setMinimumSize(buttonSize);
    webDavButton.setMinimumSize(buttonSize);

    pageButton.setSize(buttonSize);
    emailButton.setSize(buttonSize);
    anchorButton.setSize(buttonSize);
    webDavButton.setSize(buttonSize);

    // Each button takes a full row of the side panel (REMAINDER), with no vertical weight so they
    // stack tightly.
    sidePanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.BOTH;
    sidePanel.add(pageButton, gbc);
    sidePanel.add(emailButton, gbc);
    sidePanel.add(anchorButton, gbc);
    // the WebDAV browser card is only offered when repositories are configured
    if(commandHandler.getUploadFilters().size() > 0){
      g.a_3 = EditorCommandHandler.getHttpClient();

      // Each element of the upload filter vector is cast to Repository and added to the browser,
      // so the vector must hold only Repository objects or a ClassCastException aborts
      // construction.
      WebDAVBrowser browser = new WebDAVBrowser("", null, null, null, null);
      browser.setName("WebDAVBrowser");
      webDavBrowser = browser;
      // With the dialog as selection listener, valueChanged copies the browser's selected URL into
      // addressField.
      browser.setSelectionListener(HyperLinkDialog.this);
      Vector filterList = commandHandler.getUploadFilters();
      for(int i = 0; i < filterList.size(); i++) {
        browser.addRepository((Repository)filterList.get(i));
      }
      cardPanel.add((Component)webDavBrowser, "dav");
      sidePanel.add(webDavButton, gbc);
    }

    // A transparent filler with all the vertical weight is placed below the buttons, which pushes
    // them to the top of the side panel.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.weightx = 0.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.NONE;
    JPanel filler = new JPanel();
    filler.setPreferredSize(new Dimension(0, 0));
    filler.setOpaque(false);
    sidePanel.add(filler, gbc);

    // The ButtonGroup keeps exactly one source button selected. The WebDAV button is grouped even
    // when it is not shown.
    buttonGroup.add(emailButton);
    buttonGroup.add(anchorButton);
    buttonGroup.add(pageButton);
    buttonGroup.add(webDavButton);

    /**
     * Revert to an absolute layout
     */
    getContentPane().setLayout(null);
    this.setModal(true);
    this.setTitle(Languages.getString(271));
    this.displayLabel.setText(Languages.getString(242));
    this.screenTipButton.setText(Languages.getString(273));
    this.screenTipButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onScreenTipClicked(e);
          }

        }
    );
    this.cancelButton.setText(Languages.getString(29));
    // Cancel shares the Escape listener, so both just dispose the dialog.
    this.cancelButton.addActionListener(escapeListener);
    this.okButton.setText(Languages.getString(200));
    this.okButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOkClicked(e);
          }

        }
    );
    UIUtils.setButtonPrefSize(okButton, cancelButton);

    Box buttonPanel = Box.createHorizontalBox();
    buttonPanel.setName("buttons");
    // On a VM whose vendor contains "apple", Cancel comes before OK; everywhere else OK is first.
    if(System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0){
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createHorizontalStrut(8));
      buttonPanel.add(okButton);
    } else {
      buttonPanel.add(okButton);
      buttonPanel.add(Box.createHorizontalStrut(8));
      buttonPanel.add(cancelButton);
    }
    this.targetLabel.setText(Languages.getString(241));

    this.bottomSeparator.setOrientation(SwingConstants.VERTICAL);
    // The combo is editable, so typed text not in the list gives selected index -1; getTarget then
    // uses that text as the frame name.
    this.targetCombo.setEditable(true);
    this.targetCombo.getEditor().getEditorComponent().setName("jComboTargetEditField");
    // Fixed items at indices 0 to 4: getTarget maps them to "", "_self", "_top", "_new" and
    // "_parent", and setTarget maps back.
    this.targetCombo.addItem(Languages.getString(1));
    this.targetCombo.addItem(Languages.getString(217));
    this.targetCombo.addItem(Languages.getString(258));
    this.targetCombo.addItem(Languages.getString(116));
    this.targetCombo.addItem(Languages.getString(203));
    UIUtils.setPrefSize(targetCombo,
        screenTipButton,
        UIUtils.BUTTON_SIZE,
        true,
        false);
    // Page mode is selected at start, to match the initial web card and visible target card.
    this.pageButton.setSelected(true);
    screenTipDialog.initLayout();

    this.okButton.setDefaultCapable(true);
    // Makes Enter press OK, which sets result to 0.
    this.getRootPane().setDefaultButton(okButton);

    boolean imageFlag = false;
    // First checks the element at the selection start; if that is not an image, each offset in the
    // selection is checked in turn. For a selection from 10 to 14 the loop looks at offsets 10,
    // 11, 12 and 13 and stops at the first IMG element.
    Element elCurrentSelection = ( (HTMLDocument)
        this.editorPane.getDocument()).
        getCharacterElement(this.editorPane.getSelectionStart());
    if (elCurrentSelection.getAttributes().getAttribute(
        AttributeSet.NameAttribute) !=
        HTML.Tag.IMG) {
      for (int i = 0; i < selLen; i++) {
        elCurrentSelection = ( (HTMLDocument)
            this.editorPane.getDocument()).
            getCharacterElement(this.editorPane.getSelectionStart() + i);
        if (elCurrentSelection.getAttributes().getAttribute(
            AttributeSet.NameAttribute) ==
            HTML.Tag.IMG) {
          imageFlag = true;
          break;
        }
      }
    } else {
      imageFlag = true;
    }

    // The display text is locked when the selection holds an image or is longer than 37
    // characters; a 40-character text selection is greyed out, while one of 30 stays editable.
    if ( (imageFlag) || (selLen > 37)) {
      Color editBackground = new Color(192, 192, 192);
      this.displayField.setEnabled(false);
      this.displayField.setBackground(editBackground);
    }
    // layout the components
    this.getContentPane().setLayout(new GridBagLayout());
    // One GridBagConstraints object is changed and reused for every add. Each component inherits
    // every value set for the ones before it unless it is overwritten, so reordering these blocks
    // changes insets, spans and fill.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // The side panel sits in column 0, spanning rows 1 to 5, and takes both horizontal and
    // vertical weight.
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridheight = 5;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets.left = 20;
    this.getContentPane().add(sidePanel, gridBagConstraints);

    gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets.top = 20;
    gridBagConstraints.insets.right = 12;
    this.getContentPane().add(this.instructionLabel, gridBagConstraints);

    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.insets.left = 0;
    gridBagConstraints.insets.right = 0;
    this.getContentPane().add(this.topSeparator, gridBagConstraints);

    // The display label goes on row 0 across two columns, and the display field directly below it
    // on row 1.
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets.left = 6;
    this.getContentPane().add(this.displayLabel, gridBagConstraints);

    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets.top = 0;
    this.getContentPane().add(this.displayField, gridBagConstraints);

    gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets.left = 0;
    this.getContentPane().add(spacer, gridBagConstraints);

    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets.left = 12;
    gridBagConstraints.insets.right = 20;
    this.getContentPane().add(this.screenTipButton, gridBagConstraints);

    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets.top = 14;
    gridBagConstraints.insets.left = 8;
    gridBagConstraints.insets.bottom = 14;
    this.getContentPane().add(this.bottomSeparator, gridBagConstraints);

    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets.top = 0;
    gridBagConstraints.insets.bottom = 0;
    gridBagConstraints.insets.right = 0;
    // The card panel spans three columns and two rows and fills that area; the target card goes to
    // its right.
    this.getContentPane().add(cardPanel, gridBagConstraints);

    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.insets.left = 12;
    gridBagConstraints.insets.right = 20;
    this.getContentPane().add(auxPanel, gridBagConstraints);

    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets.top = 8;
    gridBagConstraints.insets.left = 8;
    gridBagConstraints.insets.right = 0;
    this.getContentPane().add(addressLabel, gridBagConstraints);

    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets.left = 0;
    gridBagConstraints.insets.right = 20;
    this.getContentPane().add(this.addressField, gridBagConstraints);

    // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the OK and Cancel row is the last
    // in its column, right-aligned by the EAST anchor.
    gridBagConstraints.gridheight = 0;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets.top = 14;
    gridBagConstraints.insets.left = 20;
    gridBagConstraints.insets.bottom = 20;
    this.getContentPane().add(buttonPanel, gridBagConstraints);

    // getSize returns a copy, so the clamping only affects the centring arithmetic, not the
    // dialog. For a 1280 by 800 screen and a 600 by 400 dialog the location is (340, 200); a
    // dialog larger than the screen is placed at 0 on that axis.
    this.pack();
    Toolkit tkQuestion = Toolkit.getDefaultToolkit();
    Dimension dmQuestion = tkQuestion.getScreenSize();
    Dimension pt = getSize();
    if (pt.height > dmQuestion.height) {
      pt.height = dmQuestion.height;
    }
    if (pt.width > dmQuestion.width) {
      pt.width = dmQuestion.width;
    }
    this.setLocation( (dmQuestion.width - pt.width) / 2,
        (dmQuestion.height - pt.height) / 2);
    applyComponentNames();
  }

  /**
   * Gives components fixed names that can be looked up through getName.
   */
  public void applyComponentNames(){
    cardPanel.setName("switchPanel");
    sidePanel.setName("sidePanel");
    auxPanel.setName("auxPanel");
    webDavButton.setName("jbtnWebDAV");
    pageButton.setName("jbtnPage");
    emailButton.setName("jbtnEmail");
    anchorButton.setName("jbtnAnchor");
    webPanel.setName("webPanel");
    anchorPanel.setName("anchorPanel");
    emailPanel.setName("emailPanel");
    spacer.setName("spacer");
    addressField.setName("txtAddress");
    displayField.setName("jtxtDisplayText");
    screenTipButton.setName("jbtnScreenTip");
    cancelButton.setName("jbtnCancel");
    okButton.setName("jbtnOk");
    screenTipDialog.setName("screenTipDialog");
    targetCombo.setName("jComboTarget");
    topSeparator.setName("jSeparator1");
    bottomSeparator.setName("jSeparator2");
  }

  /**
   * Scans the editor's HTML as text, not through the document model, and fills pageLinks,
   * mailtoLinks and anchorNames.
   */
  private void populateLists(){
    log.trace("enter populateLists()");

    String url = this.editorPane.getText();
    // The search is case-insensitive and starts at the first "<body", so links inside the head are
    // ignored. Text with no body tag is scanned whole.
    if (url.toLowerCase().indexOf("<body") >= 0) {
      url = url.substring(url.toLowerCase().indexOf("<body"));
    }

    int start = 0;
    int valueStart, valueEnd,
        nameStart, nameEnd;
    String link = new String();
    // The handler's mailto URLs are collected first so the href scan below can skip mailto links
    // already covered by a handler row.
    emailTable = commandHandler.getFormValues();
    for (int i = 0; i < emailTable.length; i++) {
      knownMailtos.add(emailTable[i][1]);
    }

    for (; ; ) {
      // Finds each "href=" case-insensitively and assumes a double quote follows it. For
      // href="page.html" at index 100 the value runs from 106 (past the 6 characters of href=") to
      // the next quote, and the search resumes at that quote.
      start = url.toLowerCase().indexOf("href=", start);

      if (start == -1) {
        break;
      }

      valueStart = start;
      valueEnd = url.indexOf("\"", valueStart + 6);
      start = valueEnd;
      link = url.substring(valueStart + 6, valueEnd);
      // A mailto link not found in knownMailtos goes to mailtoLinks. Every other href, including
      // "#name" links, goes to pageLinks.
      if(link.toLowerCase().startsWith("mailto:")){
        if (!knownMailtos.contains(link)) {
          mailtoLinks.add(link);
        }
      } else {
        pageLinks.add(link);
      }
    }

    start = 0;
    for (; ; ) {
      // Finds each tag that begins with "<a", and moves one character past it so the next search
      // goes forward.
      start = url.toLowerCase().indexOf("<a",
          start);

      if (start == -1) {
        break;
      }

      start += 1;

      nameStart = url.toLowerCase().indexOf("name=\"",
          start);
      // An anchor name counts only if name=" appears before the tag's closing ">". For <a
      // name="top"> the set gains "top"; for <a href="x"> followed later by name=" in another tag,
      // nothing is added.
      if (nameStart >= 0 && nameStart < url.indexOf(">", start)) {
        nameStart += "name=\"".length();
        nameEnd = url.indexOf("\"", nameStart);
        start = nameEnd;
        String name = url.substring(nameStart, nameEnd);

        anchorNames.add(name);
      }
    }
  }


  public String getTargetUrl() {
    return this.targetUrl;
  }

  public void setTargetUrl(String url) {
    this.targetUrl = url;
  }

  /**
   * Only the page and WebDAV sources produce a target; email and anchor modes always return "".
   * Index 0 maps to "", indices 1 to 4 to fixed frame names, and anything else, including typed
   * text with index -1, is returned as the item's text.
   */
  public String getTarget() {
    String target = "";
    if (pageButton.isSelected() || webDavButton.isSelected()) {
      if (this.targetCombo.getSelectedIndex() == 0) {
        target = "";
      } else if (this.targetCombo.getSelectedIndex() == 1) {
        target = "_self";
      } else if (this.targetCombo.getSelectedIndex() == 2) {
        target = "_top";
      } else if (this.targetCombo.getSelectedIndex() == 3) {
        target = "_new";
      } else if (this.targetCombo.getSelectedIndex() == 4) {
        target = "_parent";
      } else {
        target = targetCombo.getSelectedItem().toString();
      }
    }
    return target;
  }

  /**
   * Maps a frame name back to a combo index, case-insensitively; target must be non-null. "_blank"
   * and "_new" both select index 3, which getTarget returns as "_new", so "_blank" comes back as
   * "_new".
   */
  public void setTarget(String target) {
    if (target.equalsIgnoreCase("")) {
      targetCombo.setSelectedIndex(0);
    } else if (target.equalsIgnoreCase("_self")) {
      targetCombo.setSelectedIndex(1);
    } else if (target.equalsIgnoreCase("_top")) {
      targetCombo.setSelectedIndex(2);
    } else if (target.equalsIgnoreCase("_new") || target.equalsIgnoreCase("_blank")) {
      targetCombo.setSelectedIndex(3);
    } else if (target.equalsIgnoreCase("_parent")) {
      targetCombo.setSelectedIndex(4);
    } else {
      boolean itemFound = false;
      int index = 0;
      // Custom entries live from index 5 on. The loop keeps the last one that matches, and an
      // unknown name is appended and selected, so the combo only grows.
      if (targetCombo.getItemCount() > 5) {
        for (int i = 5; i < targetCombo.getItemCount(); i++) {
          if (targetCombo.getItemAt(i).toString().equalsIgnoreCase(target)) {
            itemFound = true;
            index = i;
          }
        }
      }
      if (itemFound) {
        targetCombo.setSelectedIndex(index);
      } else {
        targetCombo.addItem(target);
        targetCombo.setSelectedIndex(
            targetCombo.getItemCount() - 1);
      }
    }
  }

  public void setDisplayText(String displayText) {
    this.displayField.setText(displayText);
  }

  public String getDisplayText() {
    return this.displayField.getText();
  }

  /**
   * 0 after OK, otherwise the initial 2.
   */
  public int getResult() {
    return this.result;
  }

  public String getAddress() {
    return this.addressField.getText();
  }

  /**
   * A URL starting with "mailto" (any case) opens the email card and one starting with "#" the
   * anchor card. Any other URL leaves the current card shown and only fills the address field.
   */
  public void showUrl(String url) {
    if (url.toLowerCase().startsWith("mailto")) {
      cardLayout.show(cardPanel, "email");
      pageButton.setBorderPainted(false);
      emailButton.setBorderPainted(false);
      anchorButton.setBorderPainted(false);
      webDavButton.setBorderPainted(false);
      emailButton.setBorder(BorderFactory.createLoweredBevelBorder());
      emailButton.setBorderPainted(true);
      emailButton.setSelected(true);
      validate();
      repaint();
      emailButton.setSelected(true);
      this.emailPanel.parseMailto(url);
      // Targets do not apply to mail links, so the target card is hidden.
      auxLayout.show(auxPanel, "blank");
    } else if (url.startsWith("#")) {
      cardLayout.show(cardPanel, "anchor");
      pageButton.setBorderPainted(false);
      emailButton.setBorderPainted(false);
      anchorButton.setBorderPainted(false);
      anchorButton.setBorder(BorderFactory.createLoweredBevelBorder());
      anchorButton.setBorderPainted(true);
      anchorButton.setSelected(true);
      validate();
      repaint();
      anchorButton.setSelected(true);
      // Selects the matching name in the anchor list, if there is one, and hides the target card.
      this.anchorPanel.selectAnchor(url);
      auxLayout.show(auxPanel, "blank");
    }
    this.addressField.setText(url);
  }

  //event listeners
  public void actionPerformed(ActionEvent e) {

  }

  /**
   * Clears the borders of the other side buttons, shows the web card and brings back the target
   * combo. The pressed look of this button was already set by mousePressed.
   */
  void onWebSelected(ActionEvent e) {
    anchorButton.setBorderPainted(false);
    emailButton.setBorderPainted(false);
    webDavButton.setBorderPainted(false);
    cardLayout.show(cardPanel, "web");
    auxLayout.show(auxPanel, "target");
  }

  /**
   * Shows the anchor list and hides the target combo, since an in-page link has no target frame.
   */
  void onAnchorSelected(ActionEvent e) {
    pageButton.setBorderPainted(false);
    emailButton.setBorderPainted(false);
    webDavButton.setBorderPainted(false);
    cardLayout.show(cardPanel, "anchor");
    auxLayout.show(auxPanel, "blank");
  }

  /**
   * Shows the email card and hides the target combo.
   */
  void onEmailSelected(ActionEvent e) {
    pageButton.setBorderPainted(false);
    anchorButton.setBorderPainted(false);
    webDavButton.setBorderPainted(false);
    cardLayout.show(cardPanel, "email");
    auxLayout.show(auxPanel, "blank");
  }

  /**
   * Calls connect on the browser every time the button is pressed, before its card is shown. The
   * cast relies on the browser existing, which holds because this button is only on screen when it
   * was created.
   */
  void onWebDavSelected(ActionEvent e) {
    pageButton.setBorderPainted(false);
    emailButton.setBorderPainted(false);
    anchorButton.setBorderPainted(false);
    ((WebDAVBrowser)webDavBrowser).connect();
    cardLayout.show(cardPanel, "dav");
    auxLayout.show(auxPanel, "target");
  }

  /**
   * The only place result becomes 0; dispose closes the modal dialog and returns control to the
   * caller that showed it.
   */
  void onOkClicked(ActionEvent e) {
    this.result = 0;
    this.dispose();
  }

  /**
   * Leaves result at 2, so the caller sees the dialog as cancelled.
   */
  void onCancelClicked(ActionEvent e) {
    this.dispose();
  }

  void onScreenTipClicked(ActionEvent e) {
    // A new modal screen-tip dialog is built on every click, so its field is pre-filled with the
    // current targetUrl. setVisible blocks until it closes.
    ScreenTipDialog exdTipDialog = new ScreenTipDialog(this,
        this);
    exdTipDialog.setName("ScreenTipDialog");
    exdTipDialog.initLayout();
    exdTipDialog.setVisible(true);
  }

  //Called when the mouse enters a component.
  public void mouseEntered(MouseEvent e) {
    // Registered only on the four side toggle buttons, so the cast holds. A selected button keeps
    // its pressed look; the others get the hover colour and line border.
    JToggleButton button = (JToggleButton) e.getComponent();
    if (!button.isSelected()) {
      button.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
      button.setBackground(HOVER_BACKGROUND);
      button.setBorderPainted(true);
    }
  }

  public void mouseExited(MouseEvent e) {
    // Only an unselected button loses its hover look, so the selected button stays highlighted.
    JToggleButton button = (JToggleButton) e.getComponent();
    if (!button.isSelected()) {
      button.setBackground(PANEL_BACKGROUND);
      button.setBorderPainted(false);
    }
  }

  /**
   * Resets all four buttons to the plain look, then styles and selects the pressed one. The
   * ButtonGroup deselects the rest. This runs on mouse press, before the button's action listener,
   * which Swing fires on release.
   */
  public void mousePressed(MouseEvent e) {
    pageButton.setBorderPainted(false);
    emailButton.setBorderPainted(false);
    anchorButton.setBorderPainted(false);
    webDavButton.setBorderPainted(false);

    pageButton.setBackground(PANEL_BACKGROUND);
    emailButton.setBackground(PANEL_BACKGROUND);
    anchorButton.setBackground(PANEL_BACKGROUND);
    webDavButton.setBackground(PANEL_BACKGROUND);

    JToggleButton button = (JToggleButton) e.getComponent();
    button.setBackground(PRESSED_BACKGROUND);
    button.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
    button.setBorderPainted(true);
    button.setSelected(true);
  }

  //Called when the mouse button is released.
  public void mouseReleased(MouseEvent e){}
  public void mouseClicked(MouseEvent e) {}

  /**
   * Only selections from the WebDAV browser are handled; the chosen resource URL becomes the
   * address.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource() == webDavBrowser) {
      addressField.setText(((WebDAVBrowser)webDavBrowser).getSelectedURL());
    }
  }

  //inner classes
  static class WebPanel
      extends JPanel
      implements MouseListener{
    /**
     * A panel with two toggle buttons and a link list. currentButton lists pageLinks from the
     * edited document; webButton loads rows from the command handler into davTable. onLinkSelected
     * checks which button is selected to decide how to read a selection.
     */
    JToggleButton currentButton;
    JToggleButton webButton;
    JList linkList;
    ButtonGroup buttonGroup;
    final private HyperLinkDialog dialog;

    Dimension buttonSize;

    WebPanel(HyperLinkDialog dialog) {
      this.dialog = dialog;
      this.currentButton = new JToggleButton();
      this.webButton = new JToggleButton();
      this.linkList = new JList();
      this.buttonGroup = new ButtonGroup();
      // The inner buttons are 65 by 60, smaller than the dialog's side buttons.
      this.buttonSize = new Dimension(65, 60);
    }

    /**
     * Builds the two-button column and the scrolling link list, starting in current-page mode with
     * pageLinks as the list data.
     */
    public void initLayout() throws Exception {
      JScrollPane jsp = new JScrollPane(this.linkList);
      this.linkList.setVisibleRowCount(6);
      this.currentButton.setText(Languages.getString(2));
      this.currentButton.addMouseListener(this);
      this.currentButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onClearClicked(e);
            }
          }
      );
      this.webButton.setText(Languages.getString(3));
      this.webButton.addMouseListener(this);
      this.webButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onRefreshClicked(e);
            }
          }
      );
      this.linkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


      JPanel labelPanel = new JPanel();
      labelPanel.setBackground(PANEL_BACKGROUND);
      labelPanel.setBorder(new BevelBorder(BevelBorder.LOWERED,
          HIGHLIGHT_COLOR,
          PANEL_BACKGROUND,
          SHADOW_COLOR,
          PANEL_BACKGROUND));

      currentButton.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
      currentButton.setBackground(PRESSED_BACKGROUND);
      webButton.setBackground(PANEL_BACKGROUND);
      webButton.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
      webButton.setBorderPainted(true);
      webButton.setBorderPainted(false);



      this.buttonGroup.add(this.currentButton);
      this.buttonGroup.add(this.webButton);
      // Current-page mode is the initial mode, so the first list shown holds pageLinks.
      this.currentButton.setSelected(true);

      // The list gets an array copy of pageLinks taken now; later changes to the set only appear
      // after onClearClicked reloads it.
      this.linkList.setListData(this.dialog.pageLinks.toArray());
      this.linkList.addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              onLinkSelected(e);
            }
          }
      );

      currentButton.setPreferredSize(buttonSize);
      webButton.setPreferredSize(buttonSize);

      // A preferred size of 0 lets the GridBag weights set the scroll pane's size, so a long list
      // does not enlarge the dialog.
      jsp.setPreferredSize(new Dimension(0, 0));

      labelPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = null;
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.fill = GridBagConstraints.BOTH;
      labelPanel.add(this.currentButton, gbc);
      labelPanel.add(this.webButton, gbc);

      this.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      this.add(labelPanel, gridBagConstraints);

      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets.left = 4;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      this.add(jsp, gridBagConstraints);
      applyComponentNames();
    }

    public void applyComponentNames(){
      currentButton.setName("btnCurrent");
      webButton.setName("btnWeb");
      linkList.setName("lstLinks");
    }


    /**
     * Ignores an empty selection or an empty entry. In current-page mode the link text becomes the
     * address, targetUrl is cleared and the target is reset to index 0. Otherwise the row of
     * davTable at the selected index supplies address, screen tip and target.
     */
    public void onLinkSelected(ListSelectionEvent e) {
      if (!this.linkList.isSelectionEmpty() && !this.linkList.getSelectedValue().toString().equals("")) {
        if (this.currentButton.isSelected()) {
          this.dialog.addressField.setText( (String) this.linkList.getSelectedValue());
          this.dialog.targetUrl = new String();
          this.dialog.targetCombo.setSelectedIndex(0);
        } else {
          // The list index can be used as a davTable row because onRefreshClicked builds the list
          // from column 0 in table order.
          this.dialog.addressField.setText(dialog.davTable[linkList.getSelectedIndex()][1]);
          this.dialog.targetUrl = dialog.davTable[linkList.getSelectedIndex()][3];
          // Same mapping as setTarget: "_blank" and "_new" both select index 3, and an unknown
          // frame name is appended, or an earlier appended match from index 5 on is reused.
          if (dialog.davTable[linkList.getSelectedIndex()][4].equalsIgnoreCase("")) {
            this.dialog.targetCombo.setSelectedIndex(0);
          } else if (dialog.davTable[linkList.getSelectedIndex()][4].equalsIgnoreCase("_self")) {
            this.dialog.targetCombo.setSelectedIndex(1);
          } else if (dialog.davTable[linkList.getSelectedIndex()][4].equalsIgnoreCase("_top")) {
            this.dialog.targetCombo.setSelectedIndex(2);
          } else if (dialog.davTable[linkList.getSelectedIndex()][4].equalsIgnoreCase("_blank")) {
            this.dialog.targetCombo.setSelectedIndex(3);
          } else if (dialog.davTable[linkList.getSelectedIndex()][4].equalsIgnoreCase("_new")) {
            this.dialog.targetCombo.setSelectedIndex(3);
          } else if (dialog.davTable[linkList.getSelectedIndex()][4].
                     equalsIgnoreCase("_parent")) {
            this.dialog.targetCombo.setSelectedIndex(4);
          } else {
            boolean itemFound = false;
            int index = 0;
            if (this.dialog.targetCombo.getItemCount() > 5) {
              for (int i = 5; i < this.dialog.targetCombo.getItemCount(); i++) {
                if (this.dialog.targetCombo.getItemAt(i).toString().
                    equalsIgnoreCase(dialog.davTable[linkList.getSelectedIndex()][4])) {
                  itemFound = true;
                  index = i;
                }
              }
            }
            if (itemFound) {
              this.dialog.targetCombo.setSelectedIndex(index);
            } else {
              this.dialog.targetCombo.addItem(dialog.davTable[linkList.getSelectedIndex()][4]);
              this.dialog.targetCombo.setSelectedIndex(
                  this.dialog.targetCombo.getItemCount() - 1);
            }
          }
        }
      }
    }

    /**
     * Goes back to current-page links by clearing the selection and reloading the list from
     * pageLinks.
     */
    void onClearClicked(ActionEvent e) {
      this.linkList.clearSelection();
      this.linkList.removeAll();
      this.linkList.setListData(this.dialog.pageLinks.toArray());
    }

    /**
     * Fetches the handler's rows again on each press and lists column 0 of each row. Because
     * davTable is replaced, indices from any earlier list no longer apply.
     */
    void onRefreshClicked(ActionEvent e) {
      dialog.davTable = dialog.commandHandler.getFormFields();
      Vector linkNames = new Vector();
      int listLength = Array.getLength(dialog.davTable);
      for (int i = 0; i < listLength; i++) {
        linkNames.add(dialog.davTable[i][0]);
      }
      this.linkList.setListData(linkNames);
    }

    //Called when the mouse enters a component.
    public void mouseEntered(MouseEvent e) {
      // The same hover styling as the dialog's side buttons, applied to the two buttons in this
      // panel.
      JToggleButton button = (JToggleButton) e.getComponent();
      if (!button.isSelected()) {
        button.setBackground(HOVER_BACKGROUND);
        button.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        button.setBorderPainted(true);
      }
    }

    public void mouseExited(MouseEvent e) {
      JToggleButton button = (JToggleButton) e.getComponent();
      if (!button.isSelected()) {
        button.setBackground(PANEL_BACKGROUND);
        button.setBorderPainted(false);
      }
    }

    /**
     * Resets both buttons, then gives the pressed one the pressed look and selects it; the panel's
     * ButtonGroup deselects the other.
     */
    public void mousePressed(MouseEvent e) {
      this.currentButton.setBorderPainted(false);
      this.webButton.setBorderPainted(false);

      this.currentButton.setBackground(PANEL_BACKGROUND);
      this.webButton.setBackground(PANEL_BACKGROUND);


      JToggleButton button = (JToggleButton) e.getComponent();
      button.setBackground(PRESSED_BACKGROUND);
      button.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
      button.setBorderPainted(true);
      button.setSelected(true);
    }

    //Called when the mouse button is released.
    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}

  }

  /**
   * Small modal dialog that edits the parent's targetUrl. OK copies the field back, and Cancel or
   * Escape leave it as it was.
   */
  static class ScreenTipDialog
      extends JDialog {
    GridBagLayout layout;
    JLabel messageLabel;
    JTextField nameField;
    JButton okButton;
    JButton cancelButton;

    final private HyperLinkDialog dialog;

    int mode;

    private ActionListener escapeListener;

    /**
     * The escape listener is made here, so initLayout can register it for the Escape key and reuse
     * it for the Cancel button.
     */
    public ScreenTipDialog(HyperLinkDialog dialog, JDialog parent) {
      super(parent);
      this.dialog = dialog;
      this.layout = new GridBagLayout();
      this.messageLabel = new JLabel();
      this.nameField = new JTextField();
      this.okButton = new JButton();
      this.cancelButton = new JButton();
      this.mode = 2;
      this.escapeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onCancelClicked(e);
        }
      };
    }

    /**
     * Fixes the size at 300 by 125, centres it with the same clamped arithmetic as the main
     * dialog, and fills the field from targetUrl as it is when this runs.
     */
    public void initLayout() {
      UIUtils.registerEscape(this, escapeListener);
      this.messageLabel.setText(Languages.getString(220));
      this.getContentPane().setLayout(this.layout);
      this.setTitle(Languages.getString(225));
      this.setModal(true);
      this.setResizable(false);
      this.setSize(new Dimension(300, 125));
      Toolkit tkQuestion = Toolkit.getDefaultToolkit();
      Dimension dmQuestion = tkQuestion.getScreenSize();
      Dimension pt = this.getSize();
      if (pt.height > dmQuestion.height) {
        pt.height = dmQuestion.height;
      }
      if (pt.width > dmQuestion.width) {
        pt.width = dmQuestion.width;
      }

      this.setLocation( (dmQuestion.width - pt.width) / 2,
                       (dmQuestion.height - pt.height) / 2);
      okButton.setText(Languages.getString(200));
      okButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOkClicked(e);
            }
          }
      );
      cancelButton.setText(Languages.getString(29));
      cancelButton.addActionListener(escapeListener);
      UIUtils.setButtonPrefSize(cancelButton, okButton);

      nameField.setMinimumSize(new Dimension(270, 21));
      nameField.setPreferredSize(new Dimension(270, 21));

      this.getContentPane().add(this.messageLabel,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));
      // The text field spans three columns on row 1, under the message label on row 0.
      this.getContentPane().add(this.nameField,
          new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
                                 GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE,
                                 new Insets(0, 0, 0, 0), 0, 0));

      JPanel buttonPanel = new JPanel();
      // Button order follows the same vendor check as the main dialog.
      if(System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0){
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalStrut(2));
        buttonPanel.add(okButton);
      } else {
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(2));
        buttonPanel.add(cancelButton);
      }

      // gridwidth and gridheight 0 equal REMAINDER, so the button panel is the last cell of row 2,
      // right-aligned.
      this.getContentPane().add(buttonPanel,
                                new GridBagConstraints(0, 2, 0, 0, 0.0, 0.0,
                                                       GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(4, 0, 0, 0), 0, 0));

      nameField.setText(dialog.targetUrl);

      this.okButton.setDefaultCapable(true);
      this.getRootPane().setDefaultButton(okButton);
      applyComponentNames();
    }

    public void applyComponentNames(){
      nameField.setName("JTextField1");
      okButton.setName("jbtnOk");
      cancelButton.setName("jbtnCancel");
    }

    /**
     * The only way the screen tip changes; the new text is what getTargetUrl returns afterwards.
     */
    void onOkClicked(ActionEvent e) {
      dialog.targetUrl = nameField.getText();
      this.dispose();
    }

    void onCancelClicked(ActionEvent e) {
      this.dispose();
    }

  }

  /**
   * Shared by the Escape key binding and the Cancel button; disposing without setting result
   * leaves it at 2.
   */
  private ActionListener escapeListener = new ActionListener(){
    public void actionPerformed(ActionEvent e){
      onCancelClicked(e);
    }
  };

  /**
   * Panel for mailto links: address and subject fields plus a list of known addresses. Each edit
   * or list choice rebuilds a mailto URL into the dialog's addressField.
   */
  static class EmailPanel
      extends JPanel {
    JLabel addressLabel;
    JTextField addressField;
    JLabel subjectLabel;
    JTextField subjectField;
    JLabel bodyLabel;
    JList emailList;

    final private HyperLinkDialog dialog;

    EmailPanel(HyperLinkDialog dialog) {
      this.dialog = dialog;
      this.addressLabel = new JLabel();
      this.addressField = new JTextField();
      this.subjectLabel = new JLabel();
      this.subjectField = new JTextField();
      this.bodyLabel = new JLabel();
      this.emailList = new JList();
    }

    /**
     * Fills the list with mailto hrefs from the page plus column-0 labels from the handler, and
     * builds the stacked label, field and list layout.
     */
    private void initLayout() throws Exception {
      // When the address or subject field loses focus, the dialog's address is rebuilt from both
      // fields, so typed edits reach it without a list selection.
      FocusAdapter fa = new FocusAdapter(){
        public void focusLost(FocusEvent fe){
          dialog.addressField.setText(buildMailto());
        }
      };
      addressField.addFocusListener(fa);
      subjectField.addFocusListener(fa);
      JScrollPane jsp = new JScrollPane(this.emailList);
      jsp.setPreferredSize(new Dimension(337, 104));
      this.addressLabel.setText(Languages.getString(67));
      this.setLayout(null);
      this.subjectLabel.setText(Languages.getString(235));
      this.bodyLabel.setText(Languages.getString(210));
      this.emailList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Reloads the handler rows and adds their column-0 labels to mailtoLinks. The list then
      // mixes labels and raw mailto URLs, sorted together by the TreeSet.
      dialog.emailTable = dialog.commandHandler.getFormValues();
      for (int i = 0; i < dialog.emailTable.length; i++) {
        this.dialog.mailtoLinks.add(dialog.emailTable[i][0]);
      }
      this.emailList.setListData(this.dialog.mailtoLinks.toArray());
      this.emailList.addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              onListSelected(e);
            }
          }
      );
      this.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.addressLabel, gridBagConstraints);
      this.add(this.addressField, gridBagConstraints);

      gridBagConstraints.insets.top = 12;

      this.add(this.subjectLabel, gridBagConstraints);
      gridBagConstraints.insets.top = 0;
      this.add(this.subjectField, gridBagConstraints);

      gridBagConstraints.insets.top = 12;
      this.add(this.bodyLabel, gridBagConstraints);
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets.top = 0;
      this.add(jsp, gridBagConstraints);
      applyComponentNames();
    }
    public void applyComponentNames(){
      addressField.setName("jtxtAddress");
      subjectField.setName("jtxtSubject");
      emailList.setName("jList1");
    }


    /**
     * Clears both fields, then searches emailTable for a row whose column 0 equals the selection,
     * ignoring case. A match is parsed from its column-1 URL; otherwise the selected entry is
     * itself a mailto URL. With three rows the index goes from -1 through 0, 1 and 2, and stops at
     * the first match.
     */
    public void onListSelected(ListSelectionEvent e) {
      this.addressField.setText("");
      this.subjectField.setText("");
      int index = -1;
      boolean itemFound = false;
      while (index < dialog.emailTable.length - 1 && !itemFound) {
        index++;
        if (dialog.emailTable[index][0].
            equalsIgnoreCase( (String) this.emailList.getSelectedValue())) {
          itemFound = true;
        }
      }
      if (itemFound) {
        parseMailto(this.dialog.emailTable[index][1]);
      } else {
        parseMailto( (String) this.emailList.getSelectedValue());
      }
      // Rebuilds the URL from the fields just filled, so the dialog address is normalised, for
      // example with the subject re-encoded.
      this.dialog.addressField.setText(buildMailto());
    }

    //parse additional mailto html attribute
    public void parseMailto(String url) {
      if (url.toLowerCase().indexOf("?subject=") != -1) {
        this.subjectField.setText(URLDecoder.decode(
            url.
            substring(url.toLowerCase().
                      indexOf("=",
                              url.toLowerCase().indexOf("?subject=")) + 1,
                      url.length())));
        this.addressField.setText(url.substring(url.indexOf(":") + 1,
                                  url.toLowerCase().indexOf("?",
            url.toLowerCase().indexOf("?subject="))));
      } else {
        this.addressField.setText(url.substring(url.indexOf(":") + 1,
                                  url.length()));
      }
      // Copies only the bare address into the dialog field; callers such as onListSelected and
      // showUrl then overwrite it with a full URL.
      this.dialog.addressField.setText(this.addressField.getText());
    }

    //build a mailto html anchor out of the dialog box data
    public String buildMailto() {
      // Returns "" when the address field is empty. With an empty subject it returns "mailto:"
      // plus the address; otherwise the subject is encoded by UrlUtils.encode and added as
      // "?subject=".
      String mailto = new String();

      if (!this.addressField.getText().equals("")) {
        if (this.subjectField.getText().equals("")) {
          mailto = "mailto:" + this.addressField.getText();
        } else {
          String subject = UrlUtils.encode(this.subjectField.getText(),false);
          mailto = "mailto:" + this.addressField.getText() +
              "?subject=" + subject;
        }
      }
      return mailto;
    }

  }




  /**
   * Lists the anchor names found in the document; choosing one puts "#name" into the dialog's
   * addressField.
   */
  public static class AnchorPanel
      extends JPanel
      implements ListSelectionListener {
    JLabel headingLabel;
    JList anchorList;

    final private HyperLinkDialog dialog;

    public AnchorPanel(HyperLinkDialog dialog) {
      this.dialog = dialog;
      this.headingLabel = new JLabel();
      this.anchorList = new JList();
    }

    /**
     * The list data is an array copy of anchorNames in the set's sorted order, which is what lets
     * selectAnchor find positions by walking the same set.
     */
    private void initLayout() throws Exception {
      this.headingLabel.setText(Languages.getString(222));
      this.anchorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.setLayout(null);
      this.anchorList.setListData(this.dialog.anchorNames.toArray());
      this.anchorList.addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              // Each selection change rebuilds the address, and a cleared selection gives "".
              dialog.addressField.setText(buildAnchor());
            }
          }
      );
      JScrollPane jsp = new JScrollPane(this.anchorList);
      // A preferred size of 0 lets the GridBag weights set the list's size.
      jsp.setPreferredSize(new Dimension(0, 0));
      this.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.headingLabel, gridBagConstraints);
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      this.add(jsp, gridBagConstraints);
      applyComponentNames();
    }

    public void applyComponentNames(){
      anchorList.setName("jList1");
    }

    /**
     * Returns "#" plus the selected name, or "" when nothing is selected.
     */
    public String buildAnchor() {
      String anchor = new String();

      if (this.anchorList.getSelectedValue() != null) {
        anchor = "#" + this.anchorList.getSelectedValue().toString();
      }
      return anchor;
    }

    /**
     * Drops the first character, the "#", then walks anchorNames in sorted order to find the list
     * position. With names a, intro and top, "#top" selects index 2. An unknown name leaves the
     * current selection unchanged.
     */
    public void selectAnchor(String anchor) {
      String anchName = anchor.substring(1);
      int index = 0;
      if (!this.dialog.anchorNames.isEmpty()) {
        for (Object name : this.dialog.anchorNames) {
          if (name.toString().equals(anchName)) {
            this.anchorList.setSelectedIndex(index);
            break;
          }
          index++;
        }
      }
    }

    /**
     * Builds the same "#name" address as the list's anonymous listener does.
     */
    public void valueChanged(ListSelectionEvent e) {
      this.dialog.addressField.setText(this.buildAnchor());
    }
  }

}
