package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.util.core.UrlUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Asks the listener to show the EditLive! End User Help.
 *
 * It can also be configured to load some other url by setting the "value"
 * property of the action.
 *
 * If no getValue("value") is set, this action will use the end user help
 * associated with the current version of EditLive!.
 * 
 * A configured relative url is resolved against the baseUrl, if there is one.
 * Unless the url is an index page, the language from
 * <code>Languages.getUserInterfaceLanguage()</code> is appended.
 */
public class EndUserHelpAction extends LorvoriaAction
{
    private static final Log log = LogFactory.getLog(EndUserHelpAction.class);

    /** Default end user help location */
    private static final String END_USER_HELP_GO_LIVE_URL = "http://www.helpdocs.example/enduserhelp/editlive/";
    private static final String GO_LIVE_MAJOR_VERSION = "9";
    private static final String GO_LIVE_MINOR_VERSION = "0";


    private final EventListener listener;
    private String language;
    private final String baseUrl;
    
    /**
     * Creates an end user help action.
     * @param title The title of the help action.
     * @param img The icon for the action
     * @param listener The listener that is fired when the action is executed.
     *                 Receives an event carrying the help url, it is your
     *                 responsibility to load the end user help.
     * @param baseUrl The url used by relative pathed end user help.
     */
    public EndUserHelpAction(String title, Icon img, EventListener listener, String baseUrl)
    {
        super(title, img);
        this.listener = listener;
        this.baseUrl = baseUrl;
        // The language is fixed at construction. Later interface language changes are not picked
        // up.
        this.language = Languages.getUserInterfaceLanguage();
    }

    /**
     * Let's the listener know that end-user help should be shown.  This
     * listener must be configured to do something.
     */
    public void actionPerformed(ActionEvent e)
    {
        Action action = this;
        // When the event comes from another Action, that Action's "value" is used instead of this
        // one's.
        if (e.getSource() instanceof Action)
        {
            action = (Action)e.getSource();
        }
        String url = (String)action.getValue("value");
        String helpUrl = null;

        // Specific url? Otherwise use the versioned default help location
        if (url == null || url.isEmpty())
        {
            String helpUrlPrefix = END_USER_HELP_GO_LIVE_URL;

            // Versioned directory, e.g. 'v9.0'; an 'internal' build uses the default version
            final String majorMinorVersionNumber = PlatformVersions.getMajorMinorVersionNumber();
            // E.g. "9.1" gives "v9.1/" under the default location, and "internal" gives "v9.0/".
            String urlMajorMinorVersion = "internal".equals(majorMinorVersionNumber) ?
                    GO_LIVE_MAJOR_VERSION + "." + GO_LIVE_MINOR_VERSION : majorMinorVersionNumber;
            urlMajorMinorVersion = new StringBuilder("v").append(urlMajorMinorVersion).toString();
            helpUrl = new StringBuilder(helpUrlPrefix).append(urlMajorMinorVersion).append('/').toString();
        }
        else
        {
            if (isIndexPage(url))
            {
                // An index page url is passed on as given, and helpUrl stays null.
                log.warn("Note: End User Help specified via configuration file is for EditLive! v6.6 or less.  Consult EditLive! SDK for information on loading internationalized End User Help. ");
            }
            else
            {
                // Relative? Join the url with the base url
                helpUrl = baseUrl == null ? url : UrlUtils.resolveRelative(baseUrl, url);
            }
        }

        // Non-index urls are joined with "<language>/index.html" against helpUrl.
        if (!isIndexPage(url))
        {
            url = UrlUtils.resolveRelative(helpUrl, language + "/index.html");
        }

        // If the join gave an empty string, the bare helpUrl is sent instead.
        if (helpUrl != null && url.isEmpty())
        {
            log.warn("End User Help URL was not valid, so will use the baseUrl: " + helpUrl);
            url = helpUrl;
        }
        
        // Event 234 carries the final url as its object.
        listener.raiseEvent(TextEventFactory.newEventWithObject(234, url));
    }

    private static boolean isIndexPage(final String url) {
        // Any url containing "index.html" counts, not only ones ending with it.
        return (url != null) && (url.contains("index.html"));
    }
}
