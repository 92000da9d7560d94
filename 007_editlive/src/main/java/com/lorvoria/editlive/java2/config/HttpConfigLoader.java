/*
 * Fetches a configuration text for a URL and keeps it in a static map keyed by the URL string, so
 * a repeated URL is normally answered from memory. getConfig checks the map and, only on a miss,
 * calls downloadConfig. That method reads file: URLs directly and sends every other URL through
 * the client returned by EditorCommandHandler.getHttpClient. On a 2xx code the body may be
 * re-decoded with an encoding named in an XML declaration. A 401 or 407 code opens an AuthDialog,
 * hands the entered credentials to the shared client and sends the request again; failures return
 * an empty string or null instead of throwing.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.http.AuthDialog;
import com.lorvoria.editlive.languages.Languages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.a.aj;
import org.apache.commons.a.e_2;
import org.apache.commons.a.o;
import org.apache.commons.a.s;
import org.apache.commons.a.v;
import org.apache.commons.a.b.b;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class HttpConfigLoader
{
    /**
     * The logger uses a fixed category string that differs from this class's name, so logging
     * configuration has to target that string.
     */
    private Log log = LogFactory.getLog("com.lorvoria.editlive.xml.HTTPLoader");
    /**
     * Shared by every instance and never cleared; values are the raw results of downloadConfig,
     * including the empty string returned after a failure.
     */
    private static final Map cache = new HashMap();
    
    /**
     * A null download result is stored, but get cannot tell it from a missing key, so that URL is
     * fetched again next time; an empty result stays cached and is returned from then on.
     */
    public String getConfig(String url)
    {
        String ret;
        if((ret = (String)cache.get(url)) == null)
        {
            log.debug("Downloading config file.");
            ret = downloadConfig(url);
            cache.put(url, ret);
        }
        else
        {
            log.debug("Found cached config file.");
        }
        return ret;
    }
    
    /**
     * Returns "" when the URL cannot be parsed, a request exception is not recovered or a
     * credential prompt is cancelled. Returns null when the server answers with any code other
     * than 2xx, 401 or 407.
     */
    private String downloadConfig(String url)
    {
        log.debug(new StringBuffer().append("Attempting to download XML from ").append(url).toString());
        URL srcURL;
        try
        {
            // A malformed string is logged and gives "" before any network access.
            srcURL = new URL(url);
        } 
        catch (Exception e)
        {
            log.fatal("An error occured generating the server URL in XML.HTTPLoader", e);
            return "";
        }

        // file: URLs bypass the HTTP client and its authentication handling; the InputStreamReader
        // gets no charset, so the platform default is used.
        if (srcURL.getProtocol().equalsIgnoreCase("file"))
        {
            try
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(srcURL.openStream()));
                String iline;
                StringBuffer sb = new StringBuffer();
                // readLine drops each terminator and one \n is appended, so \r\n endings become \n
                // and a non-empty file always ends with a newline; an empty file gives "".
                while ((iline = in.readLine()) != null)
                {
                    sb.append(iline);
                    sb.append("\n");
                }
                in.close();
                return sb.toString();
            } 
            catch (Exception e)
            {
                log.fatal("Exception while trying to load the XML from a local file.");
                e.printStackTrace();
                return "";
            }
        }

        e_2 httpClient = EditorCommandHandler.getHttpClient();
        // At most three passes, except that the 401 and 407 branches set i to 0; the increment
        // then makes it 1, which leaves two more passes after each accepted prompt.
        for(int i=0; i < 3; i++)
        {
            b req = new b(srcURL.toString());
            int res = -1;
            try
            {
                req.do__2(false);
                req.if__5("Accept-Charset","UTF-8");
                req.if__5("Accept-Charset","ISO-8859-1");
                req.if__5("Accept-Charset","ASCII");
                res = httpClient.a(req);
            }
            catch(o oe)
            {
                // On o the request is rebuilt once from UrlUtils.encodeUrl(url) and sent again,
                // and an IOException from that second send ends the download with "".
                try
                {
                    log.warn("Caught recoverable exception while downloading XML, trying again.", oe);
                    req.m();
                    req = new b(UrlUtils.encodeUrl(srcURL.toString()));
                    res = httpClient.a(req);
                }
                catch(IOException ioe)
                {
                    log.fatal("Error while downloading XML file (attempt 2).", ioe);
                    ioe.printStackTrace();
                    req.m();
                    return "";
                }
            }
            catch(v e)
            {
                log.fatal("Error while downloading XML file.", e);
                e.printStackTrace();
                req.m();
                return "";
            }
            catch(IOException ioe)
            {
                try
                {
                    log.warn("Caught IOException while downloading XML file, trying again.", ioe);
                    req = new b(UrlUtils.encodeUrl(srcURL.toString()));
                    res = httpClient.a(req);
                }
                catch(IOException ioe2)
                {
                    log.fatal("IOException while downloading XML file (attempt 2).", ioe2);
                    ioe2.printStackTrace();
                    req.m();
                    return "";
                }
            }
            
            log.debug("Reading response body.");

            log.debug("Read response body");
            // Handle success
            if (res >= 200 && res < 300)
            {
                log.debug("Received successful response from server.");
                // int__2 supplies the body as a string, and this string is returned unless a
                // supported encoding is found below.
                String responseString = req.int__2();
                String ret = responseString;
                String xmlEncoding = null;
                // Example: for a body starting <?xml version="1.0" encoding="UTF-8"?>, xmlDecl
                // runs from <? up to, not including, ?>. Cutting at encoding and then at = leaves
                // ="UTF-8", and the text between the first two quotes is UTF-8. Without both
                // markers, or without encoding and =, xmlEncoding stays null.
                if(responseString.indexOf("<?") >= 0 && responseString.indexOf("?>", responseString.indexOf("<?")) >= 0)
                {
                    String xmlDecl = responseString.substring(responseString.indexOf("<?"), responseString.indexOf("?>", responseString.indexOf("<?")));
                    if(xmlDecl.indexOf("encoding") >= 0)
                    {
                        String encoding = xmlDecl.substring(xmlDecl.indexOf("encoding"));
                        if(encoding.indexOf("=") >= 0)
                        {
                            encoding = encoding.substring(encoding.indexOf("="));
                            if(encoding.indexOf("\"") >= 0 && encoding.indexOf("\"", encoding.indexOf("\"")+1) >= 0)
                            {
                                encoding = encoding.substring(encoding.indexOf("\"")+1, encoding.indexOf("\"", encoding.indexOf("\"")+1));
                            }
                            xmlEncoding = encoding;
                        }
                    }                    
                }
                req.m();
                try
                {
                    if(xmlEncoding != null)
                    {
                        if(log.isDebugEnabled())
                        {
                            log.debug("Attempting to read config file with encoding: " + xmlEncoding);
                        }
                        // The bytes from case_ are decoded with the declared name; an unknown name
                        // is logged and leaves ret as the int__2 string.
                        ret = new String(req.case_(), xmlEncoding);
                    }
                    else
                    {
                        log.debug("Encoding of config file not specified, using connection encoding.");
                    }
                }
                catch(UnsupportedEncodingException uee)
                {
                    log.error("Encoding of config file not supported.", uee);
                }
                return ret;
            } 
            else if (res == 401)
            {
                log.debug("Authentication required to download XML file.");
                //Need to handle authentication...
                String realm;

                i = 0;
                req.m();

                // NTLM is found by a case-insensitive search of the WWW-Authenticate value. For
                // NTLM or a missing header the realm is req.a().do_(), otherwise
                // EditorCommandHandler.parseRealm of the header value.
                boolean usingNTLM = req.do__4("WWW-Authenticate") != null && req.do__4("WWW-Authenticate").a().toLowerCase().indexOf("ntlm") >= 0;

                if (usingNTLM || req.do__4("WWW-Authenticate") == null)
                    realm = req.a().do_();
                else
                    realm = EditorCommandHandler.parseRealm(req.do__4("WWW-Authenticate").a());

                AuthDialog ad = new AuthDialog(null, "", realm);
                ad.setMessage(Languages.getString(304, srcURL.getHost()));
                ad.showDialog(usingNTLM);

                // Cancelling returns "", which getConfig then caches.
                if(!ad.okay())
                {
                    log.fatal("Authentication failed when attempting to download XML file.");
                    return "";
                } 
                else
                {
                    // The credentials carry the URL host and the dialog's domain, and they are
                    // passed to if__2 under the realm and again under null before the next pass.
                    s credentials = new s(ad.getUsername(), ad.getPassword(), srcURL.getHost(), ad.getDomain());
                    httpClient.do_().if__2(realm,credentials);
                    httpClient.do_().if__2(null, credentials);
                }
            } 
            else if (res == 407)
            {
                log.debug("Authentication required to access proxy.");

                String realm;

                i = 0;
                req.m();

                // Same flow as the 401 branch with Proxy-Authenticate; the prompt names
                // req.a().do_() rather than the URL host, and the credentials go through a instead
                // of if__2.
                boolean usingNTLM = req.do__4("Proxy-Authenticate").a().toLowerCase().indexOf("ntlm") >= 0;

                if (usingNTLM)
                    realm = req.a().do_();
                else
                    realm = EditorCommandHandler.parseRealm(req.do__4("Proxy-Authenticate").a());

                AuthDialog ad = new AuthDialog(null, "", realm);
                ad.setMessage(Languages.getString(304, req.a().do_()));
                ad.showDialog(usingNTLM);

                if(!ad.okay())
                {
                    log.fatal("Authentication failed when attempting to download XML file.");
                    req.m();
                    return "";
                } 
                else
                {
                    s credentials = new s(ad.getUsername(), ad.getPassword(), srcURL.getHost(), ad.getDomain());
                    httpClient.do_().a(realm, credentials);
                    httpClient.do_().a(null, credentials);
                }
            }
            else
            {
                // The code is logged along with aj.a(res), and the null returned here is fetched
                // again by getConfig on the next call.
                log.fatal("An error occurred while downloading XML file.  URL: " + srcURL + "  Error: " + res + " " + aj.a(res));
                req.m();
                return null;
            }
        }
        return null;
    }
}
