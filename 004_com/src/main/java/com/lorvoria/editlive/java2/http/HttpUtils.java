package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.http.auth.AuthDialog;
import com.lorvoria.editlive.java2.http.auth.AuthorizationInformation;
import com.lorvoria.editlive.java2.http.client.sun.SunGetImpl;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebdavAuthInformation;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utilities for making/implementing HTTP calls.
 */
public class HttpUtils
{
    /** The log used by this.*/
    private static final Log log = LogFactory.getLog(HttpUtils.class);
    /*
     * The format/parser for HTTP date/time stamps (for example: "Wed, 09 Feb 1994 22:23:32 GMT").
     */
    public static final DateFormat DATE_FORMATTER =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    /*
     * An alternate format/parser for RFC850 formatted date/time stamps (for example: "Wednesday, 09-Feb-94 22:23:32 GMT").
     */
    public static final DateFormat RFC850_FORMATTER =
        new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH);
    /*
     * An alternate format/parser for ANSI C asctime() formatted date/time stamps (for example: "Wed Feb  9 22:23:32 1994").
     */
    public static final DateFormat ASC_TIME_FORMATTER =
        new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);

    static {
        // All formats use GMT
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        // SimpleDateFormat starts in the JVM default zone. The asctime pattern has no zone field,
        // so GMT must be set before any parse.
        DATE_FORMATTER.setTimeZone(gmt);
        RFC850_FORMATTER.setTimeZone(gmt);
        ASC_TIME_FORMATTER.setTimeZone(gmt);
    }
    
    /**
     * Only static members, so instances are never created.
     */
    private HttpUtils() {}

    /**
     * Give this method the string containing digest auth challenge and it will spit out
     * the realm from that string.
     * 
     * @param challenge The string which contains the digest auth response challenge (starting with "Digest realm=")
     * @return The realm contained within the digest auth challenge.
     */
    public static String parseRealmFromChallenge(String challenge)
    {
        // The scheme and the word realm come before the first "="; the realm is the next token,
        // so Basic realm="Secure Area" gives Secure Area. A challenge with no "=" is returned
        // trimmed; an empty challenge has no token, so nextToken throws NoSuchElementException.
        if (challenge == null) {
            return null;
        }
        StringTokenizer strtok = new StringTokenizer(challenge, "=");
        String realm = strtok.nextToken().trim();
        if (strtok.hasMoreTokens()) {
            realm = strtok.nextToken().trim();
        }

        // strip the quotes around the realm
        int firstq = realm.indexOf('"');
        int lastq = realm.lastIndexOf('"');
        // Quotes are stripped only when at least one character lies between them: "\"abc\""
        // becomes abc, while "\"\"" or a single quote is left as is.
        if(firstq + 1 < lastq) {
            realm = realm.substring(firstq + 1, lastq);
        }

        return realm;
    }
    
    /**
     * Get authentication information from passed http info response.
     * 
     * @param responseNumber Response number (401 or 407)
     * @param method The method to authenticate.
     * @param client The client to use.
     * @param sourceUrl The url of the resource where the http authentication request originated.
     * @return The authentication information.
     */
    public static AuthorizationInformation getHttpAuthInfo(int responseNumber, HttpMethod method, HttpClient client, URL sourceUrl)
    {
        String realm = null;
        boolean proxyUsed = false;

        // Any status other than 401, 407 or 304 falls through with a null realm and proxyUsed
        // false.
        switch(responseNumber) {
            case HttpStatus.SC_UNAUTHORIZED:
                Header authResponseHeader = method.getResponseHeader("WWW-Authenticate");
                if (authResponseHeader == null) {
                    return null;
                }
                realm = authResponseHeader.getValue();
                proxyUsed = false;
                break;
            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                Header proxyResponseHeader = method.getResponseHeader("Proxy-Authenticate");
                if (proxyResponseHeader == null) {
                    return null;
                }
                realm = proxyResponseHeader.getValue();
                proxyUsed = true;
                break;
            case HttpStatus.SC_NOT_MODIFIED:
                // No need to auth. Return null.
                return null;
        }

        // The proxy host is passed on for both 401 and 407, not only for proxy challenges.
        final String proxyHost = method.getHostConfiguration().getProxyHost();

        return new AuthorizationInformation(client, sourceUrl, realm, proxyUsed, proxyHost);
    }

    /**
     * Get authentication information from passed http info response.
     * @param responseNumber Response number (401 or 407)
     * @param resource The resource to authenticate.
     * @param repository The repository to use for this authentication.
     * @return The authentication information.
     */
    public static WebdavAuthInformation getWebdavAuthInfo(int responseNumber, WebdavResource resource, Repository repository)
    {
        // The header is parsed here before the NTLM test below; a null auth header gives a null
        // realm.
        String realm = parseRealmFromChallenge(resource.getAuthHeader());
        String authMessage = "";
        
        // NTLM is detected by a case-insensitive substring match anywhere in the auth header.
        final boolean ntlm = resource.getAuthHeader() != null &&
             resource.getAuthHeader().toLowerCase().contains("ntlm");

        final String repHost = repository.getBaseURL().getHost();

        // For codes other than 401 and 407, the realm from the first parse is kept and the auth
        // message stays empty.
        switch(responseNumber)
        {
            case HttpStatus.SC_UNAUTHORIZED:
                if (ntlm) {
                    try {
                        // For an NTLM 401 the resource host stands in for the realm; an
                        // unreadable URL leaves the realm null.
                        realm = resource.getHost();
                    } catch (URIException e) {
                        realm = null;
                    }
                } else {
                    realm = parseRealmFromChallenge(resource.getAuthHeader());
                }

                authMessage = Languages.getString(207, (repository.getName()));
                break;

            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                realm = ntlm ? resource.getProxyHost() : parseRealmFromChallenge(resource.getAuthHeader());
                
                authMessage = Languages.getString(304,  (resource.getProxyHost()));
                break;
        }

        String username = repository.getUsername();
        // A blank or whitespace-only repository username builds the info without stored
        // credentials.
        if (username != null && username.trim().length() != 0)
        {
            return new WebdavAuthInformation(resource, repHost, realm, authMessage, ntlm,
                        username, repository.getPassword());
        }
        else
        {
            return new WebdavAuthInformation(resource, repHost, realm, authMessage, ntlm);
        }
    }
    
    /**
     * Create an authentication dialog
     * @param credentials Authentication credentials (may be null)
     * @param message Message to display in dialog
     * @param realm The http realm
     * @return Authentication dialog containing credentials (user name and password)
     */
    public static AuthDialog createAuthDialog(Credentials credentials, String message, String realm)
    {
        // The dialog has no parent, and null credentials leave its fields unset.
        AuthDialog authDialog = new AuthDialog(null, message, realm);
        if (credentials != null && (credentials instanceof UsernamePasswordCredentials)) {
            UsernamePasswordCredentials userCred = (UsernamePasswordCredentials) credentials;
            String username = userCred.getUserName();
            String password = userCred.getPassword();
            String domain;
            // NTCredentials extends UsernamePasswordCredentials, so it passes the outer check.
            // Only it supplies a domain; other credentials get an empty one.
            if (credentials instanceof NTCredentials) {
                domain = ((NTCredentials)credentials).getDomain();
            } else {
                domain = "";
            }
            authDialog.setContents(username, password, domain);
        }


        return authDialog;
    }

    /**
     * @param in the InputStream to extract a byte[] from.
     * @return the binary data retrieved from the InputStream.
     * @throws IOException If there is an error reading from the InputStream.
     */
    public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
        // The input stream is read to its end but not closed.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        writeInputStreamToOutputStream(in, os, 10000);
        return os.toByteArray();
    }

    /**
     * Write the passed InputStream and closes the file stream appropriately.
     * @param in the stream to write out.
     * @param file the file to write to.
     *
     * @throws java.io.IOException if there is an error writing to the file. It
     * does not detect whether the inputStream was successful or not.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        // Closing the buffered stream also closes the file stream. The input stream is never
        // closed here.
        FileOutputStream fStream = new FileOutputStream(file);
        OutputStream bOutStream = new BufferedOutputStream(fStream);
        try {
            copyFromStreamToStream(in, bOutStream);
        }
        finally {
            bOutStream.close();
        }
    }

    /**
     * Copies from in inputstream to an output stream. The input stream is
     * read in full. The output stream is
     * flushed at the end, but not closed.
     * @param in the data to copy.
     * @param bOutStream the stream to copy to.
     * @throws IOException if there is an error copying.
     */
    public static void copyFromStreamToStream(InputStream in, OutputStream bOutStream) throws IOException {
        writeInputStreamToOutputStream(in, bOutStream, 1024);
        // The flush is needed because this method does not close the stream, and buffered bytes
        // would otherwise stay unwritten.
        bOutStream.flush();
    }

    /**
     * Copies all remaining data of an input stream into an output stream.
     *
     * @param in the stream to read from.
     * @param bOutStream the stream to write to.
     * @param bufferSize the size of the buffer.
     * @throws IOException if there is a read or write exception.
     */
    private static void writeInputStreamToOutputStream(InputStream in, OutputStream bOutStream, int bufferSize)
        throws IOException {
        byte[] buff = new byte[bufferSize];
        int len;
        // Copying stops only at end of stream (-1); a read of 0 bytes writes nothing and loops
        // again.
        while((len = in.read(buff)) != -1) {
            bOutStream.write(buff, 0, len);
        }
    }

    /**
     * Converts a byte stream to a string.
     *
     * @param in the data.
     * @param charset the character encoding used in the stream.
     * @return the completed string.
     * @throws IOException if there is some kind of problem getting the data
     * from the stream.
     */
    public static String getStringFromStream(InputStream in, String charset)
        throws IOException {
        byte[] bytes = getBytesFromInputStream(in);
        try {
            return new String(bytes, charset);
        }
        catch(UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset rather than
            // failing.
            return new String(bytes);
        }
    }
    
    /**
     * Parse the HTTP headers to determine when the cache content expires.
     * This will attempt to parse the "Expires" header and then the
     * "Cache-Control" max-age delta-seconds, which takes precedence.
     *
     * @param httpOperation the http operation to get the expiration date from.
     * @return the cache expiration date, or null if already expired or a cached local file.
     */
    public static java.util.Date getCacheExpiryDate(HttpOperation httpOperation) {
        // Local-file responses from SunGetImpl never get an expiry date.
        if (isJarThatIsCached(httpOperation)) {
            return null;
        }

        java.util.Date maxAgeDate = null;

        String cacheControl = httpOperation.getResponseHeader("Cache-Control");
        String expires = httpOperation.getResponseHeader("Expires");

        // Expires is parsed only with DATE_FORMATTER. A parse failure is logged at debug level and
        // processing continues with Cache-Control.
        if (expires != null) {
            expires = expires.toLowerCase();

            try {
                // try to create a date from the given string
                maxAgeDate = DATE_FORMATTER.parse(expires);
                
                java.util.Date now = new java.util.Date();
                // A past Expires date is dropped, so null is returned unless a max-age in
                // Cache-Control gives a date.
                if (maxAgeDate.before(now)) {
                    // A date in the past means already expired.
                    maxAgeDate = null;
                }
            }
            catch(Exception e) {
                log.debug("Exception encountered attempting to parse expiration date from HTTP headers", e);
            }
        }

        if (cacheControl != null) {
            cacheControl = cacheControl.toLowerCase();

            String maxAgeString = getMaxAgeString(cacheControl);
            if (maxAgeString != null) {
                try {
                    // in seconds
                    int maxAgeSeconds = Integer.parseInt(maxAgeString);
                    // max-age wins over Expires whenever it parses. For example, max-age=3600
                    // gives now plus 3,600,000 ms.
                    return getDateFromNow(maxAgeSeconds);
                }
                catch(Exception e) {
                    log.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
                }
            }
        }

        if (maxAgeDate != null) {
            return maxAgeDate;
        }
        
        return null;
    }

    private static boolean isJarThatIsCached(final HttpOperation httpOperation) {
        if (httpOperation instanceof SunGetImpl) {
            SunGetImpl sunGetImpl = (SunGetImpl) httpOperation;
            if (URLUtils.isLocalFileProtocol(sunGetImpl.getURL().getProtocol())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get the max-age string from the cache-control header.
     * @param cacheControl The cache control string
     * @return The max-age
     */
    private static String getMaxAgeString(String cacheControl)
    {
        String maxAgeString = null;
        // http/1.1
        final String maxAge = "max-age=";
        int maxAgeStartIndex = cacheControl.indexOf(maxAge);
        if (maxAgeStartIndex > -1) {
            // jump passed the max-age=
            maxAgeStartIndex = maxAgeStartIndex + maxAge.length();
            // find the ending comma
            int maxAgeEndIndex = cacheControl.indexOf(',', maxAgeStartIndex);
            // Without a following comma the value runs to the end of the header. "no-cache,
            // max-age=120, private" gives "120", but "max-age=120 ," gives "120 ", which parseInt
            // rejects.
            if (maxAgeEndIndex < 0) {
                // no end comma
                maxAgeEndIndex = cacheControl.length();
            }

            // extract the actual max-age value
            maxAgeString = cacheControl.substring(maxAgeStartIndex, maxAgeEndIndex);
        }
        return maxAgeString;
    }

    /**
     * Get a date object # of seconds after now   
     * @param maxAgeSeconds Number of seconds after now
     * @return The resultant date
     */
    private static Date getDateFromNow(int maxAgeSeconds)
    {
        // The 1000L keeps the product in long arithmetic; an int multiply would overflow above
        // about 2,147,483 seconds.
        return new java.util.Date(System.currentTimeMillis() + (maxAgeSeconds * 1000L));
    }
    
    /**
     * Parses the response from an image upload call, and calls the callback appropriately.
     * @param operation The operation to pass through callback.
     * @param headers The HTTP headers from the client.
     * @param imageUploadHttpRequestCallback The callback to pass the response to.
     */
    public static void passResponseThroughImageUploadCallback(HttpOperation operation,
        HTTPHeaders headers, HTTPRequestCallback imageUploadHttpRequestCallback)
    {
        try {
            byte[] bytes = operation.getByteArray();
            // A null body, or an IOException while reading it, means the callback is never called.
            if (bytes != null)
            {
                final String charset = operation.getCharset();

                String response;
                try
                {
                    response = new String(bytes, charset);
                }
                catch(UnsupportedEncodingException e)
                {
                    // As in getStringFromStream, an unknown charset falls back to the platform
                    // default.
                    response = new String(bytes);
                }

                imageUploadHttpRequestCallback.setResponse(headers, response);
            }
        }
        catch (IOException e) {
            log.error("Failed to retrieve body content.", e);
        }
    }

    /**
     * Get the name of the file field that is to be used to upload the file.
     * This is retrieved using the first non empty value retrieved from the
     * following config keys: mediasettings.images.httpUpload.uploadFileFieldName and
     * mediasettings.httpUpload.uploadFileFieldName.
     * 
     * @param edCommand The command used to retrieve the config.
     * @return The name of the form field to use, or the default "image" if not set.
     */
    public static String getUploadFieldName(EditorCommandHandler edCommand) {
        String uploadFieldName = null;
        if (edCommand != null) {
            XMLConfig config = edCommand.getConfig();
            uploadFieldName = config.getItem("mediasettings.images.httpUpload.uploadFileFieldName");
            // An empty image-specific value counts as unset and defers to the general upload key.
            if(uploadFieldName == null || uploadFieldName.length() == 0) {
                uploadFieldName = config.getItem("mediasettings.httpUpload.uploadFileFieldName");
            }
        }

        // "image" is used when the config has no value or edCommand is null.
        if (uploadFieldName == null || uploadFieldName.length() == 0) {
            uploadFieldName = "image";
        }
        return uploadFieldName;
    }

    /**
     * Reads the first byte (using a peek) from an input stream, and returns true if the content
     * looks suspiciously like HTML.
     * This can be a sign that the server is returning 200 OK instead of 404 NOT FOUND.
     * @param in The input stream to check
     * @return true if the input stream looks suspiciously like it might be HTML. 
     * @throws IOException If there is an error reading the stream.
     */
    public static boolean isHtmlErrorPage(InputStream in) throws IOException
    {
        // The stream is inspected only if it reports available bytes and supports mark. Otherwise
        // it returns false without reading anything.
        if (in.available() > 0 && in.markSupported()) {
            in.mark(1);
            int peek = in.read();
            // reset restores the peeked byte, so the caller still reads the stream from its
            // original position.
            in.reset();
            //is the first byte the start of an HTML tag?
            if (peek == '<') {
                log.error("Detected an image that looks suspiciously like HTML. The server is probably returning 200 OK instead of 404 NOT FOUND.");
                return true;
            }
        }

        return false;
    }

    /**
     * Any 2xx status, 200 through 299.
     */
    public static boolean isSuccessCode(int status)
    {
        return status >= 200 && status < 300;
    }
}
