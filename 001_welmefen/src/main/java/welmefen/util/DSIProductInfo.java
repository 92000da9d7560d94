package welmefen.util;

/**
 * Which product of the family is running (WebEQ, MathFlow for Epic, MathFlow SDK, ...),
 * and the settings that depend on it.
 */
public class DSIProductInfo
{
  public static final int WEBEQ = 1;
  public static final int MATHFLOW_EPIC = 3;
  public static final int MATHFLOW_SDK = 6;

  private static int product = -1;
  private static String epicCustomDir = "";
  private static float epicVersion = 0f;
  private static String charMapFile = "";

  /**
   * Registers the running product and sets the matching name and version in VersionInfo.
   */
  public static void setVersionInfo(int p, int i)
  {
    product = p;
    switch (p) {
      case WEBEQ:
        VersionInfo.setWebEQVersionInfo(i);
        break;
      case MATHFLOW_EPIC:
        VersionInfo.setMFEpicVersionInfo(i);
        break;
      default:
        VersionInfo.setMFSDKVersionInfo(i);
    }
  }

  /**
   * @return the product set by setVersionInfo, or -1 while none is set
   */
  public static int getProduct()
  {
    return product;
  }

  public static boolean isMathFlowProduct()
  {
    return product > WEBEQ;
  }

  /**
   * The ACS features (save prompt on close, Ctrl+W) are not part of this build.
   */
  public static boolean isACSFeaturesEnabled()
  {
    return false;
  }

  /**
   * Equations are rendered by Java, not by a native renderer of the host.
   */
  public static boolean isJavaRendering()
  {
    return true;
  }

  /**
   * @return the attribute of the image element that names the image file
   */
  public static String getImageFileAttr()
  {
    return product == MATHFLOW_EPIC ? "entityref" : "src";
  }

  public static String getEpicCustomDir()
  {
    return epicCustomDir;
  }

  public static void setEpicCustomDir(String dir)
  {
    epicCustomDir = dir;
  }

  public static float getEpicVersion()
  {
    return epicVersion;
  }

  public static String getCharMapFile()
  {
    return charMapFile;
  }

  /**
   * @return the licence file of the Epic build
   */
  public static String getLicenseSource()
  {
    return getEpicCustomDir() + "/lib/mathflow/telberen.lic";
  }
}
