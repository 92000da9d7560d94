/*
 * Supplies HTTP credentials for a realm by reusing those held in the HttpClient state, and
 * otherwise asks the user through AuthDialog on the Swing event thread. Realms where the user
 * pressed Cancel are recorded in a shared set, and later requests for them return null without
 * prompting. The instance is a replaceable static, while the last stored credentials and the last
 * entered credentials are static fields shared by all callers.
 */
package com.lorvoria.editlive.java2.http.auth;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class AuthManager
{
    private static final Log log = LogFactory.getLog(AuthManager.class);

    private static AuthManager authManager = new AuthManager();

    /**
     * Holds the result of the most recent prompt, or null after a cancel or failure.
     */
    private static NTCredentials enteredCredentials;
    /**
     * Holds the last credentials found in client state; the dialog factory receives them when a
     * prompt follows.
     */
    private static UsernamePasswordCredentials cred;

    /**
     * Nothing in this class removes entries, so once cancelled, a realm stays suppressed for the
     * life of the class.
     */
    private static final Set cancelledRealms = Collections.synchronizedSet(new HashSet());

    /**
     * Serialises prompts from threads other than the event thread, so only one dialog is open at a
     * time through that path.
     */
    private static final Object promptLock = new Object();

    protected AuthManager()
    {
        super();
    }

    public static AuthManager getAuthManager()
    {
        return authManager;
    }

    public static void setAuthManager(AuthManager auth)
    {
        authManager = auth;
    }

    /**
     * The proxy lookup replaces the ordinary one. A stored value different from current (the one
     * just tried) is returned so it can be tried first. For example, with current null and X
     * stored, X is returned; when X is rejected and passed back as current, the user is prompted.
     * Casting requires stored credentials to be UsernamePasswordCredentials or a subclass such as
     * NTCredentials.
     */
    public Credentials getCredentials(String realm, Credentials current, boolean isNTLM, boolean proxy, final String message, HttpClient client)
    {
        log.debug("Realm: " + realm);

        UsernamePasswordCredentials found = (UsernamePasswordCredentials) client.getState().getCredentials(realm);
        if (proxy)
        {
            found = (UsernamePasswordCredentials) client.getState().getProxyCredentials(realm);
        }
        cred = found;

        if (current != found)
        {
            return found;
        }

        return getCredentials(realm, message, isNTLM);
    }

    public Credentials getCredentials(final String realm, final String message, final boolean isNTLM)
    {
        if (cancelledRealms.contains(realm))
        {
            return null;
        }

        // A one-element array lets the anonymous Runnable hand its result back to this method.
        final Credentials[] result = new Credentials[1];
        try
        {
            final Runnable runner = (new Runnable()
            {
                public void run()
                {
                    AuthDialog authDialog = HttpUtils.createAuthDialog(cred, message, realm);

                    authDialog.showDialog(isNTLM);

                    if (authDialog.okay())
                    {
                        enteredCredentials = new NTCredentials(authDialog.getUsername(), authDialog.getPassword(), realm, authDialog.getDomain());
                    }
                    else
                    {
                        cancelledRealms.add(realm);
                        enteredCredentials = null;
                    }
                    result[0] = enteredCredentials;
                }
            });

            // On the event thread the dialog runs directly; its modal show blocks there until it
            // closes.
            if (SwingUtilities.isEventDispatchThread())
            {
                runner.run();
            }
            else
            {
                synchronized (promptLock)
                {
                    // Checked again inside the lock, so threads that waited while the user
                    // cancelled this realm return null without opening another dialog.
                    if (cancelledRealms.contains(realm))
                    {
                        return null;
                    }
                    SwingRunner.runOrInvokeAndWait(runner);
                }
            }
        }
        catch (RuntimeException e)
        {
            log.error("Exception thrown when prompting user for authentication.", e);
            enteredCredentials = null;
        }

        return result[0];
    }
}
