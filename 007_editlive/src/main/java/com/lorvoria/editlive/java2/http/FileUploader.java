/*
 * Uploads one file as a multipart POST to a fixed acceptor URL, together with extra form fields
 * taken from the editor configuration. The editor's shared HttpClient sends it; a 401 or 407 reply
 * prompts through AuthDialog, stores the answer in the client state and tries again, up to three
 * attempts. The response body of the last attempt is kept for getResponse.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.a.v;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class FileUploader {
    //attributes
    private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http.HTTPFileUpload");
    /**
     * Fixed at construction; it is parsed into a URL on every upload call.
     */
    private String url;
    private EditorCommandHandler commandHandler;
    /**
     * Null until an upload gets a reply; afterwards it holds the body of the last reply, whether
     * or not the status was a success.
     */
    private String response;

    //constructor
    public FileUploader(String strPostAcceptor, EditorCommandHandler commandHandler) {
        url = strPostAcceptor.toString();
        this.commandHandler = commandHandler;
    }

    /**
     * Sends a file to the post acceptor.
     */
    public boolean upload(String filePath) {
        log.trace("enter UploadFile(String strPostAcceptor, String filePath)");
        if (log.isDebugEnabled()) {
            log.debug("Attempting to upload file: " + filePath);
        }
        try {

            HttpClient h = EditorCommandHandler.getHttpClient();
            int statusCode;
            URL addr = new URL(url);
            int nRetries = 0;
            // Bounds each upload to three requests; a retry happens after accepted authentication
            // or a caught recoverable or IO exception, and running out of attempts falls through
            // to return false.
            for (int i = 0; i < 3; i++) {
                try {
                    // The request is rebuilt on every attempt, so the configuration parameters and
                    // the file part are added afresh each time.
                    MultipartPostMethod q = new MultipartPostMethod(addr.toString());

                    String postParamName = "image";

                    // Each configuration element is a Hashtable whose XMLID, name and data keys
                    // are matched without regard to case.
                    Vector cfgVector = commandHandler.getConfiguration().getElements("mediasettings.images.httpImageUpload");
                    for (int j = 0; j < cfgVector.size(); j++) {
                        Hashtable hashVars = (Hashtable) cfgVector.elementAt(j);
                        String xmlID = null;
                        String varName = null;
                        String varValue = null;

                        Enumeration enumerator = hashVars.keys();
                        while (enumerator.hasMoreElements()) {
                            Object key = enumerator.nextElement();
                            if (key.toString().equalsIgnoreCase("XMLID"))
                                xmlID = (hashVars.get(key)).toString();
                            else if (key.toString().equalsIgnoreCase("name"))
                                varName = (hashVars.get(key)).toString();
                            else if (key.toString().equalsIgnoreCase("data"))
                                varValue = (hashVars.get(key)).toString();
                        }

                        // Only elements whose XMLID is httpUploadData and that have a non-empty
                        // name and a non-null data value become form fields; for example, name
                        // "folder" with data "img" adds folder=img.
                        if (xmlID != null && xmlID.equalsIgnoreCase("httpUploadData") &&
                                varName != null && varValue != null && !varName.equals(""))
                            q.addParameter((varName), varValue);
                    }

                    File file = new File(filePath);
                    // The file is always sent under the form field name "image", after the
                    // configured fields.
                    q.addParameter(postParamName, file);

                    statusCode = h.executeMethod(q);
                    // Read before the status check, so getResponse also sees the body of error and
                    // authentication replies.
                    response = q.getResponseBodyAsString();
                    // Any 2xx status, for example 200 or 204, counts as success.
                    if (statusCode >= 200 && statusCode < 300) {
                        log.debug("Upload successful.");
                        return true;
                    } else if (statusCode == 401) {
                        log.debug("Unauthorized response received.");
                        // NTLM is detected by "ntlm" appearing anywhere in the WWW-Authenticate
                        // value, in any case.
                        boolean isNTLM = q.getResponseHeader("WWW-Authenticate") != null
                                && q.getResponseHeader("WWW-Authenticate").getValue().toLowerCase().indexOf("ntlm") >= 0;
                        // For NTLM, or when the header is missing, the request host is used as the
                        // realm; otherwise the realm is parsed from the header.
                        String realm = isNTLM || q.getResponseHeader("WWW-Authenticate") == null
                                ? addr.getHost()
                                : EditorCommandHandler.parseRealm(q.getResponseHeader("WWW-Authenticate").getValue());

                        AuthDialog dlg = new AuthDialog(null, "", realm);

                        dlg.setMessage(Languages.getString(304, addr.getHost()));

                        UsernamePasswordCredentials cred = (UsernamePasswordCredentials) h.getState().getCredentials(realm);
                        if (cred != null) {
                            String username = cred.getUserName();
                            String password = cred.getPassword();
                            String domain = "";
                            if (cred instanceof NTCredentials) {
                                domain = ((NTCredentials) cred).getDomain();
                            }
                            dlg.setContents(username, password, domain);
                        }

                        // Shows the domain row only for NTLM; the dialog blocks until the user
                        // answers.
                        dlg.showDialog(isNTLM);
                        if (dlg.okay()) {
                            NTCredentials creds = new NTCredentials(dlg.getUsername(), dlg.getPassword(), addr.getHost(), dlg.getDomain());
                            // Stored under the realm and also under a null realm, which the client
                            // treats as the default for any realm, so the next attempt can
                            // authenticate.
                            h.getState().setCredentials(realm, creds);
                            h.getState().setCredentials(null, creds);
                        } else {
                            log.error("Authentication failed when attempting to download XML file.");
                            return false;
                        }
                    } else if (statusCode == 407) { // Proxy-Authorize
                        boolean isNTLM = q.getResponseHeader("Proxy-Authenticate") != null
                                && q.getResponseHeader("Proxy-Authenticate").getValue().toLowerCase().indexOf("ntlm") >= 0;
                        // For a proxy challenge, NTLM uses the proxy host name as the realm;
                        // otherwise the realm is parsed from Proxy-Authenticate.
                        String realm = isNTLM
                                ? q.getHostConfiguration().getProxyHost()
                                : EditorCommandHandler.parseRealm(q.getResponseHeader("Proxy-Authenticate").getValue());

                        AuthDialog dlg = new AuthDialog(null, "", realm);

                        dlg.setMessage(Languages.getString(304, q.getHostConfiguration().getProxyHost()));

                        UsernamePasswordCredentials cred = (UsernamePasswordCredentials) h.getState().getProxyCredentials(realm);
                        if (cred != null) {
                            String username = cred.getUserName();
                            String password = cred.getPassword();
                            String domain = "";
                            if (cred instanceof NTCredentials) {
                                domain = ((NTCredentials) cred).getDomain();
                            }
                            dlg.setContents(username, password, domain);
                        }

                        dlg.showDialog(isNTLM);
                        if (dlg.okay()) {
                            NTCredentials creds = new NTCredentials(dlg.getUsername(), dlg.getPassword(),
                                    q.getHostConfiguration().getProxyHost(), dlg.getDomain());
                            // Mirrors the 401 branch, but for proxy credentials and with the proxy
                            // host as the NTCredentials host.
                            h.getState().setProxyCredentials(realm, creds);
                            h.getState().setProxyCredentials(null, creds);
                        } else {
                            log.error("Proxy authentication failed when attempting to download XML file.");
                            return false;
                        }
                    } else {
                        log.error("An error occurred while uploading images.");
                        log.error("URL: " + addr);
                        log.error("Error: " + statusCode + " " + HttpStatus.getStatusText(statusCode));
                        return false;
                    }
                } catch (HttpRecoverableException ioe) {
                    System.err.println("Caught recoverable exception.");
                    ioe.printStackTrace();
                    if (nRetries > 3) {
                        System.err.println("Too many retries, giving up.");
                        return false;
                    }
                    System.err.println("Retrying...");
                    nRetries++;
                } catch (v rve) {
                    rve.printStackTrace();
                    return false;
                } catch (IOException ioe) {
                    log.warn("Caught IOException exception.", ioe);
                    if (nRetries > 3) {
                        log.error("Too many retries, giving up.", ioe);
                        return false;
                    }
                    log.warn("Retrying...");
                    nRetries++;
                }
            }
            return false;
        } catch (Exception e) {
            log.error("An error occurred while attempting to upload images.", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null if no reply has been received yet.
     */
    public String getResponse() {
        return response;
    }
}
