/*
 * Holds one authentication challenge together with its client, source URL and proxy details. It
 * derives which realm or host applies, and whether the challenge is NTLM, and reads matching
 * credentials from the client state. NTLM challenges are keyed by host and use a null realm for
 * the lookup; others use the realm parsed from the challenge text.
 */
package com.lorvoria.editlive.java2.http.auth;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.net.URL;

public class AuthorizationInformation
{
    private final String realm;
    private final boolean proxyUsed;
    private String proxyHost;
    private final HttpClient client;
    private final URL source;

    public AuthorizationInformation(HttpClient client,
                                    URL source,
                                    String realm,
                                    boolean proxyUsed,
                                    String proxyHost)
    {
        this.client = client;
        this.realm = realm;
        this.proxyUsed = proxyUsed;
        this.proxyHost = proxyHost;
        this.source = source;
    }

    public String getParsedRealm()
    {
        return HttpUtils.parseRealmFromChallenge(realm);
    }

    public boolean isProxyUsed()
    {
        return proxyUsed;
    }

    /**
     * When no proxy host was given, falls back to the source URL's host and caches it in the field
     * for later calls.
     */
    public String getProxyHost()
    {
        if (proxyHost == null)
        {
            proxyHost = source.getHost();
        }

        return proxyHost;
    }

    /**
     * NTLM is keyed by host, so it returns the proxy or source host; other schemes return the
     * realm parsed from the challenge.
     */
    public String getHostRealm()
    {
        return isNTLM() ? getProxyHost() : getParsedRealm();
    }

    public HttpClient getClient()
    {
        return client;
    }

    /**
     * Case-insensitive substring test, so any challenge text containing "NTLM" counts, and a null
     * challenge does not.
     */
    public boolean isNTLM()
    {
        return realm != null && realm.toLowerCase().contains("ntlm");
    }
    
    /**
     * NTLM looks up with a null realm; other schemes use the parsed realm. The proxy flag chooses
     * proxy or server credentials.
     */
    public Credentials getCredentials()
    {
        String credentialRealm = null;
        if (!isNTLM())
        {
            credentialRealm = getParsedRealm();
        }

        return isProxyUsed() ? client.getState().getProxyCredentials(credentialRealm) : client.getState().getCredentials(credentialRealm);
    }
}
