package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Http manager containing internal only methods.
 */
public interface InternalHttpManager extends HttpManager
{
    /**
     * Return the result of the operation as a String. Only appropriate for text and xml operation types.
     * @return the result of the operation as a String. Only appropriate for text and xml operation types.
     */
    String getResponse();

    /**
     * @return The expiration date of this image, or null if there is no expiration date.
     */
    Date getCacheExpiryDate();

    /**
     * @return true if it was not modified (304).    
     */
    boolean isNotModified();

    /**
     * Get charset of the response.
     *
     * @return The charset if one is set. Returns null if it there is no set value.
     */
   String getCharset();

    /**
     * @return True if it was cached from a previous request by this client.
     */
    boolean wasCached();

    /**
     * Returns a header field as a String. Will return null if the header is not present.
     *
     * @param name the name of the header to return.
     * @return the header matching the passed name, or null if no such header exists.
     */
    String getResponseHeader(String name);

    /**
     * Gets an input stream for the content of a url.
     * @param url The url to read
     * @param date cache expiration date
     * @return Input stream containing the content.
     */
    InputStream getInputStream(URL url, Date date);

    /**
     * Gets the image (after blocking) for the url
     * Note: use the getImageAsync method to not block the GUI, otherwise the GUI thread will block until this returns.
     *
     * @param url the URL of the image to get
     * @return the Image at the specified URL
     */
    Image getImage(URL url);

    /**
     * Gets the image for the url asynchronously.
     * @param url The url of the image to retrieve asynchronously.
     * @param callback That is called when the image is finished with.
     */
    void getImageAsync(URL url, ImageCallback callback);

    /**
     * Get the URL content as XML.
     * @param url the URL to read
     * @return the url content
     */
    String getXMLString(URL url);

    /**
     * Get the URL content.
     * @param url the URL to read
     * @return the URL content
     */
    String getString(URL url);
}
