package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;

import java.net.URL;

/**
 * This class holds information about a particular authorisation challenge
 */
public class AuthorisationInformation {

  private String realm;
  private boolean proxyUsed;
  private String proxyHost;
  private HttpClient client;
  private URL source;

  /**
   * Constructor for creating an AuthInfo object
   *
   * @param client the client instance participating in the authorisation
   * @param source the url that was being fetched
   * @param realm the realm of the challenge
   * @param proxyUsed whether a proxy was used
   * @param proxyHost if a proxy was used, the host for the proxy
   */
  public AuthorisationInformation(HttpClient client, URL source, String realm, boolean proxyUsed, String proxyHost) {
      this.client = client;
      this.realm = realm;
      this.proxyUsed = proxyUsed;
      this.proxyHost = proxyHost;
      this.source = source;
  }

  /**
   * Get the realm from the header
   *
   * @return the realm for the challenge
   **/
  public String getParsedRealm(){
    return HttpUtils.parseRealmFromChallenge(realm);
  }

  /**
   * Get whether a proxy was used
   *
   * @return whether a proxy was used
   */
  public boolean isProxyUsed()
  {
    return proxyUsed;
  }

  /**
   * Returns the proxy that was used, or the host of the source url if none
   * was given
   *
   * @return the proxy that was used
   */
  public String getProxyHost() {
    if (proxyHost == null) {
      proxyHost = source.getHost();
    }
    return proxyHost;
  }

  /**
   * Return the realm for the challenge
   * 
   * @return the realm for the challenge
   */
  public String getHostRealm(){
    if (!isNTLM()){
      return getParsedRealm();
    } else {
      return getProxyHost();
    }
  }

  /**
   * Retrieve the client that requested authorisation and was challenged
   *
   * @return the client that was challenged
   */
  public HttpClient getClient() {
    return client;
  }

  /**
   * Returns whether the challenge was for NTLM authentication mechanism
   *
   * @return whether the challenge was for NTLM
   */
  public boolean isNTLM() {
    return realm != null && realm.toLowerCase().indexOf("ntlm") >= 0;
  }

  /**
   * Return the credentials that should be used for the challenge
   *
   * @return the credentials for the userId, password, and domain
   */
  public Credentials getCredentials() {
    String credentialRealm = null;

    if (!isNTLM()) {
      credentialRealm=getParsedRealm();
    }

    if (isProxyUsed()) {
      return client.getState().getProxyCredentials(credentialRealm);
    } else {
      return client.getState().getCredentials(credentialRealm);
    }
  }
}
