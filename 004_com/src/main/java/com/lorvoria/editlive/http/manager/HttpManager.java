package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.File;
import java.net.URL;

/**
 * Base interface for retrieving content over HTTP.
 * <p/>
 * <p>Where defined exceptions are reported, it is also possible for runtime
 * exceptions to be thrown if abnormal conditions arise.</p>
 */
public interface HttpManager {
    /**
     * Header names are in lower case. HTTP header names are case-insensitive, so lookups with
     * these keys should ignore case.
     */
    public static final String CONTENT_TYPE = "content-type";
    /**
     * Names the body coding, such as gzip, rather than a charset; the charset travels in
     * content-type.
     */
    public static final String CONTENT_ENCODING = "content-encoding";
    /**
     * The header value is a decimal byte count, for example "1024".
     */
    public static final String CONTENT_LENGTH = "content-length";

    /**
     * Requests the contents of the specified URL.
     *
     * @param url url to fetch content for.
     * @return response from the HttpManager, containing content and the result
     *         code.
     */
    HttpResponse get(URL url);

    /**
     * Sends the data as a POST request to the given URL.  Both of these
     * parameters may be null, depending on the implementation.  Some
     * implementations may require them to be non-null.  If possible, consider
     * using a more constrained interface than HttpManager.
     *
     * @param url           URL to use in the POST request
     * @param postBody      data to be POSTed
     * @param requestParams additional form parameters to add to the request
     * @return response from the HttpManager, containing content and the result
     *         code.
     */
    HttpResponse post(URL url, String postBody, NameValuePair[] requestParams);

    /**
     * Sends the specified file to the URL as binary data.
     *
     * @param url  destination for the file.
     * @param file file to send to the server.
     * @return response of the request to the server.
     */
    HttpResponse postFile(URL url, File file);

    /**
     * Sends the specified file to the server at the given URL using the PUT
     * method.  The file contents will be sent using a binary format.
     *
     * @param url  URL for the destination of the file.
     * @param file file to send to the server.
     * @return response of the request.
     */
    HttpResponse putFile(URL url, File file);

    /**
     * Sends an HTTP HEAD request, which will spare the expense of downloading
     * the requested content.
     *
     * @param url URL to send the HEAD request to.
     * @return response, typically without any body content.
     */
    HttpResponse headRequest(URL url);

}
