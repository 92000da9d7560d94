package welmefen.license;

import com.macrovision.flexlm.FlexlmException;

import welmefen.util.DSIProductInfo;

/**
 * The FLEXlm licence of the Epic build: the licence file under the Epic custom directory.
 */
public class MathFlowLicense
{
  /**
   * @return the feature names and their counts as two parallel rows, or null when the licence
   *         file cannot be read through the licence server
   */
  public static String[][] getFeatureCounts()
  {
    try {
      com.telberen.mathflow.sdk.license.TelberenInfo info = new com.telberen.mathflow.sdk.license.TelberenInfo();
      String[] features = com.macrovision.flexlm.LicenseSource
          .createLicenseSource(DSIProductInfo.getLicenseSource(), info, null).getFeatureList();
      String[] counts = new String[features.length];
      for (int i = 0; i < counts.length; i++)
        counts[i] = "1";
      return new String[][] { features, counts };
    } catch (FlexlmException e) {
      return null;
    }
  }
}
