/*
 * Carries what a WebDAV login prompt needs: the resource, host, realm, message and NTLM flag. A
 * constructor taking a username and password marks the login as already given; one without them
 * means a dialog is still needed, which requireDialog reports. getCredentials then builds
 * credentials from the stored pair, or reads them for the realm from the resource's HTTP client
 * state.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.webdav.lib.WebdavResource;

/**
 * A data structure to hold all the information required to display a login prompt for webdav
 * authentification. The login must be displayed only when required.
 */
public class WebdavAuthInformation {

  private final String realm;
  private final boolean ntlm;
  private final WebdavResource resource;
  private final String repHost;
  private final String authMessage;
  private String username;
  private String password;
  private final boolean loginProvided;

  /**
   * Leaves username and password null and loginProvided false, so requireDialog returns true.
   */
  public WebdavAuthInformation(WebdavResource Resource, String Host, String Realm, String AuthMessage,
                               boolean NTLM) {
    resource = Resource;
    repHost = Host;
    realm = Realm;
    authMessage = AuthMessage;
    ntlm = NTLM;
    loginProvided = false;
  }

  /**
   * Sets loginProvided even if Username or Password is null, so getCredentials builds credentials
   * from whatever was passed.
   */
  public WebdavAuthInformation(WebdavResource Resource, String Host, String Realm, String AuthMessage,
                               boolean NTLM, String Username, String Password) {
    resource = Resource;
    repHost = Host;
    realm = Realm;
    authMessage = AuthMessage;
    ntlm = NTLM;
    username = Username;
    password = Password;
    loginProvided = true;
  }

  public WebdavResource getResource() {
    return resource;
  }

  public String getRepositoryHost() {
    return repHost;
  }

  public String getRealm() {
    return realm;
  }

  public String getAuthenticationMessage() {
    return authMessage;
  }

  public boolean isNTLM() {
    return ntlm;
  }

  public boolean requireDialog() {
    return !loginProvided;
  }

  public Credentials getCredentials() {
    if (loginProvided) {
      UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
      credentials.setPassword(password);
      credentials.setUserName(username);
      return credentials;
    } else {
      // Needs resource to be this package's WebdavResource subclass, or the cast throws
      // ClassCastException.
      return ((com.lorvoria.editlive.java2.webdav.WebdavResource) resource).getClient().getState().getCredentials(realm);
    }
  }
}
