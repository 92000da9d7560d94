package com.lorvoria.editlive.java2.http;

import java.net.URL;

/**
 * This class contains meta informaiton about items that have been
 * stored in the cache of the HttpClient
 */
public class CachedItem {

  private Object data;
  private URL contentUrl;

  /**
   * Constructor for instantiating a CachedItem object
   *
   * @param data the data that should be stored in the cache
   * @param contentUrl the URL associated with the data
   */
  public CachedItem(Object data, URL contentUrl) {
    this.data = data;
    this.contentUrl = contentUrl;
  }

  /**
   * Returns the data stored in the item
   * 
   * @return the data stored in the item
   */
  public Object getData(){
    return data;
  }

  /**
   * Returns that URL associated with the current data
   * 
   * @return URL the URL associated with the current data
   */
  public URL getUrl(){
    return contentUrl;
  }
}
