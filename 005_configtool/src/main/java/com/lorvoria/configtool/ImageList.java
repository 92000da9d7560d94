/*
 * Keeps an ordered list of Image objects and a separate list of UploadData entries, together with
 * upload base and href strings and two permission flags. Lookups by name scan from the front and
 * return the first match. clear empties the images and resets base and href but leaves the data
 * list and flags alone, while clearData empties only the data list.
 */
package com.lorvoria.configtool;

import java.util.Iterator;
import java.util.LinkedList;

public class ImageList {

  private LinkedList list;
  private LinkedList dataList = new LinkedList();
  private String base = "";
  private String href = "";
  private boolean bLocalAllowed = true;
  private boolean bURLAllowed = true;
  
  public ImageList() {
    list = new LinkedList();
  }

  public void setHTTPUpload(String b, String h) {
    base = b;
    href = h;
  }

  public String getBase() {
    return base;
  }
  public String getHref() {
    return href;
  }


  /**
   * The returned array is a new copy, but its Image objects are the same ones held in the list.
   */
  public Image[] getList () {
    Object[] obj = list.toArray();
    Image[] im = new Image[obj.length];
    for(int i=0; i < obj.length; i++)
      im[i] = (Image)obj[i];
    obj = null;
    return im;
  }
  /**
   * Duplicates are accepted; ImageDialog uses its inList flag to avoid adding an image twice.
   */
  public void add(Image l) {
    list.add(l);
  }
  public void remove(Image l) {
    // Image defines no equals, so this removes the first entry that is this exact object.
    list.remove(l);
  }

  /**
   * Scans in insertion order, returns the first image with an equal name, or null when none
   * matches; every stored name must be non-null.
   */
  public Image get(String imName) {
    Object[] obj = list.toArray();
    for(int i=0; i < obj.length; i++){
      Image temp = (Image)obj[i];
      if(temp.getName().equals(imName))
        return temp;
    }
    return null;
  }
  
  public void remove(String imWidthF, String imVSpaceF, String imTitleF, String imSrcF, String imNameF, 
                     String imhSpaceF, String imHeightF, String imDescF, String imBorderF, String imaltF, 
                     String imalignF) {
    // Loops over a snapshot array, so removing from the list inside the loop does not break the
    // iteration, and every image matching all eleven values is removed.
    Object[] obj = list.toArray();
    for(int i=0; i < obj.length; i++){
      Image temp = (Image)obj[i];
      if(temp.getWidth().equals(imWidthF) && temp.getVSpace().equals(imVSpaceF) &&
         temp.getTitle().equals(imTitleF) && temp.getSrc().equals(imSrcF) &&
         temp.getName().equals(imNameF) && temp.getHSpace().equals(imhSpaceF) &&
         temp.getHeight().equals(imHeightF) && temp.getDesc().equals(imDescF) &&
         temp.getBorder().equals(imBorderF)  && temp.getAlt().equals(imaltF)  &&
         temp.getAlign().equals(imalignF)) {
        list.remove(temp);
      }
        
    }
  }
  public void clear() {
    list.clear();
    this.base = "";
    this.href = "";
  }

  public void addData(UploadData data) {
    dataList.add(data);
  }

  /**
   * Returns the first entry whose name matches, or null when the list is empty or nothing matches.
   */
  public UploadData getData(String name) {
    Iterator i = dataList.iterator();
    while(i.hasNext()) {
      UploadData data = (UploadData) i.next();
      if(data.getName().equals(name)) {
        return data;
      }
    }
    return null;
  }

  public UploadData[] getDataList () {
    Object[] obj = dataList.toArray();
    UploadData[] im = new UploadData[obj.length];
    for(int i=0; i < obj.length; i++)
      im[i] = (UploadData)obj[i];
    obj = null;
    return im;
  }
        
        
  public void removeData(UploadData data) 
  {
    // Compare names first; only compare the data, which can be large,
    // when the names match.
    Iterator i = dataList.iterator();
    while(i.hasNext()) 
    {
      UploadData nextData = (UploadData) i.next();
      if(data.getName().equals(nextData.getName())) 
      {
        if(data.getData().equals(nextData.getData())) {
          i.remove();
          // Stops after the first match, so only one entry is removed even when several are equal.
          break;
        }
      }
    }
  }

  public void clearData() 
  {
    dataList.clear();
  }

  /**
   * Both flags start true and are not reset by clear.
   */
  public void setLocalAllowed(boolean allowed) 
  {
    bLocalAllowed = allowed;
  }
  public boolean getLocalAllowed() 
  {
    return bLocalAllowed;
  }

  public void setURLAllowed(boolean allowed) 
  {
    bURLAllowed = allowed;
  }
  public boolean getURLAllowed() 
  {
    return bURLAllowed;
  }



}
