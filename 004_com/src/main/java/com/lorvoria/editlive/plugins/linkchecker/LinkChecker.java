/*
 * Finds every anchor href in the editor's HTML document, checks each URL on a background thread
 * and rewrites any URL the user edits back into the document. The editor action reaches
 * raiseEvent, and showDialog then fills _links from the document, builds a dialog whose table
 * model observes LinkObserver, and starts the check. Each finished link is cached by URL in
 * _linkStatusMap and passed to the observers. editorInitialized must run before showDialog,
 * because it sets the editor pane, base URL and translator. The thread stops early through the
 * shared _exitThread flag. Ignored URLs stay in _ignoreLinks across dialogs and are left out at
 * extraction.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class LinkChecker extends SafeLoadingPlugin implements EventListener, Plugin
{
    private static final Log log = LogFactory.getLog(LinkChecker.class);

    /**
     * Keyed by the link's current URL, not its original href. Nothing removes entries, so a URL is
     * sent only one request for the life of this plugin. It is synchronized because the full-check
     * thread and changeLink threads write to it.
     */
    Map _linkStatusMap = Collections.synchronizedMap(new HashMap());// maps String -> Boolean, where Boolean shows if URL is valid
    /**
     * Volatile so the finally block in runCheckStatusOfLinks sees the latest thread assigned when
     * it compares it with the current thread.
     */
    protected volatile Thread _linkCheckerThread;

    /**
     * Keyed by original href, so several anchors with the same href share one Link.
     */
    HashMap _links = new HashMap();
    /**
     * Filled by storeIgnoredLinks and kept between dialog openings.
     */
    HashSet _ignoreLinks = new HashSet();

    /**
     * Read after each link is checked. Cleared by runCheckStatusOfLinks, and set by
     * LinkObserver.deleteObservers or by the run that finishes.
     */
    boolean _exitThread;

    private JTextPane _htmlPane;
    private String _baseURL;
    private Translator translator;

    public static final String BROKEN_HYPERLINK_REPORT = "BrokenHyperlinkReport";

    /**
     * On close, the table models are detached so later results reach no closed dialog, and the
     * deleteObservers override also raises the stop flag.
     */
    private final ActionListener _closeListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            observer.deleteObservers();
        }
    };

    final LinkObserver observer = new LinkObserver();

    private boolean _inited = false;

    /**
     * Without a bean, the base URL is fixed so that relative hrefs can still be combined before
     * editorInitialized runs.
     */
    LinkChecker()
    {
        super(null, "7.2", BROKEN_HYPERLINK_REPORT);//todo don't pass a null bean
        _baseURL = "http://localhost/";
    }

    public LinkChecker(ELJBean eljBean)
    {
        super(eljBean, "7.2", BROKEN_HYPERLINK_REPORT);
        log.debug("Loading BrokenHyperlinkReport plugin version 7.5.2.13");
    }

    /**
     * Swing keeps an anchor's attributes as a nested AttributeSet under the HTML.Tag.A key, which
     * is why the lookup goes through that key. The same _links map is returned, not a copy. For
     * example, two anchors to "a.html" plus an ignored "b.html" leave one entry.
     */
    protected Map extractLinksFromDocument(Document document)
    {
        log.debug("Extracting links from document.");
        _links.clear();//clear previously found links, (new ones may have been added)
        ElementIterator elementIterator = new ElementIterator(document);
        // The first next() places the iterator on the root, so the loop also visits the root
        // before its children.
        elementIterator.next(); // skip to 1st element - which is also the root
        while (elementIterator.current() != null)
        {
            Element element = elementIterator.current();
            AttributeSet elemAtts = element.getAttributes();
            AttributeSet anchorAtts = (AttributeSet) elemAtts.getAttribute(HTML.Tag.A);

            if (anchorAtts != null && anchorAtts.isDefined(HTML.Attribute.HREF))
            {
                Link link = new Link((String) anchorAtts.getAttribute(HTML.Attribute.HREF), "", Link.NOT_CHECKED);

                if (!_ignoreLinks.contains(link.getOriginalUrl()))
                {
                    _links.put(link.getOriginalUrl(), link);
                }
            }
            elementIterator.next();
        }

        log.debug(_links.size() + " links found in the document");
        return _links;
    }

    /**
     * Shortcuts come first: the two prefixes are matched case-insensitively and "#" exactly. Then
     * the href is resolved against _baseURL and a HEAD request is sent. Any code below 400 counts
     * as valid, so a 301 passes and a 404 fails. A URL that cannot be parsed fails without a
     * request.
     */
    boolean isURLValid(String urlString)
    {   
        if (urlString.toLowerCase().startsWith("/wps/wcm/myconnect"))
        {
            return true;
        }
        if(urlString.toLowerCase().startsWith("mailto:")) 
        {
            return true; 
        }
        log.debug("Validating URL: " + urlString);
        if (urlString.startsWith("#"))
        {
            log.debug("URL is valid");
            return true;
        }
        URL url;
        try
        {
            url = new URL(URLUtils.combineURL(_baseURL, urlString));
        }
        catch (MalformedURLException e)
        {
            log.debug("URL is invalid", e);
            return false;
        }

        HttpManager httpManager = getBean().getHttpFactory().getBasicManager();
        HttpResponse response = httpManager.headRequest(url);
        return response.getResponseCode() < 400;
    }

    /**
     * For each link, the result is looked up or fetched, stored on the Link and pushed to the
     * observers. The stop flag is only tested after a link is done, so one request can still
     * finish after the dialog closes.
     */
    protected void checkStatusOfLinks(Collection linkElements)
    {
        Iterator linkStatusIt = linkElements.iterator();
        Link link;
        while (linkStatusIt.hasNext())
        {
            link = (Link) linkStatusIt.next();
            checkAndCacheValidity(link);
            link.setURLValid(getValidity(link));
            // Observable.notifyObservers does nothing unless the changed flag is set. LinkObserver
            // makes setChanged public because it is protected in Observable.
            observer.setChanged();
            observer.notifyObservers(link);//update linkTableModel, observing this LinkChecker instance
            if (_exitThread)
            {
                // Clearing the field makes the run's finally block see a different thread, so it
                // leaves _exitThread as it is.
                _linkCheckerThread = null;
                break;
            }
        }
    }

    private void checkAndCacheValidity(Link link)
    {
        String url = link.getUrl();
        if (_linkStatusMap.containsKey(url))
        {//already checked, status exists in cache map
            log.debug("Link already checked, not revalidating: " + url);
        }
        else
        {//not checked before, need to add to status cache map
            Boolean linkStatus = isURLValid(url) ? Boolean.TRUE : Boolean.FALSE;
            _linkStatusMap.put(url, linkStatus);
        }
    }

    /**
     * Relies on checkAndCacheValidity having stored the URL first. A missing entry would fail on
     * unboxing with a NullPointerException.
     */
    private boolean getValidity(Link link)
    {
        return ((Boolean) _linkStatusMap.get(link.getUrl())).booleanValue();
    }

    Map getLinkStatusMap()
    {
        return _linkStatusMap;
    }

    public void raiseEvent(TextEvent event)
    {
        if (event.isRaiseEventAction(BROKEN_HYPERLINK_REPORT))
        {
            event.setHandled(true);
            showDialog();
        }
    }

    /**
     * The _inited guard, under synchronization, keeps the listener from being registered twice
     * when this runs again.
     */
    protected synchronized void editorInitialized()
    {
        if (!_inited)
        {
            getBean().getEventBroadcaster().registerBeanEditorListener(this);
            translator = new Translator(LinkCheckerDialog.class);
            _baseURL = getBean().getBaseURL();
            _htmlPane = getBean().getEditorPane();
            updateAction();
            _inited = true;
            log.debug("initComplete for BrokenHyperlinkReport plugin");
        }
    }

    /**
     * Links are extracted before the dialog is built so the table model starts from the current
     * text. The check gets a copy of _links, so a later extraction clearing _links cannot disturb
     * its iteration. Results may arrive before setVisible, but the model is already observing.
     * Without the enterprise licence nothing happens.
     */
    protected void showDialog()
    {
        if (getBean().isLicensedForEnterpriseEdition(true))
        {
            extractLinksFromDocument(getDocument());//refresh the links in the dialog to make sure they match the text
            JDialog linkCheckerDialog = createDialog();
            runCheckStatusOfLinks(new HashMap(_links));
            linkCheckerDialog.setVisible(true);
        }
    }

    /**
     * The filter is registered as an editor listener as well as attached to the action, so it
     * receives the events it filters on.
     */
    private void updateAction()
    {
        ActionController actionController = getBean().getActionController();
        ButtonSettingsMap actionSettings = new ButtonSettingsMap(this.getClass(), "link_checker_16.png", translator.getString(11));
        actionController.updateAction(BROKEN_HYPERLINK_REPORT, actionSettings);

        LorvoriaAction brokenHyperlinkReport = actionController.getAction(BROKEN_HYPERLINK_REPORT);
        if(brokenHyperlinkReport != null)
        {
            GenericEnabledFilter designViewfilter = new GenericEnabledFilter(29, 30, true);
            brokenHyperlinkReport.addEnabledFilter(designViewfilter);
            this.getBean().getEventBroadcaster().registerBeanEditorListener(designViewfilter);
        }
    }

    protected Document getDocument()
    {
        return _htmlPane.getDocument();
    }

    JDialog createDialog()
    {
        final LinkTableModel tableModel = new LinkTableModel(getLinks());//model should contain ALL links
        // Each dialog adds its own model as an observer, and _closeListener removes them all
        // again.
        observer.addObserver(tableModel);//model needs to respond when we get updates from link checking thread

        LinkCheckerDialog linkCheckerDialog = new LinkCheckerDialog(JOptionPane.getFrameForComponent(_htmlPane), this, tableModel);
        linkCheckerDialog.setCloseListener(_closeListener);
        linkCheckerDialog.addDialogSaveListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateLinks(tableModel);
            }

            private void updateLinks(LinkTableModel tableModel)
            {
                // Nothing is rewritten unless at least one Link reports a change. The document
                // edit is wrapped in the broadcast events in this order.
                if (linksHaveChanged() && (tableModel.getRowCount() > 0 || tableModel.getUncheckedLinks() > 0))
                {
                    EventBroadcaster broadcaster = getBean().getEventBroadcaster();
                    broadcaster.broadcastSimpleEvent(199);
                    broadcaster.broadcastSimpleEvent(232);
                    changeLinksInDocument();
                    broadcaster.broadcastSimpleEvent(233);
                }
                else
                {
                    log.debug("No links were changed");
                }
            }
        });
        return linkCheckerDialog;
    }

    private boolean linksHaveChanged() {
        for (Object o : _links.keySet()) {
            Link link = (Link) _links.get(o);
            if (link.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so callers cannot add or remove entries in _links.
     */
    public List getLinks()
    {
        return new ArrayList(_links.values());
    }

    public void changeLink(final Link link)
    {
        // The changed link is checked on a thread of its own that leaves the stop flag alone, so a
        // full check still running goes on to its last link.
        new Thread(new Runnable()
        {
            public void run()
            {
                // A cached URL is answered without a new request, so only an edited URL that is
                // not yet cached is fetched.
                checkStatusOfLinks(Collections.singleton(link));
            }
        }).start();
    }

    protected void runCheckStatusOfLinks(final Map list)
    {
        // Cleared before the new thread starts; otherwise a close from an earlier dialog would
        // stop this run after its first link.
        _exitThread = false;
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    checkStatusOfLinks(list.values());
                }
                finally
                {
                    // In finally, so the flag is set even when a check throws. Only the most
                    // recently started run sets it, so an older run cannot stop a newer one.
                    if (_linkCheckerThread == Thread.currentThread())
                    {
                        _exitThread = true;
                    }
                }
            }
        };
        log.debug("Checking validity of links in the background");
        _linkCheckerThread = new Thread(r);
        _linkCheckerThread.start();
    }

    /**
     * Walks the document again and matches each anchor's href against the keys of _links. Every
     * anchor whose Link is changed is rewritten and counted separately, so two anchors to a
     * changed "old.html" return 2.
     */
    public int changeLinksInDocument()
    {
        ElementIterator elementIterator = new ElementIterator(getDocument());
        DocumentModifier documentModifier = getBean().getDocumentModifier();
        log.debug("Updating links in the document");

        int changeCount = 0;

        elementIterator.next(); // skip to 1st element - which is also the root
        while (elementIterator.current() != null)
        {
            Element element = elementIterator.current();
            AttributeSet elementAtts = element.getAttributes();
            AttributeSet anchorAtts = (AttributeSet) elementAtts.getAttribute(HTML.Tag.A);
            if (anchorAtts != null)
            {
                String originalUrl = (String) anchorAtts.getAttribute(HTML.Attribute.HREF);
                if (_links.containsKey(originalUrl))
                {
                    Link storedLink = (Link) _links.get(originalUrl);
                    if (storedLink.isChanged())
                    {
                        log.debug("Changing " + originalUrl + " to " + storedLink.getUrl());
                        AttributeSet elemAtts = element.getAttributes();
                        AttributeSet existingAnchorAtts = (AttributeSet) elemAtts.getAttribute(HTML.Tag.A);
                        // Copying the existing anchor set keeps its other attributes, and only
                        // HREF is replaced.
                        MutableAttributeSet newAnchorAtts = new SimpleAttributeSet(existingAnchorAtts);
                        newAnchorAtts.addAttribute(HTML.Attribute.HREF, storedLink.getUrl());
                        MutableAttributeSet newAttributes = new SimpleAttributeSet();//todo must only REMOVE and ADD. not nuke whole element attributes here
                        newAttributes.addAttribute(HTML.Tag.A, newAnchorAtts);
                        documentModifier.setElementAttributes(element, newAttributes, Collections.EMPTY_SET);
                        changeCount++;
                    }
                }
            }
            elementIterator.next();
        }
        if (changeCount == 0)
        {
            log.debug("No links were changed");
        }
        return changeCount;
    }

    /**
     * Only adds: a URL stays ignored for later dialogs. It stores original URLs, which match the
     * keys checked at extraction.
     */
    public void storeIgnoredLinks()
    {
        Iterator linkIt = _links.values().iterator();
        Link link = null;
        while (linkIt.hasNext())
        {
            link = (Link) linkIt.next();
            if (link.getStatus() == Link.IGNORE)
                _ignoreLinks.add(link.getOriginalUrl());
        }
        log.debug(_ignoreLinks.size() + " ignored links stored");
    }

    /**
     * The public setChanged override gives LinkChecker access to the flag. Overriding
     * deleteObservers lets one call both detach the models and stop the check.
     */
    class LinkObserver extends Observable
    {
        public void setChanged()
        {
            super.setChanged();
        }

        /**
         * When a user clicks OK or Cancel, we stop the LinkChecker thread too.
         */
        public synchronized void deleteObservers()
        {
            super.deleteObservers();
            _exitThread = true;
        }
    }
}
