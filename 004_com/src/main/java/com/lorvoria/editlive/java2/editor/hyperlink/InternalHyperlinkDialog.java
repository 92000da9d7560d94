/*
 * Builds a modal Swing dialog that creates or edits one hyperlink. A column of toggle buttons on
 * the left picks a source card: links already in the document or predefined links, email
 * addresses, places in the document such as headings and named anchors, a WebDAV repository
 * browser, or extra components loaded by reflection. Each card writes its chosen link into the one
 * shared address field. The constructor scans the edited document's body for anchors, headings and
 * hrefs before the cards are built, because each card copies those collections into its list.
 * After the modal dialog closes, the caller reads getOption and getAttributeMap, which assembles
 * href, title and target.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.webdav.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HyperlinkDialog;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.ImageSelectorButtonMouseListener;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

/**
 * Hyperlink Dialog
 *
 */

public class InternalHyperlinkDialog extends JDialog implements ActionListener, ListSelectionListener, HyperlinkDialog {

    private static final Log log = LogFactory.getLog(InternalHyperlinkDialog.class);

    /**
     * Card names under which the built-in panels are registered in switchPanel. Every
     * switchLayout.show call must use the same strings; the WebDAV handler passes the literal
     * "dav", which has to stay equal to DAV_ID.
     */
    private static final String ANCHOR_ID    = "anchor";
    private static final String WEB_ID   = "web";
    private static final String EMAIL_ID = "email";
    private static final String DAV_ID   = "dav";

    /**
     * Result read by getOption. Only the OK handler changes it, so leaving the dialog by Cancel,
     * Escape or the window's close control reports CANCEL_OPTION.
     */
    int option = JOptionPane.CANCEL_OPTION;

    /**
     * Preferred size shared by the web page, email and anchor cards, so the card area keeps one
     * size when the user switches sources.
     */
    private static final Dimension PREFERRED_PANE_SIZE = new Dimension(340, 220);

    // CardLayout switch
    JPanel switchPanel;
    /**
     * Shows one source card at a time inside switchPanel. Cards are keyed by the *_ID constants,
     * by "blank", or by the fully qualified class name of an extra component.
     */
    private CardLayout switchLayout;
    /**
     * Held as Object and cast to WebDAVBrowser where it is used. It stays null when no repository
     * is configured, and valueChanged compares event sources against it.
     */
    private Object browser; // WebDAVBrowser


    JPanel sidePanel;
    /**
     * Right-hand area beside the cards. It shows either the "target" card (target label and combo)
     * or an empty "blank" card; the target card exists only when createTargetFrameBox ran.
     */
    JPanel auxPanel;
    private CardLayout auxLayout;
    /**
     * The four built-in source buttons all join buttonGroup1, so at most one is selected at a
     * time; getTarget and getAttributeMap test their selection state to decide how the link is
     * built.
     */
    private final JToggleButton jbtnWebDAV = new JToggleButton();
    final JToggleButton         jbtnPage   = new JToggleButton();
    private final JToggleButton jbtnEmail  = new JToggleButton();
    private final JToggleButton jbtnAnchor = new JToggleButton();
    private final ButtonGroup buttonGroup1 = new ButtonGroup();
    private final WebPagePanel  webPanel      = new WebPagePanel();
    private final AnchorPanel   anchorPanel   = new AnchorPanel();
    private final EmailPanel    emailPanel    = new EmailPanel();
    /**
     * Applied as preferred, minimum, maximum and actual size of each built-in button, so every
     * button in the side column has the same footprint.
     */
    private final Dimension     prefButtonSize = new Dimension(85, 75);
    private final JPanel                     spacer  = new JPanel();

    final JLabel   lblAddress      = new JLabel(Languages.getString(14));
    private final JTextField txtAddress    = JComponentFactory.createTextField("txtAddress", 
        "http://", lblAddress);

    /**
     * Extra dialog components in creation order. The source handlers walk this list to switch
     * every extra component inactive when another source is chosen.
     */
    private final ArrayList hdcArray = new ArrayList();// of Extra dialog components

    /**
     * Editor pane whose document is scanned for links and bookmarks. Its selection at construction
     * time decides whether the display text stays editable.
     */
    final JTextPane htmlPane;
    /**
     * TreeSet keeps the non-mailto hrefs found in the document sorted and free of duplicates;
     * WebPagePanel lists them in its current-document mode.
     */
    final Set linksInDocumentList = new TreeSet();
    /**
     * Kept in document order. It holds Bookmark objects for headings and for anchors with an id or
     * name, plus raw id values added by addIDHeading, so entries are not all of one type.
     */
    final LinkedList anchorsInDocumentList = new LinkedList();
    /**
     * Sorted set of mailto hrefs from the document that are not predefined. EmailPanel.jbInit
     * later adds the display names of the predefined entries, so both appear in one list.
     */
    final Set emailsInDocumentList = new TreeSet();

    final JLabel        lblLinkTo            = new JLabel();
    final JLabel        lblText              = new JLabel();
    final JTextField    jtxtDisplayText      = JComponentFactory.createTextField();
    final JButton       jbtnScreenTip        = new JButton();
    final JButton       jbtnCancel           = new JButton();
    final JButton       jbtnOk               = new JButton();
    /**
     * Value for the title attribute. ScreenTipDialog edits it, and a predefined link can set it.
     * An empty string means updateLinkAttributes removes the title attribute.
     */
    String screenTipStr = "";

    /**
     * Source of the configuration, the predefined link and email lists, the charset, the page URL
     * and the extra components.
     */
    final EditorCommandHandler edCommand;
    //--------------------------------------------------------- // Target Panel
    final JComboBox     jComboTarget         = new JComboBox();
    /**
     * Rows of the predefined link list as WebPagePanel reads them: index 0 is the text shown in
     * the list, 1 the address, 2 the title and 3 the target. Filled only when the predefined-links
     * mode button is pressed.
     */
    String [][] predefinedHyperlinks;
    /**
     * Rows of the predefined email list: index 0 is the name shown in the list and index 1 is the
     * mailto link used when that name is picked.
     */
    String [][] predefinedMailTos;
    /**
     * Mailto links of the predefined entries. While the document is scanned, hrefs equal to one of
     * these are kept out of emailsInDocumentList, so a predefined address is not listed a second
     * time under its raw href.
     */
    private final Set predefinedMailLinks = new HashSet();
    final JSeparator    jSeparator1          = new JSeparator();
    final JSeparator    jSeparator2          = new JSeparator();
    final JLabel        lblTarget            = new JLabel();

    /**
     * Shared cancel action used both by the Cancel button and by the Escape key registration, so
     * both ways of leaving run the same dispose path.
     */
    private final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            jbtnCancel_actionPerformed(e);
        }
    };

    //---------------------------------------------------------
    private final HashMap customComponents = new HashMap();
    /**
     * Attributes of the link being built. updateLinkAttributes overwrites href and adds or removes
     * title and target. Any other keys supplied through setAttributeMap are left untouched and
     * returned along with them.
     */
    private HashMap<String,Object> linkAttributes = new HashMap<String,Object>();

    /**
     * Passed to BookmarkUtils when a bookmark has to be inserted into the document for a chosen
     * heading.
     */
    private final DocumentModifier _documentModifier;
    /**
     * Mouse listener shared by every side-column button, including the extra components' buttons.
     * The Runnable it is given resets the look of the four built-in buttons.
     */
    private final ImageSelectorButtonMouseListener imageSelectorButtonMouseListener;
    /**
     * Stays null when strict XHTML filtering is configured, because no target box is built in that
     * mode.
     */
    Box _targetFrameBox;

    /**
     * Basic Constructor.
     * @param owner - some parent frame.
     */
    public InternalHyperlinkDialog(final Frame owner, final DocumentModifier modifier, final JTextPane hPane, final EditorCommandHandler edComm) {
        // The three fields are assigned before anything else because populateLists and jbInit both
        // read htmlPane and edCommand.
        super(owner);
        _documentModifier = modifier;
        edCommand = edComm;
        htmlPane = hPane;

        // Image selector listening.
        final Runnable changeState = new Runnable() {
            // Resets all four built-in buttons to the unselected look, with no border and the
            // normal background. When it runs is decided by ImageSelectorButtonMouseListener.
            public void run() {
                jbtnPage.setBorderPainted(false);
                jbtnEmail.setBorderPainted(false);
                jbtnAnchor.setBorderPainted(false);
                jbtnWebDAV.setBorderPainted(false);
                jbtnPage.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnEmail.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnAnchor.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnWebDAV.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        };
        imageSelectorButtonMouseListener = new ImageSelectorButtonMouseListener(changeState);

        // populateLists must run first: each card's jbInit copies the collected lists into its
        // JList, and sets filled later would not show. An exception from either call is printed
        // and swallowed, which can leave the dialog only partly built.
        try {
            populateLists();
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * jbInit
     */
    private void jbInit() {
        log.debug("beginning init");
        JComponentFactory.registerEscape(this, cancelListener);

        // The selection is captured before any component takes focus; selectionSize later decides
        // whether the display text field stays editable.
        final int selectionStart = this.htmlPane.getSelectionStart();
        final int selectionEnd = this.htmlPane.getSelectionEnd();
        final int selectionSize = selectionEnd - selectionStart;

        setModal(true);
        setResizable(false);
        // A preferred width of 0 stops the text fields from widening the dialog to fit their
        // content; the HORIZONTAL fill of their grid cells stretches them afterwards.
        this.txtAddress.setPreferredSize(
            new Dimension(0, (int) this.txtAddress.getPreferredSize().getHeight()));
        this.jtxtDisplayText.setPreferredSize(
            new Dimension(0, (int) this.jtxtDisplayText.getPreferredSize().getHeight()));

        this.switchLayout = new CardLayout();
        // switchPanel is added to the content pane here and again below with GridBag constraints;
        // re-adding a component to the same container replaces its earlier placement.
        this.switchPanel = new JPanel(this.switchLayout);
        getContentPane().add(this.switchPanel);

        this.auxLayout = new CardLayout();
        this.auxPanel = new JPanel(this.auxLayout);
        final XMLConfig config = edCommand.getConfig();
        // The target card is built unless htmlFilter.xhtmlStrict is "true" (ignoring case). In
        // strict mode auxPanel holds only the "blank" card, and the show call for "target" below
        // changes nothing, so the blank card stays in view.
        if(!"true".equalsIgnoreCase(config.getItem("htmlFilter.xhtmlStrict"))){// no target frames in strict XHTML
            createTargetFrameBox();
        }
        // Added after the target box, so when the target card exists it is the first card and is
        // shown by default.
        this.auxPanel.add(new JPanel(), "blank");
        getContentPane().add(this.auxPanel);
        this.auxLayout.show(this.auxPanel, "target");

        // Each built-in card is built and registered only when its config flag is not "false". The
        // same three checks decide below whether its side button is added, so a button never
        // switches to a card that was not registered.
        if (isHyperlinkListEnabled()){
            this.webPanel.jbInit();
            this.switchPanel.add(this.webPanel, WEB_ID);
        }
        if(isPlacesInDocumentListEnabled()){
            this.anchorPanel.jbInit();
            this.switchPanel.add(this.anchorPanel, ANCHOR_ID);
        }
        if(isMailtoListEnabled()){
            this.emailPanel.jbInit();
            this.switchPanel.add(this.emailPanel, EMAIL_ID);
        }

        this.sidePanel = new JPanel();
        this.sidePanel.setBackground(UIUtils.BTN_NORMAL_BG);
        this.sidePanel.setBorder(new BevelBorder(BevelBorder.LOWERED, UIUtils.PANEL_HIGHLIGHT, UIUtils.BTN_NORMAL_BG, UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));

        this.jbtnPage.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        // Under the Windows look and feel the button stops filling its content area and becomes
        // opaque, so the colour set with setBackground is what shows; the same pattern repeats for
        // every source button.
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
             this.jbtnPage.setContentAreaFilled(false);
             this.jbtnPage.setOpaque(true);
        }
        this.jbtnPage.setBorderPainted(true);
        this.jbtnPage.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.jbtnPage.setHorizontalTextPosition(SwingConstants.CENTER);
        this.jbtnPage.setText(Languages.getString(4));
        // The page button starts with the selected look, and the others start with the normal
        // background. selectToggleButton applies the final look once the default source is known.
        this.jbtnPage.setBackground(UIUtils.BTN_SELECTED_BG);
        // A failed icon load is logged and the button keeps only its text; the dialog is still
        // built.
        try {
            this.jbtnPage.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/existing_file_32.png")));
        } catch (Exception e) {
            log.error("Failed to load web page image.",e);
        }
        this.jbtnPage.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnPage_actionPerformed(e);
            }
        });
        this.jbtnPage.addMouseListener(this.imageSelectorButtonMouseListener);

        jbtnEmail.setText(Languages.getString(8));
        jbtnEmail.setBackground(UIUtils.BTN_NORMAL_BG);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnEmail.setContentAreaFilled(false);
            jbtnEmail.setOpaque(true);
        }
        jbtnEmail.setBorderPainted(false);
        jbtnEmail.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnEmail.setHorizontalTextPosition(SwingConstants.CENTER);
        try {
            jbtnEmail.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/email_address_32.png")));
        } catch (Exception e) {
            log.error("Failed to load email image.",e);
        }
        jbtnEmail.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnEmail_actionPerformed(e);
            }
        });
        jbtnEmail.addMouseListener(this.imageSelectorButtonMouseListener);

        this.jbtnAnchor.setText(Languages.getString(5));
        this.jbtnAnchor.setBorderPainted(false);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            this.jbtnAnchor.setContentAreaFilled(false);
            this.jbtnAnchor.setOpaque(true);
        }
        this.jbtnAnchor.setBorder(BorderFactory.createLoweredBevelBorder());
        this.jbtnAnchor.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.jbtnAnchor.setHorizontalTextPosition(SwingConstants.CENTER);
        try {
            this.jbtnAnchor.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/current_32.png")));
        } catch (Exception e) {
            log.error("Failed to load anchor image.",e);
        }
        this.jbtnAnchor.setActionCommand("<html>  <p align=center><font color=white size=2 face=\"Control\">Places in Document</font>");
        this.jbtnAnchor.setBackground(UIUtils.BTN_NORMAL_BG);
        this.jbtnAnchor.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnAnchor_actionPerformed(e);
            }
        });
        this.jbtnAnchor.addMouseListener(this.imageSelectorButtonMouseListener);

        this.jbtnWebDAV.addMouseListener(this.imageSelectorButtonMouseListener);
        this.jbtnWebDAV.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnWebDAV_actionPerformed(e);
            }
        });
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            this.jbtnWebDAV.setContentAreaFilled(false);
            this.jbtnWebDAV.setOpaque(true);
        }

        try {
            this.jbtnWebDAV.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png")));
        } catch (Exception e) {
            log.error("Failed to load web dav image.", e);
        }
        this.jbtnWebDAV.setHorizontalTextPosition(SwingConstants.CENTER);
        this.jbtnWebDAV.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.jbtnWebDAV.setBorderPainted(false);
        this.jbtnWebDAV.setBorder(BorderFactory.createLoweredBevelBorder());
        this.jbtnWebDAV.setBackground(UIUtils.BTN_NORMAL_BG);
        this.jbtnWebDAV.setText(Languages.getString(7));

        // The same Dimension is used for preferred, maximum, minimum and actual size, so GridBag
        // cannot grow or shrink any one source button.
        this.jbtnPage.setPreferredSize(this.prefButtonSize);
        this.jbtnEmail.setPreferredSize(this.prefButtonSize);
        this.jbtnAnchor.setPreferredSize(this.prefButtonSize);
        this.jbtnWebDAV.setPreferredSize(this.prefButtonSize);

        this.jbtnPage.setMaximumSize(this.prefButtonSize);
        this.jbtnEmail.setMaximumSize(this.prefButtonSize);
        this.jbtnAnchor.setMaximumSize(this.prefButtonSize);
        this.jbtnWebDAV.setMaximumSize(this.prefButtonSize);

        this.jbtnPage.setMinimumSize(this.prefButtonSize);
        this.jbtnEmail.setMinimumSize(this.prefButtonSize);
        this.jbtnAnchor.setMinimumSize(this.prefButtonSize);
        this.jbtnWebDAV.setMinimumSize(this.prefButtonSize);

        this.jbtnPage.setSize(this.prefButtonSize);
        this.jbtnEmail.setSize(this.prefButtonSize);
        this.jbtnAnchor.setSize(this.prefButtonSize);
        this.jbtnWebDAV.setSize(this.prefButtonSize);

        // Side column layout: gridwidth REMAINDER puts each button on its own row, and weighty 0
        // keeps the buttons at their own height. The filler added at the end of jbInit takes the
        // spare height instead.
        this.sidePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0D;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;

        if (isHyperlinkListEnabled()){
            this.sidePanel.add(this.jbtnPage, gbc);
        }
        if (isMailtoListEnabled()){
            this.sidePanel.add(this.jbtnEmail, gbc);
        }
        if (isPlacesInDocumentListEnabled()){
            this.sidePanel.add(this.jbtnAnchor, gbc);
        }

        // Repositories are read from the "hyperlinks.webdav" config entries relative to the page
        // URL. The WebDAV card and button exist only when at least one repository was found.
        final WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(edCommand.getConfig(), "hyperlinks.webdav", edCommand.getPageURL());
        if (repositoryLoader.hasRepositories()){
            // These assignments set static fields, so the HTTP client and the extra request header
            // apply to every use of WebdavSession and WebdavResource in the process, not just this
            // dialog.
            WebdavSession.client = EditorCommandHandler.getHttpClient();
            WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "hyperlink");
            final WebDAVBrowser browser = new WebDAVBrowser("", null, null, null, null);
            browser.setName("WebDAVBrowser");
            this.browser = browser;
            // The dialog listens for selections in the browser; valueChanged copies the chosen URL
            // into the address field.
            browser.setListSelectionListener(this);
            repositoryLoader.load(browser);
            
            this.switchPanel.add((Component) this.browser, DAV_ID);
            this.sidePanel.add(this.jbtnWebDAV, gbc);
        }

        //Make sure there's something to display on the right 
        if(this.switchPanel.getComponentCount() == 0){
            final Component blankLabel = Box.createRigidArea(new Dimension(337, 50));
            this.switchPanel.add(blankLabel, "blank");
        }

        // Group membership makes selection exclusive among the built-in buttons; each extra
        // component's button joins the same group in createHyperlinkDialogComponents.
        this.buttonGroup1.add(this.jbtnEmail);
        this.buttonGroup1.add(this.jbtnAnchor);
        this.buttonGroup1.add(this.jbtnPage);
        this.buttonGroup1.add(this.jbtnWebDAV);
        log.debug("Default components created");
        getContentPane().setLayout(null);
        setModal(true);
        setTitle(Languages.getString(271));
        this.lblText.setText(Languages.getString(242));
        this.jbtnScreenTip.setText(Languages.getString(273));
        this.jbtnScreenTip.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnScreenTip_actionPerformed(e);
            }
        });
        this.jbtnCancel.setText(Languages.getString(29));
        this.jbtnCancel.addActionListener(this.cancelListener);
        this.jbtnOk.setText(Languages.getString(200));
        this.jbtnOk.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnOk_actionPerformed(e);
            }
        });
        JComponentFactory.setButtonPrefSize(this.jbtnOk, this.jbtnCancel);
        final JComponent buttons = JComponentFactory.createButtonPanel(this.jbtnOk, this.jbtnCancel);
        buttons.setName("buttons");
        this.lblTarget.setText(Languages.getString(241));

        this.jSeparator2.setOrientation(SwingConstants.VERTICAL);

        this.jComboTarget.setEditable(true);
        this.jComboTarget.getEditor().getEditorComponent().setName("jComboTargetEditField");

        // Items must stay in this order: getTarget, setTarget and WebPagePanel map indices 0 to 4
        // to "", "_self", "_top", "_blank" and "_parent". The combo is editable, so a typed frame
        // name that is not in the list gives index -1, and getTarget then returns the typed text.
        this.jComboTarget.addItem(Languages.getString(1));
        this.jComboTarget.addItem(Languages.getString(217));
        this.jComboTarget.addItem(Languages.getString(258));
        this.jComboTarget.addItem(Languages.getString(116));
        this.jComboTarget.addItem(Languages.getString(203));

        JComponentFactory.setPrefSize(this.jComboTarget, jbtnScreenTip, 
            UIUtils.BUTTON_SIZE, true, false);
            
        // defaultSelected
        if(isHyperlinkListEnabled()){
            selectToggleButton(jbtnPage);
        }else if(isMailtoListEnabled()){
            selectToggleButton(jbtnEmail);
        }else if(isPlacesInDocumentListEnabled()){
            selectToggleButton(jbtnAnchor);
        }else if(repositoryLoader.hasRepositories()){
            selectToggleButton(jbtnWebDAV);
        }
        
        this.jbtnOk.setDefaultCapable(true);
        getRootPane().setDefaultButton(this.jbtnOk);

        // The character at the selection start is checked first. If it is not an image, each
        // position in the selection is tested; for example a selection of 5 starting at offset 10
        // tests offsets 10 to 14. An empty selection checks only the start position.
        boolean isImage = false;
        if (((StyledDocument) htmlPane.getDocument()).getCharacterElement(htmlPane.getSelectionStart())
                .getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.IMG){
            for (int i = 0; i < selectionSize; i++) {
                final AttributeSet attr = ((StyledDocument) htmlPane.getDocument()).getCharacterElement(htmlPane.getSelectionStart() + i)
                        .getAttributes();
                if (attr.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
                    isImage = true;
                    break;
                }
            }
        } else {
            isImage = true;
        }

        // the display text can't be edited for images or long selections
        if (isImage || selectionSize > 37) {
            this.jtxtDisplayText.setEnabled(false);
            final Color disabledColor = new Color(192,192,192);
            this.jtxtDisplayText.setBackground(disabledColor);
        }

        getContentPane().setLayout(new GridBagLayout());

        // From here one constraints object is changed between adds, so each component inherits
        // every field set for the one before it unless that field is overwritten; changing a value
        // here also affects every later add that does not reset it.
        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridheight = 5;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 20;
        getContentPane().add(this.sidePanel, gbc);

        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.right = 12;
        getContentPane().add(this.lblLinkTo, gbc);

        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        getContentPane().add(this.jSeparator1, gbc);

        // Row 0 puts the display text label in the top row, above the field added next.
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        getContentPane().add(this.lblText, gbc);

        gbc.gridy = 1;
        gbc.insets.top = 0;
        getContentPane().add(this.jtxtDisplayText, gbc);

        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        getContentPane().add(this.spacer, gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 12;
        gbc.insets.right = 20;
        getContentPane().add(this.jbtnScreenTip, gbc);

        gbc.weightx = 1.0;
        gbc.insets.top = 14;
        gbc.insets.left = 8;
        gbc.insets.bottom = 14;
        getContentPane().add(this.jSeparator2, gbc);

        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        // The card area spans three columns and two rows with BOTH fill, so whichever card is
        // showing takes that whole block.
        getContentPane().add(this.switchPanel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets.left = 12;
        gbc.insets.right = 20;
        // weighty 1.0 lets the target area take spare vertical space, and NORTH anchoring keeps
        // the label and combo at its top.
        getContentPane().add(this.auxPanel, gbc);

        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 8;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        getContentPane().add(this.lblAddress, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(this.txtAddress, gbc);

        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;
        // gridheight REMAINDER closes the last row; the OK/Cancel panel sits at the line end with
        // NONE fill, so it keeps its packed size.
        getContentPane().add(buttons, gbc);

        // Reset Gridbag constraints for extra components
        final GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.weightx = 1.0D;
        gbc2.weighty = 0.0D;
        gbc2.fill = GridBagConstraints.BOTH;

        // Extra component buttons are added after the built-in ones and before the filler, so they
        // appear below them in the column.
        createHyperlinkDialogComponents(gbc2);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0D;
        gbc.weighty = 1.0D;
        gbc.fill = GridBagConstraints.BOTH;
        // The zero-size filler with weighty 1.0 is added last, so it takes all spare height and
        // keeps every button packed at the top of the side column.
        final JPanel space = new JPanel();
        space.setPreferredSize(new Dimension(0, 0));
        space.setOpaque(false);
        this.sidePanel.add(space, gbc);
        // pack sizes the dialog to its content once every component has been added; positioning
        // follows, once the packed size is known.
        pack();
        JComponentFactory.positionDialog(this);
        setNames();
        
        this.txtAddress.requestFocus();
        log.debug("Hyperlink Dialog init complete");
    }
    
    /**
     * Builds the target card: label above the editable combo, left aligned, with vertical glue
     * below so both stay at the top. It is registered in auxPanel under "target".
     */
    private void createTargetFrameBox() {
        this._targetFrameBox = Box.createVerticalBox();
        this._targetFrameBox.setName("pTemp");
        this.lblTarget.setText(Languages.getString(241));
        this.lblTarget.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.jComboTarget.setAlignmentX(Component.LEFT_ALIGNMENT);
        this._targetFrameBox.add(this.lblTarget);
        this._targetFrameBox.add(this.jComboTarget);
        this._targetFrameBox.add(Box.createVerticalGlue());
        this.auxPanel.add(this._targetFrameBox, "target");
    }

    /**
     * doClick fires the button's action listeners, so the matching handler switches cards, resets
     * the other buttons and deactivates extra components. The selected look is applied afterwards
     * because the handlers reset the other buttons but leave the clicked one's look alone.
     */
    private void selectToggleButton(final JToggleButton curButton) {
        curButton.doClick();
        curButton.setBackground(UIUtils.BTN_SELECTED_BG);
        curButton.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        curButton.setBorderPainted(true);
    }

    private void createHyperlinkDialogComponents(final GridBagConstraints gbc2) {
        // Map keys are Class objects and values are Object[] parameter arrays. Each class needs a
        // public constructor taking a single Object[]; the array is wrapped in an outer Object[]
        // so reflection passes it as that one argument instead of spreading its elements.
        final Map dialogComponents = this.edCommand.getHyperlinkDialogComponents();
        if (!dialogComponents.isEmpty()) {
            log.debug("Creating extra dialog components");

        // A class that fails to load, construct or register is printed and skipped; the loop goes
        // on with the next class.
        for (final Object o : dialogComponents.keySet()) {//Iterate and instantiate
            final Class hdcClass = (Class) o;//one of the components to load
            try {
            final Class[] cs = new Class[1];
            cs[0] = Object[].class;
            final Constructor con = hdcClass.getConstructor(cs);//constructor taking the component's parameters
            final HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) con.newInstance(new Object[]{
                (Object[]) dialogComponents.get(hdcClass)//the array of parameters
            });//the HyperlinkDialogcomponent
            log.debug("Created component: "+hdcClass.getName());
            this.hdcArray.add(hdc);
            // Gives the component a reference back to this dialog. It is set before the
            // component's button text, icon and card are asked for.
            hdc.setHyperlinkDialog(this);
            final JToggleButton btn = new JToggleButton();
            btn.setText(hdc.getButtonText());
            btn.setIcon(hdc.getButtonImage());
            btn.setPreferredSize(this.prefButtonSize);
            btn.addMouseListener(this.imageSelectorButtonMouseListener);
            btn.setHorizontalTextPosition(SwingConstants.CENTER);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
            btn.setBorderPainted(false);
            btn.setBorder(BorderFactory.createLoweredBevelBorder());
            UIUtils.setToggleButtonBackground(btn);
            this.buttonGroup1.add(btn);
            // Mirrors the built-in handlers: it resets the other buttons' look, shows the blank
            // aux card so no target combo is offered, shows the card registered under the class
            // name, deactivates every other extra component and then activates this one.
            btn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final JToggleButton jtb = (JToggleButton)e.getSource();
                for (final Enumeration enumerator = InternalHyperlinkDialog.this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
                    final JToggleButton jtb2 = (JToggleButton)enumerator.nextElement();

                    if (jtb == jtb2) {
                        continue;
                    }
                    jtb2.setBorderPainted(false);
                    jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                }
                jtb.setSelected(true);

                InternalHyperlinkDialog.this.auxLayout.show(InternalHyperlinkDialog.this.auxPanel, "blank");//no right panel for extra components
                InternalHyperlinkDialog.this.switchLayout.show(InternalHyperlinkDialog.this.switchPanel, hdcClass.getName());

                // Set every other component in the array inactive
                for (final Iterator hdcIter = InternalHyperlinkDialog.this.hdcArray.iterator(); hdcIter.hasNext(); ) {
                    final HyperlinkDialogComponent temp = (HyperlinkDialogComponent) hdcIter.next();
                    if (temp != hdc) {
                        temp.setActive(false);
                    }
                }
                // Activate the current component.
                hdc.setActive(true);
            }
            });
            // customComponents maps each button to its component; getAttributeMap looks the
            // component up by the selected button, and dispose calls cleanUp on every value. The
            // card name is the class name, and map keys are unique, so each class has one card.
            this.sidePanel.add(btn, gbc2);//add the button for the new component
            this.customComponents.put(btn, hdc);
            this.switchPanel.add(hdc.getJComponent(), hdcClass.getName());//add the component
                }catch(final Exception e){
                    e.printStackTrace();
                }
            }
            log.debug("All components created");
        }
    }

    /**
     * Each of the three list checks is true unless its config item equals "false" ignoring case,
     * so a missing item counts as enabled. A null config makes all three false.
     */
    private boolean isHyperlinkListEnabled(){
        return (this.edCommand.getConfig() != null && !("false".equalsIgnoreCase(this.edCommand.getConfig().getItem("hyperlinks.hyperlinkList.enabled"))));
    }
    private boolean isMailtoListEnabled(){
        return (this.edCommand.getConfig() != null && !("false".equalsIgnoreCase(this.edCommand.getConfig().getItem("hyperlinks.mailtoList.enabled"))));
    }

    private boolean isPlacesInDocumentListEnabled(){
        return (this.edCommand.getConfig() != null && !("false".equalsIgnoreCase(this.edCommand.getConfig().getItem("hyperlinks.placesInDocumentList.enabled"))));
    }

    /**
     * Gives the main components fixed names; anything that looks components up by name depends on
     * these strings.
     */
    public void setNames() {
        this.switchPanel.setName("switchPanel");
        this.sidePanel.setName("sidePanel");
        this.auxPanel.setName("auxPanel");
        this.jbtnWebDAV.setName("jbtnWebDAV");
        this.jbtnPage.setName("jbtnPage");
        this.jbtnEmail.setName("jbtnEmail");
        this.jbtnAnchor.setName("jbtnAnchor");
        this.webPanel.setName("webPanel");
        this.anchorPanel.setName("anchorPanel");
        this.emailPanel.setName("emailPanel");
        this.spacer.setName("spacer");
        this.txtAddress.setName("txtAddress");
        this.jtxtDisplayText.setName("jtxtDisplayText");
        this.jbtnScreenTip.setName("jbtnScreenTip");
        this.jbtnCancel.setName("jbtnCancel");
        this.jbtnOk.setName("jbtnOk");
        this.jComboTarget.setName("jComboTarget");
        this.jSeparator1.setName("jSeparator1");
        this.jSeparator2.setName("jSeparator2");

    }
  
    /**
     * Load up the links in the document.
     * Load pre-defined links from config file.
     */
    private void populateLists() {
        
        // The predefined mail links are collected before the document scan, because
        // addAnchorBookmark checks this set to keep predefined hrefs out of the email list. A null
        // list would throw here, and the constructor would swallow the exception.
        this.predefinedMailTos = this.edCommand.getPredefinedEmailList();
        for (final String[] predefinedMailTo : this.predefinedMailTos) {
            this.predefinedMailLinks.add(predefinedMailTo[1]);
        }
        
        // Only a document whose root element is the HTML tag is scanned, and only the first BODY
        // child is walked, so nothing outside the body is collected.
        final Element root = this.htmlPane.getDocument().getDefaultRootElement();

        if (root != null && root.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HTML) {
            Element body = null;
            for (int i = 0; i < root.getElementCount(); i++) {
                final Element e = root.getElement(i);
                if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                    body = e;
                    break;
                }
            }

            if (body != null) {
                this.addLinksInDocument(this.anchorsInDocumentList, body);
            }
        }        
    }

/**
 * Adds to the list the bookmarks found in an element and its children,
 * and collects the links it contains.
 * 
 * @param list list to add to
 * @param e the element to add the bookmarks from.
 */
private void addLinksInDocument(final LinkedList list, final Element e) {
    // Depth-first pre-order walk: each element is handled before its children, so bookmarks enter
    // the list in document order.
    final AttributeSet attributes = e.getAttributes();
    final XMLConfig config = this.edCommand.getConfig();

    // Headings become bookmarks unless "hyperlinks.showDocumentHeadings" is "false" ignoring case;
    // a null config skips them. Levels H1 to H6 all go through checkHeading alike.
    if (config != null && !("false".equalsIgnoreCase(config.getItem("hyperlinks.showDocumentHeadings")))) {
        if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H1) {
            this.checkHeading(list, e);
        } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H2) {
            this.checkHeading(list, e);
        } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H3) {
            this.checkHeading(list, e);
        } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H4) {
            this.checkHeading(list, e);
        } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H5) {
            this.checkHeading(list, e);
        } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H6) {
            this.checkHeading(list, e);
        }
    }
    
    // allow for the fact that headings may have IDs
    this.addIDHeading(attributes, list);
    
    this.addAnchorBookmark(list, attributes);

    for (int i = 0; i < e.getElementCount(); i++) {
        this.addLinksInDocument(list, e.getElement(i));
    }
}

/**
 * Adds the bookmark of an anchor to the list and records its href
 * as a link or an email address.
 */
void addAnchorBookmark(final LinkedList list, final AttributeSet attributes) {
    // Swing's HTML documents store an A tag as an attribute of the text run, under the key
    // HTML.Tag.A with its own AttributeSet as the value. An id is preferred over a name when both
    // are present. Runs that share one anchor repeat it, and the sets and the contains check
    // absorb the repeats.
    if (attributes.isDefined(HTML.Tag.A)) {
        final AttributeSet attribs = (AttributeSet)(attributes.getAttribute(HTML.Tag.A));
        if (attribs.getAttribute(HTML.Attribute.ID) != null) {
            this.addNewBookmarkFromAttributeValue(list, attribs, HTML.Attribute.ID);
        } else if (attribs.getAttribute(HTML.Attribute.NAME) != null) {
            this.addNewBookmarkFromAttributeValue(list, attribs, HTML.Attribute.NAME);
        }
        if (attribs.getAttribute(HTML.Attribute.HREF) != null) {
            final String href = (String)attribs.getAttribute(HTML.Attribute.HREF);
            // The mailto test ignores case, so "MAILTO:" counts too. The predefined check compares
            // exact strings. Any other href, including "#top", goes to the link list.
            if (href.toLowerCase().startsWith("mailto:")) {
                if (!this.predefinedMailLinks.contains(href)) {
                    this.emailsInDocumentList.add(href);
                }
            } else {
                this.linksInDocumentList.add(href);
            }
        }
    } 
}

/**
 * The bookmark's element is null, marking an anchor that already exists in the document, so
 * getAttributeMap does not insert another. The entry is skipped when the list already contains an
 * equal Bookmark under Bookmark's equals.
 */
private void addNewBookmarkFromAttributeValue(final LinkedList list, final AttributeSet attribs, final HTML.Attribute attr) {
    final String name = attribs.getAttribute(attr).toString();
    final Bookmark b = new Bookmark(name, 
            name, 
            null);
    if (!list.contains(b)) {
        list.addLast(b);
    }
}

/**
 * Adds an heading with the style defined for headings in the 
 * tag style config with an ID attribute.
 */
void addIDHeading(final AttributeSet attrs, final List anchors) {
    // Adds the raw id value, not a Bookmark, whenever TagStyleTypes treats the element as a
    // heading. AnchorPanel turns such entries into links with toString.
    if ((TagStyleTypes.isHeading(attrs.getAttribute(StyleConstants.NameAttribute))
       && (attrs.isDefined(HTML.Attribute.ID)))) {
        anchors.add(attrs.getAttribute(HTML.Attribute.ID));
    }
}

/**
 * Adds the specified heading to the list.
 */
private void checkHeading(final LinkedList l, final Element e) {
    // The heading's own text becomes the description, and BookmarkUtils derives the bookmark name
    // from it. A heading whose derived name is empty is skipped. Any exception is logged and that
    // heading is left out.
    try {
        final String desc = this.htmlPane.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
        final String name = BookmarkUtils.getValidBookmarkName(desc);
        
        if (name.length() > 0) {
            // to prevent duplicate bookmarks we need to iterate until
            // we have a unique name
            final Bookmark b = new Bookmark(name, desc, e);
            // Duplicate names get a numeric suffix starting at 2: if the name is "Intro", the
            // second such heading becomes "Intro2" and a third "Intro3". The loop ends because the
            // list is finite, so some suffix is always free.
            if (l.contains(b)) {
                for (int i = 2; true; i++) {
                    final Bookmark tempMark = new Bookmark(name+i, desc, e);
                    if (!l.contains(tempMark)) {
                        l.addLast(tempMark);
                        return;
                    }
                }
            }
            l.addLast(b);
        }
    } catch (final Exception ex) {
        log.error("Unable to create bookmark", ex);
    }
}

    public String getScreenTip() { return this.screenTipStr; }
    public void setScreenTip(final String tip) { this.screenTipStr = tip; }

    /**
     * Anchor and email links get no target, so "" is returned and updateLinkAttributes removes the
     * attribute. Otherwise combo indices 0 to 4 map to the fixed names, for example index 3 gives
     * "_blank", and any other selection, including text typed into the editable combo (index -1),
     * is returned as it stands.
     */
    private String getTarget() {
        return this.jbtnAnchor.isSelected() 
            || this.jbtnEmail.isSelected() 
                ? "" 
                : (this.jComboTarget.getSelectedIndex() == 0
                ? ""
                : this.jComboTarget.getSelectedIndex() == 1
                ? "_self"
                : this.jComboTarget.getSelectedIndex() == 2
                ? "_top"
                : this.jComboTarget.getSelectedIndex() == 3
                ? "_blank"
                : this.jComboTarget.getSelectedIndex() == 4
                ? "_parent"
                : this.jComboTarget.getSelectedItem().toString());
    }

    /**
     * The five fixed targets are matched ignoring case. Other names are searched from index 5 with
     * an exact comparison, and the last match wins. A name not found is appended and selected, so
     * calling setTarget("main") twice adds it once. A null target throws.
     */
    public void setTarget(final String target) {
        if (target.equalsIgnoreCase("")) {
            this.jComboTarget.setSelectedIndex(0);
        } else if (target.equalsIgnoreCase("_self")) {
            this.jComboTarget.setSelectedIndex(1);
        } else if (target.equalsIgnoreCase("_top")) {
            this.jComboTarget.setSelectedIndex(2);
        } else if (target.equalsIgnoreCase("_blank")) {
            this.jComboTarget.setSelectedIndex(3);
        } else if (target.equalsIgnoreCase("_parent")) {
            this.jComboTarget.setSelectedIndex(4);
        } else {
            boolean bFound = false;
            int iIndex = 0;

            if(this.jComboTarget.getItemCount() > 5){
                for(int i = 5; i < this.jComboTarget.getItemCount(); i++){
                    if (this.jComboTarget.getItemAt(i).toString().equals(target)){
                        bFound = true;
                        iIndex =i;
                    }
                }
            }

            if(bFound){
                this.jComboTarget.setSelectedIndex(iIndex);
            }else{
                this.jComboTarget.addItem(target);
                this.jComboTarget.setSelectedIndex(this.jComboTarget.getItemCount() - 1);
            }
        }

    }

    public void setDisplayText(final String txt) {
        this.jtxtDisplayText.setText(txt);
    }

    /**
     * Get the text to display, or use the URL if there's none.
     */
    public String getDisplayText() {
        if (this.jtxtDisplayText.getText().length() == 0){
            if(!this.txtAddress.getText().equals("http://")){
                this.jtxtDisplayText.setText(getAttributeMap().get("href").toString());
            }
        }
        return this.jtxtDisplayText.getText();
    }

    public int getOption() { return this.option; }

    private String getHyperLink() {
        return this.txtAddress.getText().trim();
    }

    /**
     * Try to work out which tab to default to based on the link passed in.
     * (Mailto links use the email tab and links starting with '#' the anchor
     * tab. Without a link, a URL on the clipboard is used as the address.)
     */
    public void setHyperLink(String link) {
        // With no link given, the first line of the clipboard is used if it parses as a URL, and
        // it is selected whole so typing replaces it.
        if(link == null){
            link = getClipboardHyperlink();
            if (link != null){
                this.txtAddress.setText(link);
                this.txtAddress.selectAll();
            }            
        } else {

            // ensure only one is selected
            if (link.toLowerCase().startsWith("mailto")) {
                this.switchLayout.show(this.switchPanel, EMAIL_ID);

                this.jbtnPage.setBorderPainted(false);
                this.jbtnEmail.setBorderPainted(false);
                this.jbtnAnchor.setBorderPainted(false);
                this.jbtnWebDAV.setBorderPainted(false);

                // Switching here sets the look and selection directly instead of going through
                // selectToggleButton, so the button handlers do not run and the extra components
                // keep their active state.
                this.jbtnEmail.setBorder(BorderFactory.createLoweredBevelBorder());

                this.jbtnEmail.setBorderPainted(true);
                this.jbtnEmail.setSelected(true);

                validate();
                repaint();

                this.jbtnEmail.setSelected(true);
                // The email panel splits the link into address and subject; the address field is
                // set to the whole link right after.
                this.emailPanel.setHyperLink(link);

                this.auxLayout.show(this.auxPanel, "blank");

            } else if (link.startsWith("#")) {

                this.switchLayout.show(this.switchPanel, ANCHOR_ID);

                this.jbtnPage.setBorderPainted(false);
                this.jbtnEmail.setBorderPainted(false);
                this.jbtnAnchor.setBorderPainted(false);
                
                this.jbtnAnchor.setBorder(BorderFactory.createLoweredBevelBorder());
                this.jbtnAnchor.setBorderPainted(true);
                this.jbtnAnchor.setSelected(true);

                validate();
                repaint();

                this.jbtnAnchor.setSelected(true);
                this.anchorPanel.setHyperLink(link);

                this.auxLayout.show(this.auxPanel, "blank");
            }
            // Both branches end by putting the full link in the address field and moving the
            // selection start to its end.
            this.txtAddress.setText(link);
            this.txtAddress.setSelectionStart(link.length());
        }
    }
    
    /**
     * Only the first line of the clipboard text is tried. It is accepted when java.net.URL can
     * parse it, which needs a known scheme; text without a scheme, such as a bare host name, is
     * rejected. Any read failure or non-text content also gives null.
     */
    private String getClipboardHyperlink(){
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final Transferable clipContents = clipboard.getContents(null);
        if (clipContents != null){ // get clipboard contents for hyperlink pre-population

            log.debug("got clipContents");
            BufferedReader clipboardReader = null;
            try{
                clipboardReader = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(clipContents));
                final String clipboardText = clipboardReader.readLine();
                try {
                    new URL(clipboardText);
                } catch (final MalformedURLException e) {
                    log.debug("Malformed URL reading clipboard, not setting default hyperlink");
                    return null;
                }
                log.debug("Using clipboard URL as default hyperlink");
                return clipboardText;
            } catch (final IOException e) {
                log.debug("I/O Error reading clipboard for hyperlink dialog.", e);
                return null;
            } catch (final UnsupportedFlavorException e) {
                log.debug("Unsupported Flavor reading clipboard for hyperlink dialog.", e);
                return null;
            }
        }else{
            return null;
        }
    }

    public void actionPerformed(final ActionEvent e) {
        //Do Nothing
    }

    /**
     * The list selection is cleared so no earlier pick stays highlighted. The other buttons are
     * reset to the normal look, the web card and the target area are shown, and every extra
     * component is deactivated. The anchor, email and WebDAV handlers follow the same pattern.
     */
    void jbtnPage_actionPerformed(final ActionEvent e) {
        this.webPanel.lstLinks.clearSelection();
        final JToggleButton jtb = (JToggleButton)e.getSource();
        jtb.setSelected(true);
        for (final Enumeration enumerator = this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
            final JToggleButton jtb2 = (JToggleButton)enumerator.nextElement();
            if (jtb == jtb2) {
                continue;
            }
            jtb2.setBorderPainted(false);
            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
        }
        this.switchLayout.show(this.switchPanel, WEB_ID);
        this.auxLayout.show(this.auxPanel, "target");

        // Set every component in the array inactive
        for (final Iterator hdcIter = this.hdcArray.iterator(); hdcIter.hasNext(); ) {
            final HyperlinkDialogComponent temp = (HyperlinkDialogComponent) hdcIter.next();
            temp.setActive(false);
        }
    }

    /**
     * The target area is hidden for in-page links; getTarget returns "" while this button is
     * selected, so no target attribute is written.
     */
    void jbtnAnchor_actionPerformed(final ActionEvent e) {
        this.anchorPanel.jList1.clearSelection();
        final JToggleButton jtb = (JToggleButton)e.getSource();
        jtb.setSelected(true);
        for (final Enumeration enumerator = this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
            final JToggleButton jtb2 = (JToggleButton)enumerator.nextElement();
            if (jtb == jtb2) {
                continue;
            }
            jtb2.setBorderPainted(false);
            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
        }
        this.switchLayout.show(this.switchPanel, ANCHOR_ID);
        this.auxLayout.show(this.auxPanel, "blank");

        // Set every component in the array inactive
        for (final Iterator hdcIter = this.hdcArray.iterator(); hdcIter.hasNext(); ) {
            final HyperlinkDialogComponent temp = (HyperlinkDialogComponent) hdcIter.next();
            temp.setActive(false);
        }
    }

    /**
     * Email links also get no target, so the blank aux card is shown here too.
     */
    void jbtnEmail_actionPerformed(final ActionEvent e) {
        this.emailPanel.jList1.clearSelection();
        final JToggleButton jtb = (JToggleButton)e.getSource();
        jtb.setSelected(true);
        for (final Enumeration enumerator = this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
            final JToggleButton jtb2 = (JToggleButton)enumerator.nextElement();
            if (jtb == jtb2) {
                continue;
            }
            jtb2.setBorderPainted(false);
            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
        }
        this.switchLayout.show(this.switchPanel, EMAIL_ID);
        this.auxLayout.show(this.auxPanel, "blank");

        // Set every component in the array inactive
        for (final Iterator hdcIter = this.hdcArray.iterator(); hdcIter.hasNext(); ) {
            final HyperlinkDialogComponent temp = (HyperlinkDialogComponent) hdcIter.next();
            temp.setActive(false);
        }
    }

    /**
     * The WebDAV button is only placed in the side column when a repository exists, and only then
     * is browser set. connect is called on every press of the button, before the card is shown.
     */
    void jbtnWebDAV_actionPerformed(final ActionEvent e) {
        final JToggleButton jtb = (JToggleButton)e.getSource();
        jtb.setSelected(true);
        for (final Enumeration enumerator = this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
            final JToggleButton jtb2 = (JToggleButton)enumerator.nextElement();
            if (jtb == jtb2) {
                continue;
            }
            jtb2.setBorderPainted(false);
            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
        }
        ((WebDAVBrowser)this.browser).connect();
        this.switchLayout.show(this.switchPanel, "dav");
        this.auxLayout.show(this.auxPanel, "target");

        // Set every component in the array inactive
        for (final Iterator hdcIter = this.hdcArray.iterator(); hdcIter.hasNext(); ) {
            final HyperlinkDialogComponent temp = (HyperlinkDialogComponent) hdcIter.next();
            temp.setActive(false);
        }
    }

    /**
     * option has to be set before dispose, because the modal dialog returns control to its caller
     * once it is disposed.
     */
    void jbtnOk_actionPerformed(final ActionEvent e) {
        this.option = JOptionPane.OK_OPTION;
        dispose();
    }

    void jbtnCancel_actionPerformed(final ActionEvent e) {
        dispose();

    }

    /**
     * Opens a nested modal dialog owned by this one; its OK button writes screenTipStr directly,
     * and Cancel leaves the tip as it was.
     */
    void jbtnScreenTip_actionPerformed(final ActionEvent e) {
        final ScreenTipDialog tipDialog = new ScreenTipDialog(this);
        tipDialog.setName("ScreenTipDialog");
        tipDialog.jbInit();
        tipDialog.setVisible(true);
    }

    /**
     * Puts the URL selected in the WebDAV browser into the address field.
     */
    public void valueChanged(final ListSelectionEvent e) {
        if(e.getSource() == this.browser) {
            this.txtAddress.setText(((WebDAVBrowser)this.browser).getSelectedURL());
            return;
        }
    }

    /**
     * @return the JTextField holding the link address
     */
    public JTextField getLinkFieldText(){
        return this.txtAddress;
    }

    /**
     * Email card: any edit to the address or subject field rebuilds the full mailto link into the
     * dialog's address field, and picking a list entry fills both fields from a document or
     * predefined link.
     */
    class EmailPanel extends JPanel {
        final JLabel      jLabel1     = new JLabel();
        final JTextField  jtxtAddress = JComponentFactory.createTextField();
        final JLabel      jLabel2     = new JLabel();
        final JTextField  jtxtSubject = JComponentFactory.createTextField();

        final JLabel jLabel3 = new JLabel();
        final JList jList1 = new JList();

        private void jbInit() {
            setPreferredSize(InternalHyperlinkDialog.PREFERRED_PANE_SIZE);

            // Focus loss and every document change write the same rebuilt link, so the address
            // field tracks each keystroke in either email field.
            final FocusListener focusListener = new FocusAdapter() {
                public void focusLost(final FocusEvent e) {
                    InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
                }
            };
            final DocumentListener docListener = new DocumentListener() {
                public void removeUpdate(final DocumentEvent e) {
                    InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
                }
                public void insertUpdate(final DocumentEvent e) {
                    InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
                }
                public void changedUpdate(final DocumentEvent e) {
                    InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
                }
            };

            this.jtxtAddress.getDocument().addDocumentListener(docListener);
            this.jtxtSubject.getDocument().addDocumentListener(docListener);

            this.jtxtAddress.addFocusListener(focusListener);
            this.jtxtSubject.addFocusListener(focusListener);
            final JScrollPane scrollPane = new JScrollPane(this.jList1);

            scrollPane.setPreferredSize(new Dimension(0x151, 104));
            this.jLabel1.setText(Languages.getString(67));
            setLayout(null);
            this.jLabel2.setText(Languages.getString(235));
            this.jLabel3.setText(Languages.getString(210));
            this.jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // The predefined list is fetched again and each entry's display name (index 0) is
            // added to the sorted set, so names and document mailto hrefs are listed together. A
            // name equal to an existing href appears once.
            InternalHyperlinkDialog.this.predefinedMailTos = InternalHyperlinkDialog.this.edCommand.getPredefinedEmailList();
            for (final String[] predefinedMailTo : InternalHyperlinkDialog.this.predefinedMailTos) {
                InternalHyperlinkDialog.this.emailsInDocumentList.add(predefinedMailTo[0]);
            }

            this.jList1.setListData(InternalHyperlinkDialog.this.emailsInDocumentList.toArray( ));
            this.jList1.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    EmailPanel.this.jList1_valueChanged(e);
                }
            });

            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(this.jLabel1, gbc);
            add(this.jtxtAddress, gbc);

            gbc.insets.top = 12;
            add(this.jLabel2, gbc);

            gbc.insets.top = 0;
            add(this.jtxtSubject, gbc);

            gbc.insets.top = 12;
            add(this.jLabel3, gbc);

            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.top = 0;
            add(scrollPane, gbc);
            setNames();
        }

        public void setNames(){
            this.jtxtAddress.setName("jtxtAddress");
            this.jtxtSubject.setName("jtxtSubject");
            this.jList1.setName("jList1");
        }

        /**
         * A cleared selection (index -1) is ignored. Otherwise both fields are emptied, the
         * selected text is looked up among the predefined names ignoring case, and the match's
         * link is parsed; if no name matches, the selected text is itself a mailto href from the
         * document.
         */
        public void jList1_valueChanged(final ListSelectionEvent e) {
            if (this.jList1.getSelectedIndex()<0) {
                return;
            }
            this.jtxtAddress.setText("");
            this.jtxtSubject.setText("");
            int index = -1;
            boolean bFound = false;

            // index stops at the first matching row or at the last row; bFound tells the two cases
            // apart.
            while (index < InternalHyperlinkDialog.this.predefinedMailTos.length - 1 && !bFound){
                index++;

                if(InternalHyperlinkDialog.this.predefinedMailTos[index][0].equalsIgnoreCase((String)this.jList1.getSelectedValue())) {
                    bFound = true;
                }
            }

            if(bFound){
                setHyperLink(InternalHyperlinkDialog.this.predefinedMailTos[index][1]);
            }else{
                setHyperLink((String)this.jList1.getSelectedValue());
            }
            // Rebuilding from the fields afterwards puts the full mailto link, with the subject
            // re-encoded, in the dialog's address field.
            InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
        }

        /**
         * For example, "mailto:user?subject=Status%20report" gives subject "Status report",
         * decoded with the editor charset, and address "user". The subject is everything after the
         * '=' that follows "?subject=", so any later parameters stay in it. An unsupported charset
         * falls back to the one-argument decode.
         */
        public void setHyperLink(final String link){
            if(link.toLowerCase().contains("?subject=")) {
                final String encodedSubject = link.substring(link.toLowerCase().indexOf('=', link.toLowerCase().indexOf("?subject=")) + 1, link.length());
                try {
                    this.jtxtSubject.setText(URLDecoder.decode(encodedSubject, InternalHyperlinkDialog.this.edCommand.getCharset()));
                } catch (final UnsupportedEncodingException uee) {
                    this.jtxtSubject.setText(URLDecoder.decode(encodedSubject));
                }
                this.jtxtAddress.setText(link.substring(link.indexOf(':') + 1, link.toLowerCase().indexOf('?', link.toLowerCase().indexOf("?subject="))));
            }else {
                // Without a subject, everything after the first ':' is the address.
                this.jtxtAddress.setText(link.substring(link.indexOf(':') + 1, link.length()));
            }
            // Setting the fields above already fired the document listener with the full link;
            // this line then leaves only the bare address in the dialog's field, and callers
            // overwrite it afterwards.
            InternalHyperlinkDialog.this.txtAddress.setText(this.jtxtAddress.getText());
        }

        /**
         * An empty address field gives "", meaning no link. The subject is encoded with the editor
         * charset, so address "user" and subject "Hi" give "mailto:user?subject=" followed by the
         * encoded "Hi".
         */
        public String getHyperLink(){
            String strReturn = "";
            if(this.jtxtAddress.getText().length() != 0){
                if(this.jtxtSubject.getText().length() == 0){
                    strReturn = "mailto:" + this.jtxtAddress.getText();
                }else{
                    String subject =  this.jtxtSubject.getText();
                    subject = URLUtils.encode(subject, InternalHyperlinkDialog.this.edCommand.getCharset());
                    
                    strReturn = "mailto:" + this.jtxtAddress.getText() +
                        "?subject=" + subject;
                }
            }
            return strReturn;
        }
    }

    /**
     * Web page card with two modes in its own button group: links found in the current document,
     * and predefined links from the configuration. The list's contents change with the mode.
     */
    class WebPagePanel extends JPanel {
        final JToggleButton   btnCurrent  = new JToggleButton();
        final JToggleButton   btnWeb      = new JToggleButton();
        final JList           lstLinks    = new JList();
        final ButtonGroup     buttonGroup1= new ButtonGroup();

        final Dimension       prefButtonSize = new Dimension(65, 60);

        public WebPagePanel() {
        }

        public void jbInit() {
            setPreferredSize(InternalHyperlinkDialog.PREFERRED_PANE_SIZE);
            final JScrollPane scrollPane = new JScrollPane(this.lstLinks);
            this.lstLinks.setVisibleRowCount(6);
            this.btnCurrent.setText(Languages.getString(2));
            this.btnCurrent.addMouseListener(this.webPagePanelImageSelectorButtonMouseListener);
            this.btnCurrent.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    jToggleButton1_actionPerformed(e);
                }
            });

            this.btnWeb.setText(Languages.getString(3));
            this.btnWeb.addMouseListener(this.webPagePanelImageSelectorButtonMouseListener);
            this.btnWeb.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    jToggleButton2_actionPerformed(e);
                }
            });
            this.lstLinks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            final JPanel panel = new JPanel();
            panel.setBackground(UIUtils.BTN_NORMAL_BG);
            panel.setBorder(new BevelBorder(BevelBorder.LOWERED, UIUtils.PANEL_HIGHLIGHT,UIUtils.BTN_NORMAL_BG, UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));

            this.btnCurrent.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                this.btnCurrent.setContentAreaFilled(false);
                this.btnCurrent.setOpaque(true);
            }
            this.btnCurrent.setBackground(UIUtils.BTN_SELECTED_BG);

            this.btnWeb.setBackground(UIUtils.BTN_NORMAL_BG);
            this.btnWeb.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            this.btnWeb.setBorderPainted(true);

            this.btnWeb.setBorderPainted(false);
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                 this.btnWeb.setContentAreaFilled(false);
                 this.btnWeb.setOpaque(true);
            }

            this.buttonGroup1.add(this.btnCurrent);
            this.buttonGroup1.add(this.btnWeb);
            this.btnCurrent.setSelected(true);

            // Starts in current-document mode, matching btnCurrent being selected.
            this.lstLinks.setListData(InternalHyperlinkDialog.this.linksInDocumentList.toArray( ));
            this.lstLinks.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    jList1_valueChanged(e);
                }
            });
            this.btnCurrent.setPreferredSize(this.prefButtonSize);
            this.btnWeb.setPreferredSize(this.prefButtonSize);
            // A zero preferred size keeps the list from setting the card's size; the BOTH fill
            // below stretches it into the space left beside the mode buttons.
            scrollPane.setPreferredSize(new Dimension(0, 0));

            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.BOTH;
            panel.add(WebPagePanel.this.btnCurrent, gbc);
            panel.add(WebPagePanel.this.btnWeb, gbc);

            setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTH;
            add(panel, gbc);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets.left = 4;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            add(scrollPane, gbc);
            setNames();
        }

        public void setNames(){
            this.btnCurrent.setName("btnCurrent");
            this.btnWeb.setName("btnWeb");
            this.lstLinks.setName("lstLinks");
        }

        /**
         * In current-document mode the selected href goes into the address field, and the screen
         * tip and target are reset. In predefined mode the selected index picks a row of
         * predefinedHyperlinks, so the list order must match the row order set by the
         * predefined-mode handler.
         */
        public void jList1_valueChanged(final ListSelectionEvent e) {
            if (this.lstLinks.getSelectedIndex()<0) {
                return;
            }
            final int TITLE_INDEX = 2;
            final int TARGET_INDEX = 3;
            if (!this.lstLinks.isSelectionEmpty() && this.lstLinks.getSelectedValue().toString().length() != 0){
                if (this.btnCurrent.isSelected()) {
                    InternalHyperlinkDialog.this.txtAddress.setText((String)this.lstLinks.getSelectedValue());
                    InternalHyperlinkDialog.this.screenTipStr = "";
                    InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(0);
                } else {
                    // Row values: index 1 is the address and index 2 the title; index 3, the
                    // target, is mapped to a combo entry below the same way setTarget does it.
                    InternalHyperlinkDialog.this.txtAddress.setText(InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][1]);//links Link
                    InternalHyperlinkDialog.this.screenTipStr = InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TITLE_INDEX];//links tooltip
                    if (InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX].equalsIgnoreCase("")) {
                        InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(0);
                    } else if (InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX].equalsIgnoreCase("_self")) {
                        InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(1);
                    } else if (InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX].equalsIgnoreCase("_top")) {
                        InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(2);
                    } else if (InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX].equalsIgnoreCase("_blank")) {
                        InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(3);
                    } else if (InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX].equalsIgnoreCase("_parent")) {
                        InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(4);
                    } else {
                        boolean bFound = false;
                        int iIndex = 0;

                        // Unlike setTarget, a custom target name is matched here ignoring case; an
                        // unmatched name is appended to the combo and selected.
                        if(InternalHyperlinkDialog.this.jComboTarget.getItemCount() > 5){
                            for(int i = 5; i < InternalHyperlinkDialog.this.jComboTarget.getItemCount(); i++){
                                if (InternalHyperlinkDialog.this.jComboTarget.getItemAt(i).toString().equalsIgnoreCase(InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX])){
                                    bFound = true;
                                    iIndex =i;
                                }
                            }
                        }

                        if(bFound){
                            InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(iIndex);
                        }else{
                            InternalHyperlinkDialog.this.jComboTarget.addItem(InternalHyperlinkDialog.this.predefinedHyperlinks[this.lstLinks.getSelectedIndex()][TARGET_INDEX]);
                            InternalHyperlinkDialog.this.jComboTarget.setSelectedIndex(InternalHyperlinkDialog.this.jComboTarget.getItemCount() - 1);
                        }
                    }
                }
            }
        }

        /**
         * Restores the document's links, for example after predefined mode showed other entries.
         */
        void jToggleButton1_actionPerformed(final ActionEvent e) {
            this.lstLinks.clearSelection();
            this.lstLinks.removeAll();
            this.lstLinks.setListData(InternalHyperlinkDialog.this.linksInDocumentList.toArray( ));
        }

        /**
         * The predefined list is fetched again on every press, and only column 0 is shown.
         * predefinedHyperlinks is replaced here, so later selections index into this fresh array.
         */
        void jToggleButton2_actionPerformed(final ActionEvent e) {
            InternalHyperlinkDialog.this.predefinedHyperlinks = InternalHyperlinkDialog.this.edCommand.getPredefinedHyperlinkList();
            final Vector vListData = new Vector();
            final int iLength = Array.getLength(InternalHyperlinkDialog.this.predefinedHyperlinks);
            for (int i = 0; i < iLength; i++) {
                vListData.add(InternalHyperlinkDialog.this.predefinedHyperlinks[i][0]);
            }
            this.lstLinks.setListData(vListData);
        }

    /**
     * Field initializers and initializer blocks run in textual order, so the Runnable below exists
     * before the block passes it to the listener, and both exist before jbInit attaches the
     * listener to the mode buttons.
     */
    private final ImageSelectorButtonMouseListener webPagePanelImageSelectorButtonMouseListener;
    // Image selector listening.
    private final Runnable webPagePanelchangeState = new Runnable() {
            // Resets both mode buttons to the unselected look.
            public void run() {
                WebPagePanel.this.btnCurrent.setBorderPainted(false);
                WebPagePanel.this.btnWeb.setBorderPainted(false);
                WebPagePanel.this.btnCurrent.setBackground(UIUtils.BTN_NORMAL_BG);
                WebPagePanel.this.btnWeb.setBackground(UIUtils.BTN_NORMAL_BG);
            }
    };{
        this.webPagePanelImageSelectorButtonMouseListener = new ImageSelectorButtonMouseListener(this.webPagePanelchangeState);
    }
    }


    /**
     * Anchor card: lists the headings and anchors collected at construction and turns the chosen
     * entry into a "#name" link in the address field.
     */
    public class AnchorPanel extends JPanel {
        final JLabel jLabel1 = new JLabel();
        final JList jList1 = new JList();

        private void jbInit() {
            setPreferredSize(InternalHyperlinkDialog.PREFERRED_PANE_SIZE);
            this.jLabel1.setText(Languages.getString(222));
            this.jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            setLayout(null);
            // The list is a snapshot of anchorsInDocumentList taken when the card is built.
            this.jList1.setListData(InternalHyperlinkDialog.this.anchorsInDocumentList.toArray( ));
            this.jList1.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    if (AnchorPanel.this.jList1.getSelectedIndex()<0) {
                        return;
                    }
                    InternalHyperlinkDialog.this.txtAddress.setText(getHyperLink());
                }
            });

            final JScrollPane scrollPane = new JScrollPane(this.jList1);

            scrollPane.setPreferredSize(new Dimension(0, 0));

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(this.jLabel1, gbc);

            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            add(scrollPane, gbc);
            setNames();
        }

        public void setNames(){
            this.jList1.setName("jList1");
        }

        /**
         * A Bookmark yields "#" plus its name, for example "#Intro2"; any other entry, such as an
         * id added by addIDHeading, yields "#" plus its text. It expects an entry to be selected.
         */
        public String getHyperLink(){
            if(this.jList1.getSelectedValue() != null && this.jList1.getSelectedValue() instanceof Bookmark) {
                return ("#" + ((Bookmark)this.jList1.getSelectedValue()).getName());
            } else {
                return ("#" + this.jList1.getSelectedValue().toString());
            }
        }

        /**
         * The leading "#" is dropped, so "#top" is compared as "top" against each entry's text;
         * the first match is selected. With no match the selection stays as it is.
         */
        public void setHyperLink(String link){
            link = link.substring(1);
            if (!InternalHyperlinkDialog.this.anchorsInDocumentList.isEmpty()){
                int index = 0;
                for (final Object anchor : InternalHyperlinkDialog.this.anchorsInDocumentList) {
                    if (anchor.toString().equals(link)) {
                        this.jList1.setSelectedIndex(index);
                        return;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Small modal editor for the screen tip. It writes straight into the outer dialog's
     * screenTipStr on OK.
     */
    class ScreenTipDialog extends JDialog {

        final GridBagLayout gridBagLayout1 = new GridBagLayout();
        final JLabel jLabel1 = new JLabel();
        final JTextField jTextField1 = JComponentFactory.createTextField();
        final JButton jbtnOk = new JButton();
        final JButton jbtnCancel = new JButton();
        int option = JOptionPane.CANCEL_OPTION;

        private final ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jbtnCancel_actionPerformed(e);
            }
        };

        /**
         * Owned by the hyperlink dialog, so it stays above it while open.
         */
        public ScreenTipDialog(final JDialog owner) {
            super(owner);
        }

        /**
         * Must be called before setVisible, because all content and listeners are set up here. The
         * dialog is positioned after setSize, so its size is known.
         */
        public void jbInit() {
            JComponentFactory.registerEscape(this, this.cancelListener);
            this.jLabel1.setText(Languages.getString(220));
            getContentPane().setLayout(this.gridBagLayout1);
            setTitle(Languages.getString(225));
            setModal(true);
            setResizable(false);
            setSize(new Dimension(300, 125));
            JComponentFactory.positionDialog(this);
            this.jbtnOk.setText(Languages.getString(200));
            this.jbtnOk.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    jbtnOk_actionPerformed(e);
                }
            });
            this.jbtnCancel.setText(Languages.getString(29));
            this.jbtnCancel.addActionListener(this.cancelListener);
            JComponentFactory.setButtonPrefSize(this.jbtnCancel, this.jbtnOk);
            this.jTextField1.setMinimumSize(new Dimension(270, 21));
            this.jTextField1.setPreferredSize(new Dimension(270, 21));
            // In these positional constraints 10 is GridBagConstraints.CENTER and 0 is NONE for
            // the fill.
            getContentPane().add(this.jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
            getContentPane().add(this.jTextField1, new GridBagConstraints(0, 1, 3, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));

            final JPanel buttons = new JPanel();
            // Button order follows the platform: on a JVM whose vendor contains "apple", Cancel
            // comes before OK.
            if( System.getProperty("java.vm.vendor").toLowerCase().contains("apple")) {
                buttons.add(this.jbtnCancel);
                buttons.add(Box.createHorizontalStrut(2));
                buttons.add(this.jbtnOk);
            } else {
                buttons.add(this.jbtnOk);
                buttons.add(Box.createHorizontalStrut(2));
                buttons.add(this.jbtnCancel);
            }

            // gridwidth and gridheight 0 equal GridBagConstraints.REMAINDER, and anchor 22 is
            // LINE_END, so the buttons close the grid at the line end.
            getContentPane().add(buttons, new GridBagConstraints(0, 2, 0, 0, 0.0D, 0.0D, 22, 0, new Insets(4, 0, 0, 0), 0, 0));
            // The field starts with the current tip, so opening and confirming without edits keeps
            // it.
            this.jTextField1.setText(InternalHyperlinkDialog.this.screenTipStr);
            this.jbtnOk.setDefaultCapable(true);
            getRootPane().setDefaultButton(this.jbtnOk);
            setNames();
        }

        public void setNames(){
            this.jTextField1.setName("JTextField1");
            this.jbtnOk.setName("jbtnOk");
            this.jbtnCancel.setName("jbtnCancel");
        }

        void jbtnOk_actionPerformed(final ActionEvent e) {
            InternalHyperlinkDialog.this.screenTipStr = this.jTextField1.getText();
            dispose();
        }

        void jbtnCancel_actionPerformed(final ActionEvent e) {
            dispose();
        }
    }

    /**
     * Runs on OK and on Cancel alike; after the window is released, cleanUp is called on every
     * extra component.
     */
    public void dispose(){
        super.dispose();

        // Clean up all extra dialog components
        for (final Object o : this.customComponents.values()) {
            final HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) o;
            hdc.cleanUp();
        }

    }

    /**
     * In strict XHTML mode there is no "target" card, so showing it leaves the current card in
     * place.
     */
    public void setTargetComboVisible(final boolean show){
        if (show){
            this.auxLayout.show(this.auxPanel, "target");
        } else {
            this.auxLayout.show(this.auxPanel, "blank");
        }
    }

    /**
     * @return the user defined attributes along with the system 
     * defined attributes href, target and title
     */
    public Map getAttributeMap(){
        // A built-in source is selected. For a "#" link whose selected entry is a Bookmark with
        // the same name, ignoring case, and which came from a heading (element not null), a
        // bookmark is inserted into the document over the heading's offsets. This happens on every
        // call that meets these conditions.
        if (this.jbtnWebDAV.isSelected() || this.jbtnPage.isSelected() || this.jbtnEmail.isSelected() || this.jbtnAnchor.isSelected()) {


            if (getHyperLink().startsWith("#") && this.anchorPanel.jList1.getSelectedValue() instanceof Bookmark) {
                final Bookmark bm = (Bookmark)this.anchorPanel.jList1.getSelectedValue();
                if (("#" + bm.getName()).equalsIgnoreCase(getHyperLink())) {
                    if (bm.getElement() != null) { // document based bookmark
                        
                        // we now need to insert a bookmark into the document
                        final String nemoursStyle = this.edCommand.getConfig().getItem("hyperlinks.bookmarks.class");
                        
                        BookmarkUtils.insertBookmarkAtLocation(bm.getName(), 
                                nemoursStyle, 
                                getUseNameInBookmarks(), 
                                this._documentModifier, 
                                bm.getElement().getStartOffset(),
                                bm.getElement().getEndOffset());
                    }
                }
            }
            
            this.updateLinkAttributes();
            return this.linkAttributes;
            
        } else {

            // Otherwise the selected button belongs to an extra component: the standard attributes
            // are refreshed first, and the component receives the map and returns the final one.
            for (final Enumeration enumerator = this.buttonGroup1.getElements(); enumerator.hasMoreElements(); ) {
                final JToggleButton jtb = (JToggleButton)enumerator.nextElement();
                if (jtb.isSelected()) {
                    final HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) this.customComponents.get(jtb);
                    this.updateLinkAttributes();
                    return hdc.getAttributeMap(this.linkAttributes);
                }
            }
        }
        // Reached when no button in the group is selected; only the standard attributes are
        // returned.
        this.updateLinkAttributes();
        return this.linkAttributes;
    }

    /**
     * True only when "wysiwygEditor.useNameInBookmarks" is "true" ignoring case; a missing or
     * empty item gives false.
     */
    private boolean getUseNameInBookmarks() {
        final String useName = this.edCommand.getConfig().getItem("wysiwygEditor.useNameInBookmarks");
        return (useName != null && useName.length() > 0 && "true".equalsIgnoreCase(useName));
    }

    /**
     * For example, an empty tip and target "_blank" leave href and target in the map with any
     * title removed; other keys already in the map stay.
     */
    private void updateLinkAttributes() {
        this.linkAttributes.put("href", getHyperLink());
        
        if("".equals(getScreenTip())){
            this.linkAttributes.remove("title");
        } else {
            this.linkAttributes.put("title", getScreenTip());
        }
        if("".equals(getTarget())){
            this.linkAttributes.remove("target");
        } else {
            this.linkAttributes.put("target", getTarget());
        }
    }
    
    /**
     * The caller's map object itself becomes linkAttributes, with no copy, so later updates write
     * into it and the caller sees them. A map that is not a HashMap throws ClassCastException.
     */
    public void setAttributeMap(final Map map) {
        this.linkAttributes = (HashMap)map;
    }
}
