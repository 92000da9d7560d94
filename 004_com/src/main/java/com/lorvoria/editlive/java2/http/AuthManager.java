package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * This class manages authorisation across the whole system. Its methods are
 * synchronized so that only one prompt for credentials is handled at a time.
 */

public class AuthManager {

  /**
   * The log instance.
   */
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http");

  private static AuthManager authManager = new AuthManager();
  private static NTCredentials cred2;
  private static UsernamePasswordCredentials cred;

  private static Set cancelledRealms = new HashSet();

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
  public synchronized Credentials getCredentials (String realm, Credentials current, boolean isNTLM, boolean proxy,
                                                  String message, HttpClient client) {
    log.debug("Realm: " + realm);
    cred = (UsernamePasswordCredentials) client.getState().getCredentials(realm);
    if (proxy) {
      cred = (UsernamePasswordCredentials) client.getState().getProxyCredentials(realm);
    }

    if (current != cred) {
      return cred;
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
  public synchronized Credentials getCredentials(final String realm, final String message, final boolean isNTLM) {

    if (cancelledRealms.contains(realm)) {
      return null;
    }

    try {
      Runnable runner = new Runnable() {
                          public void run() {
                            AuthDialog authDialog = HttpUtils.createAuthDialog(cred, message, realm);

                            authDialog.showDialog(isNTLM);

                            if(authDialog.okay()) {
                              cred2 = new NTCredentials(authDialog.getUsername(), authDialog.getPassword(), realm, authDialog.getDomain());
                            } else {
                              cancelledRealms.add(realm);
                              cred2=null;
                            }
                          }
                        };

      if (SwingUtilities.isEventDispatchThread()) {
        runner.run();
      }
      else {
        SwingUtilities.invokeAndWait(runner);
      }
    }
    catch (InterruptedException e) {
      // Fail safe

      log.debug("Interrupted while waiting for user input.  Multiple auth dialogs may be shown.");
    }
    catch (InvocationTargetException e) {
      log.error("Exception thrown when prompting user for authentication.", e);
    }

    return cred2;
  }
}
