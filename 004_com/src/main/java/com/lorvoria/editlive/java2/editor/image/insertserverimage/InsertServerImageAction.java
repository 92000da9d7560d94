/*
 * Builds and runs a dialog for choosing an image to insert into the editor. It offers up to four
 * kinds of source: a table of predefined library images, a local file picker, a WebDAV browser,
 * and custom components created by reflection. Each source gets a toggle button in sidePanel and a
 * card in switchPanel, and clicking a button shows its card. Choosing an image from any source
 * fills addressField, and sometimes altTextField, then starts an asynchronous preview load whose
 * callback replaces the preview label. Once OK sets option, callers read getImageURL or
 * getImageTag, which pick the tag format from bUserEntered and the selected source button.
 */
package com.lorvoria.editlive.java2.editor.image.insertserverimage;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.webdav.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.image.InsertLocalImageAction;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.ImageSelectorButtonMouseListener;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.registry.Registry;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as the ListSelectionListener for both the library table and the WebDAV browser. It is
 * also the ImageDialog handed to each custom component, so those components can push src and alt
 * text back through setSrcFieldText and setAltFieldText.
 */
public class InsertServerImageAction extends JDialog implements ListSelectionListener, ImageDialog {
    // Registry property names
    private static final String REGISTRY_DIALOG_SIZE = "ImageDialogWindowSize.";
    /**
     * Both registry keys end in a dot because the user.name system property is appended to them,
     * so each operating-system user keeps their own saved window size and divider location.
     */
    private static final String REGISTRY_SPLITTER_LOCATION = "ImageDialogSplitWidth.";
    // Card names in the switch panel
    private static final String LIBRARY_ID = "Library";
    private static final String DAV_ID = "DAV";
    private static final String LOCAL_ID = "Local";

    /**  A card layout panel that holds the library, local, WebDAV and custom image panels. */
    JPanel switchPanel;
    /**  The layout manager for {@link #switchPanel}. */
    private CardLayout switchLayout;
    /** Holds reference to webdav img browser if the dav libs are available. */
    private Object browser;
    /**  A GridBag panel that holds all the lib, local, webdav and idc buttons. */
    private JPanel sidePanel;
    /** Holds image preview on the right of the dialog. */
    private JScrollPane previewScroll;
    /** Provides a resizable split pane between the button panels and the preview. */
    private JSplitPane _split;
    /** Toggle button for organisations image library. */
    private JToggleButton btnLibrary;
    /** Toggle button for WebDAV repositories. */
    private JToggleButton btnDAV;
    /* Button that will open up a local file field. */
    private JToggleButton jbtnLocalImage;
    // ButtonGroup that's needed so only one button can be selected at a time.
    private final ButtonGroup buttonGroup1 = new ButtonGroup();
    //Button panel and buttons 
    private JButton jbtnOk;
    private final JButton jbtnCancel = new JButton();
    // Library and previewable fields
    private JTable jTableLibraryImages;
    /**
     * Not final because every preview result replaces this label with a new JLabel.
     * jTable1_keyPressed compares the current label's text to decide whether a preview is still
     * pending.
     */
    JLabel lblPreview = JComponentFactory.createLabel("previewLabel", "");
    final JLabel lblAddress = JComponentFactory.createLabel("lblAddress", "");
    final JLabel lblAltText = JComponentFactory.createLabel("lblAltText", Languages.getString(18));
    /**
     * Holds the chosen image src for every source. getImageURL and getImageTag read it after OK,
     * so each selection path writes its address here.
     */
    private final JTextField addressField = JComponentFactory.createTextField("addressField", "");
    private final JTextField altTextField = JComponentFactory.createTextField("altTextField", lblAltText);
    // Map of each custom component's JToggleButton to its custom component.
    private final HashMap customComponents = new HashMap();
    // Utility variables
    private String _windowTitle = "";
    /**
     * Filled from serverData only when the config lists server images; until then it has no rows.
     */
    private final ServerImageTableModel tableModel = new ServerImageTableModel();
    /* URLs of the library images. */
    private String[] imageLocations;
    /**
     * Parallel to imageLocations and to the rows of serverData. Index i holds column 8 (alt) of
     * row i, while imageLocations holds column 2 (src), so one table row index selects all three.
     */
    private String[] imageAltText;
    /**
     * Starts as CANCEL_OPTION and becomes OK_OPTION only in jbtnOk_actionPerformed. getImageURL
     * and getImageTag return an empty string unless it is OK_OPTION.
     */
    private int option = JOptionPane.CANCEL_OPTION;
    //2D array of image rows
    private String[][] serverData;
    // The editor command handler.
    private final EditorCommandHandler edCommand;
    /* Base url of article. */
    private final String sBaseURL;
    /**
     * True when the address came from typing or from the local file chooser. Library and WebDAV
     * selections and setSrcFieldText reset it to false. getImageTag uses it to emit a plain
     * src/alt tag instead of a library or component tag.
     */
    private boolean bUserEntered;
    /**
     * Receives the result of each asynchronous preview load started in loadPreviewImage. On an
     * error it first shows a message box and then treats the image as null, so both failure cases
     * end in displayFailureToLoadImage.
     */
    private final ImageCallback finishedRunner = new ImageCallback() {
        public void imageLoaded(Image img, boolean errorOnLoading) {
            if (errorOnLoading) {
                JOptionPane.showMessageDialog(InsertServerImageAction.this, Languages.getString(1534), Languages.getString(1321), JOptionPane.ERROR_MESSAGE);
                img = null;
            }

            if (img == null) {
                displayFailureToLoadImage(Languages.getString(307));
            } else {
                Icon icon = new ImageIcon(img);
                // The old label is removed and a new one built because the preview alternates
                // between text-only labels and icon labels.
                previewScroll.remove(lblPreview);
                lblPreview = new JLabel(icon);
                previewScroll.setViewportView(lblPreview);
            }
        }
    };
    // Constants.
    private static final Dimension minButtonSize = new Dimension(85, 75);
    private final Log log = LogFactory.getLog(InsertServerImageAction.class);
    /**
     * Shared by the Cancel button and the Escape key registration in jbInit, so both paths set
     * CANCEL_OPTION and dispose the dialog.
     */
    private final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jbtnCancel_actionPerformed();
        }
    };
    private final XMLConfig config;
    /**
     * Supplies the OK button, since jbInit takes jbtnOk from it. It also receives the listeners
     * passed to addDialogSaveListener.
     */
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);
    /** Attribute names matching the columns of each server image row. */
    public static final String[] CONFIG_ATTRIBUTES = {
        "name", "description", "src", "height", "width", "hspace", "vspace",
        "border", "alt", "title"
    };
    
    /**
     * Uses the default localized title. sBase is the base URL that relative image addresses are
     * resolved against when loading previews.
     */
    public InsertServerImageAction(Frame owner, EditorCommandHandler edComm, String sBase) {
        this(owner, edComm, sBase, determineWindowTitle());
    }

    public InsertServerImageAction(Frame owner, EditorCommandHandler edComm, String sBase, String windowTitle) {
        super(owner);
        edCommand = edComm;
        config = edCommand.getConfig();
        sBaseURL = sBase;
        _windowTitle = windowTitle;

        // Any exception thrown while building the UI is only printed. The dialog object is still
        // constructed, possibly with a partly built layout.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static String determineWindowTitle() {
        return Languages.getString(90);
    }
    /**
     * Sets up GUI.
     */
    private void jbInit() {
    	// Escape runs cancelListener, the same path as the Cancel button.
    	JComponentFactory.registerEscape(this, cancelListener);

    	// Go and ask the commandhandler for the PreloadedImage List.  
        // This list contains hard definitions for each "preset" or "server defined" image.
        serverData = edCommand.getPredefinedImageList();

        //need to extract the filename elements out of the 2D array
        int tempInt = Array.getLength(serverData);
        //create a 1D array
        imageLocations = new String[tempInt];
        imageAltText = new String[tempInt];
        //extract the column
        for (tempInt = 0; tempInt < serverData.length; tempInt++) {
            // For a row whose column 2 is "a.gif" and column 8 is "Logo", imageLocations gets
            // "a.gif" and imageAltText gets "Logo" at the same index as the table row.
            imageLocations[tempInt] = serverData[tempInt][2];
            imageAltText[tempInt] = serverData[tempInt][8];
        }

        Container contentPane = getContentPane();

        // Start setting up a gridbag style panel, and a gridbag!
        // This is the root "window" that holds the rest of the dialog.
        contentPane.setLayout(new GridBagLayout());
        // This one constraints object is reused and changed for every content pane child below.
        // Each add depends on fields left set by earlier steps, so moving a block changes the
        // layout.
        GridBagConstraints gbc = new GridBagConstraints();

        // This panel will contain the library, local, webdav and custom image panels as cards.
        switchLayout = new CardLayout();
        switchPanel = JComponentFactory.createPanel("switchPanel", switchLayout);

        // The button panel gridbag.
        sidePanel = new JPanel(new GridBagLayout());
        sidePanel.setBackground(UIUtils.BTN_NORMAL_BG);
        sidePanel.setForeground(UIUtils.BTN_NORMAL_BG);
        sidePanel.setOpaque(true);
        sidePanel.setBorder(new BevelBorder(BevelBorder.LOWERED, UIUtils.PANEL_HIGHLIGHT, UIUtils.BTN_NORMAL_BG, UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));

        // Common gridbag constraints for this side panel.
        GridBagConstraints sideGbc = new GridBagConstraints();
        // REMAINDER puts each side button on its own row, stacking the buttons vertically. weighty
        // 0 keeps them at preferred height until the filler panel added later takes the spare
        // space.
        sideGbc.gridwidth = GridBagConstraints.REMAINDER;
        sideGbc.weightx = 1;
        sideGbc.weighty = 0;
        sideGbc.fill = GridBagConstraints.BOTH;

        // Common Runnable to revert all mouse buttons on the side panel to background colour.
        Runnable runnable = new Runnable() {
            // Passed to ImageSelectorButtonMouseListener. It touches jbtnLocalImage, btnDAV and
            // btnLibrary; all three objects are created below before any mouse event can arrive,
            // even when their source is turned off.
            public void run() {
                jbtnLocalImage.setBorderPainted(false);
                btnDAV.setBorderPainted(false);
                btnLibrary.setBorderPainted(false);

                jbtnLocalImage.setBackground(UIUtils.BTN_NORMAL_BG);
                btnDAV.setBackground(UIUtils.BTN_NORMAL_BG);
                btnLibrary.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        };
        // Common mouse listener for side panel.
        MouseListener mouseListener = new ImageSelectorButtonMouseListener(runnable);

        // This code handles the Library image button.
        btnLibrary = new JToggleButton();
        // The library card and table are built only when the config lists server images.
        // btnLibrary always exists, so getImageTag can call isSelected on it, but it joins the
        // button group only here. The table rows come from serverData, not from this list.
        if (edCommand.getConfig().getServerImageList().length > 0) {
            tableModel.populateList();
            jTableLibraryImages = JComponentFactory.createTable("jTableLibraryImages", tableModel);
            jTableLibraryImages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Setting LEADING aligns the column titles with the start edge in either text
            // direction.
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)jTableLibraryImages.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.LEADING);

            TableColumnModel columnModel = jTableLibraryImages.getColumnModel();
            TableColumn column1 = columnModel.getColumn(0);
            TableColumn column2 = columnModel.getColumn(1);
            // Column 0 shows the image name and column 1 its description; see
            // ServerImageTableModel.
            column1.setPreferredWidth(58);
            column2.setPreferredWidth(174);

            // Enter pressed in the table is routed to jTable1_keyPressed through this adapter.
            jTableLibraryImages.addKeyListener(new InsertServerImageAction_jTable1_keyAdapter(this));
            ListSelectionModel listSelectionModel = jTableLibraryImages.getSelectionModel();
            // Row changes arrive at valueChanged, which fills the address and alt fields and
            // starts the preview.
            listSelectionModel.addListSelectionListener(this);

            JScrollPane jScrollPane1 = new JScrollPane(jTableLibraryImages);
            // A preferred height of 0 lets the split pane and layout decide the height, while the
            // table's own width stays the preferred width.
            jScrollPane1.setPreferredSize(new Dimension(jTableLibraryImages.getPreferredSize().width, 0));
            switchPanel.add(jScrollPane1, LIBRARY_ID);

            btnLibrary.setText(Languages.getString(9)); 
            // Every source button follows the same pattern: un-highlight every other grouped
            // button, mark this one selected with its border, then show its card. The ButtonGroup
            // already keeps a single selection; the loop only resets colours and borders.
            btnLibrary.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JToggleButton jtb = (JToggleButton) e.getSource();
                    Enumeration enumerator = buttonGroup1.getElements();
                    while (enumerator.hasMoreElements()) {
                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                        if (jtb != jtb2) {
                            jtb2.setBorderPainted(false);
                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                        }
                    }
                    jtb.setSelected(true);
                    jtb.setBorderPainted(true);
                    switchLayout.show(switchPanel, LIBRARY_ID);

                }
            });
            // A missing icon resource is logged and the button stays text-only.
            try {
                btnLibrary.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/image_library_32.png")));
            } catch (Exception e) {
                log.error("Failed to load image library image.", e);
            }
            btnLibrary.setPreferredSize(minButtonSize);
            btnLibrary.addMouseListener(mouseListener);
            btnLibrary.setHorizontalTextPosition(SwingConstants.CENTER);
            btnLibrary.setVerticalTextPosition(SwingConstants.BOTTOM);
            btnLibrary.setBorderPainted(true);

            // Under the Windows look and feel the content area is left unfilled and the button is
            // made opaque, so the setBackground colours are actually painted.
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                btnLibrary.setContentAreaFilled(false);
                btnLibrary.setOpaque(true);
            }

            // The library button starts selected with the selected background. The block at the
            // end of jbInit then applies the same look to whichever grouped button comes first.
            btnLibrary.setSelected(true);
            btnLibrary.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            btnLibrary.setBackground(UIUtils.BTN_SELECTED_BG);
            sidePanel.add(btnLibrary, sideGbc);
            buttonGroup1.add(btnLibrary);
        }

        // Unless allow local images is set to false in the config.
        jbtnLocalImage = new JToggleButton();
        // Local files are allowed unless this config item equals "false", ignoring case. The item
        // must be non-null for equalsIgnoreCase to be called.
        if (!edCommand.getConfig().getItem("mediaSettings.images.allowLocalImages").equalsIgnoreCase("false")) {
            Box localPanel = Box.createVerticalBox();
            // The html prefix makes the label render its text as HTML.
            localPanel.add(new JLabel("<html><body>" + Languages.getString(42)));
            JButton browse = new JButton(Languages.getString(28));
            // Browse opens the file chooser through jbtnLocalImage_actionPerformed; the toggle
            // button below only switches to this card.
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtnLocalImage_actionPerformed();
                }
            });
            localPanel.add(browse);
            switchPanel.add(localPanel, LOCAL_ID);

        	jbtnLocalImage.setText(Languages.getString(10));
            jbtnLocalImage.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JToggleButton jtb = (JToggleButton) e.getSource();
                    Enumeration enumerator = buttonGroup1.getElements();
                    while (enumerator.hasMoreElements()) {
                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                        if (jtb != jtb2) {
                            jtb2.setBorderPainted(false);
                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                        }
                    }
                    jtb.setSelected(true);
                    jtb.setBorderPainted(true);
                    switchLayout.show(switchPanel, LOCAL_ID);
                }
            });

            try {
                jbtnLocalImage.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));
            } catch (Exception e) {
                log.error("Failed to load local file image.", e);
            }
            jbtnLocalImage.setPreferredSize(minButtonSize);
            jbtnLocalImage.addMouseListener(mouseListener);
            jbtnLocalImage.setHorizontalTextPosition(SwingConstants.CENTER);
            jbtnLocalImage.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Unlike the library button, this one starts unselected and without a painted border.
            jbtnLocalImage.setBorderPainted(false);

            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                jbtnLocalImage.setContentAreaFilled(false);
                jbtnLocalImage.setOpaque(true);
            }

            jbtnLocalImage.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            jbtnLocalImage.setBackground(UIUtils.BTN_NORMAL_BG);
            sidePanel.add(jbtnLocalImage, sideGbc);
            buttonGroup1.add(jbtnLocalImage);
        }

        // Does the config file specify a webdav repository?
        btnDAV = new JToggleButton();
        // Repositories are read from the mediaSettings.images.webdav config node, and the page URL
        // is also given to the loader.
        WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(edCommand.getConfig(), "mediaSettings.images.webdav", edCommand.getPageURL());
        if (repositoryLoader.hasRepositories()) {
	        // The two filter lists limit what the browser offers to common image types, first by
	        // MIME type and then by file-name suffix.
	        String[] mimeFilters = {"image/jpeg", "image/pjpeg", "image/gif", "image/png", "image/tiff"};
	        String[] nameFilters = {".jpg", ".jpeg", ".gif", ".png", ".tiff"};
	        try {
	            // Fill in the extraHeader field with a hostapp specific header.
	            WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "image");
	            WebDAVBrowser lBrowser = new WebDAVBrowser("", mimeFilters, nameFilters, null, null);
                browser = lBrowser;

                // Browser selections call valueChanged, which tells them apart from table
                // selections by comparing the event source with browser.
                lBrowser.setListSelectionListener(this);
	            repositoryLoader.load(lBrowser);
                // Set the httpclient for static usage by the WebdavSession class.
                WebdavSession.client = EditorCommandHandler.getHttpClient();
	            ((JComponent) browser).setPreferredSize(((Component) browser).getMinimumSize());
	            switchPanel.add((Component) browser, DAV_ID);

	            try {
	                btnDAV.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png")));
	            } catch (Exception e) {
	                log.error("Failed to load web dav image.", e);
	            }
	            btnDAV.setPreferredSize(minButtonSize);
	            btnDAV.addMouseListener(mouseListener);
	            // Unlike the other source buttons, this listener also calls connect on the browser
	            // after showing its card, and it does so on every click, not just the first.
	            btnDAV.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    JToggleButton jtb = (JToggleButton) e.getSource();
	                    Enumeration enumerator = buttonGroup1.getElements();
	                    while (enumerator.hasMoreElements()) {
	                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
	                        if (jtb != jtb2) {
	                            jtb2.setBorderPainted(false);
	                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
	                        }
	                    }
	                    jtb.setSelected(true);
	                    jtb.setBorderPainted(true);
	                    switchLayout.show(switchPanel, DAV_ID);
	                    ((WebDAVBrowser) browser).connect();
	                }
	            });
	            btnDAV.setHorizontalTextPosition(SwingConstants.CENTER);
	            btnDAV.setVerticalTextPosition(SwingConstants.BOTTOM);
	            btnDAV.setBorderPainted(false);
	            btnDAV.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
	            btnDAV.setBackground(UIUtils.BTN_NORMAL_BG);
	
	            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
	                btnDAV.setContentAreaFilled(false);
	                btnDAV.setOpaque(true);
	            }
	
	            btnDAV.setText(Languages.getString(6)); 
	            buttonGroup1.add(btnDAV);
	            sidePanel.add(btnDAV, sideGbc);
	        } catch (NoClassDefFoundError e) {
	            // Reached when a WebDAV class cannot be loaded. The remaining steps of the block
	            // are skipped, so the DAV button is normally left out of the group and the side
	            // panel.
	            e.printStackTrace();
	        }
        }

        // This creates the optional custom components into "sidePanel" and "switchPanel".
        createImageDialogComponents(sideGbc, mouseListener);

        // Add a empty panel to the bottom of the side panel to absorb any remaining space.
        sideGbc.weighty = 1;
        // With weighty 1 on this last row, the filler absorbs any extra height so the source
        // buttons stay packed at the top.
        JPanel tmpPanel = new JPanel();
        tmpPanel.setOpaque(false);
        tmpPanel.setPreferredSize(new Dimension(0, 0));
        sidePanel.add(tmpPanel, sideGbc);

        // Set up the preview stuff.
        previewScroll = new JScrollPane();
        previewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        previewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        altTextField.setEditable(true);
        // A preferred width of 0 lets GridBag's horizontal fill set the field width, instead of
        // the length of its text.
        altTextField.setPreferredSize(new Dimension(0, (int) altTextField.getPreferredSize().getHeight()));

        lblAddress.setText(Languages.getString(14));
        addressField.setText("");
        addressField.setEditable(true);
        addressField.setPreferredSize(new Dimension(0, (int) addressField.getPreferredSize().getHeight()));
        
        // allowUserSpecifiedImages returns true when the config item is "false". In that case the
        // address can only be filled by choosing from a source; otherwise typing and focus loss
        // trigger previews.
        if (allowUserSpecifiedImages()) {
        	//if User is not allowed to specify images then turn this off
        	addressField.setEditable(false);
        } else {
        	addressField.addKeyListener(new KeyAdapter() {
	            public void keyPressed(KeyEvent e) {
	                jTextField1_keyPressed(e);
	            }
            });
	        // Leaving the field also loads a preview of whatever was typed.
	        addressField.addFocusListener(new FocusAdapter() {
	        	public void focusLost(FocusEvent e) {
	        		loadPreviewFromUserTyped();
	        	}
	        });
        }

        // Set owners title before calling determineSize.	
        setTitle(_windowTitle);
        // General dialog setup.		
        jbtnOk = helper.getOkButton();
        jbtnOk.setText(Languages.getString(200));
        jbtnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	jbtnOk_actionPerformed();
            }
        });
        jbtnCancel.setText(Languages.getString(29)); 
        jbtnCancel.addActionListener(cancelListener);
        // Gives the Cancel button the same preferred size as the OK button.
        JComponentFactory.setButtonPrefSize(jbtnCancel, jbtnOk);

        // Set the preview label text.
        String previewLabelText = (switchPanel.getComponentCount() > 0) ? Languages.getString(12) : "<html><p align=center>" + Languages.getString(1544);
        lblPreview.setHorizontalAlignment(SwingConstants.CENTER);
        lblPreview.setText(previewLabelText);
        previewScroll.setViewportView(lblPreview);

        //define the default button(for hitting enter)
        jbtnOk.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(jbtnOk);

        // Make sure the side panel spans the "y" of the dialog.
        // Add the side panel to the content pane.
        // Remember to adjust the left inset if there are no buttons on the side panel.
        gbc.gridheight = 3;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        gbc.insets.bottom = 0;
        // Only added when at least one source button exists. The button-group count is the test
        // used throughout for whether the side panel and split pane are present.
        if (buttonGroup1.getButtonCount() > 0) { // Remember adjust the left inset if you take out this condition.
            contentPane.add(sidePanel, gbc);
        }

        // Add the switch panel to the content pane. (This panel will contain all the lib, webdav, custom image panels).
        gbc.insets.bottom = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.insets.left = 14;
        gbc.insets.right = 14;
        // With source buttons, switchPanel and the preview share a one-touch split pane, ordered
        // by component orientation so the preview sits on the trailing side. Without buttons,
        // _split stays null.
        if (buttonGroup1.getButtonCount() > 0) {
            gbc.insets.right = 20;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            previewScroll.setPreferredSize(new Dimension(200, 200));
            switchPanel.setPreferredSize(new Dimension(250, 200));
            _split = (getComponentOrientation().isLeftToRight())
            	? new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, switchPanel, previewScroll)
				: new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, previewScroll, switchPanel);
			JComponentFactory.setComponentOrientation(_split);
            _split.setOneTouchExpandable(true);
            // 250 matches the preferred width given to switchPanel above.
            _split.setDividerLocation(250);
            contentPane.add(_split, gbc);
        }

        // Add the preview panel to the content pane. Remember to remove the preview panel if its part of the split pane
        // as well as any left inset settings if there are no buttons. 
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 0;
        adjustLeftInsetIfNoButtonsFound(gbc);
        gbc.insets.right = 20;
        // Without any source buttons there is no split pane, so the preview scroll is added
        // directly on its own row.
        if (buttonGroup1.getButtonCount() < 1) {
            previewScroll.setPreferredSize(new Dimension(200, 200));
            contentPane.add(previewScroll, gbc);
        }

        // Add the alt text and src fields.
        addLabelAndField(contentPane, gbc, lblAddress, addressField);
        // This alt-text row follows the address row just added. Each call resets the weights and
        // insets it needs.
        addLabelAndField(contentPane, gbc, lblAltText, altTextField);

        // Add the button panel.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // The OK/Cancel panel fills the last row, is anchored to the line end and keeps its
        // preferred size.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        contentPane.add(JComponentFactory.createButtonPanel(jbtnOk, jbtnCancel), gbc);

        // Pack, set the dialog size and position the dialog.
        pack();
        // determineSize runs after pack, so a configured or saved size replaces the packed size.
        determineSize();
        JComponentFactory.positionDialog(this);

        // Set up the correct button in the button panel to be selected, ie. the first good one we find.
        Enumeration enumerator = buttonGroup1.getElements();
        // Enumeration follows the order buttons were added to the group: library, local, DAV, then
        // custom components. The first one present is highlighted and selected, and CardLayout
        // starts on the first card added, which belongs to that same source.
        if (enumerator.hasMoreElements()) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            jtb2.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            jtb2.setBackground(UIUtils.BTN_SELECTED_BG);
            jtb2.setSelected(true);
            jtb2.setBorderPainted(true);
        }
        addressField.requestFocus();
        // Non-modal when UIUtils.testingMode is true.
        this.setModal(!UIUtils.testingMode);
    }
    /**
     * When the config has a mediaSettings.images.imageDialog node, its width, height and split
     * values give a fixed, non-resizable size. For example, 600, 450 and 220 give a 600x450 dialog
     * with the divider at 220. A parse failure, or a null _split when there is no split pane,
     * lands in the catch and falls back to the registry, as does a missing node.
     */
    private void determineSize() {
        if(config.getNodeFor("mediaSettings.images.imageDialog") != null) {
            try {
                int width = Integer.parseInt(config.getItem("mediaSettings.images.imageDialog.width"));
                int height = Integer.parseInt(config.getItem("mediaSettings.images.imageDialog.height"));
                int splitterWidth = Integer.parseInt(config.getItem("mediaSettings.images.imageDialog.split"));
                setSize(new Dimension(width, height));
                _split.setDividerLocation(splitterWidth);
                setResizable(false);
            }catch (Exception e){
                log.debug("Failed to load Dialog size from config file, attempting to load from Registry");
                loadSizeFromRegistry();
            }
        }else{
            loadSizeFromRegistry();
        }
    }
    /**
     * Returns true when mediaSettings.images.allowUserSpecified equals "false", ignoring case.
     * jbInit then makes the address field read-only.
     */
    private boolean allowUserSpecifiedImages() {
    	return edCommand.getConfig().getItem("mediaSettings.images.allowUserSpecified").equalsIgnoreCase("false");
    }
    /**
     * Called to setup the ImageDialogComponents via reflection.
	 * @param sideGbc the common GBC used to add the new image dialog components sidePanel.
	 * @param mouseListener MouseListener common to all image dialog components.
     */
    private void createImageDialogComponents(GridBagConstraints sideGbc, MouseListener mouseListener) {
        // Each list entry is an Object[] whose index 0 holds the component Class and index 1 holds
        // its Object[] parameters.
        List imageDialogComponents = edCommand.getImageDialogComponents();
        Object[] entry;
        for (Iterator iterator = imageDialogComponents.iterator(); iterator.hasNext();) {
            entry = (Object[]) iterator.next();
	        Class idcClass = (Class) entry[0]; //0 item holds the class
            final Object[] params = (Object[]) entry[1]; //1 item holds any parameters
	        try {
	        	// The class needs a public constructor taking one Object[]. params is wrapped in
	        	// another array so newInstance passes it as that single argument rather than
	        	// spreading its elements.
	        	Constructor constructor = idcClass.getConstructor(new Class[] { Object[].class });
		        final ImageDialogComponent imageDialogComponent = (ImageDialogComponent) constructor.newInstance(new Object[] {params});
		        // Gives the component this dialog so it can push src and alt text back through
		        // setSrcFieldText and setAltFieldText.
		        imageDialogComponent.setImageDialog(this);

	            final JToggleButton btn = new JToggleButton();
	            btn.setText(imageDialogComponent.getButtonText());

	            // getButtonImage runs off the event thread through TaskRunner. Only the setIcon
	            // call is moved back onto the event dispatch thread with invokeLater, and until
	            // then the button shows its text only.
	            Runnable loadIcon = new Runnable() {
	                public void run() {
	                    final ImageIcon buttonImage = imageDialogComponent.getButtonImage();
	                    SwingUtilities.invokeLater(new Runnable() {
	                        public void run() {
	                            btn.setIcon(buttonImage);
	                        }
	                    });
	                }
	            };
                TaskRunner.runAsync(loadIcon);
	            btn.setPreferredSize(minButtonSize);
	            btn.addMouseListener(mouseListener);
	            btn.setHorizontalTextPosition(SwingConstants.CENTER);
	            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
	            btn.setBorderPainted(false);
	            btn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
	            UIUtils.setToggleButtonBackground(btn);
	            buttonGroup1.add(btn);
	            btn.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    JToggleButton jtb = (JToggleButton) e.getSource();
	                    Enumeration enumerator = buttonGroup1.getElements();
	                    while (enumerator.hasMoreElements()) {
	                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
	                        if (jtb != jtb2) {
	                            jtb2.setBorderPainted(false);
	                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
	                        }
	                    }
	                    jtb.setSelected(true);
	                    jtb.setBorderPainted(true);
	                    // The card name is the component's hashCode as a string, the same key used
	                    // when its card is added below.
	                    switchLayout.show(switchPanel, String.valueOf(imageDialogComponent.hashCode()));
	                }
	            });
	            sidePanel.add(btn, sideGbc);
	            // Mapping button to component lets getImageTag find the component for the selected
	            // button and lets dispose call cleanUp on all of them.
	            customComponents.put(btn, imageDialogComponent);
	            switchPanel.add(imageDialogComponent.getJComponent(), String.valueOf(imageDialogComponent.hashCode()));
            } catch (Exception e) {
                // A failure for one component is printed and the loop continues with the next
                // entry.
                e.printStackTrace();
            }
        }
    }
	/**
	 * Puts the label in a RELATIVE column and the text field as the row's REMAINDER with
	 * horizontal fill, so the field takes the remaining width. It zeroes the weights and leaves
	 * gbc changed for later callers.
	 */
	private void addLabelAndField(Container contentPane, GridBagConstraints gbc, JLabel label, JTextField textField) {
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets.top = 14;
		gbc.insets.left = 14;
		gbc.insets.right = 0;
        adjustLeftInsetIfNoButtonsFound(gbc);
		contentPane.add(label, gbc);
		gbc.insets.right = 20;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(textField, gbc);
	}
    /**
     * With no source buttons the side panel is absent, so the left inset is widened to 20 to match
     * the outer margin.
     */
    private void adjustLeftInsetIfNoButtonsFound(GridBagConstraints gbc) {
        if (buttonGroup1.getButtonCount() < 1) {
            gbc.insets.left = 20;
        }
    }

    /**
     *  Restores size and splitter location from preferences, and monitors changes to save them.
     */
    private void loadSizeFromRegistry() {
        // Resizable here, unlike the config path in determineSize.
        setResizable(true);
        //restore the preferred window size and splitter location
        try {
            Registry registry = EditorCommandHandler.getRegistry();
            String val = registry.getProperty(REGISTRY_DIALOG_SIZE+System.getProperty("user.name"));
            // The stored size has the form width,height; for "640,480" the dialog becomes 640 by
            // 480. A value with no comma is ignored, and a non-number throws and is only logged.
            if (val != null && val.indexOf(',') >= 0) {
                String width = val.substring(0, val.indexOf(','));
                String height = val.substring(val.indexOf(',') + 1);
                this.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
            }
            val = registry.getProperty(REGISTRY_SPLITTER_LOCATION+System.getProperty("user.name"));
            // The divider is restored only when a split pane exists.
            if (val != null && val.length() > 0 && _split != null) {
                _split.setDividerLocation(Integer.parseInt(val));
            }
        } catch (Exception ex) {
            log.debug("Failed to use users preferred Image Dialog size.", ex);
        }

        //listen for window size changes
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension size = getSize();
                try {
                    Registry registry = EditorCommandHandler.getRegistry();
                    registry.addProperty(REGISTRY_DIALOG_SIZE+System.getProperty("user.name"), size.width + "," + size.height);
                } catch (Exception ex) {
                    log.debug("Failed to save frame size preference.", ex);
                }
            }
        });

        //listen for divider changes
        if (buttonGroup1.getButtonCount() > 0) {
            _split.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The split pane fires other property changes too; only divider-location
                    // changes are saved.
                    if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                        Object location = evt.getNewValue();
                        try {
                            Registry registry = EditorCommandHandler.getRegistry();
                            registry.addProperty(REGISTRY_SPLITTER_LOCATION+System.getProperty("user.name"), location.toString());
                        } catch (Exception ex) {
                            log.debug("Failed to save splitter location preference.", ex);
                        }
                    }
                }
            });
        }
    }

    /**
     * Records OK; getImageURL and getImageTag return content only after this.
     */
    void jbtnOk_actionPerformed() {
        option = JOptionPane.OK_OPTION;
    }

    /**
     * Sets CANCEL_OPTION and disposes, which also runs cleanUp on every custom component.
     */
    void jbtnCancel_actionPerformed() {
        option = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * This method opens a File chooser dialog to select a file for image insert.
     */
    void jbtnLocalImage_actionPerformed() {
        // btnDAV always exists here, because jbInit creates it before checking for repositories.
        btnDAV.setBorderPainted(false);
        jbtnLocalImage.setBorderPainted(false);
        EPane storedEditor = edCommand.getStoredEditor();
        InsertLocalImageAction localImageInsert = new InsertLocalImageAction(storedEditor.getHTMLPane());
        try {
            // callDialog returns null when no file is chosen, which leaves the fields unchanged. A
            // chosen file is marked as user-entered, and its file: URI becomes the src, which
            // loadPreviewImage loads without prefixing the base URL.
            File file = localImageInsert.callDialog(_windowTitle, edCommand.getImagePreProcessors());
            if (file != null) {
                bUserEntered = true;
                setSrcAndThumbnail(file.toURI().toString());
            }
        } catch (Exception ex) {
            log.error("Exception while trying to insert a local image from the server image dialog.", ex);
        } catch (OutOfMemoryError oome) {
            log.error("Unable to load local image", oome);
            displayFailureToLoadImage(Languages.getString(1585));
        }
    }

    /**
     * Any selection clears bUserEntered, so getImageTag builds the tag from the selected source.
     * Events from browser use the WebDAV URL; any other source is treated as the library table,
     * whose row also sets the alt text from imageAltText.
     */
    public void valueChanged(ListSelectionEvent e) {
        bUserEntered = false;
        if (e.getSource() == browser) {
            String selectedURL = ((WebDAVBrowser) browser).getSelectedURL();
            if (selectedURL != null) {
                setSrcAndThumbnail(selectedURL);
            }
        } else if (jTableLibraryImages.getSelectedRow() != -1) {
            setSrcAndThumbnail(imageLocations[jTableLibraryImages.getSelectedRow()]);
            setAltFieldText(imageAltText[jTableLibraryImages.getSelectedRow()]);
        }
    }

    public String getImageURL() {
        return (option == JOptionPane.OK_OPTION)
            ? addressField.getText()
            : "";
    }
    /**
     * Returns an empty string unless OK was chosen. A typed or locally chosen address, or the DAV
     * button with a non-empty address, gives a plain src/alt tag; for example, a.png and Logo give
     * <img src="a.png" alt="Logo" >. Otherwise the library button uses the selected row, and any
     * other selected source uses its custom component's attribute map.
     */
    public String getImageTag() {
        String returnString = "";

        if (option == JOptionPane.OK_OPTION) {
			if (bUserEntered || (btnDAV.isSelected() && addressField.getText().length() != 0)) {
                returnString = "<img src=\"" + addressField.getText() + "\" alt=\"" + altTextField.getText() + "\" >";

			} else {
	            if (btnLibrary.isSelected()) {
	                int selectedRow = jTableLibraryImages.getSelectedRow();
	                if(selectedRow != -1){
	                    returnString = constructHTMLTag(serverData[jTableLibraryImages.getSelectedRow()]);
	                }
	            } else {
	                if (addressField.getText().length() != 0) {
		                Enumeration enumerator = buttonGroup1.getElements();
		                while (enumerator.hasMoreElements()) {
		                    JToggleButton jtb = (JToggleButton) enumerator.nextElement();
		                    // The component receives the current src and alt and returns the full
		                    // attribute map. Each entry becomes name="value", in the map's
		                    // iteration order.
		                    if (jtb.isSelected() && customComponents.get(jtb) != null) {
                                ImageDialogComponent idc = (ImageDialogComponent) customComponents.get(jtb);
                                Map<String, Object> current = new HashMap<String,Object>();
                                current.put("src", addressField.getText());
                                current.put("alt", altTextField.getText());
		                        Map attributeMap = idc.getAttributeMap(current);
		                        StringBuffer sb = new StringBuffer("<img");
		                        for (Iterator iterator = attributeMap.keySet().iterator(); iterator.hasNext();) {
		                            String attributeName = (String) iterator.next();
		                            sb.append(' ').append(attributeName).append("=\"").append((String)attributeMap.get(attributeName)).append('"');
		                        }
		                        // An empty map leaves the buffer as just "<img", so the result
		                        // stays empty rather than becoming a bare tag.
		                        if (!sb.toString().equals("<img")) {
		                            sb.append(" >");
		                            returnString = sb.toString();
		                        }
		                    }
		                }
	                }
	            }
			}
        }
        return returnString;
    }
    // turns the serverData array in a combination of tags
    // ignores any tags that have no value
    private String constructHTMLTag(String[] settings) {

        StringBuffer constructHTMLTag = new StringBuffer("<img ");

        // Starts at index 2, skipping name and description, and pairs each value with
        // CONFIG_ATTRIBUTES at the same index; empty values are dropped. A row with src "a.gif",
        // height "40", border "0", alt "Logo" and the rest empty appends src, height, border and
        // alt in that order, each followed by a space.
        for (int i = 2; i < settings.length; i++) {
            String currentKey = CONFIG_ATTRIBUTES[i];
            String currentAttrib = settings[i];
            if (currentAttrib.length() != 0) {
                // The row's alt value only decides whether alt is emitted. Its text comes from the
                // alt field, which the user may have edited.
                if(currentKey.equals("alt")){
                    currentAttrib = altTextField.getText();
                }
                constructHTMLTag.append(currentKey).append("=\"").append(currentAttrib).append("\" ");
            }
        }
        //get rid of trailing spaces, replace with a closing tag
        StringUtils.trimWhitespace(constructHTMLTag);
        constructHTMLTag.append('>');
        return constructHTMLTag.toString();
    }

    /**
     * Addresses without an http:, https: or file: prefix are resolved against sBaseURL. The load
     * is asynchronous and reports to finishedRunner, while a bad URL is only logged and leaves the
     * current preview in place.
     */
    private void loadPreviewImage(String sURL) {
        try {
            if (!sURL.startsWith("http:") && !sURL.startsWith("https:") && !sURL.startsWith("file:")) {
                sURL = URLUtils.combineURL(sBaseURL, sURL);
            }
            URL imageURL = new URL(sURL);
            HttpImageManager loader = new HttpManagerImpl();
            loader.getImageAsync(imageURL, finishedRunner);
        } catch (Exception e) {
            log.error("Failed to load image preview.", e);
        }
    }
    /**
     * Any key press marks the address as user-entered, so getImageTag will use the typed address.
     * Enter is cleared from the event and loads the preview instead.
     */
    void jTextField1_keyPressed(KeyEvent e) {
        bUserEntered = true;
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            e.setKeyCode(KeyEvent.VK_UNDEFINED);
            loadPreviewFromUserTyped();
        }
    }
    /**
     * Blank or whitespace-only text loads nothing.
     */
    private void loadPreviewFromUserTyped() {
        try {
            String sURL = addressField.getText();
            if(sURL.trim().length() != 0){
                loadPreviewImage(sURL);
            }
        } catch (Exception exp) {
            log.error("An invalid image URL was specified.", exp);
        }
    }
    /**
     * While the preview label still shows one of the two placeholder texts, Enter loads the
     * selected row's preview. Once a preview replaces the label, Enter clicks OK instead. That
     * covers an image label, which has no text, and a failure label, whose HTML text matches
     * neither placeholder.
     */
    void jTable1_keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            e.setKeyCode(KeyEvent.VK_UNDEFINED);
            // Only accept once a preview is shown; otherwise load the preview first.
            if (Languages.getString(11).equals(lblPreview.getText()) ||
                    Languages.getString(12).equals(lblPreview.getText())) {
                try {
                    String sURL = imageLocations[jTableLibraryImages.getSelectedRow()];
                    if (!sURL.startsWith("http:") && !sURL.startsWith("https:")) {
                        sURL = URLUtils.combineURL(sBaseURL, sURL);
                    }
                    loadPreviewImage(sURL);
                } catch (Exception exp) {
                    log.error("An invalid image URL was specified.", exp);
                }
            } else {
                jbtnOk.doClick();
            }
        }
    }

    /**
     * Entry point for custom components: treats the address as a selection rather than user input,
     * and starts its preview.
     */
    public void setSrcFieldText(String src) {
        bUserEntered = false;
        setSrcAndThumbnail(src);
    }

    private void setSrcAndThumbnail(String src) {
        addressField.setText(src);
        loadPreviewImage(src);
    }

    public void setAltFieldText(String altText) {
    	altTextField.setText(altText);
    }
    /**
     * After the window is disposed, runs cleanUp on every custom component; the Cancel path
     * reaches this as well.
     */
    public void dispose() {
        super.dispose();
        if (customComponents != null) {
            for (Iterator iterator = customComponents.values().iterator(); iterator.hasNext();) {
                ImageDialogComponent idc = (ImageDialogComponent)iterator.next();
                idc.cleanUp();
            }
        }
    }
    /**
     * Shows the message under the broken-image icon, or as text only if that icon cannot be
     * loaded. The label's preferred width is set to the viewport's current width, so the centred
     * HTML text spans the visible area.
     */
    private void displayFailureToLoadImage(String failureMessage) {
        failureMessage = "<html><p align=center>" + failureMessage;
        Icon icon = null;
        try {
            icon = LorvoriaImageView.getBrokenImage();
        } catch (IOException e) {
            log.debug("Failed to load broken image icon.");
        }
        previewScroll.remove(lblPreview);
        lblPreview = (icon != null)
                     ? (new JLabel(failureMessage, icon, JLabel.CENTER))
                     : (new JLabel(failureMessage, JLabel.CENTER));
        
        Dimension d = lblPreview.getPreferredSize();
        int width = previewScroll.getViewport().getWidth();
        lblPreview.setPreferredSize(new Dimension(width, (int) d.getHeight()));
        lblPreview.setHorizontalTextPosition(JLabel.CENTER);
        lblPreview.setVerticalTextPosition(JLabel.BOTTOM);
        
        previewScroll.setViewportView(lblPreview);
    }
    /**
     * Read-only two-column model of name and description, taken from serverData columns 0 and 1.
     * It stays empty until populateList runs.
     */
    class ServerImageTableModel extends AbstractTableModel {

        final String[] columnNames = {Languages.getString(82), Languages.getString(56) };
        String[][] tableData = {
        };

        /**
         * Copies the two columns rather than referencing the rows, so later changes to serverData
         * show only after another call.
         */
        public void populateList() {
            tableData = new String[serverData.length][2];
            for (int tempInt = 0; tempInt < serverData.length; tempInt++) {
                tableData[tempInt][0] = serverData[tempInt][0];
                tableData[tempInt][1] = serverData[tempInt][1];
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getRowCount() {
            return tableData.length;
        }

        public Object getValueAt(int row, int col) {
            return tableData[row][col];
        }

        public boolean isCellEditable(int x, int y) {
            return false;
        }

		private static final long serialVersionUID = 765306553828158981L;
    }
    
	/**
	 * Registration is passed on to helper.
	 */
	public void addDialogSaveListener(ActionListener listener) {
		helper.addDialogSaveListener(listener);
	}
}
