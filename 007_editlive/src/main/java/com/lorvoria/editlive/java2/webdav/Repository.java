/*
 * Holds the settings of one repository, all set once in the constructor with no setters. getUrl
 * builds a new URL on each call by resolving the relative path against the base URL. toString
 * returns the label, so list and combo widgets show that label.
 */
package com.lorvoria.editlive.java2.webdav;

import java.net.MalformedURLException;
import java.net.URL;

public class Repository {
  private URL baseUrl;
  private String relativePath;
  private String label;
  private String type;
  private String extension;
  private boolean directory;
  private String contentType;
  private String description;
  private String parentUrl;

  public Repository(
    URL url,
    String path,
    String repositoryLabel,
    String repositoryType,
    String ext,
    boolean dir,
    String contType,
    String desc,
    String parUrl) {

    baseUrl = url;
    relativePath = path;
    label = repositoryLabel;
    type = repositoryType;
    extension = ext;
    directory = dir;
    contentType = contType;
    description = desc;
    parentUrl = parUrl;
  }

  /**
   * Returns the base URL (without path info) for the store.
   */
  public URL getBaseUrl() {
    return baseUrl;
  }

  /**
   * Returns the full URL, resolving the relative path against the base URL.
   */
  public URL getUrl() throws MalformedURLException {
    return new URL(baseUrl, relativePath);
  }

  public String getLabel() {
    return label;
  }

  public String getType() {
    return type;
  }

  public String getExtension() {
    return extension;
  }

  public boolean isDirectory() {
    return directory;
  }

  public String toString() {
    return getLabel();
  }
}
