/*
 * Builds a modal Swing dialog that lets the user pick an image from a server-supplied list, a
 * local file or plug-in components, previews it, and gives the caller an img tag or a source
 * string. buildUi, run once from the constructor, reads the server image list from config into the
 * parallel srcUrls and altTexts arrays and the table model. It creates one toggle button per
 * enabled source, each switching a CardLayout card, and lays out the preview, address and alt
 * fields. Selecting a table row, choosing a local file or leaving a non-blank address field fills
 * addressField and loads the preview asynchronously through imageCallback. OK sets result to
 * OK_OPTION, getSrc and getImageHtml return empty strings until then, and usingUserSource decides
 * whether the typed address or the library row drives the tag.
 */
package com.lorvoria.editlive.java2.editor.image.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.geom.IntSize;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.image.ImageWrapper;
import com.lorvoria.editlive.java2.editor.image.LocalImageChooser;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.core.SecureStrings;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.PlatformUtil;
import com.lorvoria.editlive.util.view.PressRunnableListener;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.core.F2;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.registry.Registry;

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
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The dialog is also the selection listener of the library table, so every row change reaches
 * valueChanged.
 */
public class ImageInsertDialog extends JDialog implements ImageDialog, ListSelectionListener {
    /**
     * Preferred size shared by every source toggle button: library, local and custom.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(85, 75);
    /**
     * Index i names the attribute held at index i of each server image row. buildLibraryTag starts
     * at index 2, so name and description feed only the table and never the tag; src (2) and alt
     * (8) also fill srcUrls and altTexts.
     */
    public static final String[] ATTRIBUTE_NAMES = {
        "name",
        "description",
        "src",
        "height",
        "width",
        "hspace",
        "vspace",
        "border",
        "alt",
        "title"
    };
    
    /**
     * Holds one card per source, keyed "Library", "Local" or a custom component's hashCode string;
     * cardLayout shows the card of the pressed button.
     */
    JPanel cardPanel;
    private CardLayout cardLayout;
    private JPanel buttonPanel;
    /**
     * Its viewport holds previewLabel, which is replaced by a new label, not updated, each time a
     * preview loads or fails.
     */
    private JScrollPane previewScroll;
    JSplitPane splitPane;

    private JToggleButton libraryButton;
    private JToggleButton localButton;
    /**
     * The order buttons are added (library, local, then custom) decides which one buildUi
     * highlights as first. The button count decides whether the split-pane layout is used.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JButton okButton;
    private final JButton cancelButton = ComponentFactory.createButton();

    private JTable libraryTable;
    
    /**
     * Not final because imageCallback and showErrorPreview swap in a new label.
     */
    JLabel previewLabel = ComponentFactory.withName(ComponentFactory.createLabel(""), "previewLabel");
    private JLabel addressLabel = ComponentFactory.withName(ComponentFactory.createLabel(""), "lblAddress");
    private JLabel altTextLabel = ComponentFactory.withName(ComponentFactory.createLabel(
            Languages.getString(18)), "lblAltText");
    private JTextField addressField;
    private JTextField altTextField;

    /**
     * Only custom buttons are keys, so getImageHtml uses containsKey to tell a custom source from
     * the library and local buttons.
     */
    private final Map<Component, ImageDialogComponent> componentButtons = new HashMap<Component, ImageDialogComponent>(); //maps tab selection gui elements to their controlling ImageDialogComponent
    private String title = "";
    
    private final LibraryTableModel libraryModel;

    /**
     * Parallel to serverImages and to the table rows, so a selected row index maps straight into
     * both arrays.
     */
    private String[] srcUrls;
    private String[] altTexts;

    /**
     * Starts as CANCEL_OPTION, so closing the window without OK leaves getSrc and getImageHtml
     * returning empty strings.
     */
    private int result = JOptionPane.CANCEL_OPTION;
    /**
     * Raw rows from config, each laid out like ATTRIBUTE_NAMES.
     */
    private String[][] serverImages;

    private final EditorCommandHandler commandHandler;
    private final String baseUrl;
    /**
     * Set true by typing in the address field, leaving it non-blank, or picking a local file; set
     * false by a library row selection or setSrcFieldText. When true, getImageHtml builds a plain
     * tag from the address and alt fields.
     */
    private boolean usingUserSource;
    /**
     * Receives async preview results from CachingHttpManager. A cancelled load first shows an
     * error dialog and is then treated as null, so null and cancelled both end in the broken-image
     * preview.
     */
    private final ImageCallback imageCallback = new ImageCallback() {

        public final void imageLoaded(Image image, boolean cancelled) {
            if (image instanceof ImageWrapper) {
                image = ((ImageWrapper) image).getImage();
            }

            if (cancelled) {
                SwingUtil.showMessageDialog(ImageInsertDialog.this,
                        Languages.getString(1534),
                        Languages.getString(68),
                        JOptionPane.ERROR_MESSAGE);
                image = null;
            }

            if (image == null) {
                showErrorPreview(Languages.getString(307));
            } else {
                ImageIcon icon = new ImageIcon(image);

                // handleEnterKey compares previewLabel's text, so swapping in an icon label here
                // changes what that check sees.
                previewScroll.remove(previewLabel);
                previewLabel = ComponentFactory.createIconLabel(icon);
                previewScroll.setViewportView(previewLabel);
            }
        }
    };

    private final Log log = LogFactory.getLog(ImageInsertDialog.class);
	private final ActionListener cancelListener;
	private final XMLConfig config;
	private final OkCancelDialog buttonHelper;

    /**
     * Uses a default localised title.
     */
    public ImageInsertDialog(Frame f, EditorCommandHandler handler, String baseUrl) {
        this(f, handler, baseUrl, Languages.getString(90));
    }
    
    /**
     * Every field buildUi reads is set before it runs. An exception from buildUi is only logged,
     * so the caller still gets a dialog that may be half built.
     */
    public ImageInsertDialog(Frame f, EditorCommandHandler handler, String baseUrl, String title){
        super(f);
        // Shared by initDialog and the cancel button, so both routes set CANCEL_OPTION and
        // dispose.
        this.cancelListener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        this.buttonHelper = new OkCancelDialog(this);
        this.usingUserSource = false; //Assume the user has not used the source (explicitly entered the URL)
        this.commandHandler = handler;
        // The model stays empty until loadRows, which needs serverImages, so buildUi calls it only
        // after reading the list.
        this.libraryModel = new LibraryTableModel();
        this.config = commandHandler.getConfig();
        this.baseUrl = baseUrl;
        this.title = title;
        this.addressField = ComponentFactory.createTextField("addressField", "");
        this.altTextField = ComponentFactory.createLabelledTextField("altTextField", altTextLabel);
        try {
            buildUi();
        }
        catch (Exception ex) {
            log.error("Unable to initialise Insert Image Dialog", ex);
        }
    }

    /**
     * Steps run in order: read the server list; build the source buttons and cards; add the
     * spacer, preview, fields and OK/Cancel; pack; fix the minimum size; restore the size;
     * highlight the first button; set focus; make the dialog modal.
     */
    private void buildUi() {
    	ComponentFactory.initDialog(this, cancelListener);
        // Each row must have at least nine entries because src is read at index 2 and alt at index
        // 8. A shorter row throws ArrayIndexOutOfBoundsException, which the constructor logs.
        serverImages = commandHandler.getConfig().getServerImageList();
        // A null list makes Array.getLength throw, which also ends up in the constructor's log.
        int len = Array.getLength(serverImages);
        srcUrls = new String[len];
        altTexts = new String[len];
        for(int i=0;i<serverImages.length;i++){
            srcUrls[i] = serverImages[i][2];
            altTexts[i] = serverImages[i][8];
        }

        Container cp = getContentPane();

        cp.setLayout(new GridBagLayout());

        GridBagConstraints cons = new GridBagConstraints();
        cardLayout = new CardLayout();
        cardPanel = ComponentFactory.createNamedPanel("switchPanel", cardLayout);

        buttonPanel = new JPanel(new GridBagLayout());

        buttonPanel.setBackground(ComponentFactory.beige);
        buttonPanel.setForeground(ComponentFactory.beige);
        buttonPanel.setOpaque(true);

        buttonPanel.setBorder(new BevelBorder(BevelBorder.LOWERED,
                        ComponentFactory.whiteColor, ComponentFactory.beige,
                        ComponentFactory.midGray, ComponentFactory.beige));

        GridBagConstraints buttonCons = new GridBagConstraints();
        buttonCons.gridwidth = GridBagConstraints.REMAINDER;
        buttonCons.weightx = 1;
        buttonCons.weighty = 0;
        buttonCons.fill = GridBagConstraints.BOTH;

        // Handed to each source button's press listener. It clears the border and beige background
        // of the library and local buttons only; custom buttons are restyled by their own action
        // listeners.
        Runnable resetButtonStyles = new Runnable() {
            public void run() {
                localButton.setBorderPainted(false);
                libraryButton.setBorderPainted(false);

                localButton.setBackground(ComponentFactory.beige);
                libraryButton.setBackground(ComponentFactory.beige);
            }
        };
        final MouseListener buttonListener = new PressRunnableListener(resetButtonStyles);

        // Always created, even with no server images, so getImageHtml can call isSelected without
        // a null check. It joins the group only when the list is non-empty.
        libraryButton = ComponentFactory.createToggleButton();
        // The library card exists only when config lists at least one server image; otherwise
        // libraryTable stays null.
        if( commandHandler.getConfig().getServerImageList().length > 0){
            final ImageInsertDialog theDia = this;
            theDia.libraryModel.loadRows();
            theDia.libraryTable = ComponentFactory.createNamedTable("jTableLibraryImages", theDia.libraryModel);

            theDia.libraryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // The cast expects the header's default renderer to be a DefaultTableCellRenderer.
            // Leading alignment keeps header text on the same side as cell text in either
            // orientation.
            DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) theDia.libraryTable.getTableHeader().getDefaultRenderer();
            headerRenderer.setHorizontalAlignment(SwingConstants.LEADING);

            TableColumnModel colm = theDia.libraryTable.getColumnModel();
            final TableColumn i = colm.getColumn(0);
            final TableColumn d = colm.getColumn(1);

            // Starting widths for the name and description columns, 58 and 174 pixels.
            i.setPreferredWidth(58);
            d.setPreferredWidth(174);

            theDia.libraryTable.addKeyListener(new LibraryTableKeyListener(theDia));

            // Registers this dialog, so selection changes call valueChanged.
            theDia.libraryTable.getSelectionModel().addListSelectionListener(theDia);

            JScrollPane tableScroll = new JScrollPane(theDia.libraryTable);
            // Keeps the table's width but asks for height 0, leaving the vertical size to the
            // layout.
            tableScroll.setPreferredSize(new Dimension(theDia.libraryTable.getPreferredSize().width, 0));
            theDia.cardPanel.add(tableScroll, "Library");
            theDia.libraryButton.setText(Languages.getString(9));
            // Unpaints the border and resets the background of every other group button, then
            // selects this one and shows its card. The local and custom buttons repeat the same
            // pattern.
            theDia.libraryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    JToggleButton srcButton = (JToggleButton) e.getSource();
					for(Enumeration dde = theDia.buttonGroup.getElements(); dde.hasMoreElements();){
                        JToggleButton button = (JToggleButton)dde.nextElement();
                        if(srcButton != button) {
                            button.setBorderPainted(false);

                            button.setBackground(ComponentFactory.beige);
                        }
					}

					srcButton.setSelected(true);
					srcButton.setBorderPainted(true);

                    theDia.cardLayout.show(theDia.cardPanel, "Library");
				}
            });

            try {
                // getResource returns null for a missing file, and the ImageIcon URL constructor
                // then throws. The catch logs it and leaves the button text-only.
                ImageIcon icon = new ImageIcon(theDia.getClass().getResource("/com/lorvoria/editlive/java2/editor/images/image_library_32.png"));
                theDia.libraryButton.setIcon(icon);
            } catch (Exception ex) {
                log.error("Failed to load image library image.", ex);
            }

            theDia.libraryButton.setPreferredSize(BUTTON_SIZE);
            theDia.libraryButton.addMouseListener(buttonListener);
            theDia.libraryButton.setHorizontalTextPosition(SwingConstants.CENTER);
            theDia.libraryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            theDia.libraryButton.setBorderPainted(true);

            // On Mac, turning off content-area fill while staying opaque makes the button paint
            // its plain background colour.
            if (PlatformUtil.isMac()) {
                theDia.libraryButton.setContentAreaFilled(false);
                theDia.libraryButton.setOpaque(true);
            }

            // The library starts as the selected, highlighted source whenever it exists.
            theDia.libraryButton.setSelected(true);
            theDia.libraryButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.darkBlue));

            theDia.libraryButton.setBackground(ComponentFactory.lightGray);

            theDia.buttonPanel.add(theDia.libraryButton, buttonCons);
            theDia.buttonGroup.add(theDia.libraryButton);
        }

        localButton = ComponentFactory.createToggleButton();
        // The local card needs both the handler flag and the config setting.
        if( commandHandler.allowLocalImages.get().booleanValue() &&
                commandHandler.getConfig().mediaSettings_images_allowLocalImages()){
            final ImageInsertDialog theDia = this;

            Box localWidgetBox = Box.createVerticalBox();

            // The html prefix lets the label wrap its text.
            String htmlText = new StringBuilder().append("<html><body>")
                    .append(Languages.getString(42)).toString();
            localWidgetBox.add(ComponentFactory.createLabel(htmlText));

            JButton localBrowseButton = ComponentFactory.createTextButton(Languages.getString(28));
            localBrowseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    theDia.browseLocalFile();
                }
            });
            localWidgetBox.add(localBrowseButton);
            theDia.cardPanel.add(localWidgetBox, "Local");

            theDia.localButton.setText(Languages.getString(10));

            theDia.localButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    JToggleButton srcButton = (JToggleButton) e.getSource();
					for(Enumeration dde = theDia.buttonGroup.getElements(); dde.hasMoreElements();){
                        JToggleButton button = (JToggleButton)dde.nextElement();
                        if(srcButton != button) {
                            button.setBorderPainted(false);

                            button.setBackground(ComponentFactory.beige);
                        }
					}

					srcButton.setSelected(true);
					srcButton.setBorderPainted(true);

                    theDia.cardLayout.show(theDia.cardPanel, "Local");
				}
            });

            try {
                ImageIcon icon = new ImageIcon(theDia.getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png"));
                theDia.localButton.setIcon(icon);
            } catch (Exception ex) {
                log.error("Failed to load local file image.", ex);
            }

            theDia.localButton.setPreferredSize(BUTTON_SIZE);
            theDia.localButton.addMouseListener(buttonListener);
            theDia.localButton.setHorizontalTextPosition(SwingConstants.CENTER);
            theDia.localButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Local starts unhighlighted; the first-button block at the end of buildUi highlights
            // it only when no library button exists.
            theDia.localButton.setBorderPainted(false);
            if (PlatformUtil.isMac()) {
                theDia.localButton.setContentAreaFilled(false);
                theDia.localButton.setOpaque(true);
            }

            theDia.localButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.darkBlue));

            theDia.localButton.setBackground(ComponentFactory.beige);

            theDia.buttonPanel.add(theDia.localButton, buttonCons);
            theDia.buttonGroup.add(theDia.localButton);
        }

        // Custom buttons come after the built-in ones in both the group and the panel.
        addCustomComponents(buttonCons, buttonListener);

        // Only the spacer takes extra height; the source buttons keep weighty 0.
        buttonCons.weighty = 1;

        // Spacer that takes the remaining height so the buttons stay at the top
        JPanel spacerPanel = new JPanel();
        spacerPanel.setOpaque(false);
        spacerPanel.setPreferredSize(new Dimension(0, 0));
        buttonPanel.add(spacerPanel, buttonCons);

        previewScroll = new JScrollPane();
        // Scrollbars are always shown, so the viewport size does not jump when preview sizes
        // change.
        previewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        previewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        altTextField.setEditable(true);
        // Preferred width 0 keeps long text from widening the dialog; the width comes from the
        // HORIZONTAL fill set in addLabeledRow.
        altTextField.setPreferredSize(
                new Dimension(0, (int)altTextField.getPreferredSize().getHeight()));

        addressLabel.setText(Languages.getString(14));
        addressField.setText("");
        addressField.setEditable(true);
        addressField.setPreferredSize(
                new Dimension(0, (int)addressField.getPreferredSize().getHeight()));
        // When user-specified images are off, the address field is read-only and changes only
        // through selections.
        if (commandHandler.getConfig().allowUserSpecifiedImages()) {
            addressField.addKeyListener(new KeyAdapter(){
                public final void keyPressed(KeyEvent e) {
                    // Any key press counts as an edit, including navigation keys.
                    markUserEdited();
                }
            });
            addressField.addFocusListener(new FocusAdapter() {
                public final void focusLost(FocusEvent focusEvent) {
                    try {
                        String imgUrl = addressField.getText();

                        // Blank text leaves both the preview and usingUserSource as they were.
                        if (!imgUrl.trim().isEmpty()) {
                            loadPreview(imgUrl);
                            usingUserSource = true; //We must have explicitly entered the src Url so we'll use it on save later
                        }
                    } catch (Exception ex) {
                        log.error("An invalid image URL was specified.", ex);
                    }
                }
            });
            // Enter in the address field clicks OK.
            addressField.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionEvent) {
                    buttonHelper.getOkButton().doClick();
                }
            });
        }
        else {
            addressField.setEditable(false);
        }

        setTitle(title);

        // The OK button belongs to buttonHelper; the listener added here only records OK_OPTION.
        okButton = buttonHelper.getOkButton();
        okButton.setText(Languages.getString(200));
        okButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		accept();
        	}
        });
        cancelButton.setText(Languages.getString(29));
        cancelButton.addActionListener(cancelListener);

        ComponentFactory.equaliseButtonSizes(cancelButton, okButton);

        // With no source cards at all, a different centred HTML message is shown instead.
        String previewText = cardPanel.getComponentCount() > 0 ?
            Languages.getString(12):
            "<html><p align=center>" + Languages.getString(1544);
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setText(previewText);

        previewScroll.setViewportView(previewLabel);

        okButton.setDefaultCapable(true);
        // Makes OK the root pane default, so Enter in most fields triggers it.
        this.getRootPane().setDefaultButton(okButton);

        // The button panel spans three rows on the leading side with top and left insets of 20.
        cons.gridheight = 3;
        cons.weighty = 1.0;
        cons.fill = GridBagConstraints.BOTH;
        cons.insets.top = 20;
        cons.insets.left = 20;
        cons.insets.bottom = 0;

        // The panel is added only when at least one source button exists, so an empty panel takes
        // no space.
        if(buttonGroup.getButtonCount() > 0){
            buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
            cp.add(buttonPanel, cons);
        }

        cons.insets.bottom = 0;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        cons.gridheight = 1;
        cons.weightx = 1;
        cons.insets.left = 14;
        cons.insets.right = 14;


        previewScroll.setPreferredSize(new Dimension(250, 200));
        // With sources, cardPanel and the preview share a split pane; without them, previewScroll
        // is added alone below.
        if (buttonGroup.getButtonCount() > 0) {
            cons.insets.right = 20;
            cons.gridwidth = GridBagConstraints.REMAINDER;

            cardPanel.setMinimumSize(new Dimension(200, 200));
            // Child order flips for right-to-left, so the cards stay on the leading side.
            if (getComponentOrientation().isLeftToRight()) {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cardPanel, previewScroll);
            }
            else {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, previewScroll, cardPanel);
            }
            ComponentFactory.applyOrientation(splitPane);

            splitPane.setOneTouchExpandable(true);
            // The default divider position of 320 may be replaced by config or registry values
            // later.
            splitPane.setDividerLocation(320);
            cp.add(splitPane, cons);
        }

        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.insets.left = 0;
        // The left inset becomes 20 only when no button panel sits on the leading side.
        applyLeftInset(cons);
        cons.insets.right = 20;
        if (buttonGroup.getButtonCount() <= 0) {
            cp.add(previewScroll, cons);
        }

        addLabeledRow(cp, cons, addressLabel, addressField);
        addLabeledRow(cp, cons, altTextLabel, altTextField);

        // Later assignments override earlier ones: the button row ends with gridwidth REMAINDER, a
        // right inset of 20 and a bottom inset of 20, anchored at the line end without stretching.
        cons.gridwidth = GridBagConstraints.RELATIVE;

        cons.gridheight = GridBagConstraints.REMAINDER;
        cons.anchor = GridBagConstraints.LINE_END;
        cons.fill = GridBagConstraints.NONE;
        cons.insets.left = 0;
        cons.insets.bottom = 20;
        cons.insets.right = 0;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.insets.right = 20;
        cp.add(ComponentFactory.createButtonPanel(okButton, cancelButton, VersionInfoHolder.versionInfo), cons);

        // The minimum size is taken after pack from the layout's minimum, so the user cannot
        // shrink the dialog below what the layout needs.
        pack();

        Dimension layMin = this.getLayout().minimumLayoutSize(this);

        setMinimumSize(layMin);

        // Restore window preferences
        if(this.config.getNodeFor("mediaSettings.images.imageDialog") == null)
            restoreDialogPreferences();
        else{
            // Config must give both width and height; pair combines them, and only a valid pair
            // resizes the dialog.
            Validation sizeResult = this.config.imageDialogWidth().pair(this.config.imageDialogHeight());
            sizeResult
				.addMessage("Failed to load image dialog size from config")
				.map(new F2<Integer, Integer, IntSize>() {
					public IntSize f(Integer width, Integer height) {
						return new IntSize(new Dimension(width, height));
					}
				})
				.peekErrors(com.lorvoria.apache.commons.logging.CollectionLogActions.debugEach(log))
				.ifValid(new Callback<IntSize>() {
                    public void perform(IntSize size) {
                        ImageInsertDialog.this.setSize(size.toDimension());
                    }
                });
            // The split is read only after a valid size. A failure in either falls back to the
            // registry, which also installs the listeners that save later changes.
            if(sizeResult.isValid()){
                Validation splitResult = this.config.imageDialog_split();
                splitResult.peekErrors(com.lorvoria.apache.commons.logging.CollectionLogActions.debugEach(log)).ifValid(new Callback<Integer>() {
                    public void perform(Integer split) {
                        if (splitPane != null) {
                            splitPane.setDividerLocation(split);
                        }
                    }
                });
                if(!splitResult.isValid()){
                    this.log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
                    restoreDialogPreferences();
                }
            }
            else {
                this.log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
                restoreDialogPreferences();
            }
        }
        // Centred only after the final size is known.
        ComponentFactory.centreDialog(this);

        // The first group button is library if present, else local, else the first custom button;
        // it gets the selected styling.
        Enumeration btnElements = buttonGroup.getElements();
        if (btnElements.hasMoreElements()) {
            JToggleButton firstBtn = (JToggleButton)btnElements.nextElement();
            firstBtn.setBorder(BorderFactory.createLineBorder(ComponentFactory.darkBlue));
            firstBtn.setBackground(ComponentFactory.lightGray);
            firstBtn.setSelected(true);
            firstBtn.setBorderPainted(true);
        }

        // Focus starts in the address field so the user can type a URL at once.
        addressField.requestFocus();

        // Made modal last, after layout and sizing are complete.
        SwingUtil.setApplicationModal(this);
    }

	/**
	 * Creates each descriptor's class through a constructor taking Object[]. A failing descriptor
	 * is logged and skipped while the others continue. The card name is the component's hashCode
	 * string, which the action listener uses too.
	 */
	private void addCustomComponents(GridBagConstraints cons, MouseListener pressListener) {
		for (final ComponentDescriptor dm : commandHandler.getImageDialogComponents()) {
			Class c = dm.componentClass;
			Object[] args = dm.args;
			try {
				// Wrapping args in another array passes the whole array as the single constructor
				// argument instead of spreading it.
				final ImageDialogComponent component = (ImageDialogComponent)c.getConstructor(new Class[] {Object[].class}).newInstance(new Object[] {args});
                component.setImageDialog(this);
				final JToggleButton customSelectionButton = ComponentFactory.createToggleButton();
				customSelectionButton.setText(component.getButtonText());

                // The icon is fetched through the task runner, and the button keeps its text alone
                // when the icon is null.
                com.lorvoria.concurrent.executor.TaskRunner.execute(SwingTasks.wrap(new Runnable() {
                    public void run() {
                        ImageIcon icon = component.getImageIcon();
                        if (icon != null) {
                            customSelectionButton.setIcon(icon);
                        }
                    }
                }));

    			customSelectionButton.setPreferredSize(BUTTON_SIZE);
    			customSelectionButton.addMouseListener(pressListener);
    			customSelectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
    			customSelectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    			customSelectionButton.setBorderPainted(false);
    			customSelectionButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.darkBlue));
                SwingUtil.removeAllFocusListeners(customSelectionButton);
    			buttonGroup.add(customSelectionButton);

    			customSelectionButton.addActionListener(new ActionListener() {
    				public void actionPerformed(ActionEvent e) {
    					JToggleButton srcButton = (JToggleButton) e.getSource();
    					for(Enumeration dde = buttonGroup.getElements(); dde.hasMoreElements();){
    						JToggleButton button = (JToggleButton)dde.nextElement();
    						if(srcButton != button) {
    							button.setBorderPainted(false);
    							button.setBackground(ComponentFactory.beige);
    						}
    					}

    					srcButton.setSelected(true);
    					srcButton.setBorderPainted(true);
    					// Must match the card name used when the component is added to cardPanel.
    					cardLayout.show(cardPanel, Integer.toString(component.hashCode()));
    				}
    			});

    			buttonPanel.add(customSelectionButton, cons);
    			// Recorded so getImageHtml can ask the component for attributes and dispose can
    			// clean it up.
    			componentButtons.put(customSelectionButton, component);
    			cardPanel.add(component.getJComponent(), Integer.toString(component.hashCode()));
			} catch (Exception ex) {
			    log.error("Unable to initialise custom Insert Image Dialog component", ex);
			}
		}
	}

	/**
	 * Places the label in the next relative column and lets the field take the rest of the row,
	 * stretched horizontally. It changes cons in place, leaving fill HORIZONTAL and a right inset
	 * of 20 for the next caller.
	 */
	private void addLabeledRow(Container cp, GridBagConstraints cons, JLabel label, JTextField textField) {
	        cons.weightx = 0;
	        cons.weighty = 0.0;
	
	        cons.gridwidth = GridBagConstraints.RELATIVE;
	        cons.gridx = GridBagConstraints.RELATIVE;
	        cons.gridy = GridBagConstraints.RELATIVE;
	        cons.insets.top = 14;
	        cons.insets.left = 14;
	        cons.insets.right = 0;
	        // Replaces the left inset of 14 with 20 when there is no button panel.
	        applyLeftInset(cons);
	        cp.add(label, cons);
	        cons.insets.right = 20;
	
	        cons.gridwidth = GridBagConstraints.REMAINDER;
	        cons.fill = GridBagConstraints.HORIZONTAL;
	        cp.add(textField, cons);
	    }

	/**
	 * With no source buttons, the leading column is empty, so content needs the same 20-pixel
	 * margin the panel would have had.
	 */
	private void applyLeftInset(GridBagConstraints cons) {
		if (buttonGroup.getButtonCount() <= 0) {
            cons.insets.left = 20;
        }
	}

    /**
     * Registry keys end with the user name. The size is stored as "width,height", e.g. "640,480"
     * gives 640 by 480. A non-numeric part throws NumberFormatException, which is logged and skips
     * the split restore. Save listeners are installed only on this path.
     */
    private void restoreDialogPreferences() {
        setResizable(true);
		String un = SystemProperties.userName();
       // Restore window preferences
       try{

           Registry reg = EditorCommandHandler.getRegistry();

           String sizeSet = reg.getProperty(new StringBuilder().append("ImageDialogWindowSize9.").append(un).toString());
           // A value without a comma is ignored, leaving the packed size.
           if(sizeSet != null && sizeSet.indexOf(',') >= 0){
               String width = sizeSet.substring(0, sizeSet.indexOf(','));
               String height = sizeSet.substring(sizeSet.indexOf(',')+1);
               setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
           }

           String splitWidth = reg.getProperty(new StringBuilder().append("ImageDialogSplitWidth9.").append(un).toString());
           // The split is restored only when a split pane exists.
           if (splitWidth != null && !splitWidth.isEmpty() && splitPane != null) {
               splitPane.setDividerLocation(Integer.parseInt(splitWidth));
           }

       } catch (Exception e){
           log.debug("Failed to use users preferred Image Dialog size.", e);
       }

       // Every resize writes the new size back under the same key, so the next dialog opens at it.
       addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e){
                Dimension size = getSize();
               // Save the component size
               try{
                   Registry reg = EditorCommandHandler.getRegistry();
                   reg.addProperty(new StringBuilder().append("ImageDialogWindowSize9.").append(un).toString(), size.width + "," + size.height);
               } catch (Exception ex){
                    log.debug("Failed to save frame size preference.", ex);
               }

            }
       });

        // The divider listener exists only with a split pane.
        if (buttonGroup.getButtonCount() > 0 && splitPane != null) {
            splitPane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent ev) {
                    if(ev.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)){
                        Object divLoc = ev.getNewValue();
                        try{
                            Registry reg = EditorCommandHandler.getRegistry();

                            // The new divider value's toString, e.g. 320 as "320", is what the
                            // restore step parses back.
                            reg.addProperty(new StringBuilder().append("ImageDialogSplitWidth9.").append(un).toString(), divLoc.toString());
                        } catch (Exception e){
                            log.debug("Failed to save splitter location preference.", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only records the choice; the dialog is not closed here.
     */
    final void accept() {
        result = JOptionPane.OK_OPTION;
    }

    /**
     * Dispose also runs cleanUp on every custom component.
     */
    final void cancel() {
        result = (JOptionPane.CANCEL_OPTION);
        dispose();
    }

    /**
     * The chosen file becomes a file: URI, which loadPreview treats as absolute. OutOfMemoryError
     * is an Error, not an Exception, so it needs its own catch to show the error preview.
     */
    final void browseLocalFile() {
        localButton.setBorderPainted(false);
        EditorPane ePane = commandHandler.getEPane();

        LocalImageChooser chooser = new LocalImageChooser(ePane.getDesignPane());
        try {
            File f = chooser.choose(title, commandHandler.getImagePreProcessors());
            if (f != null) {
                usingUserSource = true; //Assume the user has set the src
                //Force the src to be the file specified
                setSrcAndPreview(f.toURI().toString());
            }
        } catch (Exception e) {
            log.error("Exception while trying to insert a local image from the server image dialog.", e);
        }
        catch (OutOfMemoryError e) {
            log.error("Unable to load local image", e);
            showErrorPreview(Languages.getString(1585));
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // A row of -1 means no selection, for example after it is cleared, so nothing changes.
        if (libraryTable.getSelectedRow() == -1) {
            return;
        }
        usingUserSource = false; // When a different item is selected we make sure we use the new src url
        // The same row index reads both parallel arrays; the alt field is overwritten with the
        // row's alt text.
        setSrcAndPreview(srcUrls[libraryTable.getSelectedRow()]);
        setAltFieldText(altTexts[libraryTable.getSelectedRow()]);
    }

  	/**
  	 * Returns the address field text only after OK, otherwise an empty string.
  	 */
  	public final String getSrc() {
        String src = "";
        if (result == JOptionPane.OK_OPTION) {
            src = addressField.getText();
        }
		return src;
    }

    /**
     * Priority after OK: a user source gives a plain tag, then a library selection gives the row's
     * tag, then a selected custom button with a non-empty address. Local files set
     * usingUserSource, so they take the first branch. Example: src a"b gives src="a&quot;b".
     */
    public final String getImageHtml() {
        String res = "";
        if (result == JOptionPane.OK_OPTION) {
            String src = addressField.getText();
            if (usingUserSource) {
                res = "<img src=\"" + escapeAttribute(src) + "\" alt=\"" + escapeAttribute(altTextField.getText()) + "\" >";
            }
            else if (libraryButton.isSelected()) {
                // Library selected with no row chosen leaves the result empty.
                if (libraryTable.getSelectedRow() != -1){
                    res = buildLibraryTag(serverImages[libraryTable.getSelectedRow()]);
                }
            }
            else if (!src.isEmpty()) {
                // At most one group button is selected, so at most one custom component builds the
                // tag.
                for (Enumeration btnEnum = buttonGroup.getElements(); btnEnum.hasMoreElements();) {
                    JToggleButton button = (JToggleButton)btnEnum.nextElement();
                    if (button.isSelected() && componentButtons.containsKey(button)) {
                        ImageDialogComponent component = componentButtons.get(button);
                        // The component receives the current src and alt and returns the
                        // attributes to write; every value is escaped.
                        Map args = new HashMap();
                            args.put("src", src);
                            args.put("alt", altTextField.getText());
                        Map attrMap = component.getAttributeMap(args);
                        StringBuilder tag = new StringBuilder("<img");
                        for (Iterator itMap = attrMap.entrySet().iterator(); itMap.hasNext();) {
                            Map.Entry entry = (Map.Entry)itMap.next();
                            tag.append(' ').append((String)entry.getKey()).append("=\"").append(escapeAttribute(entry.getValue())).append('\"');
                        }
                        // An empty attribute map leaves the text as "<img", and the result stays
                        // empty.
                        if (!"<img".equals(tag.toString())) {
                            res = tag.append(" >").toString();
                        }
                    }
                }
            }
        }
        return res;
	}

    /**
     * Writes attributes from index 2 on and skips empty values. A non-empty alt is replaced by the
     * current, escaped alt field text. Example: src "a.png", height "", alt "x" with the field set
     * to "y" gives <img src="a.png" alt="y" >. Rows must not be longer than ATTRIBUTE_NAMES or
     * hold null values.
     */
    private String buildLibraryTag(String[] imageInfo) {
        StringBuilder tag = new StringBuilder("<img ");
        for (int i = 2; i < imageInfo.length; i++) {
            String key = ATTRIBUTE_NAMES[i];
            String val = imageInfo[i];
            if (!val.isEmpty()) {
                if ("alt".equals(key))
                    val = escapeAttribute(altTextField.getText());
                tag.append(key).append("=\"").append(val).append("\" ");
            }
        }
        SecureStrings.sanitise(tag);
        tag.append('>');
        return tag.toString();
    }

    /**
     * Handles one character at a time, so entities it emits are never escaped again. A null value
     * becomes the text "null". Example: a"b<c becomes a&quot;b&lt;c.
     */
    private static String escapeAttribute(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * A URL not starting with http:, https: or file: is resolved against baseUrl first. Any
     * failure, such as a malformed URL, is logged and leaves the preview unchanged. The image
     * arrives later in imageCallback.
     */
    private void loadPreview(String imgUrl) {
        try {
            // Server images may be relative to the base URL
            if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:") && !imgUrl.startsWith("file:")) {
                imgUrl = UrlUtil.resolve(baseUrl, imgUrl);
            }
            java.net.URL realUrl = new java.net.URL(imgUrl);
            // A new manager is created for each preview request.
            new CachingHttpManager().getImageAsync(realUrl, imageCallback);
        } catch (Exception e) {
            log.error("Failed to load image preview.", e);
        }
    }

    final void markUserEdited() {
        usingUserSource = true;
    }

    /**
     * Setting the key code to 0 means later listeners see no Enter. If the preview still shows one
     * of two fixed captions, Enter loads the selected row's preview instead of pressing OK. A
     * missing table or a -1 selection throws, and the catch logs it.
     */
    final void handleEnterKey(KeyEvent ke){
        if(ke.getKeyCode() == KeyEvent.VK_ENTER){
            ke.setKeyCode(0);
            String enterCaption = previewLabel.getText();
            if(enterCaption != null && (
                enterCaption.equals(Languages.getString(11)) ||
                enterCaption.equals(Languages.getString(12)))){
                try{
                    String imgUrl = srcUrls[libraryTable.getSelectedRow()];

                    // Server images may be relative to the base URL
                    if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")) {
                        imgUrl = UrlUtil.resolve(baseUrl, imgUrl);
                    }
                    loadPreview(imgUrl);
                } catch (Exception ex) {
                    log.error("An invalid image URL was specified.", ex);
                }
                return;
            }
            okButton.doClick();
        }
    }

    /**
     * Sets the image source and loads its preview.
     * @param srcUrl image URL
     */
    public void setSrcFieldText(String srcUrl){
        // A source set by code counts as not user-entered, so a library selection still drives the
        // tag.
        usingUserSource = false;
        setSrcAndPreview(srcUrl);
    }

    private void setSrcAndPreview(String srcUrl) {
        addressField.setText(srcUrl);
        loadPreview(srcUrl);
    }

    public void setAltFieldText(String altText){
        altTextField.setText(altText);
    }

    /**
     * Brought to front before showing, so it does not open behind other windows.
     */
    public void setVisible(boolean vis) {
        if (vis) {
            SwingUtil.bringToFront(this);
        }
        super.setVisible(vis);
    }
    
    /**
     * Runs after the window is released; cancel reaches this too.
     */
    public void dispose() {
        super.dispose();
        // Let the custom components release what they hold.
        for (Iterator itComps = componentButtons.values().iterator(); itComps.hasNext();) {
            ImageDialogComponent imageDialogComponent = (ImageDialogComponent)itComps.next();
            imageDialogComponent.cleanUp();
        }
    }

    /**
     * The label width is set to the viewport width so the centred message fills the visible area;
     * before layout that width can be 0.
     */
    private void showErrorPreview(String message) {
        message = "<html><p align=center>" + message;
        Icon imgIcon = ImageView.getBrokenImage();

        previewScroll.remove(previewLabel);
        previewLabel = ComponentFactory.createMessageLabel(message, imgIcon, SwingConstants.CENTER);
        Dimension pref = previewLabel.getPreferredSize();
        int scrollWidth = previewScroll.getViewport().getWidth();
        previewLabel.setPreferredSize(new Dimension(scrollWidth, (int)pref.getHeight()));
        previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        previewLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        previewScroll.setViewportView(previewLabel);
    }

    /**
     * Two read-only columns filled from indexes 0 and 1 of serverImages.
     */
    final class LibraryTableModel extends AbstractTableModel {

		private String[] columnNames = {Languages.getString(82),
				Languages.getString(56)};
		/**
		 * Empty until loadRows, so a table built earlier shows zero rows.
		 */
		private String[][] rows = new String[0][];

		private ImageInsertDialog owner;

		LibraryTableModel(){
			super();
			this.owner = ImageInsertDialog.this;
		}

		public final void loadRows(){
			// Copies a snapshot, so later changes to serverImages do not show until loadRows runs
			// again.
			this.rows = new String[owner.serverImages.length][2];
			for(int i=0;i<owner.serverImages.length;i++){
				rows[i][0] = owner.serverImages[i][0];
				rows[i][1] = owner.serverImages[i][1];
			}

		}

		public final int getColumnCount(){
			return columnNames.length;
		}

		public final String getColumnName(int col) {
			return columnNames[col];
		}

		public final int getRowCount() {
			return rows.length;
		}

		public final Object getValueAt(int row, int col) {
			return rows[row][col];
		}

		public final boolean isCellEditable(int row, int col){
			return false;
		}

	}

    /**
     * Lets callers react to OK on the same button that runs accept.
     */
    public final void addOkListener(ActionListener listener) {
         buttonHelper.addOkListener(listener);
    }

}
