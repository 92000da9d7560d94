/*
 * Runs one upload through a PutFile sharing the caller's cookie map: Send loads the application
 * root, stops if the body contains the SSO form marker, walks the browse pages to the root and the
 * target folder, opens the upload page, posts the file to the form action found there and checks
 * the final page. Each path uses the $CS token from the page before it, so the calls must run in
 * this order. ErrorMessage is set for every -3 result but not for -2.
 */
package com.lorvoria.oracle;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.InputStream;
import java.util.Map;

public class UploadFile {

    private static final Log log = LogFactory.getLog(UploadFile.class);

    final PutFile pf;
    public String ErrorMessage;

    public UploadFile(Map hmc, String sHostname, int iPort) {

        log.debug("Upload File.  Hostname: " + sHostname + "  Port: " + iPort);
        
        pf = new PutFile(hmc);
        pf.setHostname(sHostname);
        pf.setPort(iPort);
    }


    /**
     * Send a file stream to the File Upload Servlet on Oracle server
     * @return 1 on success, -2 if the server returned the SSO login form, -3 on upload failure
     */
    public int Send(InputStream fileInputStream, String sFilename, String sFolder, String sDescription) {
         
        log.debug("Send filename: " + sFilename + "   sFolder: " + sFolder + "  Description: " + sDescription);

        pf.get("/files/app/");
        
        // Null means no 2xx page was ever read; after an IOException the body is empty instead,
        // and the steps below still run.
        if ( pf.getPageBody() == null ) {
            ErrorMessage = "No response from server";
            return -3;
        }
        
        // Server returned the SSO login form.
        if ( CheckForBadState(pf.getPageBody()) )
            return -2;
        
        pf.get("/files/app/FileBrowsePage$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=ChangeDir&FBP=/");
        pf.get("/files/app/FileBrowsePage$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=ChangeDir&FBP=" + sFolder);
        pf.get("/files/app/UploadFile$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=UploadFileBegin");
        // put may follow a 302, so the body checked below can come from the redirected page.
        pf.put( pf.GetUploadURL(pf.currentPageBody) + "?event=DoFileUpload", fileInputStream, sFilename, sDescription);
        
        return CheckReturn(pf.currentPageBody, sFilename);
    }


    //verifies the return message
    private int CheckReturn(String sHtml, String sFilename) {
        if (sHtml.contains("Upload Files Error")) {
            ErrorMessage = "Upload Files Error";
            return -3;
        }
        
        // Only the part after the last '/' is searched for: "dir/a.txt" checks for "a.txt", and a
        // name without '/' is used whole.
        String sName = sFilename.substring(sFilename.lastIndexOf('/') + 1);
        if (sHtml.contains(sName))
            return 1;
        
        ErrorMessage = "Could not file: " + sName + " in the folder"; 
        return -3;
    }

    
    //Checks for Bad State
    private boolean CheckForBadState(String sHtml) {
        if ( sHtml.contains("SsoServerForm") )
            return true;
        
        return false;
    }

}
