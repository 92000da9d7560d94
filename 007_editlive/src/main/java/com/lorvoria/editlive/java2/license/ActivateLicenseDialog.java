/*
 * Obtains a product key for a web application from the server at pServerURL and stores it in the
 * registry through EditorCommandHandler. All the work happens in the constructor. It returns at
 * once if a License_<webapp> value exists; otherwise it shows a status window and asks for
 * confirmation unless silent. It then requests the key with downloadPage, reads ERRORCODE and KEY
 * with extractFormValue, writes the key, sends a second request with Locked=1 and closes the
 * window. downloadPage uses the client shared with EditorCommandHandler, and on a 401 or 407 code
 * it calls doAuthentication2 to obtain credentials from AuthHandler and then repeats the request.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.http.AuthHandler;
import com.lorvoria.editlive.languages.Languages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.a.ak;
import org.apache.commons.a.e_2;
import org.apache.commons.a.o;
import org.apache.commons.a.v;
import org.apache.commons.a.w;
import org.apache.commons.a.b.b;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class ActivateLicenseDialog extends JDialog
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.license.ActivateLicense");
    GridBagLayout layout = new GridBagLayout();

    JLabel headerLabel = new JLabel();
    JLabel bodyLabel = new JLabel();
    JLabel statusLabel = new JLabel();

    int lastStatus = -2;
    /**
     * The same object comes from EditorCommandHandler.getHttpClient elsewhere; downloadPage locks
     * it while sending and reading, and doAuthentication2 passes new credentials to it.
     */
    private e_2 httpClient = EditorCommandHandler.getHttpClient();


    public ActivateLicenseDialog(EditorCommandHandler chandler, String pAccountID, String pWebapp, String pServerURL, boolean silent)
    {
        try
        {
            // Returning before initLayout means that, with an existing key, no window appears and
            // nothing is requested.
            if (chandler.hasRegistryKey("License_" + pWebapp))
                return;
            initLayout();

            // 0 is JOptionPane.YES_OPTION. In silent mode actconf stays 0, so activation proceeds
            // without asking; the confirm call uses option type 0 (YES_NO_OPTION) and message type
            // 3 (QUESTION_MESSAGE).
            int actconf = 0;
            
            if (!silent)
                actconf = JOptionPane.showConfirmDialog(this,Languages.getString(247),"EditLive!",0,3);

            if(actconf == 0)
            {
                String productKey = new String();
                String result = new String();

                // The machine id from the registry value Component ID is sent along with the
                // account and domain, and the query values are concatenated as given.
                String machineID = chandler.readRegistryValue("Component ID");
                statusLabel.setText(Languages.getString(44));
                result = downloadPage(pServerURL + "?AccountID=" + pAccountID + "&Domain=" + pWebapp + "&MachineID=" + machineID + "&Version=EditLive%20for%20Java" + "|" + "3.0");
                statusLabel.setText(Languages.getString(204));

                // Only an ERRORCODE of "0" counts as success; any other code is shown together
                // with ERRORDESC.
                if(!result.equals(""))
                {
                    if (extractFormValue("ERRORCODE", result).equals("0"))
                    {
                        productKey = extractFormValue("KEY", result);
                        statusLabel.setText(Languages.getString(263));

                        // The key is written under the same License_<webapp> name checked at the
                        // top, so later constructions return early. The Locked=1 request is sent
                        // only after a successful write, and its confirmation appears only for a
                        // non-empty reply.
                        if (chandler.writeRegistryValue("License_" + pWebapp, productKey))
                        {
                            result = downloadPage(pServerURL + "?AccountID=" + pAccountID + "&Domain=" + pWebapp + "&MachineID=" + machineID + "&Locked=1");
                            if(!result.equals(""))
                                JOptionPane.showMessageDialog(this,Languages.getString(266));

                        }
                        else
                            JOptionPane.showMessageDialog(this,Languages.getString(101));
                    }
                    else
                        JOptionPane.showMessageDialog(this,Languages.getString(99, new String[] {extractFormValue("ERRORCODE", result), extractFormValue("ERRORDESC", result)}));
                }
                else
                    JOptionPane.showMessageDialog(this,Languages.getString(100));
            }
            this.setVisible(false);
            this.dispose();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initLayout()
    {
        setSize(400, 120);
        headerLabel.setText(Languages.getString(66));
        getContentPane().setLayout(layout);
        bodyLabel.setText(Languages.getString(233));
        statusLabel.setText(Languages.getString(221));
        setTitle("EditLive!");

        // Anchor 17 equals GridBagConstraints.WEST; the labels sit in a two-column grid, with the
        // header alone in row 0.
        getContentPane().add(bodyLabel , new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,17, GridBagConstraints.NONE,   new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(headerLabel , new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0 ,17, GridBagConstraints.NONE,   new Insets(0, -37, 9, 57), 0, 0));
        getContentPane().add(statusLabel , new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,   new Insets(0, 9, 0, 0), 42, 0));
        // show() runs here, so the window is visible while the constructor goes on to the prompt
        // and the requests.
        show();
    }

    /**
     * Returns the body for a 2xx code and "" for a malformed URL or declined authentication. For
     * other outcomes it returns whatever ret holds, which is null when no body was read.
     */
    private String downloadPage(String src)
    {
        URL srcURL;
        try
        {
            srcURL = new URL(src);
        } catch (Exception e)
        {
            System.err.println("An error occured generating the server URL in Activate License");
            e.printStackTrace();
            return "";
        }

        String ret = null;
        int status = -1;

        // Passes continue while status is -1 and i is below 3; the 401 and 407 branches reset
        // both, so each accepted authentication restarts the count.
        for (int i = 0; i < 3 && status == -1; i++)
        {
            b req = null;
            try
            {
                req = new b(src.toString());
                req.do__2(false);

                // Holding the lock keeps the send and the int__2 read together against other code
                // that locks the same client.
                synchronized (httpClient)
                {
                    status = httpClient.a(req);

                    ret = req.int__2();
                }
            } 
            catch (o e)
            {
                if (i >= 3)
                {
                    log.error("Exception thrown while downloading resource: " + srcURL ,e);
                    return ret;
                }
                else
                    log.warn("Recoverable exception thrown while downloading, retrying.", e);
            } 
            catch (v e)
            {
                log.error("Exception thrown while downloading resource: " + srcURL ,e);
                e.printStackTrace();
                return ret;
            } 
            catch (ConnectException e)
            {
                log.error("Exception thrown while downloading resource: " + srcURL ,e);
                e.printStackTrace();
                return ret;
            } 
            catch (IOException e)
            {
                // Messages containing broken pipe are logged as warnings and others as errors;
                // either way status stays -1.
                if (i >= 3 || e.getMessage().indexOf("broken pipe") < 0)
                {
                    log.error("IOException thrown while downloading resource: " + srcURL ,e);
                    e.printStackTrace();
                }
                else
                    log.warn("IOException thrown while downloading , retrying.", e);
            }

            // Handle success
            if (status >= 200 && status < 300)
            {
                return ret;
            } else if (status == 401)
            {
                // ret is cleared so that a declined prompt returns "" rather than the 401 body.
                String authCode = req.do__4("WWW-Authenticate").a();
                // restart the attempts after authenticating
                i = 0;
                status = -1;
                ret = "";
                if (!doAuthentication2(authCode, srcURL, false, req.a().do_()))
                {
                    return ret;
                }
            } else if (status == 407)
            {
                // pUseProxy is true here, so doAuthentication2 reads and passes credentials
                // through the a methods and names the server req.a().do_().
                String authCode = req.do__4("Proxy-Authenticate").a();
                i = 0;
                status = -1;
                ret = "";
                if (!doAuthentication2(authCode, srcURL, true, req.a().do_()))
                {
                    return ret;
                }
            } else
            {
                // Logs the value of req.o() and returns the body read so far.
                log.debug("Received error while downloading file.\nSrc: " + srcURL.toString() + "\nResponse: " + req.o());
                return ret;
            }
        }

        return ret;
    }

    /**
     * Finds NAME="field" (case-sensitive), then the next VALUE=" after it, and returns the text up
     * to the following quote; a missing name gives "". Example: in NAME="KEY" VALUE="AB12", pos0
     * moves 10 characters past the start of NAME="KEY", pos1 finds VALUE=", and the text from
     * pos1+7 to the next quote is AB12.
     */
    private String extractFormValue(String pFieldName, String pSource)
    {
        String result = new String();
        int pos0 = pSource.indexOf(new StringBuffer().append("NAME=\"").append(pFieldName).append("\"").toString());

        if(pos0 != -1)
        {
            pos0 += new String(new StringBuffer().append("NAME=\"").append(pFieldName).append("\"").toString()).length();
            int pos1 = pSource.indexOf("VALUE=\"", pos0);
            int pos2 = pSource.indexOf("\"", pos1 + new String("VALUE=\"").length());
            result = pSource.substring(pos1 + new String("VALUE=\"").length(), pos2);
        }
        return result;
    }

    /**
     * Returns true after passing a non-null AuthHandler result to the client under the realm and
     * under null, and false when the handler returns null.
     */
    private boolean doAuthentication2(String authCode, URL srcURL, boolean pUseProxy, String pServer)
    {
        log.debug("enter doAuthentication()");

        // For NTLM the realm is the proxy name or URL host instead of a value parsed from the
        // challenge.
        boolean usingNTLM = (authCode != null && authCode.toLowerCase().indexOf("ntlm") >= 0);
        String realm;
        String message;

        if (pUseProxy)
            message = Languages.getString(304,  pServer);
        else
            message = Languages.getString(304,  srcURL.getHost());

        if (usingNTLM)
        {
            if (pUseProxy)
                realm = pServer;
            else
                realm = srcURL.getHost();
        }
        else
            realm = parseRealm(authCode);

        log.debug("Requesting credentials.");
        // The value from if__5(realm) is used for a server; for a proxy it is replaced by a(realm)
        // before requestCredentials sees it.
        ak creds = (ak) httpClient.do_().if__5(realm);
        log.debug("Creds: " + creds);
        if (pUseProxy)
            creds = (ak) httpClient.do_().a(realm);
        w result = AuthHandler.getInstance().requestCredentials(realm, creds, usingNTLM, pUseProxy, message, httpClient);

        if(result != null)
        {
            if (pUseProxy)
            {
                httpClient.do_().a(realm,result);
                httpClient.do_().a(null, result);
            }
            else
            {
                httpClient.do_().if__2(realm,result);
                httpClient.do_().if__2(null, result);
            }

            return true;
        }
        else
            return false;
    }

    /**
     * Keeps only the trimmed text before the first '='. If that text holds a first and last double
     * quote with at least one character between them, the inner text is returned. Example: "Files"
     * without '=' gives Files, while "" comes back unchanged because 0+1 is not below 1. An empty
     * or null challenge throws inside the try and returns null.
     */
    private String parseRealm(String pAuthChallenge)
    {
        log.trace("enter parseRealmFromChallenge(String challenge)");

        try
        {
            StringTokenizer st = new StringTokenizer(pAuthChallenge, "=");
            String firstToken = st.nextToken().trim();
            int firstQuote = firstToken.indexOf('"');
            int lastQuote = firstToken.lastIndexOf('"');

            if ((firstQuote + 1) < lastQuote)
                firstToken = firstToken.substring(firstQuote + 1, lastQuote);

            return firstToken;
        } 
        catch (Exception e)
        {
            System.err.println("Failed to parse realm: " + pAuthChallenge + " - " + e.getMessage());
            return null;
        }
    }
}
