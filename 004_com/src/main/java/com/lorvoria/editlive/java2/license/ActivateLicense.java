/*
 * Activates a license the first time its domain is seen. If the registry has no license entry for
 * that domain, a small status dialog opens, the user may be asked to confirm, and an HTTP GET to
 * the activation URL asks for a key. The reply is searched for ERRORCODE and KEY form fields. On
 * code 0 the key is written to the registry and a second request with Locked=1 is sent.
 * attemptRegister runs the retrying GET through the HttpClient, and on a 401 or 407 it calls
 * doAuthentication, which puts credentials on the client's state before the request is retried.
 */
package com.lorvoria.editlive.java2.license;

import org.apache.commons.httpclient.Credentials;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.java2.http.AuthManager;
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

public class ActivateLicense extends JDialog {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.license.ActivateLicense");

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();

  int errCode = -2;
  /**
   * Requests synchronize on this client while they execute and read the body (see
   * attemptRegister).
   */
  private HttpClient client = EditorCommandHandler.getHttpClient();

  public ActivateLicense(ErrorReporter reporter, EditorCommandHandler edComm, License license) {

    String version = null;
    String regLicensePrefix = null;
    String productName = null;
    
    // Editing XML, or having the designer URL property set, selects the XML product's version,
    // registry prefix and product name; otherwise the Java product's values are used. The product
    // name is already URL-encoded with %20 because it goes straight into the query string.
    if(!edComm.editingXML() && System.getProperty("com.lorvoria.designer.url") == null) {
      version = "5.0";
      regLicensePrefix = "License_";
      productName = "EditLive%20for%20Java";
    }
    else {
      version = "1.0";
      regLicensePrefix = "ELXLicense_";
      productName = "EditLive%20for%20XML";
    }
    try {
      // Activation runs only when no key is stored under prefix plus domain, for example License_
      // and example.com give License_example.com. When the key is already there the constructor
      // does nothing and the dialog is never built or shown.
      if (!edComm.registryContains(regLicensePrefix + license.getDomain())){
        jbInit();
        int opt = 0;
        // A forced activation skips the prompt and leaves opt at 0, the value taken as consent.
        if(!license.isActivationForced()) opt = reporter.displayConfirmation(this,Languages.getString(247),"EditLive!");
        if(opt == 0){
          String machineID = ""; //THIS IS THE INFO BEING ATTACHED TO THE REGISTRATION
          String message = "";
          machineID = edComm.getRegistryProperty("Component ID");
          jLabel3.setText(Languages.getString(44));
          // Version is sent as product name and number joined by a pipe, for example
          // EditLive%20for%20Java|5.0.
          message = attemptRegister(license.getActivationURL() +"?AccountID="+license.getAccountID()+"&Domain="+license.getDomain()+"&MachineID="+machineID+"&Version="+productName+"|"+version);
          jLabel3.setText(Languages.getString(204));
          // attemptRegister returns an empty string when the URL cannot be built or when the user
          // gives up an authentication challenge, and that case is reported with message 100.
          if (!message.equals("")){
            String errorCode =getFormValue("ERRORCODE",message);
            if (errorCode.equals("0")){
              String key = getFormValue("KEY",message);
              jLabel3.setText(Languages.getString(263));
              // The Locked=1 request is sent only after the key has been written to the registry,
              // so a failed write never reports the machine as locked.
              if(edComm.setRegistryProperty((regLicensePrefix +license.getDomain()),key)){
                message = attemptRegister(license.getActivationURL() +"?AccountID="+license.getAccountID()+"&Domain="+license.getDomain()+"&MachineID="+machineID+"&Locked=1"+"&Version="+productName+"|"+version);
                if (!message.equals("")) reporter.displayMessage(this,Languages.getString(266));
              }
              else{ //unable to write the key to the registry....
                reporter.displayMessage(this,Languages.getString(101));
              }
            }
            else{
              // The server's code and description are both passed into message 99.
              String[] args = {getFormValue("ERRORCODE",message),getFormValue("ERRORDESC",message)};
              reporter.displayMessage(this,Languages.getString(99,args));
            }
          }
          else{
            reporter.displayMessage(this,Languages.getString(100));
          }
        }
        // The dialog opened by jbInit is hidden and released once the outcome has been reported.
        this.setVisible(false);
        this.dispose();

      } //endif
    }
    catch(Exception e) {
      // Any exception from the registry, network or parsing ends activation with only a stack
      // trace.
      e.printStackTrace();
    }
  }
  /**
   * Lays out three labels in a GridBag and shows the dialog at once, so it is visible while the
   * constructor's requests run. jLabel3 is the status line that the constructor rewrites at each
   * step.
   */
  private void jbInit() {
    this.setSize(400,120);
    this.jLabel1.setText(Languages.getString(66));
    this.getContentPane().setLayout(gridBagLayout1);
    this.jLabel2.setText(Languages.getString(233));
    this.jLabel3.setText(Languages.getString(221));
    this.setTitle("EditLive!");
    this.getContentPane().add(jLabel2,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
           ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().add(jLabel1,         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
           ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, -37, 9, 57), 0, 0));
    this.getContentPane().add(jLabel3,       new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
           ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 42, 0));
    this.show();
  }
  /**
   * Returns the response body of a GET to sURL, or an empty string if the URL is malformed or
   * authentication is abandoned.
   */
  private String attemptRegister(String sURL){
    URL postURL;
    int response = -1;
    String body = null;
    try{
      postURL = new URL(sURL);
    }
    catch(Exception e){
      System.err.println("An error occured generating the server URL in Activate License");
      e.printStackTrace();
      return "";
    }
    // Up to three tries, repeated only while response is still -1, meaning no reply has been
    // received.
    for (int it = 0; it < 3 && (response == -1); it ++) {
      GetMethod get = null;
      try {
        get = new GetMethod(sURL.toString());
        get.setHttp11(false);

        // Executing and reading the body under one lock keeps another thread from using the client
        // between those two calls.
        synchronized (client) {
          response = client.executeMethod(get);
          body = get.getResponseBodyAsString();
        } // end of sync

      } // end of try
      catch (HttpRecoverableException re) {
        if (it < 3) {
          log.warn("Recoverable exception thrown while downloading, retrying.", re);
          continue; // retry downloading
        } else {
          log.error("Exception thrown while downloading resource: " + postURL, re);
          return body;
        }

      } // end of catch
      catch (HttpException re) {
        log.error("Exception thrown while downloading resource: " + postURL, re);
        re.printStackTrace();
        return body; // give up
      }
      catch (ConnectException ce){
        log.error("Exception thrown while downloading resource: " + postURL, ce);
        ce.printStackTrace();
        return body;
      }
      catch (IOException ioe) {
        // Among I/O errors, only one whose message mentions a broken pipe is retried. Any other
        // falls through with response still -1 and leaves the loop in the final else branch.
        if ((it < 3) && (ioe.getMessage() != null) && (ioe.getMessage().indexOf("broken pipe") >= 0)) {
          log.warn("IOException thrown while downloading , retrying.", ioe);
          continue; // retry downloading
        } else {
          log.error("IOException thrown while downloading resource: " + postURL, ioe);
          ioe.printStackTrace();
        }
      } // end of catch

      // Handle user auth; a successful challenge restarts the attempt count
      if ((response >= 200) && (response < 300)) {
        break;
      } // end of if ()
      else if (response == 401) {
        String realm = get.getResponseHeader("WWW-Authenticate").getValue();
        // Setting it to 0 and then letting the for step add one gives two more tries after each
        // challenge (it=1 and it=2). Putting response back to -1 keeps the loop condition true.
        it = 0;
        response = -1;
        body = "";
        if (!doAuthentication(realm, postURL, false, get.getHostConfiguration().getProxyHost())) {
          break; // give up
        } // end of if ()
      } else if (response == 407) {
        String realm = get.getResponseHeader("Proxy-Authenticate").getValue();
        it = 0;
        response = -1;
        body = "";
        if (!doAuthentication(realm, postURL, true, get.getHostConfiguration().getProxyHost())) {
          break; // give up
        } // end of if ()
      } else {
        // Reached for any status other than 2xx, 401 or 407, and also after an unretried I/O
        // error. The body read so far is returned as it is.
        log.debug("Received error while downloading file.\nSrc: " + postURL.toString() + "\nResponse: " +
                  get.getStatusLine());
        break;

      }
    } //endfor
    return body;
  }
  /**
   * Finds NAME="name", then the next VALUE=" after it, and returns the text up to the following
   * quote. For example, NAME="KEY" VALUE="ab12" gives ab12. If the name is absent, the result is
   * an empty string.
   */
  private String getFormValue(String name, String form){
    String returnVal = new String();
    int index = form.indexOf("NAME=\""+name+"\"");
    if (index!=-1){
      index+=(new String("NAME=\""+name+"\"")).length();
      index = form.indexOf("VALUE=\"",index);
      index+=(new String("VALUE=\"")).length();
      int endindex = form.indexOf("\"",index);
      returnVal = form.substring(index,endindex);
    }
    return returnVal;
  }
  private boolean doAuthentication(String realm, URL src, boolean proxy, String proxyHost) {

    log.debug("enter doAuthentication()");

    // For an NTLM challenge the realm is the host being authenticated to: the proxy host for a
    // 407, otherwise the URL's host. Other challenges have their realm parsed from the header
    // text.
    boolean isNTLM = ((realm != null) && (realm.toLowerCase().indexOf("ntlm") >= 0));
    String message = null;
    if (proxy) {
      message = Languages.getString(304, proxyHost);
    } // end of if ()
    else {
      message = Languages.getString(304, src.getHost());
    } // end of else ()

    String tmpRealm = null;
    if (isNTLM) {
      if (proxy) {
        tmpRealm = proxyHost;
      } // end of if ()
      else {
        tmpRealm = src.getHost();
      } // end of else ()
    } // end of if ()
    else {
      tmpRealm = parseRealmFromChallenge(realm);
    } // end of if ()
    log.debug("Requesting credentials.");

    // The stored credentials for this realm are looked up first and passed on, so AuthManager can
    // use them when it builds the credentials to return. For a proxy, the stored proxy credentials
    // replace them.
    UsernamePasswordCredentials cred = (UsernamePasswordCredentials)client.getState().getCredentials(tmpRealm);
    log.debug("Creds: " + cred);
    if (proxy) {
      cred = (UsernamePasswordCredentials)client.getState().getProxyCredentials(tmpRealm);
    } // end of if ()

    // A null result means no credentials were obtained, and attemptRegister then stops retrying.
    Credentials authCred = AuthManager.getAuthManager().getCredentials(tmpRealm, cred, isNTLM, proxy, message, client);

    // Put the credentials on the client
    if (authCred != null) {
      if (proxy) {
        client.getState().setProxyCredentials(tmpRealm, authCred);
        client.getState().setProxyCredentials(null, authCred); // try null in case they provide us a null realm.
      } // end of if ()
      else {
        client.getState().setCredentials(tmpRealm, authCred);
        client.getState().setCredentials(null, authCred); // try null in case they provide us a null realm.
      } // end of else ()
      return true;
    } // end of if ()
    return false; // give up..
  }

  private String parseRealmFromChallenge(String challenge) {
    log.trace("enter parseRealmFromChallenge(String challenge)");

    try {
      // Takes the text before the first '=' and trims it. Quotes are stripped only when at least
      // one character lies between the first and last quote; otherwise the token is returned
      // unchanged. Any failure, such as a null challenge, is printed and gives null.
      StringTokenizer strtok = new StringTokenizer(challenge, "=");
      String realm = strtok.nextToken().trim();

      // strip surrounding quotes
      int firstq = realm.indexOf('"');
      int lastq = realm.lastIndexOf('"');

      if (firstq + 1 < lastq) {
        realm = realm.substring(firstq + 1, lastq);
      } // end of if ()

      return realm;
    } // end of try
    catch (Exception ex) {
      System.err.println("Failed to parse realm: " + challenge + " - " + ex.getMessage());
      return null;
    }
  }
}
