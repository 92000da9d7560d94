/*
 * A plain holder of eleven string attributes of an image: name, description, source URL, title,
 * width, height, horizontal and vertical spacing, border, alt text and alignment. Values are
 * stored as given, without parsing or checks.
 */
package com.lorvoria.configtool;

public class Image {
  private String width = null;
  private String vspace = null;
  private String title = null;
  private String src = null;
  private String name = null;
  private String hspace = null;
  private String height = null;
  private String description = null;
  private String border = null;
  private String alt = null;
  private String align = null;

  /**
   * Arguments come in this fixed order: width, vspace, title, src, name, hspace, height,
   * description, border, alt, align. The order matches the parameters of ImageList.remove, and
   * null arguments are stored unchanged.
   */
  public Image(String w, String v, String t, String s, String n, 
               String h, String hh, String d, String b, String a, 
               String ali) {
    width = w;
    vspace = v;
    title = t;
    src = s;
    name = n;
    hspace = h;
    height = hh;
    description = d;
    border = b;
    alt = a;
    align = ali;
  }
  /**
   * Every field starts as an empty string, so the equals-based comparisons in ImageList can call
   * methods on each field without a null check.
   */
  public Image() {
    width = "";
    vspace = "";
    title = "";
    src = "";
    name = "";
    hspace = "";
    height = "";
    description = "";
    border = "";
    alt = "";
    align = "";
  }
  public String getWidth() {
    return width;
  }
  public void setWidth(String w) {
    width = w;
  }

  public String getVSpace() {
    return vspace;
  }
  public void setVSpace(String v) {
    vspace = v;
  }
  public String getTitle() {
    return title;
  }
  public void setTitle(String t) {
    title = t;
  }

  public String getSrc() {
    return src;
  }
  public void setSrc(String s) {
    src = s;
  }

  public String getName() {
    return name;
  }
  public void setName(String n) {
    name = n;
  }

  public String getHSpace() {
    return hspace;
  }
  public void setHSpace(String h) {
    hspace = h;
  }

  public String getHeight() {
    return height;
  }
  public void setHeight(String h) {
    height = h;
  }

  /**
   * The description field is exposed under the Desc name, which is the name the dialogs and the
   * table model call.
   */
  public String getDesc() {
    return description;
  }
  public void setDesc(String d) {
    description = d;
  }

  public String getBorder() {
    return border;
  }
  public void setBorder(String b) {
    border = b;
  }

  public String getAlign() {
    return align;
  }
  public void setAlign(String a) {
    align = a;
  }

  public String getAlt() {
    return alt;
  }
  public void setAlt(String a) {
    alt = a;
  }
}
