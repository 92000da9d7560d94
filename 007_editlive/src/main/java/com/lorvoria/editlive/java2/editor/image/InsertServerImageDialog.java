/*
 * Builds and shows a modal dialog for choosing an image to insert into the editor. The image can
 * come from a library list supplied by the command handler, from an optional WebDAV browser, or
 * from a local file when the config allows it. A URL field and a preview pane follow whichever
 * source is in use. Selection events and key handlers fill the URL field and reset the preview to
 * a placeholder. A mouse press on that placeholder, or Enter, calls loadPreview, which starts an
 * ImageLoader whose callback swaps in the image or a broken-image label; the userEntered flag
 * decides which source getImageHtml reads after the dialog closes.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.http.ImageLoader;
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
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Vector;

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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * The dialog listens to list selections from both the library table and the WebDAV browser, and to
 * mouse presses on placeholder preview labels.
 */
public class InsertServerImageDialog extends JDialog implements ListSelectionListener, MouseListener {
  /**
   * Package-private colours are shared with ToggleButtonMouseHandler, which restyles the source
   * buttons with them.
   */
  static final Color backgroundColor = new Color(219, 216, 209);
  static final Color hoverColor = new Color(182, 189, 210);
  static final Color selectedColor = new Color(212, 213, 216);
  static final Color borderColor = new Color(10, 36, 106);
  private static final Color highlightColor = Color.white;
  private static final Color shadowColor = new Color(128, 128, 128);
  private JPanel cardPanel;
  private CardLayout cardLayout;
  /**
   * Stays null unless page settings are non-empty and a WebDAVBrowser is built; it is held as
   * Object and cast at each use.
   */
  private Object davComponent;
  private JPanel buttonPanel;
  /**
   * Package-private so ToggleButtonMouseHandler can reset all three buttons on a press.
   */
  JToggleButton libraryButton;
  JToggleButton davButton;
  JToggleButton localButton;
  private ButtonGroup buttonGroup = new ButtonGroup();
  private JTextPane textPane;
  private JScrollPane imageScrollPane;
  private JLabel previewLabel = new JLabel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JScrollPane libraryScrollPane;
  private JTable libraryTable;
  private JTextField urlField = new JTextField();
  private ListSelectionModel selectionModel;
  /**
   * Rows stay empty until refreshRows runs after imageData is loaded in buildLayout.
   */
  private ImageTableModel tableModel = new ImageTableModel(this);
  /**
   * Holds column 2 of each imageData row at the same index as the table row, and is used as that
   * row's URL for the field and the preview.
   */
  private String[] altTexts;
  /**
   * Defaults to cancel, so closing the dialog any way other than confirm makes getImageHtml return
   * an empty string.
   */
  private int result = JOptionPane.CANCEL_OPTION;
  /**
   * Each row's columns 0 and 1 are shown in the table, column 2 is the URL and column 3 is the
   * HTML returned for a library pick.
   */
  private String[][] imageData;
  private EditorCommandHandler commandHandler;
  private String baseUrl;
  /**
   * True when the URL field text came from typing or local browsing rather than a list selection;
   * getImageHtml and mousePressed then use the field text as is.
   */
  private boolean userEntered = false;
  private static final Dimension defaultButtonSize = new Dimension(85, 75);
  private ImageLoader imageLoader;
  /**
   * Runs once the loader finishes and reads the image from the imageLoader field.
   */
  private Runnable imageLoadedCallback = new Runnable() {
    public void run() {
      log.debug("Finished loading image.");

      Image image = imageLoader.getImage();
      Icon icon = null;
      // A null image means the load failed, so a broken-image label replaces the preview, with
      // text only if the icon itself can't be loaded.
      if (image == null) {
        try {
          icon = ImageView.getBrokenImageIcon();
        } catch (IOException exx) {
          log.debug("Failed to load broken image icon.");
        }

        imageScrollPane.remove(previewLabel);
        if (icon != null) {
          previewLabel = new JLabel(Languages.getString(307), icon, SwingConstants.CENTER);
        } else {
          previewLabel = new JLabel(Languages.getString(307), SwingConstants.CENTER);
        }

        previewLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        previewLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        imageScrollPane.setViewportView(previewLabel);
      } else {
        ImageIcon imageIcon = new ImageIcon(image);
        imageScrollPane.remove(previewLabel);
        // The loaded image's label gets no mouse listener, so pressing on a shown preview starts
        // no new load.
        previewLabel = new JLabel(imageIcon);
        imageScrollPane.setViewportView(previewLabel);
      }
    }
  };
  private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.image.InsertServerImageAction");
  /**
   * Shared by the Escape key binding and the Cancel button, so both record a cancel result.
   */
  private ActionListener escapeListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      cancel(e);
    }
  };

  /**
   * Constructs an image selection dialog.
   *
   * @param parent         the editor's window.
   * @param commandHandler the editor command handler.
   * @param baseUrl        the editor's initial URL.
   */
  public InsertServerImageDialog(Frame parent, EditorCommandHandler commandHandler, String baseUrl) {
    // Makes the editor window the owner of the dialog.
    super(parent);
    this.commandHandler = commandHandler;
    this.baseUrl = baseUrl;

    try {
      // buildLayout ends by showing the modal dialog, so the constructor returns only after it has
      // closed; any exception is only printed.
      buildLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    UIUtils.registerEscape(this, escapeListener);

    // This string is used only for its class, to create the String array below through reflection.
    String s = new String();
    // Initialises the image library data.
    imageData = commandHandler.getFormSettings();
    // altTexts gets one slot per imageData row, and each row must have at least three columns.
    int len = Array.getLength(imageData);

    altTexts = (String[]) Array.newInstance(s.getClass(), len);
    for (int i = 0; i < imageData.length; i++) {
      altTexts[i] = imageData[i][2];
    }

    // Must be set before show is called at the end, so that show blocks until confirm or cancel
    // disposes the dialog.
    setModal(true);

    //Set up the layout.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    //Create the panel used for containing the 3 image selection methods.
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);

    //Create the panel used for showing the available image source options.
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setBackground(backgroundColor);
    buttonPanel.setForeground(backgroundColor);
    buttonPanel.setOpaque(true);
    buttonPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, highlightColor, backgroundColor, shadowColor, backgroundColor));
    GridBagConstraints buttonConstraints = new GridBagConstraints();
    // REMAINDER puts each toggle button on its own row, stacking them vertically.
    buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
    buttonConstraints.weightx = 1.0;
    buttonConstraints.weighty = 0;
    buttonConstraints.fill = GridBagConstraints.BOTH;
    // The panel is added again further down with constraints c; re-adding it to the same container
    // replaces this first placement.
    getContentPane().add(buttonPanel);

    ToggleButtonMouseHandler mouseHandler = new ToggleButtonMouseHandler(this);

    // Create a ToggleButton for the image library.
    libraryButton = new JToggleButton();
    libraryButton.setText(Languages.getString(9));
    libraryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        libraryButton.setSelected(true);
        davButton.setSelected(false);
        localButton.setSelected(false);
        // Library is the first card added to cardPanel, so CardLayout also shows it at start,
        // matching the initial selection here.
        cardLayout.show(cardPanel, "Library");
      }
    });


    //Load the image library image.
    try {
      libraryButton.setIcon(new ImageIcon(this.getClass().getResource(
        "/com/lorvoria/editlive/java2/editor/images/imagelibrary.gif")));
    } catch (Exception e) {
      log.error("Failed to load image library image.", e);
    }

    libraryButton.setPreferredSize(defaultButtonSize);
    libraryButton.addMouseListener(mouseHandler);
    libraryButton.setHorizontalTextPosition(SwingConstants.CENTER);
    libraryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    libraryButton.setBorderPainted(true);
    libraryButton.setSelected(true);
    libraryButton.setBorder(BorderFactory.createLineBorder(borderColor));
    libraryButton.setBackground(selectedColor);
    buttonPanel.add(libraryButton, buttonConstraints);

    // Create a ToggleButton for the LocalBrowser
    localButton = new JToggleButton();
    // Local files are offered unless the setting reads "false" in any case. Otherwise the button
    // is created but left empty and off the panel, so handlers can still reference it.
    if (!commandHandler.getConfig().getSetting("mediaSettings.images.allowLocalImages").equalsIgnoreCase("false")) {
      localButton.setText(Languages.getString(10));
      localButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          localButton.setSelected(true);
          libraryButton.setSelected(false);
          davButton.setSelected(false);
          libraryButton.setBorderPainted(false);
          davButton.setBorderPainted(false);
          cardLayout.show(cardPanel, "Local");
        }
      });

      //Load the local image.
      try {
        localButton.setIcon(new ImageIcon(this.getClass().getResource(
          "/com/lorvoria/editlive/java2/editor/images/mycomputer.gif")));
      } catch (Exception e) {
        log.error("Failed to load local file image.", e);
      }

      localButton.setPreferredSize(defaultButtonSize);
      localButton.addMouseListener(mouseHandler);
      localButton.setHorizontalTextPosition(SwingConstants.CENTER);
      localButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      localButton.setBorderPainted(false);
      localButton.setBorder(BorderFactory.createLoweredBevelBorder());
      localButton.setBackground(backgroundColor);
      buttonPanel.add(localButton, buttonConstraints);
    }

    // Create the ToggleButton for webdav.
    davButton = new JToggleButton();

    // Group the library and local buttons together.
    buttonGroup.add(libraryButton);
    buttonGroup.add(localButton);

    // A gridheight of 2 lets the button panel span the row of the card and preview and the row of
    // the URL field.
    c.gridheight = 2;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets.top = 20;
    c.insets.left = 20;
    c.insets.bottom = 14;
    getContentPane().add(buttonPanel, c);

    //Add the ScrollPane for the image previewer.
    imageScrollPane = new JScrollPane();
    imageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    imageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    //Display all the image options in a 2 column table that can be selected.
    c.gridwidth = GridBagConstraints.REMAINDER;
    // Must run after imageData is set and before the JTable reads the model.
    tableModel.refreshRows();
    libraryTable = new JTable(tableModel);
    libraryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Left justify the column headers.
    ((DefaultTableCellRenderer) libraryTable.getTableHeader().getDefaultRenderer())
      .setHorizontalAlignment(JLabel.LEFT);

    // Change the width of the table columns so lays nicer.
    TableColumnModel tcm = libraryTable.getColumnModel();
    TableColumn firstCol = tcm.getColumn(0);
    TableColumn secondCol = tcm.getColumn(1);

    firstCol.setPreferredWidth(58);
    secondCol.setPreferredWidth(174);

    libraryTable.addKeyListener(new LibraryTableKeyListener(this));

    selectionModel = libraryTable.getSelectionModel();
    // Library selections reach valueChanged, where they fill the URL field.
    selectionModel.addListSelectionListener(this);

    libraryScrollPane = new JScrollPane(libraryTable);
    // A zero preferred height lets the GridBag weights set the height instead of the row count.
    libraryScrollPane.setPreferredSize(new Dimension(libraryTable.getPreferredSize().width, 0));
    cardPanel.add(libraryScrollPane, "Library");

    // WebDAV is offered only when page settings hold repositories; each item is cast to
    // Repository.
    if (commandHandler.getPageSettings().size() > 0) {
      // Content types and extensions are paired lists that restrict the browser to the same five
      // image formats.
      String[] dialogContentTypes = new String[]{"image/jpeg", "image/pjpeg", "image/gif", "image/png", "image/tiff"};
      String[] dialogExtensions = new String[]{".jpg", ".jpeg", ".gif", ".png", ".tiff"};
      try {

        WebDAVBrowser webDAVBrowser = new WebDAVBrowser("", dialogContentTypes, dialogExtensions, null, null);
        davComponent = webDAVBrowser;
        // Browser selections reach valueChanged with davComponent as the source, which is how it
        // tells them from table selections.
        webDAVBrowser.setSelectionListener(this);
        webDAVBrowser.setActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The field already holds the browser's selected URL from valueChanged, so this
              // loads a preview of it.
              loadPreview(urlField.getText());
            }
          }
        );

        Vector v = commandHandler.getPageSettings();
        for (int i = 0; i < v.size(); i++) {
          webDAVBrowser.addRepository((Repository) v.get(i));
        }
        org.apache.b.a.g.a_3 = EditorCommandHandler.getHttpClient();
        ((JComponent) davComponent).setPreferredSize(((Component) davComponent).getMinimumSize());
        cardPanel.add((Component) davComponent, "DAV");

        // Load the WebDAV icon.
        try {
          davButton.setIcon(new ImageIcon(this.getClass().getResource(
            "/com/lorvoria/editlive/java2/editor/images/webdav.gif")));
        } catch (Exception e) {
          log.error("Failed to load web dav image.", e);
        }

        davButton.setPreferredSize(defaultButtonSize);
        davButton.addMouseListener(mouseHandler);
        davButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent) {
            davButton.setSelected(true);
            libraryButton.setSelected(false);
            localButton.setSelected(false);
            libraryButton.setBorderPainted(false);
            localButton.setBorderPainted(false);
            cardLayout.show(cardPanel, "DAV");
            ((WebDAVBrowser) davComponent).connect();
          }
        });

        davButton.setHorizontalTextPosition(SwingConstants.CENTER);
        davButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        davButton.setBorderPainted(false);
        davButton.setBorder(BorderFactory.createLoweredBevelBorder());
        davButton.setBackground(backgroundColor);
        davButton.setText(Languages.getString(6));
        buttonGroup.add(davButton);
        buttonPanel.add(davButton, buttonConstraints);
      } catch (NoClassDefFoundError e) {
        e.printStackTrace();
      }
    }

    // A filler with weighty 1 takes the spare vertical space, keeping the toggle buttons at the
    // top.
    buttonConstraints.weighty = 1.0;
    JPanel filler = new JPanel();
    filler.setOpaque(false);
    filler.setPreferredSize(new Dimension(0, 0));
    buttonPanel.add(filler, buttonConstraints);

    Box localBox = Box.createVerticalBox();
    // The html prefix lets the JLabel wrap its text.
    localBox.add(new JLabel("<html><body>" + Languages.getString(42)));
    // This local variable is the browse button inside the Local card, not the localButton toggle
    // field it shadows.
    JButton localButton = new JButton(Languages.getString(28));
    localButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        browseLocalFile(actionEvent);
      }
    });
    localBox.add(localButton);
    cardPanel.add(localBox, "Local");

    //Add the various image selection pages to this panel.   
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = 1;
    c.weightx = 1;
    c.insets.left = 14;
    c.insets.right = 14;
    getContentPane().add(cardPanel, c);

    //Add the image preview to this panel.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.left = 0;
    c.insets.right = 20;
    imageScrollPane.setPreferredSize(new Dimension(200, 200));
    getContentPane().add(imageScrollPane, c);

    //Add a field for the user to input a URL.
    urlField.setText("");
    urlField.setEditable(true);
    // Zero width lets horizontal fill size the field instead of its text.
    urlField.setPreferredSize(new Dimension(0, (int) urlField.getPreferredSize().getHeight()));
    // When user-entered URLs are disallowed, the field is read-only with no key listener, so only
    // local browsing sets userEntered.
    if (commandHandler.getConfig().getSetting("mediaSettings.images.allowUserSpecified").equalsIgnoreCase("false")) {
      urlField.setEditable(false);
    } else {
      urlField.addKeyListener(new UrlFieldKeyListener(this));
    }
    c.weightx=0;
    c.weighty=0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.top = 0;
    c.insets.left = 14;
    getContentPane().add(urlField, c);
    // Add buttons at the bottom of the dialog.
    setTitle(Languages.getString(90));
    okButton.setText(Languages.getString(200));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        confirm(actionEvent);
      }
    });
    cancelButton.setText(Languages.getString(29));
    cancelButton.addActionListener(escapeListener);

    UIUtils.setButtonPrefSize(cancelButton, okButton);

    //Add the insert and cancel buttons.
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.insets.left = 0;
    c.insets.bottom = 20;
    c.insets.right = 0;

    // This overrides the RELATIVE and right-inset values set just above, so the button panel ends
    // its row, anchored east with a 20-pixel right inset.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets.right = 20;

    JPanel buttons = new JPanel();
    // On an Apple VM, Cancel is placed before OK; on others OK comes first.
    if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
      buttons.add(cancelButton);
      buttons.add(okButton);
    } else {
      buttons.add(okButton);
      buttons.add(cancelButton);
    }
    getContentPane().add(buttons, c);

    //Center and pack this dialog.
    previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // This starting placeholder text counts as "not yet previewed" in handleEnterKey, just like
    // the reset placeholder.
    previewLabel.setText(Languages.getString(12));
    // Only placeholder labels get this listener, so a press on one starts a preview load through
    // mousePressed.
    previewLabel.addMouseListener(this);
    imageScrollPane.setViewportView(previewLabel);

    okButton.setDefaultCapable(true);
    // Enter then clicks OK unless a component consumes or rewrites the key first.
    getRootPane().setDefaultButton(okButton);
    pack();

    // center the dialog.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension windowSize = getSize();

    // The size is clamped to the screen so the centring offsets are never negative; for example, a
    // window 900 wide on an 800-wide screen gets x = (800 - 800) / 2 = 0.
    if (windowSize.height > screenSize.height) {
      windowSize.height = screenSize.height;
    }

    if (windowSize.width > screenSize.width) {
      windowSize.width = screenSize.width;
    }

    setLocation((screenSize.width - windowSize.width) / 2,
      (screenSize.height - windowSize.height) / 2);


    setResizable(false);

    // The dialog is modal, so this blocks until confirm or cancel disposes it.
    show();
  }

  void confirm(ActionEvent ae) {
    // The result is set before dispose so getImageHtml sees it once the blocking show returns.
    result = JOptionPane.OK_OPTION;
    dispose();
  }

  void cancel(ActionEvent ae) {
    result = JOptionPane.CANCEL_OPTION;
    dispose();
  }

  /**
   * Picks a local file and puts its file: URL in the field; an empty filename from the chooser
   * means nothing was chosen, and the field and preview stay as they were.
   */
  void browseLocalFile(ActionEvent event) {
    davButton.setBorderPainted(false);
    localButton.setBorderPainted(false);

    FileChooser fc = new FileChooser(textPane);
    new String();

    String filename = fc.chooseFile();

    if (!filename.equals("")) {
      File file = new File(filename);
      try {
        // Marking the URL as user-entered makes getImageHtml wrap it in an img tag rather than use
        // a library row.
        userEntered = true;
        // A file: URL also lets loadPreview skip resolving it against baseUrl.
        urlField.setText(file.toURL().toString());
        imageScrollPane.remove(previewLabel);
        previewLabel = new JLabel(Languages.getString(11));
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageScrollPane.setViewportView(previewLabel);
        previewLabel.addMouseListener(this);
      } catch (Exception e) {
        System.err.println("Exception while trying to insert a local image from the server image dialog.");
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears userEntered and copies the chosen URL from the WebDAV browser or the library row into
   * the field, then resets the preview to the clickable placeholder.
   */
  public void valueChanged(ListSelectionEvent e) {
    userEntered = false;
    if (e.getSource() == davComponent) {
      urlField.setText(((WebDAVBrowser) davComponent).getSelectedURL());
    } else {
      urlField.setText(altTexts[libraryTable.getSelectedRow()]);
    }

    imageScrollPane.remove(previewLabel);
    previewLabel = new JLabel(Languages.getString(11));
    previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
    imageScrollPane.setViewportView(previewLabel);
    previewLabel.addMouseListener(this);
  }

  /**
   * Returns an empty string unless OK was pressed. Typed or locally browsed URLs, or a WebDAV pick
   * still matching the browser's selection, become an img tag around the raw field text. Otherwise
   * it returns the HTML in column 3 of the selected library row, or an empty string if no row is
   * selected.
   */
  public String getImageHtml() {
    String filename = new String();

    if (result == JOptionPane.OK_OPTION) {
      // The WebDAV button check comes first, so davComponent is cast only when that button is
      // selected.
      if (userEntered || (davButton.isSelected() && !urlField.getText().equals("")
        && urlField.getText().equals(((WebDAVBrowser) davComponent).getSelectedURL()))) {
        filename = "<img src=\"" + urlField.getText() + "\">";
      } else {
        if (libraryTable.getSelectedRow() != -1) {
          filename = imageData[libraryTable.getSelectedRow()][3];
        }
      }
    }
    return (filename);
  }


  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Fired by presses on a placeholder preview label; it picks the URL with the same priority as
   * getImageHtml, and failures such as having no library row selected end in the catch.
   */
  public void mousePressed(MouseEvent e) {
    try {
      String url;
      if (userEntered) {
        url = urlField.getText();
      } else {
        if (davButton.isSelected()) {
          url = ((WebDAVBrowser) davComponent).getSelectedURL();
        } else {
          url = altTexts[libraryTable.getSelectedRow()];
        }
      }

      loadPreview(url);
    } catch (Exception ex) {
      System.err.println("An invalid image URL was specified.");
      ex.printStackTrace();
    }
  }

  /**
   * Only URLs not starting with http:, https: or file: are resolved against the editor's base URL.
   * Each call replaces imageLoader, whose callback then updates the preview.
   */
  private void loadPreview(String url) {
    try {
      if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
        url = UrlUtils.resolve(baseUrl, url);
      }
      URL imageUrl = new URL(url);
      imageLoader = new ImageLoader(commandHandler.getResourceManager(), imageUrl, imageLoadedCallback);
      imageLoader.startLoading();
    } catch (Exception e) {
      log.error("Failed to load image preview.", e);
    }
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Any key in the URL field marks the text as user-entered.
   */
  void handleUrlKey(KeyEvent event) {
    userEntered = true;
    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
      // Enter while the placeholder shows loads the typed URL; the key code is zeroed so code
      // handling the event afterwards no longer sees Enter.
      if (previewLabel.getText() == Languages.getString(11)) {
        event.setKeyCode(0);
        try {
          loadPreview(urlField.getText());
        } catch (Exception ex) {
          System.err.println("An invalid image URL was specified.");
          ex.printStackTrace();
        }
      }
    } else {
      // Any other key resets the preview to the placeholder, since the typed URL no longer matches
      // a preview already shown.
      if (previewLabel.getText() != Languages.getString(11)) {
        imageScrollPane.remove(previewLabel);
        previewLabel = new JLabel(Languages.getString(11));
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageScrollPane.setViewportView(previewLabel);
        previewLabel.addMouseListener(this);
      }
    }
  }

  /**
   * Enter in the library list first previews the selected row while a placeholder is shown, and a
   * second Enter, once a preview has replaced it, clicks OK.
   */
  void handleEnterKey(KeyEvent event) {
    // Preview or OK image selection via the enter key.
    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
      event.setKeyCode(0);
      // Check to see if user wants to preview an image.
      if (previewLabel.getText() == Languages.getString(11) || previewLabel.getText() == Languages.getString(12)) {
        try {
          String url = altTexts[libraryTable.getSelectedRow()];
          if (!url.startsWith("http:") && !url.startsWith("https:")) {
            url = UrlUtils.resolve(baseUrl, url);
          }

          loadPreview(url);
        } catch (Exception ex) {
          System.err.println("An invalid image URL was specified.");
          ex.printStackTrace();
        }
      } else {
        okButton.doClick();
      }
    }
  }

  /**
   * A read-only, two-column table model filled from columns 0 and 1 of the dialog's imageData.
   */
  static class ImageTableModel extends AbstractTableModel {
    String emptyString;
    String columnNames[];
    String rows[][];
    private final InsertServerImageDialog dialog;

    ImageTableModel(InsertServerImageDialog dialog) {
      this.dialog = dialog;
      emptyString = new String();

      columnNames = new String[]{Languages.getString(82), Languages.getString(56)};

      // The model starts with no rows, so the row count stays 0 until refreshRows runs.
      rows = new String[0][];
    }

    public void refreshRows() {
      int numOfRows = Array.getLength(dialog.imageData);
      // Dimensions {n, 2} create an n-by-2 String array, one row per imageData entry.
      int[] rowdim = {numOfRows, 2};

      rows = (String[][]) Array.newInstance(emptyString.getClass(), rowdim);

      for (int i = 0; i < dialog.imageData.length; i++) {
        rows[i][0] = dialog.imageData[i][0];
        rows[i][1] = dialog.imageData[i][1];
      }
    }

    /**
     * Return the number of columns in the model
     */
    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    /**
     * Return the number of rows in the model
     */
    public int getRowCount() {
      return rows.length;
    }


    /**
     * Return the value for a cell in the model
     */
    public Object getValueAt(int row, int column) {
      return rows[row][column];
    }

    /**
     * Return whether a cell in the model is editable
     */
    public boolean isCellEditable(int row, int column) {
      // Cells are never editable, so the table is used only for selection.
      return false;
    }
  }
}
