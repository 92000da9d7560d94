/*
 * Drives a cookie-carrying HTTP session against one host and port: get fetches a page, stores
 * Set-Cookie values in the cookie map and keeps the body and a $CS= token, while put posts a
 * multipart form with one file part and seven empty upload slots. Both build URLs from HOSTNAME
 * and PORT, so setHostname and setPort must be called first. BuildCookie sends back only four
 * named cookies from the map. The last body and token stay in fields for the caller; an
 * IOException sets both to empty strings. A 302 from put is followed by a get on the Location
 * path.
 */
package com.lorvoria.oracle;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PutFile {

    private static final Log log = LogFactory.getLog(PutFile.class);

    /**
     * Cookie name to value map; get writes into it and BuildCookie reads from it.
     */
    final Map hmCookie;
    String HOSTNAME;
    int PORT;
    
    // The multipart boundary string separating the form parts.
    final String boundary =  "-----------------7d481f60643";
    
    // The HTTP line terminator
    final String lineEnd =  "\r\n";
    
    // Two hyphens added before the boundary.
    final String twoHyphens = "--";
    
    final String sOverwriteOption = "SAVE_VERSION";
    
    final String sLanguage = "ENGLISH";
    
    final String sCharset = "ISO8859_1";
    
    /**
     * Token cut from the last page by GetCS; null before any page has been read.
     */
    String current_cs;
    /**
     * Body of the last page read, lines joined with '\n'; stays null until a page is read.
     */
    String currentPageBody;

    public PutFile () {
        this.hmCookie = new HashMap();
    }
    
    
    public PutFile (Map hm) {
        // The given map is kept as is, so cookies captured by get are visible to the caller
        // holding it.
        this.hmCookie = hm;
    }
    
    
    public void setHostname(String sHOSTNAME) {
        this.HOSTNAME = sHOSTNAME;
    }

    public void setPort(int iPort ) {
        this.PORT = iPort;
    }


    public String getCurrentCS() {
        return this.current_cs;
    }
    
        
    public String getPageBody() {
        return this.currentPageBody;
    }

    
    /**
     * Send File Upload Request to the server.
     */
    public void put (String targetURL, InputStream fileInputStream, String sFileName, String sDescription) {
        // code and newuri are read after the finally block to decide whether to follow a redirect.
        String newuri = null ;
        int code = 0;
        HttpURLConnection huc = null;
        DataOutputStream dos = null;
        
        try {
            // targetURL must start with '/' because it is appended right after the port.
            URL u = new URL("http://" + HOSTNAME + ":" + PORT + targetURL);
            
            huc = (HttpURLConnection) u.openConnection();
            huc.setDoInput(true);
            huc.setDoOutput(true);
            huc.setUseCaches(false);
            huc.setRequestMethod("POST");
            huc.setRequestProperty("Cookie", BuildCookie());
            huc.setRequestProperty("Host", HOSTNAME); 
            // Auto-redirect is off so the status and Location header can be read here and the
            // redirect followed by get below.
            huc.setInstanceFollowRedirects(false);
            huc.setRequestProperty("Connection", "Keep-Alive");
            huc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            dos = new DataOutputStream(huc.getOutputStream());

            // Each WriteData call emits one text part: boundary line, Content-Disposition header,
            // blank line, then the value.
            WriteData(dos, "UploadLanguage", sLanguage);
            WriteData(dos, "UploadCharset", sCharset);
            WriteData(dos, "UploadOverwrite1", sOverwriteOption);
            WriteData(dos, "UploadName1", "");
            WriteData(dos, "UploadDescription1", sDescription);
            
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes( "Content-Disposition: form-data; name=\"UploadFile1\"; filename=\"" 
                    + sFileName + '"' + lineEnd); 

            dos.writeBytes("Content-Type: text/plain" + lineEnd);
            dos.writeBytes(lineEnd);

            // create a buffer of maximum size and write to the output stream	
            int maxBufferSize = 1024 * 1024;		// 1 MB buffer size
            int bufferSize = maxBufferSize;
            byte[] buffer = new byte[bufferSize];
            // Copies in chunks of up to 1 MB until read returns 0 or -1; e.g. a 2.5 MB file needs
            // at least three writes, as read may return fewer bytes than asked.
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
              dos.write(buffer, 0, bytesRead);
              bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            dos.writeBytes(lineEnd);
            
            WriteData(dos, "Fake_UploadName1", "");
            WriteData(dos, "Fake_UploadDescription1", "");           
            // Slots 2 to 8 carry empty filenames and no content, so the form has eight upload
            // slots in all.
            for (int i = 2; i < 9; i++) {
                WriteData(dos, "UploadOverwrite" + i, sOverwriteOption);
                WriteData(dos, "UploadName" + i, "");
                WriteData(dos, "UploadDescription" + i, "");

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"UploadFile" + i + "\";"
                                  + " filename=\"\"" + lineEnd);
                dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(lineEnd);
                
                WriteData(dos, "Fake_UploadName" + i, "");
                WriteData(dos, "Fake_UploadDescription"+ i, "");
            }
            
            WriteData(dos, "Fake_UploadLanguage", sLanguage);
            WriteData(dos, "Fake_UploadCharset", sCharset);

            //End of multipart POST form data
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            dos.close();

            
            // Headers are read by index from 1, as index 0 holds the status line with a null key,
            // until a null key; the last Location seen is kept.
            code = huc.getResponseCode();
            int n = 1;
            boolean done = false;
            while( !done ) {
                String headerKey = huc.getHeaderFieldKey(n);
                String headerVal = huc.getHeaderField(n);
                if( headerKey != null) {
                    if (log.isDebugEnabled())
                    log.debug( headerKey + "=" + headerVal );
                    if ( headerKey.equals("Location") ) {
                        newuri = headerVal;
                    } 
                }
                else
                    done = true;
                n++;
            }
            
            // Stores body and token; an error status that makes getInputStream throw lands in the
            // catch and leaves both empty.
            ReadResponseHtml(huc);
            huc.disconnect();
            
        }
        catch (IOException e) {
            // code and newuri keep any values read before the failure, so the redirect below can
            // still run.
            System.out.println(e.toString());
            this.current_cs = "";
            this.currentPageBody = "";
        }
        finally {
            // Closing an already closed stream has no effect, and the file stream is closed even
            // when the copy failed.
            try { if (dos != null) dos.close(); } catch (IOException e) { log.debug(e.toString()); }
            try { fileInputStream.close(); } catch (IOException e) { log.debug(e.toString()); }
            if (huc != null)
                huc.disconnect();
        }
        
        
        if ( code == 302 && newuri != null ) {
            int iHost = newuri.indexOf("://");
            if (iHost > -1) {
                int iPath = newuri.indexOf('/', iHost + 3);
                newuri = iPath > -1 ? newuri.substring(iPath) : "/";
            }
            get(newuri);
        }

    }


    //writes the name/value combination into a DataOutputStream (our HTTP request)
    private void WriteData(DataOutputStream dos, String formname, String formvalue) throws IOException {
        // writeBytes keeps only the low byte of each char, so names and values must be single-byte
        // text.
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes( "Content-Disposition: form-data; name=\"" + formname + 
                        '"' + lineEnd + lineEnd);
        dos.writeBytes(formvalue + lineEnd);
    }
    
    
    /**
     * Send GET Request to the server.
     * @param targetURL The path on the server.
     */
    public void get (String targetURL) {
        try {
            
            log.debug("Get URL: " + targetURL);
            
            // Same URL form as put, so targetURL must start with '/'.
            URL u = new URL("http://" + HOSTNAME + ":" + PORT + targetURL);
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("GET");
            huc.setRequestProperty("Cookie", BuildCookie());
            huc.setRequestProperty("Host", HOSTNAME); 
            huc.setInstanceFollowRedirects(false);
            huc.connect();

            int code = huc.getResponseCode();
            // Only 2xx responses update cookies and page fields; any other status, including a
            // redirect, leaves them as the previous request set them.
            if ( code >= 200 && code < 300 ) {
                int n = 1;
                boolean done = false;
                while (!done) {
                    String headerKey = huc.getHeaderFieldKey(n);
                    String headerVal = huc.getHeaderField(n);
                    // Unlike put, this loop stops on a null value rather than a null key.
                    if (headerVal != null) {
                        if (log.isDebugEnabled())
                        log.debug(headerKey + '=' + headerVal);
                        if (headerKey.equals("Set-Cookie")) {
                            // Name is text before the first '='; the value ends 3 chars before an
                            // "ath=" after it, else at the next ';', else at the end:
                            // "JSESSIONID=abc; Path=/" gives eq 10, "ath=" at 17, end 14, value
                            // "abc".
                            int eq = headerVal.indexOf('=');
                            int eq2 = headerVal.indexOf("ath=", eq);
                            int end = eq2 > -1 ? eq2 - 3 : headerVal.indexOf(';', eq);
                            hmCookie.put(headerVal.substring(0, eq), headerVal.substring(eq+1, end > -1 ? end : headerVal.length()) );
                        }
                    }
                    else
                        done = true;
                    n++;
                }
                
                ReadResponseHtml(huc);
                
                huc.disconnect();
            }

        }
        catch (IOException e) {
            // Failure empties both page fields.
            System.out.println(e.toString());
            this.current_cs = "";
            this.currentPageBody = "";
        }
    }

    
    //reads in server's response from the connection
    private void ReadResponseHtml(HttpURLConnection huc) throws IOException {
        // Decodes with the platform default charset and rebuilds the body line by line, so every
        // line, the last included, ends with '\n'.
        BufferedReader rd = new BufferedReader ( new InputStreamReader ( huc.getInputStream() ) );
        String line;
        StringBuffer sbPageBody = new StringBuffer(); 
        
        try {
            while ((line = rd.readLine()) != null)
                sbPageBody.append(line).append('\n');
        } finally {
            rd.close();
        }
        
        String sPageBody = sbPageBody.toString();
        
        if (log.isDebugEnabled())
        log.debug(sPageBody);
        
        this.current_cs = GetCS(sPageBody);
        this.currentPageBody = sPageBody;
    }
    
    
    /**
     * Returns the text after the first "$CS=" up to the first following '?', else the first '>';
     * "$CS=9f?e=x" gives "9f". With neither, the whole tail including "$CS=" is returned; with no
     * marker, "".
     */
    private String GetCS(String sHtml) {
        String s = ""; 
        if ( sHtml.contains("$CS=") )
            s = sHtml.substring(sHtml.indexOf("$CS="));   
        
        if ( s.length() > 0) {
            if ( s.indexOf('?') > -1 ) 
                s = s.substring(4, s.indexOf('?'));
            else if ( s.indexOf('>') > -1 ) 
                s = s.substring(4, s.indexOf('>'));
        }
        
        return s;
    }
    
    
    /**
     * Joins only the orasso, JSESSIONID, APP-host-port and OHS-host-port entries as "k=v; " pairs
     * in map order and trims the final "; "; with no match the header value is empty.
     */
    private String BuildCookie() {
        StringBuffer sCookies = new StringBuffer();        
        for (Object o : hmCookie.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String sKey = (String) e.getKey();
            String sValue = (String) e.getValue();
            if ( sKey.equals("orasso")
                     || sKey.equals("JSESSIONID")
                     || sKey.equals("APP-" + HOSTNAME + '-' + PORT) 
                     || sKey.equals("OHS-" + HOSTNAME + '-' + PORT))
                sCookies.append(sKey).append('=').append(sValue).append("; ");
        }
        
        if (sCookies.length() == 0)
            return "";
        
        return sCookies.substring(0, sCookies.length()-2);
    }
    
    
    /**
     * Takes the text between the first quote after "action=" and the next '?':
     * action="/files/app/X?e=1" gives "/files/app/X". Without "action=" the search starts at 0;
     * returns null when no quote past index 0 or no '?' follows.
     */
    public String GetUploadURL(String sHtml) {
        String sReturn = null;
        int iact = sHtml.indexOf("action=");
        int iq1 = sHtml.indexOf('"', iact);
        int iq2 = sHtml.indexOf('?', iq1+1);
        
        if ( iq1 > 0 && iq2 > iq1 )
            sReturn = sHtml.substring(iq1+1, iq2);
        
        return sReturn;
    }
}
