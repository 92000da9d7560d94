package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;

import java.net.URL;
import java.util.Date;

/**
 * Wrapper for the HTTP Client's "Get" method for use by the HttpClient
 */
public class HttpClientGetImpl extends HttpClientImplBase {

  private Date _lastModified;
  static Log log = LogFactory.getLog(HttpClientGetImpl.class);

  /**
   * Constructor for creating a HttpClientGetImpl instance
   *
   * @param url the url that is to be used as the target for the request
   * @param client the client that will be used for making the request
   * @param lastModified represents the cache date to be used for the
   *                     If-Modified-Since header if it is not null
   */
  public HttpClientGetImpl(URL url, HttpClient client, Date lastModified) {
    super(url, client);
    _lastModified = lastModified;
    connect();
  }

  /**
   * Build a Get object for making the request
   */
  protected void createMethod() {
    try {
      setMethod(new GetMethod(getURL().toString()));
    } catch (IllegalArgumentException e) { // to cope with invalid characters in the URL we just encode them.
      setMethod(new GetMethod(URLUtils.encode(getURL().toString())));
    }

    if (_lastModified != null) {
      getHttpMethod().addRequestHeader("If-Modified-Since", HttpUtils.DATE_FORMATTER.format(_lastModified));
      log.debug("Last modified header: " + HttpUtils.DATE_FORMATTER.format(_lastModified));
    }
  }

  /**
   * Retrieve the charset for the request
   *
   * @return the character set used for the resource
   */
  public String getCharset() {
    // for file and jar urls use the local file encoding
    if(getURL().getProtocol().equals("file")||getURL().getProtocol().equals("jar")){
      return System.getProperty("file.encoding");
    }else{
      return ((GetMethod) getHttpMethod()).getResponseCharSet();
    }
  }
}
