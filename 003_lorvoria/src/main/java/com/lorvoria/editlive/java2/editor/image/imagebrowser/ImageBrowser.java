/*
 * Lets the user pick an image by browsing HTML pages inside the image dialog. The constructor
 * resolves the configured start page against the editor document's base URL and loads it in the
 * background into PageViewer. PageViewer is an HtmlPane that fetches through a caching HTTP
 * manager and records response headers on each loaded document. Activating a link either fills the
 * dialog's source field, when the target looks like an image by extension or content type, or
 * navigates to it and records history. The back, forward and home buttons walk two URL stacks, and
 * the title label follows the viewer's "page" property changes.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.icons.IconLoader;
import com.lorvoria.components.text.HtmlPane;
import com.lorvoria.threading.background.BackgroundTasks;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.text.CharUtil;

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

public class ImageBrowser implements ImageDialogComponent, PropertyChangeListener, HyperlinkListener
{
    static final Log LOG = LogFactory.getLog(ImageBrowser.class);
    
    private final JPanel container = new JPanel();

    /**
     * Compared case-insensitively against the end of a URL path, so ".JPG" also matches.
     */
    private static final String[] IMAGE_EXTENSIONS = new String[] {".jpg", ".jpeg", ".gif", ".png", ".tiff"};

    /**
     * Set only when the forceAbsolute attribute equals "true" ignoring case; otherwise chosen URLs
     * are rewritten relative to baseUrlText.
     */
    private boolean forceAbsolute;
    /**
     * Stays empty if the constructor fails before reading the document base.
     */
    private String baseUrlText = "";

    private ImageDialog imageDialog;
    PageViewer pageViewer;

    private final JLabel titleLabel = ComponentFactory.createLabel();
    JButton backButton;
    JButton forwardButton;

    /**
     * History stacks; each navigation handler updates the back and forward buttons together with
     * these stacks.
     */
    final Stack<URL> backStack = new Stack<URL>();
    final Stack<URL> forwardStack = new Stack<URL>();
    /**
     * Start page, used for the initial load and by the Home button.
     */
    URL pageUrl;

    private Map<String, String> attributes;
    private HttpManager httpManager;

    /**
     * args[0] must be the EditorCommandHandler and args[1] the attribute map. "href" names the
     * start page, while "forceAbsolute", "name" and "imageURL" are read as optional.
     */
    public ImageBrowser(Object[] args)
    {
	   httpManager = new CachingHttpManager();
	   final EditorCommandHandler handler = (EditorCommandHandler) args[0];
	   attributes = (Map<String, String>) args[1];

	   pageViewer = new PageViewer();
	   pageViewer.addPropertyChangeListener(this);

	   try
	   {

		  final String href = attributes.get("href");
		  final Document document = handler.getEPane().getDesignPane().getDocument();
		  // Expects the design pane to hold an HTMLDocument with a base URL. A failure anywhere in
		  // this block is logged, and if it happens before the components are added, container
		  // stays empty.
		  baseUrlText = ((HTMLDocument) document).getBase().toExternalForm();
		  final String absolutePath = UrlUtil.resolve(
			 baseUrlText,
			 href);

		  final String forceAbsolutePath = attributes.get("forceAbsolute");
		  if (forceAbsolutePath != null && "true".equalsIgnoreCase(forceAbsolutePath))
		  {
			 forceAbsolute = true;
		  }

		  pageUrl = new URL(absolutePath);
		  pageViewer.addHyperlinkListener(this);
		  pageViewer.setEditable(false);

		  final Action2 setPageAction = new Action2() {
			 public void perform()
			 {
				try
				{
				    pageViewer.setPage(pageUrl);
				} catch (Exception e)
				{
				    logInitError(e);
				}
			 }
		  };
		  // The first load is submitted as a background task instead of running here; its errors
		  // are logged the same way as construction errors.
		  BackgroundTasks.submit(SwingTasks.wrap(setPageAction));

            final JScrollPane scrollPane = new JScrollPane(pageViewer);
            final JComponent buttonPanel = createButtonPanel();
            // BoxLayout Y_AXIS aligns children by alignmentX. The button panel is left-aligned
            // too, so both line up on the left.
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

            final BoxLayout layout = new BoxLayout(container, BoxLayout.Y_AXIS);
            container.setLayout(layout);
            container.add(buttonPanel);
            container.add(scrollPane);
	   } catch (Exception e)
	   {
		  logInitError(e);
	   }
    }

    private static void logInitError(Exception e) {
        final String msg = "Unable to initialise image browser.";
        LOG.error(msg, e);
    }

    /**
     * Leaves the viewer, attributes and HTTP manager unset; only the field initialisers run.
     */
    ImageBrowser() {
    }


    private JComponent createButtonPanel()
    {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        final JButton homeButton = ComponentFactory.createButton("Home");
        homeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
				// Home reloads the start page without touching either history stack.
				pageViewer.setPage(pageUrl);
                } catch (IOException e1)
                {
                    LOG.debug("Failed to force a reload of the root page.", e1);
                }
            }
        });

        backButton = ComponentFactory.createButton("Back");
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    final URL oldPage = pageViewer.getPage();

                    if (!backStack.isEmpty())
                    {
				    // Peek comes before pop, so if setPage throws, the entry stays on the stack
				    // and history is unchanged.
				    pageViewer.setPage(backStack.peek());
                        backStack.pop();
                        forwardStack.push(oldPage);

                        if (backStack.isEmpty())
                        {
                            backButton.setEnabled(false);
                        }

                        forwardButton.setEnabled(true);
                    }
                } catch (IOException e1)
                {
                    LOG.debug("Unable to load page for history Back button.", e1);
                }
            }
        });
        backButton.setEnabled(false);

        forwardButton = ComponentFactory.createButton("Forward");
        forwardButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    final URL oldPage = pageViewer.getPage();

                    if (!forwardStack.isEmpty())
                    {
				    // Here the entry is popped before the page is loaded.
				    pageViewer.setPage(forwardStack.pop());
                        backStack.push(oldPage);

                        if (forwardStack.isEmpty())
                        {
                            forwardButton.setEnabled(false);
                        }

                        backButton.setEnabled(true);
                    }
                } catch (IOException e1)
                {
                    LOG.debug("Unable to load page for history Forward button.", e1);
                }
            }
        });
        forwardButton.setEnabled(false);

        panel.add(backButton);
        panel.add(forwardButton);
        panel.add(homeButton);

        titleLabel.setMinimumSize(new Dimension(0, 0));
        panel.add(titleLabel);

        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return panel;
    }


    public void setImageDialog(ImageDialog dialog)
    {
        imageDialog = dialog;
    }

    /**
     * Returns the given map unchanged.
     */
    public Map<String, ?> getAttributeMap(Map<String, ?> currentMap)
    {
        return currentMap;
    }

    public String getButtonText()
    {
        // A "name" attribute overrides the localized default label.
        if (attributes.containsKey("name"))
        {
            return attributes.get("name");
        }

        return Languages.getString(1232);
    }

    public ImageIcon getButtonImage()
    {


        try
        {
            // The icon URL is resolved against the document base; any failure is logged and the
            // bundled icon below is returned.
            if (attributes.containsKey("imageURL"))
            {
                final String imageURL = UrlUtil.resolve(
                    baseUrlText,
                    attributes.get("imageURL"));

                final ImageIcon imageIcon = IconLoader.load(new URL(imageURL));

                return imageIcon;
            }
        } catch (Exception e)
        {
            LOG.error("Unable to download image specified for Image Browser icon", e);
        }

        return new ImageIcon(EditorPane.class.getResource("images/image_browser_32.png"));
    }

    public JComponent getJComponent()
    {
        return container;
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only ACTIVATED events act; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            final URL url = e.getURL();

            if (url != null)
            {
                // Check if the URL is an image, and if not then try and get the stream
                // to see if the URL is an image, or even a HTTP redirect to an image.
                final String path = url.getPath();
                // A matching extension selects the URL at once, with no request.
                for (String extension : IMAGE_EXTENSIONS)
                {
                    if (path.toLowerCase().endsWith(extension.toLowerCase()))
                    {
                        setSourceField(url);
                        return;
                    }
                }


                try
                {
                    // Other links are fetched once so the content-type header can show an image;
                    // the header is read from the manager right after this get.
                    InputStream strm = httpManager.get(url).getInputStream();
                    String contentType = httpManager.getHeader("content-type");
                    strm.close();

                    // A missing content-type makes startsWith throw inside this try, so the link
                    // is then treated as a page.
                    if (setLinkImageIfMimeTypeIsImage(contentType, url)) return;
                }
                catch (Exception ex)
                {
                    final String msg = "Unable to open URL while browsing images.";
                    LOG.debug(msg, ex);
                }

                // Navigation runs on the event queue. History is pushed only when the target names
                // a different file than the current page, and sameFile ignores fragments, so an
                // anchor on the same page adds no entry. Every new page clears forward history.
                EventQueue.invokeLater(new Action2() {
                    public void perform()
                    {
                        try
                        {
                            final URL oldPage = pageViewer.getPage();
                            pageViewer.setPage(url);

                            if (!oldPage.sameFile(url))
                            {
                                backStack.push(oldPage);
                                backButton.setEnabled(true);
                                forwardStack.clear();
                                forwardButton.setEnabled(false);
                            }
                        } catch (Exception e1)
                        {
                            final String msg = "Unable to open URL while browsing images.";
                            LOG.debug(msg, e1);
                        }
                    }
                });
            }
        }
    }

/**
 * Any content type starting with "image", such as image/png, selects the URL and returns true.
 */
protected boolean setLinkImageIfMimeTypeIsImage(final String contentType, final URL url)
{
	if (contentType.startsWith("image"))
		{
		setSourceField(url);
		return true;
		}
	return false;
	}

private void setSourceField(URL url)
{
    // The source field receives either the full external form or a path relative to the document
    // base.
    if (forceAbsolute)
    {
        LOG.debug("Absolute URL selected: " + url.toExternalForm());
        imageDialog.setSrcFieldText(url.toExternalForm());
    } else
    {
        imageDialog.setSrcFieldText(toRelativePath(url));
    }
}

private String toRelativePath(URL url)
{
    final URL baseHref;
    final String result;

    try
    {
        // Force a URL if its possible to do so, even if it ends in a file without a '/' it
        // will still work. If the host, port or protocol are not known then fall back to
        // using the URL as the full path.
        baseHref = new URL(new URL(baseUrlText), "./");
    } catch (Exception e)
    {
        LOG.debug("Unable to create BASE url for comparison", e);
        // If the base cannot be parsed, the absolute form is used.
        result = url.toExternalForm();
        return result;
    }

    // If protocol, host and port are the same then refactor the path
    if (
        url.getProtocol().equalsIgnoreCase(baseHref.getProtocol()) &&
            url.getHost().equalsIgnoreCase(baseHref.getHost()) &&
            url.getPort() == baseHref.getPort()
        )
    {
        final String path = url.getPath();
        final String basePath = baseHref.getPath();

        // Match up the path components up to the last differing char
        final int matchedPathLength = CharUtil
            .commonPrefixLength(path, basePath);

        // Extract the differing part of the base path.
        final int startOfNonMatchingPart = path.lastIndexOf('/', matchedPathLength - 1) + 1;
        // Backing up to the last '/' inside the shared prefix keeps whole segments. "/a/bc/x.png"
        // against "/a/bd/" shares "/a/b", but the start moves back to 3, giving "../bc/x.png".
        // With no shared prefix, lastIndexOf returns -1 and the start is 0.
        final String differingPartOfBasePath = basePath.substring(startOfNonMatchingPart);
        // Each '/' left in the base's differing part is one directory to climb with "../".
        final int dirDifference = CharUtil
            .countOccurrences(differingPartOfBasePath, "/");

        final StringBuilder newPathBuilder = new StringBuilder();
        for (int i = 0; i < dirDifference; i++)
        {
            newPathBuilder.append("../");
        }

        newPathBuilder.append(path.substring(startOfNonMatchingPart));
        result = newPathBuilder.toString();

        LOG.debug("Combined '" + basePath + "' and '" + path + "' to get: '" + newPathBuilder + '\'');
    } else
    {
        result = url.toExternalForm();
    }

    return result;
}

    public void cleanUp()
    {}

    public void propertyChange(PropertyChangeEvent evt)
    {
        // On each "page" change the label shows the localized prefix and the document's "title"
        // property, or is cleared when the page has none.
        if ("page".equals(evt.getPropertyName())) {
            if (pageViewer.getDocument().getProperty("title") == null) {
                titleLabel.setText("");
            }
            else {
                titleLabel.setText(" " + Languages.getString(1231) +
                    pageViewer.getDocument().getProperty("title").toString());
            }
        }
    }

    /**
     * HtmlPane that refuses image URLs and copies the headers from its latest fetch into the
     * loaded document's properties.
     */
    final class PageViewer extends HtmlPane
    {
	   /**
	    * Cleared and refilled by getStream on each fetch, so it holds only the latest response's
	    * entries.
	    */
	   private final Map<Object, Object> headers;

	   private PageViewer()
	   {
		  super();
		  this.headers = new HashMap<Object, Object>();
		  this.browser = ImageBrowser.this;
	   }

	   private ImageBrowser browser;

	   public final void setPage(URL url) throws IOException
	   {
		  if (url != null)
			 {
			 final String path = url.getPath();
			 for (String extension : IMAGE_EXTENSIONS)
				{
				// An image URL returns before loading, so the viewer keeps showing its current
				// page.
				if (path.toLowerCase().endsWith(extension.toLowerCase()))
				       {
				       return;
				       }
				}
			 }
		  super.setPage(url);
		  final Document document = this.getDocument();
		  // Copies the recorded entries, including "content-type" and the "stream" URL, onto the
		  // newly set document.
		  for (Map.Entry<Object,Object> o : headers.entrySet())
			 {
			 document.putProperty(o.getKey(), o.getValue());
			 }
	   }

	   protected final InputStream getStream(URL url) throws IOException
	   {
		  LOG.debug("using a http manager to get the stream");
		  final InputStream resultStream = browser.httpManager.get(url).getInputStream();

		  // The type comes from the manager's content-type header, defaulting to text/html.
		  // Setting it before the stream is returned picks the editor kit that parses the page.
		  final String contentType = browser.getPageContentType();
		  this.setContentType(contentType);
		  headers.clear();
		  headers.put("content-type", contentType);
		  headers.put("stream", url);
		  // content-encoding is recorded only when the manager reports one.
		  final String contentEncoding = browser.httpManager.getHeader("content-encoding");
		  if(contentEncoding != null)
			 headers.put("content-encoding", contentEncoding);
		  return resultStream;
	   }
    }

    /**
     * Falls back to text/html when the manager gives no content-type header.
     */
    public String getPageContentType()
    {
	   String contentType = httpManager.getHeader("content-type");
	   if (contentType == null) contentType = "text/html";
	   return contentType;
    }
}
