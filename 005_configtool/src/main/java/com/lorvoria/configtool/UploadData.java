package com.lorvoria.configtool;

/**
 * One name and data pair sent along with an HTTP image upload.
 */
public class UploadData {

  private String name;
  private String data;

  public UploadData() {
    this("", "");
  }

  public UploadData(String name, String data) {
    this.name = name;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public void setName(String n) {
    name = n;
  }

  public String getData() {
    return data;
  }

  public void setData(String d) {
    data = d;
  }
}
