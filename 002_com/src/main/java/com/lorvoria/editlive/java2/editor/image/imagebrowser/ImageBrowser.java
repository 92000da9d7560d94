/*
 * Image dialog component embedding a small HTML browser whose links let the user pick an image for
 * the dialog's source field. The constructor resolves the "href" attribute against the edited
 * document's base, loads it in the background and builds a Back/Forward/Home toolbar whose tasks
 * share the history stacks and buttons with the link handler. Activated links naming an image, by
 * path extension or by a content type starting with "image", are written to the dialog as absolute
 * or base-relative text; other links load as new pages.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpStatusManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.o.deferred.ops.BackgroundRunner;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.icon.LazyImageIcon;
import com.lorvoria.swing.tooltip.TooltipTextPane;
import com.lorvoria.functional.core.Task;
import com.lorvoria.text.StringUtils;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

public class ImageBrowser implements ImageDialogComponent, PropertyChangeListener, HyperlinkListener {
    static final Log log = LogFactory.getLog(ImageBrowser.class);

    /**
     * Matched against the end of a URL's path with both sides lower-cased, so '/pics/A.JPG'
     * matches, and 'x.png?v=2' matches too because the query is not part of the path.
     */
    private final static String[] imageExtensions = { ".jpg", ".jpeg", ".gif", ".png", ".tiff" };

    BrowserPane browserPane;
    URL homeUrl;
    /**
     * Set only when the 'forceAbsolute' attribute equals 'true' ignoring case; chosen images are
     * then written as full URLs rather than base-relative paths.
     */
    private boolean forceAbsolute;
    private ImageDialog imageDialog; // may be null

    private final JPanel componentPanel = new JPanel();
    private String baseUrl = "";
    JButton backButton;
    JButton forwardButton;
    /**
     * Pages left by navigation; following a different link or going home pushes here and clears
     * forwardStack.
     */
    final Stack<URL> backStack = new Stack<URL>();
    final Stack<URL> forwardStack = new Stack<URL>();
    private final JLabel titleLabel = ComponentFactory.createLabel();
    private Map<String, String> attributes;
    /**
     * One HTTP manager serves both link probing and page loading, and getResponseHeader is read
     * right after each get for that request's headers.
     */
    private HttpStatusManager httpManager;

    /**
     * Expects constructorArguments[0] to be an EditorCommandHandler and [1] a Map of string
     * attributes; these casts run before the try block, so their failures reach the caller.
     */
    public ImageBrowser(Object[] constructorArguments) {
        httpManager = new CachingHttpManager();
        EditorCommandHandler ech = (EditorCommandHandler) constructorArguments[0];
        attributes = (Map<String, String>) constructorArguments[1];

        String urlString = null;
        browserPane = new BrowserPane();
        browserPane.addPropertyChangeListener(this);
        try {
            urlString = attributes.get("href");
            // A relative href such as 'images/index.html' is resolved against the base of the
            // document being edited.
            baseUrl = ((HTMLDocument) ech.getEPane().getPane().getDocument()).getBase().toExternalForm();
            String resolvedURLString = UrlUtils.resolveRelative(baseUrl, urlString);
            String forceAbsoluteText;
            if ((forceAbsoluteText = attributes.get("forceAbsolute")) != null && "true".equalsIgnoreCase(forceAbsoluteText)) {
                forceAbsolute = true;
            }
            // A malformed URL throws here and skips the rest of the setup, so componentPanel stays
            // empty; the catch below only logs it.
            homeUrl = new URL(resolvedURLString);
            browserPane.addHyperlinkListener(this);
            browserPane.setEditable(false);
            // The first home-page load is handed to BackgroundRunner.start wrapped by
            // OomSafe.guardTask; a setPage failure inside is caught and logged there, not here.
            BackgroundRunner.start(OomSafe.guardTask(new Task() {
                @Override
                public final void perform() {
                    try {
                        browserPane.setPage(homeUrl);
                    } catch (Exception t) {
                        logInitError(t);
                    }
                }
            }));
            // wrap the browser pane in a scroll pane
            JScrollPane scrollPane = new JScrollPane(browserPane);

            // Create the button panel
            final ImageBrowser browser = this;
            final JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
            JButton homeButton = ComponentFactory.createButton("Home");
            homeButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    EditorDispatch.postTask(new HomeAction(browser));
                }
            });
            backButton = ComponentFactory.createButton("Back");
            backButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    EditorDispatch.postTask(new BackAction(browser));
                }
            });
            // Both history buttons start disabled because both stacks start empty; pushes by the
            // actions and the link handler enable them.
            backButton.setEnabled(false);
            forwardButton = ComponentFactory.createButton("Forward");
            forwardButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    EditorDispatch.postTask(new ForwardAction(browser));
                }
            });
            forwardButton.setEnabled(false);

            buttonPanel.add(backButton);
            buttonPanel.add(forwardButton);
            buttonPanel.add(homeButton);
            titleLabel.setMinimumSize(new Dimension(0, 0));
            
            buttonPanel.add(titleLabel);

            // Add scroll pane and buttonPanel into main panel
            buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
            BoxLayout vertical = new BoxLayout(componentPanel, BoxLayout.Y_AXIS);
            componentPanel.setLayout(vertical);

            componentPanel.add(buttonPanel);
            componentPanel.add(scrollPane);
        } catch (Exception t) {
            logInitError(t);
        }
    }

    private static void logInitError(Exception t) {
        final String errorMessage = "Unable to initialise image browser.";
        log.error(errorMessage, t);
    }

    ImageBrowser() {}

    @Override
    public void setImageDialog(ImageDialog imageDialog) {
        this.imageDialog = imageDialog;
    }

    @Override
    public Map<String, ?> getAttributeMap(Map<String, ?> currentAttributes) {
        return currentAttributes;
    }

    @Override
    public String getButtonText() {
        if (attributes.containsKey("name")) {
            return attributes.get("name");
        }
        return Languages.getString(1232);
    }

    @Override
    public ImageIcon getButtonImage() {
        try {
            // An 'imageURL' attribute is resolved against the document base like href; a bad URL
            // is logged and the bundled image below is used.
            if (attributes.containsKey("imageURL")) {
                String iconURLString = UrlUtils.resolveRelative(baseUrl, attributes.get("imageURL"));
                URL iconURL = new URL(iconURLString);
                return LazyImageIcon.create(iconURL);
            }
        } catch (Exception e) {
            log.error("Unable to download image specified for Image Browser icon", e);

        }
            return new ImageIcon(EditorPane2.class.getResource("images/image_browser_32.png"));

    }

    @Override
    public JComponent getJComponent() {
        return componentPanel;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            final URL url = e.getURL();
            // if the target is an image select it, otherwise load the page in the browser
            if (null != url) {
                final String path = url.getPath();
                // A link whose path ends in an image extension is chosen at once without any
                // request.
                for (String extension : imageExtensions) {
                    if (path.toLowerCase().endsWith(extension.toLowerCase())) {
                        // if the target is an image then set the img path field
                        showSelectedImage(url);
                        return;
                    }
                }
                // Links without an image extension are fetched once; the stream is closed unread,
                // and a failed fetch falls through to loading the link as a page.
                try {
                    // open the URL to read its content type
                    InputStream imageInputStream = httpManager.get(url).getInputStream();
                    String contentType = httpManager.getResponseHeader("content-type");
                    imageInputStream.close();
                    // A null content type makes startsWith throw; the catch logs it and the link
                    // loads as a page.
                    if (setLinkImageIfMimeTypeIsImage(contentType, url)) {
                        return;
                    }
                }catch (Exception ex) {
                    log.debug("Unable to open URL while browsing images.", ex);
                }

                // load the page and push the current page onto the back stack
                EditorDispatch.postTask(new Task() {
                    @Override
                    public final void perform() {
                        try {
                            URL currentPage = browserPane.getPage();
                            browserPane.setPage(url);
                            // sameFile ignores fragments, so moving from 'page.html#a' to
                            // 'page.html#b' records no history.
                            if (!currentPage.sameFile(url)) {
                            	backStack.push(currentPage);
	                            backButton.setEnabled(true);
	                            forwardStack.clear();
	                            forwardButton.setEnabled(false);
                            } 
                        }
                        catch (Exception t) {
                            log.debug("Unable to open URL while browsing images.", t);
                        }
                    }
                });
            }
        }
    }

    /**
     * Any content type beginning with 'image', such as 'image/png', counts; 'text/html' returns
     * false and the caller loads the page instead.
     */
    protected boolean setLinkImageIfMimeTypeIsImage(String contentType, URL url) {
        if (contentType.startsWith("image")) {
            showSelectedImage(url);
            return true;
        }
        return false; 
    }
    
	private void showSelectedImage(final URL url) {
		if (forceAbsolute) {
		    log.debug("Absolute URL selected: " + url.toExternalForm());
		    imageDialog.setSrcFieldText(url.toExternalForm());
		} else {
		    imageDialog.setSrcFieldText(relativeUrl(url));
		}
	}

	private String relativeUrl(URL url) {
		String ret;
		URL baseUrlAsUrl;
		try {
		    // The trailing slash makes the last base segment count as a directory, so the '../'
		    // count below equals the base's depth past the shared prefix.
		    if (!baseUrl.endsWith("/")) {
		        baseUrl = baseUrl + '/';
		    }
		    baseUrlAsUrl = new URL(baseUrl);
		} catch (Exception e) {
		    // If the base cannot form a URL, the image's absolute form is returned instead.
		    log.debug("Unable to create BASE url for comparison", e);
		    return url.toExternalForm();
		}
		if (url.getProtocol().equalsIgnoreCase(baseUrlAsUrl.getProtocol()) &&
		        url.getHost().equalsIgnoreCase(baseUrlAsUrl.getHost()) &&
		        url.getPort() == baseUrlAsUrl.getPort()) {
		    String imgPath = url.getPath();
		    String basePath = baseUrlAsUrl.getPath();
		    int firstDiff = StringUtils.indexOfDifference(imgPath, basePath);
		    int lastCommonSlash = imgPath.lastIndexOf('/', firstDiff);
		    String uniqueBasePath = basePath.substring(lastCommonSlash+1);
		    int slashes = StringUtils.countMatches(uniqueBasePath, "/");
		    StringBuilder sb = new StringBuilder();
		    for (int i = 0; i < slashes; i++) {
		        sb.append("../");
		    }
		    sb.append(imgPath.substring(lastCommonSlash+1));
		    log.debug("Combined '" + basePath + "' and '" + imgPath + "' to get: '" + sb +'\'');
		    ret = sb.toString();
		}
		else {
		    ret = url.toExternalForm();
		}
		return ret;
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // On each 'page' change from browserPane the label shows a localized prefix plus the
        // document title, or is cleared when the page has no title.
        if ("page".equals(evt.getPropertyName())) {
            if(browserPane.getDocument().getProperty(Document.TitleProperty) == null)
                titleLabel.setText("");
            else {
                titleLabel.setText(" " + Languages.getString(1231)
                    + browserPane.getDocument().getProperty(Document.TitleProperty).toString());
            }
        }
    }

@Override
public void cleanUp() {
}


    /**
     * Page view that loads content through the outer browser's httpManager and copies the last
     * response's headers onto each newly loaded document.
     */
    final class BrowserPane extends TooltipTextPane {
	/**
	 * Filled by getStream with the response's content type, the requested URL under 'stream' and
	 * any content encoding.
	 */
	private final Map<Object, Object> pageProperties = new HashMap<Object, Object>();
	private ImageBrowser browser = ImageBrowser.this;

	private BrowserPane() {
            super();
            }
            
	@Override
	public final void setPage(URL url) throws IOException {
	    // A URL whose path ends in an image extension is ignored, so the current page stays shown;
	    // a null URL goes straight to super.setPage.
	    if (url != null) {
		final String path = url.getPath();
		for (String extension : imageExtensions) {
		    if (path.toLowerCase().endsWith(extension.toLowerCase())) {
			// images are not shown as pages
			return;
		    }
		}
	    }
	    // super.setPage obtains its stream through getStream below, which refreshes pageProperties
	    // before they are copied onto the document.
	    super.setPage(url);
	    Document doc = getDocument();
	    for (Iterator i = pageProperties.entrySet().iterator(); i.hasNext(); ) {
		Map.Entry next = (Map.Entry) i.next();
		doc.putProperty(next.getKey(), next.getValue());
	    }
	}

	@Override
	protected final InputStream getStream(URL url) throws IOException {
	    log.debug("using a http manager to get the stream");
	    // This get must precede the header reads below, since they come from the manager's latest
	    // response.
	    InputStream stream = browser.httpManager.get(url).getInputStream();
	    String contentType = browser.getPageContentType();
	    setContentType(contentType);
	    pageProperties.put("content-type", contentType);
	    pageProperties.put("stream", url);
	    String contentEncoding = browser.httpManager.getResponseHeader("content-encoding");
	    if (contentEncoding != null) {
		pageProperties.put("content-encoding", contentEncoding);
	    } else {
		pageProperties.remove("content-encoding");
	    }
	    return stream;
	}
    }

    /**
     * Content type of httpManager's latest response, defaulting to 'text/html' when the header is
     * missing, so an unlabelled response is shown as HTML.
     */
    public String getPageContentType() {
        String ct = httpManager.getResponseHeader("content-type");
        if (ct == null) {
            ct="text/html";
        }
        return ct;
    }
}
