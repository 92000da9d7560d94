/*
 * A Swing panel for an image dialog that shows a read-only HTML pane opened at a configured start
 * page, with Back, Forward and Home buttons. When a clicked link points at an image, it writes the
 * image's address into the owning dialog's source field instead of opening the link. A link counts
 * as an image if its path ends in an image extension, or if a request for it answers with an image
 * content type. Pages are fetched through an HTTP manager whose latest response headers give each
 * page's content type and encoding, and page loads are queued on the Swing thread. The two history
 * stacks are shared by the buttons and the link handler, and setImageDialog must be called before
 * any image link is clicked, because the dialog is used without a null check.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.InternalHttpManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.UriUtils;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.uitoolkit.runner.SwingRunner;
import com.lorvoria.uitoolkit.icon.IconFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * Provides an image browser viewing images available at a given URL.
 */
public class ImageBrowser implements ImageDialogComponent, HyperlinkListener, PropertyChangeListener {
    private static final Log log = LogFactory.getLog(ImageBrowser.class);

    /**
     * Compared case-insensitively against the end of a URL path, so "/pics/A.PNG" matches ".png";
     * the pane also uses this list to refuse loading such paths as pages.
     */
    private static final String[] _nameFilters = new String[]{".jpg", ".jpeg", ".gif", ".png", ".tiff"};
    
    /**
     * Default content type of a loaded web page.
     */
    final static String TYPE = "text/html";

    private final JPanel _panel = new JPanel();
    private URL _homeURL;
    /**
     * True only when the config value "forceAbsolute" is "true" in any letter case; then chosen
     * images are written as full URLs instead of paths relative to the base.
     */
    boolean _forceAbsolute;
    private ImageDialog _imageDialog;
    private LorvoriaTextPane _browser;

    /**
     * External form of the editor document's base URL; the configured href and imageURL are
     * combined with it, and compareURL builds relative paths from its directory.
     */
    String _sBase = "";

    private JButton _backBtn;
    private JButton _forwardBtn;

    /**
     * Back holds pages left by any navigation, and forward holds pages left by Back; opening a
     * different file clears forward, as in a web browser.
     */
    private final Stack<URL> _backStack = new Stack<URL>();
    private final Stack<URL> _forwardStack = new Stack<URL>();

    private final JLabel _titleLabel = new JLabel();

    private Hashtable<String, String> _configNode;
    private InternalHttpManager _httpManager;

    /**
     * Expects params[0] to be the editor command handler and params[1] the configuration table.
     */
    public ImageBrowser(Object[] params) {
        _httpManager = new HttpManagerImpl();
        EditorCommandHandler _edCommand = getEdCommandParam(params);
        _configNode = getNodeParam(params);

        _browser = new LorvoriaTextPane();

        // Lets propertyChange refresh the title label each time the pane's page changes.
        _browser.addPropertyChangeListener(this);

        try {
            String sSetting = _configNode.get("href");
            // A failure anywhere in this block is only logged, and a failure before the panel is
            // filled leaves it empty, for example if the editor's document is not an HTMLDocument.
            _sBase = ((HTMLDocument) _edCommand.getStoredEditor().getHTMLPane().getDocument()).getBase().toExternalForm();
            String sURL = UriUtils.combineURL(_sBase, sSetting);
            Object forceAbs = _configNode.get("forceAbsolute");
            if (forceAbs != null && ((String) forceAbs).equalsIgnoreCase("true")) {
                _forceAbsolute = true;
            }
            _homeURL = new URL(sURL);
            _browser.addHyperlinkListener(this);
            _browser.setEditable(false);

            // The first page loads later on the Swing thread, like every other page; a failure there
            // is only logged.
            SwingRunner.swingInvokeLater(new Effect() {
                public void perform() {
                    try {
                        _browser.setPage(_homeURL);
                    } catch (Exception e) {
                        logInitError(e);
                    }
                }
            });

            JScrollPane scroll = new JScrollPane(_browser);
            JPanel buttonPanel = initButtons();
            buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            scroll.setAlignmentX(Component.LEFT_ALIGNMENT);

            BoxLayout box = new BoxLayout(_panel, BoxLayout.Y_AXIS);

            _panel.setLayout(box);
            _panel.add(buttonPanel);
            _panel.add(scroll);


        } catch (Exception e) {
            logInitError(e);
        }

    }

    private EditorCommandHandler getEdCommandParam(Object[] params) {
        return (EditorCommandHandler) params[0];
    }

    private Hashtable<String, String> getNodeParam(Object[] params) {
        return (Hashtable<String, String>) params[1];
    }

    private void logInitError(Exception e) {
        log.error("Unable to initialise image browser.", e);
    }

    /**
     * Package-private constructor.
     */
    ImageBrowser() {
    }

    /**
     * Replaces the manager used for page streams, content-type checks and header reads.
     */
    void setHttpManager(InternalHttpManager httpManager) {
        this._httpManager = httpManager;
    }

    private JPanel initButtons() {
        JPanel buttonPanel = new JPanel();

        BoxLayout box = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(box);

        JButton home = new JButton("Home");
        home.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingRunner.swingInvokeLater(new Effect() {
                    public void perform() {
                        try {
                            URL oldURL = _browser.getPage();
                            _browser.setPage(_homeURL);
                            // sameFile ignores the fragment, so pressing Home while already on the
                            // home page adds no history.
                            if (!oldURL.sameFile(_homeURL)) {
                                _backStack.push(oldURL);
                                _backBtn.setEnabled(true);
                                _forwardStack.clear();
                                _forwardBtn.setEnabled(false);

                            }
                        } catch (Exception ex) {
                            log.error("Unable to load image browser homepage.", ex);
                        }
                    }
                });
            }
        });

        _backBtn = new JButton("Back");
        _backBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingRunner.swingInvokeLater(new Effect() {
                    public void perform() {
                        try {
                            URL oldURL = _browser.getPage();
                            // The top is only peeked before loading, so if setPage throws, both
                            // stacks and the buttons stay as they were.
                            URL newURL = _backStack.peek();
                            _browser.setPage(newURL);
                            _backStack.pop();
                            _forwardStack.push(oldURL);
                            _forwardBtn.setEnabled(true);
                            if (_backStack.isEmpty()) {
                                _backBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.debug("Unable to browse backwards in image browser.", ex);
                        }

                    }
                });
            }
        });
        _backBtn.setEnabled(false);

        _forwardBtn = new JButton("Forward");
        _forwardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingRunner.swingInvokeLater(new Effect() {
                    public void perform() {
                        try {
                            URL oldURL = _browser.getPage();
                            // Popped only once the page has loaded, so a failed load keeps it.
                            URL newURL = _forwardStack.peek();
                            _browser.setPage(newURL);
                            _forwardStack.pop();
                            _backStack.push(oldURL);
                            _backBtn.setEnabled(true);
                            if (_forwardStack.isEmpty()) {
                                _forwardBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.debug("Unable to browse forwards in image browser.", ex);
                        }
                    }
                });
            }
        });
        _forwardBtn.setEnabled(false);

        buttonPanel.add(_backBtn);
        buttonPanel.add(_forwardBtn);
        buttonPanel.add(home);

        // A zero minimum size lets a long title shrink in the BoxLayout instead of holding the row
        // wide.
        _titleLabel.setMinimumSize(new Dimension(0, 0));
        buttonPanel.add(_titleLabel);

        return buttonPanel;
    }

    /************************************************************
     * ImageDialogComponent Implementation
     */

    public void setImageDialog(ImageDialog parent) {
        _imageDialog = parent;
    }

    /**
     * Adds no attributes of its own; the map passes through unchanged.
     */
    public Map<String, ?> getAttributeMap(Map<String, ?> in) {
        return in;
    }

    public String getButtonText() {
        // A configured "name" replaces the localized default label.
        if (_configNode.containsKey("name"))
            return _configNode.get("name");
        else
            return Languages.getString(1232);
    }

    /**
     * An optional "imageURL" is resolved against the base; if building that URL fails, the bundled
     * icon is used.
     */
    public ImageIcon getButtonImage() {
        try {
            if (_configNode.containsKey("imageURL")) {
                String sURL = UriUtils.combineURL(_sBase, _configNode.get("imageURL"));
                
                return IconFactory.lazy(new URL(sURL));
            }
        } catch (Exception e) {
            log.error("Unable to download image specified for Image Browser icon", e);
        }

        return new ImageIcon(EPane.class.getResource("images/image_browser_32.png"));
    }

    public JComponent getJComponent() {
        return _panel;
    }

    /**
     * HyperlinkListener implementation.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks act here; entering or leaving a link is ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            final URL url = e.getURL();
            if (url != null) {
                String match = url.getPath();
                // An image extension selects the image at once, without any network request.
                for (String _nameFilter : _nameFilters) {
                    if (match.toLowerCase().endsWith(_nameFilter.toLowerCase())) {
                        setLinkedImage(url);
                        return;
                    }
                }
                
                try {
                    // Otherwise the URL is fetched only to read its content-type header, and the
                    // stream is closed right away; a non-image type or a failed request falls
                    // through to opening the link as a page.
                    InputStream result = _httpManager.get(url).getInputStream();
                    String mimeType = _httpManager.getResponseHeader("content-type");
                    result.close();
                    if (setLinkImageIfMimeTypeIsImage(mimeType, url)) return;
                } catch (Exception ex) {
                    log.debug("Unable to open URL while browsing images.", ex);
                    ex.printStackTrace();
                }

                // Opening the link updates history as Home does: a different file pushes the old
                // page onto the back stack and clears the forward stack.
                SwingRunner.swingInvokeLater(new Effect() {
                    public void perform() {
                        try {
                            URL oldURL = _browser.getPage();
                            _browser.setPage(url);
                            if (!oldURL.sameFile(url)) {
                                _backStack.push(oldURL);
                                _backBtn.setEnabled(true);
                                _forwardStack.clear();
                                _forwardBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.debug("Unable to open URL while browsing images.", ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * @param mimeType type to check
     * @param url image url
     * @return true if the mime type was image and we found a match
     */
    protected boolean setLinkImageIfMimeTypeIsImage(String mimeType, URL url) {
        // Matches types such as "image/png" by prefix, and the comparison is case-sensitive.
        if (mimeType.startsWith("image")) {
            setLinkedImage(url);
            return true;
        }
        return false;
    }

    private void setLinkedImage(URL url) {
        if (_forceAbsolute) {
            log.debug("Absolute URL selected: " + url.toExternalForm());
            _imageDialog.setSrcFieldText(url.toExternalForm());
        } else {
            _imageDialog.setSrcFieldText(compareURL(url));
        }
    }

    /**
     * Returns a path relative to the base's directory when the image is on the same server, else
     * the image's full URL; the result becomes the dialog's source text.
     */
    private String compareURL(URL imageURL) {
        URL baseURL;
        try {
            // The base's directory: a base that names a page is resolved to the folder holding it.
            baseURL = new URL(new URL(_sBase), "./");
        } catch (Exception e) {
            log.debug("Unable to create BASE url for comparison", e);
            return imageURL.toExternalForm();
        }

        String sReturn;

        if (imageURL.getProtocol().equalsIgnoreCase(baseURL.getProtocol()) &&
                imageURL.getHost().equalsIgnoreCase(baseURL.getHost()) &&
                (imageURL.getPort() == baseURL.getPort())) {
            String sImagePath = imageURL.getPath();
            String sBasePath = baseURL.getPath();

            int iDiff = StringUtils.indexOfDifference(sImagePath, sBasePath);
            // Moves the split point back to just after the last '/' before the first difference,
            // so the split falls on a directory boundary.
            iDiff = sImagePath.lastIndexOf('/', iDiff - 1) + 1;

            // Each '/' left in the base path after the split is one directory to climb. For image
            // path "/site/img/a.png" and base "/site/pages/", a difference index of 6 stays 6,
            // "pages/" holds one '/', and the result is "../img/a.png".
            int iSubCount = StringUtils.countMatches(sBasePath.substring(iDiff), "/");

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < iSubCount; i++)
                sb.append("../");

            sb.append(sImagePath.substring(iDiff));
            log.debug("Combined '" + sBasePath + "' and '" + sImagePath + "' to get: '" + sb + '\'');

            sReturn = sb.toString();
        } else {
            sReturn = imageURL.toExternalForm();
        }

        return sReturn;
    }

    /**
     * JEditorPane fires "page" after a page change, and the title comes from the new document's
     * "title" property, if it has one.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("page")) {
            if (_browser.getDocument().getProperty("title") == null) {
                _titleLabel.setText("");
            } else {
                // The leading space keeps the title apart from the Home button beside it.
                _titleLabel.setText(' ' + Languages.getString(1231) + _browser.getDocument().getProperty("title").toString());
            }
        }
    }

    /**
     * Loads pages through the HTTP manager, records the response's type, source and encoding in
     * _pageProperties, and copies them onto the document after each load.
     */
    private class LorvoriaTextPane extends JTextPane {
        private final Map<Object, Object> _pageProperties = new HashMap<Object, Object>();

        /**
         * Skips loading a page whose path ends with an image extension, so
         * images are not downloaded into the browser pane.
         */
        public void setPage(URL page) throws IOException {
            // A null page skips the extension check and goes straight to the superclass.
            if (page != null) {
                String match = page.getPath();
                for (String _nameFilter : _nameFilters) {
                    if (match.toLowerCase().endsWith(_nameFilter.toLowerCase())) return;
                }
            }
            super.setPage(page);

            // super.setPage can install a new document, so the recorded properties are copied onto
            // whichever document is current afterwards.
            Document document = getDocument();
            for (Map.Entry<Object, Object> o : _pageProperties.entrySet()) {
                document.putProperty(o.getKey(), o.getValue());
            }
        }

        /**
         * Overrides JEditorPane's stream hook, so every page is read through _httpManager and the
         * content type comes from that response's header.
         */
        protected InputStream getStream(URL page) throws IOException {
            log.debug("using a http manager to get the stream");
            InputStream result = _httpManager.get(page).getInputStream();
            
            String type = getPageContentType();
            // Setting the content type here picks the editor kit that will parse this stream.
            setContentType(type);
            _pageProperties.put("content-type", type);
            // "stream" is the document property JEditorPane reads as the page's source URL when
            // deciding whether a page is already loaded.
            _pageProperties.put("stream", page);
            
            String enc = _httpManager.getResponseHeader("content-encoding");
            // Removing the key when the header is absent keeps the previous page's encoding from
            // carrying over.
            if (enc != null) {
                _pageProperties.put("content-encoding", enc);
            } else {
                _pageProperties.remove("content-encoding");
            }
            return result;
        }
    }

    /**
     * The component holds nothing that needs releasing.
     */
    public void cleanUp() {
    }

    /**
     * This method returns a default type of text/html if a content-type
     * header is not received.
     *
     * @return the content type of the page, or the default, text/html
     */
    public String getPageContentType() {
        // Reads the header of the manager's most recent request, so the result is only meaningful
        // right after a get, as in getStream.
        String type = _httpManager.getResponseHeader("content-type");
        if (type == null) {
            type = TYPE;
        }
        return type;
    }
}
