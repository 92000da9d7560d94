package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpOperation;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An action for displaying the end user help. This action also determines if end user help has been
 * specified to be placed in the language subdirectories.
 */
public class LorvoriaHelpAction extends LorvoriaAction {

    private final static Log log = LogFactory.getLog(LorvoriaHelpAction.class);

    static final String MINOR_VERSION = "@@!MINOR-VERSION!@@";

    private final EventListener _eventListener;
    final String _language;
    private final String _downloadDir;
    private static final long serialVersionUID = 6721413078831398419L;

    public LorvoriaHelpAction(final String text, final Icon icon, final EventListener eventListener, final String downloadDir) {
        super(text, icon);
         _eventListener = eventListener;
        _downloadDir = downloadDir;
        // Read once at construction. A later interface language change is not picked up.
        _language  = Languages.getUserInterfaceLanguage();
    }

    /**
     * A non-legacy url resolves to base + language + "/index.html", e.g. "fr/index.html" combined
     * with the base. A legacy url is used as is and skips every fallback.
     */
    public void actionPerformed(final ActionEvent e) {
        final String url = getURL(e);
        final String baseURL = getBaseURL(url);
        String newURL = url;
        // Legacy configurations load the content at the configured location as is; otherwise
        // a language subdirectory is appended to the base url.
        if (!isLegacyURL(url)) {
            newURL = URLUtils.combineURL(baseURL,_language + "/index.html");
        }
        // May issue an HTTP HEAD request synchronously on the calling thread each time the action
        // runs.
        newURL = updateUrlIfDoesntReferenceValidLanguage(baseURL, newURL);
        _eventListener.raiseEvent(new TextEvent(this, 234, newURL,-1));
    }

    /**
     * Get the end user help URL from the action's value, using the event source if it is an action.
     *
     * @param e action event for the End User Help action
     * @return the configured end user help url
     */
    private String getURL(final ActionEvent e) {
        Action action = this;
        // The source action's "value" takes precedence, so menu items carrying their own url can
        // share this handler.
        if (e.getSource() instanceof Action) {
            action = (Action)e.getSource();
        }
        return (String) action.getValue("value");
    }

    /**
     * Get the base end user help URL associated with the action. If no URL is configured a default
     * URL is used.
     *
     * @param url the configuration URL, may be null.
     * @return the absolute URL to End User Help or <code>null</code> if the url is a legacy URL.
     */
    private String getBaseURL(final String url) {
        String baseURL = null;
        if (url == null || url.length() == 0) {
            baseURL = "http://help.example/enduserhelp/editlive/v" + MINOR_VERSION + "/";
        } else {
            if (isLegacyURL(url)) {
                log.warn("Note: End User Help specified via configuration file is for EditLive! v6.6 or less.  " +
                        "Consult EditLive! SDK for information on loading internationalized End User Help. ");
            } else {
                baseURL = _downloadDir == null ? url : URLUtils.combineURL(_downloadDir, url);
            }
        }
        return baseURL;
    }

    /**
     * The URL is a legacy URL if it is non null and contains <code>index.html</code>
     *
     * @param url to check
     * @return true if it identifies a legacy user end help URL
     */
    private boolean isLegacyURL(final String url) {
        // Matches "index.html" anywhere in the string, including in a query.
        return url != null && url.contains("index.html");
    }

    /**
     * Returns a URL that will reference a valid user help.
     *
     * @param baseURL The absolute url to use if the newUrl directory doesn't exist.
     * @param url     The preferred URL.
     * @return valid URL
     */
    private String updateUrlIfDoesntReferenceValidLanguage(final String baseURL,  final String url) {
        String newUrl = url;
        // A null base (legacy url) skips both fallbacks.
        if (baseURL != null) {
            // The English fallback runs first. An empty url skips the HTTP check and falls to the
            // base.
            newUrl = defaultToEnglishIfRequired(baseURL, newUrl);
            newUrl = defaultToBaseIfEmptyString(baseURL, newUrl);
        }
        return newUrl;
    }


    /**
     * Falls back to the base URL when the url is the empty string.
     *
     * @param baseURL the url to fall back to
     * @param url     the preferred url
     * @return baseURL if url is equal to the empty string
     */
    private String defaultToBaseIfEmptyString(final String baseURL, final String url) {
        String newUrl = url;
        if (newUrl.length() == 0) {
            log.warn("End User Help URL was not valid, so will use the baseUrl: " + baseURL);
            newUrl = baseURL;
        }
        return newUrl;
    }

    /**
     * Falls back to the English end user help under the base URL if the preferred URL can't be loaded.
     *
     * @param absoluteURL The base URL
     * @param url         The preferred URL.
     * @return The url of the English end user help if the preferred URL can't be loaded, otherwise the URL passed in.
     */
    String defaultToEnglishIfRequired(final String absoluteURL,  final String url) {
        String newUrl = url;
        try {
            // A status of 400 or above switches to base + "en/index.html". A malformed url is
            // logged and kept unchanged.
            if (url.length() != 0 && !isLessThanHttp400ReturnedFromURL(url)) {
                log.warn("Unable to load End User Help from " + url);
                newUrl = URLUtils.combineURL(absoluteURL, "en/index.html");
            }
        } catch (final MalformedURLException exception) {
            log.warn("URL specified for End User Help is a malformed URL.", exception);
        }
        return newUrl;
    }

    boolean isLessThanHttp400ReturnedFromURL(String url) throws MalformedURLException {
        final HttpManagerImpl httpManager = new HttpManagerImpl();
        final HttpOperation operation = httpManager.headRequest(new URL(url));
        // Any code below 400, including redirects, counts as loadable.
        return operation.getResponseCode() < 400;
    }
}
