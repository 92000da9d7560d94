/*
 * Holds the product name, version and release in static fields shared by the whole process, set
 * directly or by the per-product presets and joined by getProductAndVersion for display.
 */
package welmefen.util;

import welmefen.constants.InfoConstants;

/**
 *  Stores static product and version information.
 */
public class VersionInfo
  implements InfoConstants
{
  /**
   * All three fields are empty until a setter or preset runs, so getProductAndVersion then returns
   * a single space.
   */
  private static String productName = "";
  private static String productVersion = "";
  private static String releaseVersion = "";
 
  public static String getProduct()
  {
	return productName;
  }
  
  public static void setProduct(String n)
  {
    productName = n;
  }
      
  public static String getVersion()
  {
	return productVersion;
  }
    
  public static void setVersion(String v)
  {
    productVersion = v;
  }
    
  public static String getRelease()
  {
    return releaseVersion;
  }
  
  public static void setRelease(String r)
  {
    releaseVersion = r;
  }
 
  public static String getProductAndVersion()
  {
      // Version and release are joined without a separator: MathFlow, 1.9 and b give MathFlow
      // 1.9b, and the WebEQ preset gives WebEQ 3.7.2.
      StringBuffer buff = new StringBuffer();
      buff.append(getProduct());
      buff.append(" ");
      buff.append(getVersion());
      buff.append(getRelease());
      return buff.toString();
  }
      
 /**
  * Each preset overwrites all three fields, so the preset called last decides what
  * getProductAndVersion returns.
  */
 public static void setMFEpicVersionInfo(int i)
  {
   
   setProduct("MathFlow");
   setVersion("1.9");
   setRelease("b");
       
  }
 
 public static void setMFXMetaLVersionInfo(int i)
  {
   
   setProduct("MathFlow");
   setVersion("1.9");
   setRelease("b");
       
  }

  public static void setMFXppVersionInfo(int i)
  {
   
   setProduct("MathFlow");
   setVersion("1.9");
   setRelease("b");
       
  }

  public static void setWebEQVersionInfo(int i)
  {
   
    setProduct("WebEQ");
    setVersion("3.7");
    setRelease(".2");
    
  }

  public static void setMFSDKVersionInfo(int i)
  {
   setProduct("MathFlow SDK");
   setVersion("1.9");
   setRelease("b");
  }
  
  public static boolean getEvaluationFlag()
  {
	  return false;
  }
}
