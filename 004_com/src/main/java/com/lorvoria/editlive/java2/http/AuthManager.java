package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * This class manages authorisation across the whole system. Prompts from
 * background threads are serialised so that only one is handled at a time.
 */

public class AuthManager {

  /**
   * The log instance.
   */
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http");

  private static AuthManager authManager = new AuthManager();
  private static NTCredentials enteredCredentials;
  private static UsernamePasswordCredentials cred;

  private static Set cancelledRealms = Collections.synchronizedSet(new HashSet());

  private static final Object promptLock = new Object();

  /**
   * Constructor.
   * Create singleton instance of AuthManager class
   */
  protected AuthManager() {
  }

  /**
   * Get the singleton instance of AuthManager
   *
   * @return AuthManager the singleton instance of AuthManager
   */
  public static AuthManager getAuthManager() {
    return authManager;
  }

  /**
   * Return the credentials that should be used
   *
   * @param realm the realm of the current challange
   * @param current the challanges that was previously tried
   * @param isNTLM whether the mechanism being used is NTLM
   * @param proxy whether we are talking to a proxy
   * @param message the message to show to the user if we need to prompt
   * @param client the client instance asking for the credentials
   * @return the credentials to use
   */
  public Credentials getCredentials (String realm, Credentials current, boolean isNTLM, boolean proxy,
                                                  String message, HttpClient client) {
    log.debug("Realm: " + realm);
    UsernamePasswordCredentials found = (UsernamePasswordCredentials) client.getState().getCredentials(realm);
    if (proxy) {
      found = (UsernamePasswordCredentials) client.getState().getProxyCredentials(realm);
    }
    cred = found;

    if (current != found) {
      return found;
    }

    return getCredentials(realm, message, isNTLM);    
  }

  /**
   * Retrieves the actual credentials from the user
   *
   * @param realm the realm that we are dealing with
   * @param message the message to show to the user
   * @param isNTLM whether we are speaking NTLM with the server
   * @return the credentials to use with the server
   */
  public Credentials getCredentials(final String realm, final String message, final boolean isNTLM) {

    if (cancelledRealms.contains(realm)) {
      return null;
    }

    final Credentials[] result = new Credentials[1];
    try {
      Runnable runner = new Runnable() {
                          public void run() {
                            AuthDialog authDialog = HttpUtils.createAuthDialog(cred, message, realm);

                            authDialog.showDialog(isNTLM);

                            if(authDialog.okay()) {
                              enteredCredentials = new NTCredentials(authDialog.getUsername(), authDialog.getPassword(), realm, authDialog.getDomain());
                            } else {
                              cancelledRealms.add(realm);
                              enteredCredentials=null;
                            }
                            result[0] = enteredCredentials;
                          }
                        };

      if (SwingUtilities.isEventDispatchThread()) {
        runner.run();
      }
      else {
        synchronized (promptLock) {
          if (cancelledRealms.contains(realm)) {
            return null;
          }
          SwingUtilities.invokeAndWait(runner);
        }
      }
    }
    catch (InterruptedException e) {
      // Fail safe

      log.debug("Interrupted while waiting for user input.  Multiple auth dialogs may be shown.");
      Thread.currentThread().interrupt();
      return null;
    }
    catch (InvocationTargetException e) {
      log.error("Exception thrown when prompting user for authentication.", e);
    }

    return result[0];
  }
}
