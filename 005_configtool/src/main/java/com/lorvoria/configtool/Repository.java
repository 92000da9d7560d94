/*
 * Value object for one repository: a name, three path strings and flags for use with hyperlinks
 * and with images. It converts to and from a six-element Object[] in the order name, baseDir,
 * defaultDir, relPath, hyperlinks, images.
 */
package com.lorvoria.configtool;

public class Repository {
  private String baseURL;
  private String baseDir;
  private String defaultDir;
  private String relPath;
  private String name;
  private boolean hyperlinks;
  private boolean images;

  public Repository(String name, String baseDir, String defaultDir, String relPath, boolean hyperlinks, boolean images) {
    this.name = name;
    this.baseDir = baseDir;
    this.defaultDir = defaultDir;
    this.relPath = relPath;
    this.hyperlinks = hyperlinks;
    this.images = images;
  }

  /**
   * Each element is read through toString, so a null element throws; a flag is true only when its
   * text equals "true" ignoring case, e.g. Boolean.TRUE or "TRUE", and anything else gives false.
   */
  public Repository(Object[] obj) {
    this.name = obj[0].toString();
    this.baseDir = obj[1].toString();
    this.defaultDir = obj[2].toString();
    this.relPath = obj[3].toString();
    this.hyperlinks = obj[4].toString().equalsIgnoreCase("true");
    this.images = obj[5].toString().equalsIgnoreCase("true");
  }

  public Object[] getElements() {
    Object[] els = {name, baseDir, defaultDir, relPath, new Boolean(hyperlinks), new Boolean(images)};
    return els;
  }

  public boolean getHyperlinks() {
    return hyperlinks;
  }

  public void setHyperlinks(boolean h) {
    hyperlinks = h;
  }

  public boolean getImages() {
    return images;
  }

  public void setImages(boolean i) {
    images = i;
  }

  public String getName() {
    return name;
  }

  public String getBaseDir() {
    return baseDir;
  }

  public String getDefaultDir() {
    return defaultDir;
  }

  public String getRelPath() {
    return relPath;
  }

  /**
   * Only the name and the three paths are compared, never the flags, which lets Repositories.add
   * find an entry that differs only in flags and merge the two.
   */
  public boolean equals(Object o) {
    if (o instanceof Repository) {
      Repository r = (Repository)o;
      return String.valueOf(this.getName()).equals(r.getName()) &&
              String.valueOf(this.getBaseDir()).equals(r.getBaseDir()) &&
              String.valueOf(this.getDefaultDir()).equals(r.getDefaultDir()) &&
              String.valueOf(this.getRelPath()).equals(r.getRelPath());
    }
    return false;
  }
}
