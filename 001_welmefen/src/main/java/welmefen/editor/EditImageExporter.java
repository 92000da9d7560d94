package welmefen.editor;

import java.awt.Color;

/**
 * A window that exports its equation as an image, with the image and image tag options.
 * With defaultValue true the getters give the default rather than the current option.
 */
public interface EditImageExporter
{
  public Color getSchemeColor();
  public Color getSchemeColorDark();
  public String getImageType(boolean defaultValue);
  public String getImageBase(boolean defaultValue);
  public boolean getScreenPreserved(boolean defaultValue);
  public String getImageWidth(boolean defaultValue);
  public String getImageHeight(boolean defaultValue);
  public String getImageURL(boolean defaultValue);
  public String getImageName();
  public void setImageOptions(String imageType, String imageBase, boolean screenPreserved);
  public void setImageTagOptions(String imageWidth, String imageHeight, String imageURL);
  public void eqCopyAsImage();
  public void eqSaveAsImage();
}
