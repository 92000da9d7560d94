/*
 * Modal WebDAV file dialog, used either to open a document or to choose where to save one. It sets
 * shared WebDAV client state and builds a WebDAVBrowser, filtered to HTML and XML in open mode and
 * unfiltered in save mode. In save mode it adds name and description fields below the browser.
 * Repositories are passed through to the browser. show connects the browser to the initial URL and
 * then blocks until the dialog closes, after which the getters are read.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OpenDialog extends DialogBase implements RepositoryConsumer {
  private static final String[] MIME_FILTERS = new String[]{"text/html", "text/xml"};
  private static final String[] NAME_FILTERS = new String[]{"html", "htm", "xml"};

  private final WebDAVBrowser _browser;
  private boolean _open = true;

  private JTextField _filename;
  private JTextField _description;

  public OpenDialog(Frame owner, boolean open) {
    super(owner, open?Languages.getString(1021):Languages.getString(1022), true);

    _open = open;

// Crank up webdav
  WebdavSession.client = EditorCommandHandler.getHttpClient();
 
    // Save mode passes empty filter arrays, so no file-type restriction is requested.
    final String[] mimeFilters;
    final String[] nameFilters;
    if (_open) {
      mimeFilters = MIME_FILTERS;
      nameFilters = NAME_FILTERS;
    } else {
      mimeFilters = new String[0];
      nameFilters = new String[0];
    }

    // Tag requests made from this dialog
    WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "open");
    _browser = new WebDAVBrowser("", mimeFilters, nameFilters, null, null, false);

    initGUI();
  }

  private void initGUI() {
    Dimension prefSize = _browser.getPreferredSize();
    // Adds 200 pixels to the browser's own preferred height before layout, so pack gives a taller
    // dialog.
    _browser.setPreferredSize(new Dimension((int) prefSize.getWidth(), (int) prefSize.getHeight() + 200));

    final String okLabel = _open?Languages.getString(1097):Languages.getString(218);
    GridBagConstraints gbc = initializeGUIComponents(_browser, okLabel);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

// Top always has at least some edge space
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.bottom = 0;
    gbc.insets.right = 20;
    getContentPane().add(_browser, gbc);

    // Restore
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;

    // Only save mode creates _filename and _description, so getFilename and getComment are for
    // save mode only.
    if (!_open) {
      layoutSaveFile(gbc);
    }
    
    JPanel buttons = new JPanel();
    buttons.add(_leftButton);
    buttons.add(_rightButton);

    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.insets.top = 4;
    gbc.insets.bottom = 20;
    gbc.insets.right = 20;
    getContentPane().add(buttons, gbc);

    _ok.setDefaultCapable(true);
    getRootPane().setDefaultButton(_ok);

    pack();

    // Widen the packed dialog
    setSize(getWidth() + 100, getHeight());
    // Positions the dialog after the extra 100-pixel widening, so placement uses the final size.
    JComponentFactory.positionDialog(this);
  }

  private void layoutSaveFile(GridBagConstraints gbc) {
    JLabel nameLabel = new JLabel(Languages.getString(1111));
    _filename = JComponentFactory.createTextField();

    JLabel descriptionLabel = new JLabel(Languages.getString(1112));
    _description = JComponentFactory.createTextField();

    
    // Labels take one cell and fields end the row with REMAINDER, giving a two-column
    // name/description grid; a top inset of 0 keeps them close to the browser.
    gbc.gridwidth = 1;
    gbc.insets.top = 0;
    getContentPane().add(nameLabel, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(_filename, gbc);

    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    getContentPane().add(descriptionLabel, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(_description, gbc);
}
  
  public void addRepository(Repository rep) {
    _browser.addRepository(rep);
  }

  public void show(final String initialURL) {
    _browser.connect(initialURL);
    // The dialog is modal, so this returns only after OK, cancel or Escape has disposed it.
    super.show();
  }
  
  /**
   * Shows the dialog without an initial URL.
   */
  public void show() {
    show(null);
  }

  public String getFilename() {
    return _filename.getText();
  }
  
  public String getComment() {
    return _description.getText();
  }
  
  public Repository getRepository() {
    return _browser.getCurrentRepository();
  }

  public String getSelectedURL() {
    // Null after cancel. On OK, open mode gives the selected entry's URL and save mode gives the
    // directory being browsed.
    return _okay?(_open?_browser.getSelectedURL():_browser.getCurrentDirectory()):null;
  }

}
