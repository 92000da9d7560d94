/*
 * A single shared prompt for HTTP credentials: requestCredentials first checks the client's stored
 * server or proxy credentials and only shows an AuthDialog when those cannot be used. The dialog
 * always runs on the Swing event thread, and its result is passed back through a static field. A
 * realm whose prompt was cancelled is remembered and never prompted again, so later requests for
 * it get null.
 */
package com.lorvoria.editlive.java2.http;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Manages authentication pop-ups.
 */
public class AuthHandler {
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http");
    /**
     * The only instance, so the synchronized request method serialises every prompt across the
     * static fields below.
     */
    private static AuthHandler instance = new AuthHandler();
    /**
     * Written inside the dialog Runnable, because an anonymous class cannot assign a local
     * variable, and read after the Runnable finishes.
     */
    private static NTCredentials credentials;
    private static UsernamePasswordCredentials cachedCredentials;
    /**
     * Realms whose dialog was cancelled; nothing here removes entries, so they stay refused for
     * the life of the class.
     */
    private static Set failedRealms = new HashSet();

    private AuthHandler() {
        super();
    }

    public static AuthHandler getInstance() {
        return instance;
    }

    public synchronized Credentials requestCredentials(final String realm, Credentials prevAuth, final boolean isNTLM, boolean handlerSet,
                                             final String message, HttpClient e) {
        // When handlerSet is true, the proxy credentials for the realm replace the server ones
        // just read.
        cachedCredentials = (UsernamePasswordCredentials) e.getState().getCredentials(realm);
        // proxy credentials take the place of the server ones when requested
        if (handlerSet) cachedCredentials = (UsernamePasswordCredentials) e.getState().getProxyCredentials(realm);
        // A reference comparison: if the stored credentials are not the ones that were just tried,
        // for example null before and some now, the stored ones are returned without prompting.
        if (prevAuth != cachedCredentials) {
            return cachedCredentials;
        }
        // Checked only after the stored credentials, so a realm that was cancelled once can still
        // use credentials stored later.
        if (failedRealms.contains(realm)) {
            return null;
        }
        // Cleared so an interrupted wait or a dialog exception returns null rather than an earlier
        // result.
        credentials = null;
        try {
            Runnable showDialog = new Runnable() {
                public void run() {
                    // The realm is the dialog's host, so remembered entries are keyed by realm.
                    AuthDialog dlg = new AuthDialog(null, message, realm);
                    if (cachedCredentials != null) {
                        String username = cachedCredentials.getUserName();
                        String password = cachedCredentials.getPassword();
                        String domain = "";
                        if (cachedCredentials instanceof NTCredentials) {
                            domain = ((NTCredentials) cachedCredentials).getDomain();
                        }
                        // Prefills the dialog with the client's current credentials, overwriting
                        // any values the dialog loaded from its own store.
                        dlg.setContents(username, password, domain);
                    }
                    log.debug("Showing dialog.");
                    dlg.showDialog(isNTLM);
                    log.debug("Returned.");
                    if (dlg.okay()) {
                        // The realm is passed as the NTCredentials host argument, and the domain
                        // is "" unless the domain row was shown and filled in.
                        credentials = new NTCredentials(dlg.getUsername(),
                                dlg.getPassword(),
                                realm,
                                dlg.getDomain());
                    } else {
                        failedRealms.add(realm);
                        credentials = null;
                    }
                }
            };
            // Running the Runnable directly on the event thread avoids invokeAndWait, which throws
            // an Error when called from that thread; on any other thread the call blocks until the
            // user answers.
            if (SwingUtilities.isEventDispatchThread()) {
                showDialog.run();
            } else {
                SwingUtilities.invokeAndWait(showDialog);
            }
        } catch (InterruptedException ie) {
            log.debug("Interrupted while waiting for user input.  Multiple auth dialogs may be shown.");
        } catch (InvocationTargetException ite) {
            log.error("Exception thrown when prompting user for authentication.", ite);
        }
        return credentials;
    }

}
