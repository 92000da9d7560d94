package welmefen.license;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.macrovision.flexlm.FlexlmException;
import com.telberen.mathflow.sdk.license.FlexlmLicense;
import com.telberen.mathflow.sdk.license.TelberenInfo;

import welmefen.util.DSIProductInfo;

/**
 * The FLEXlm licence of the XML-editor build: which feature names stand for the editor,
 * the draft, EPS and HTML composition and the Word exchange, where the licence file is,
 * and the lmhostid program that tells the host id. A feature counts as licensed only
 * when the licence server grants its check-out.
 */
public class MathFlowLicense
{
  /** Handed out, through getCookie, once a feature was granted. */
  private static final int OUT_COOKIE = 870249;

  private static MathFlowLicense instance;

  private String editorFeature;
  private String draftFeature;
  private String epsFeature;
  private String mpFeature;
  private String exchangeFeature;
  private String licenseFile = "";
  private String hostIdExec;
  private FlexlmLicense license;
  private int cookie = 0;

  public static synchronized MathFlowLicense getInstance()
  {
    if (instance == null)
      instance = new MathFlowLicense();
    return instance;
  }

  public void setEditorFeature(String f) { editorFeature = f; }
  public void setDraftFeature(String f) { draftFeature = f; }
  public void setEPSFeature(String f) { epsFeature = f; }
  public void setMPFeature(String f) { mpFeature = f; }
  public void setExchangeFeature(String f) { exchangeFeature = f; }
  public void setExpectedLicenseFile(String file) { licenseFile = file; }
  public void setLMHostIDExec(String exec) { hostIdExec = exec; }

  private FlexlmLicense license()
  {
    if (license == null)
      license = new FlexlmLicense(licenseFile);
    return license;
  }

  private boolean has(String feature)
  {
    boolean granted = feature != null && license().getLicenseStatus(feature) == 3;
    if (granted)
      cookie = OUT_COOKIE;
    return granted;
  }

  public boolean hasEditor() { return has(editorFeature); }
  public boolean hasDraft() { return has(draftFeature); }
  public boolean hasEPS() { return has(epsFeature); }
  public boolean hasMP() { return has(mpFeature); }
  /** Images are made by the HTML composition feature. */
  public boolean hasImage() { return has(mpFeature); }
  public boolean hasImport() { return has(exchangeFeature); }

  public int getCookie()
  {
    return cookie;
  }

  public void checkOutLicense(String feature)
  {
    license().checkOutLicense(feature);
  }

  public void checkInLicense(String feature)
  {
    license().checkInLicense(feature);
  }

  /** @return the host id that lmhostid prints, or null when it cannot be run */
  public String getHostID()
  {
    if (hostIdExec == null)
      return null;
    try {
      Process p = Runtime.getRuntime().exec(new String[] { hostIdExec, "-n" });
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = in.readLine();
      in.close();
      return line == null ? null : line.trim();
    } catch (Exception e) {
      return null;
    }
  }

  /** @return one line per feature: its name and whether it is licensed */
  public String reportStatus()
  {
    String[] names = { editorFeature, draftFeature, epsFeature, mpFeature, exchangeFeature };
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < names.length; i++)
      if (names[i] != null)
        b.append(names[i]).append('\t').append(has(names[i]) ? "licensed" : "not licensed").append('\n');
    return b.toString();
  }

  /**
   * @return the feature names and their counts as two parallel rows, or null when the licence
   *         file cannot be read through the licence server
   */
  public static String[][] getFeatureCounts()
  {
    try {
      String[] features = com.macrovision.flexlm.LicenseSource
          .createLicenseSource(DSIProductInfo.getLicenseSource(), new TelberenInfo(), null).getFeatureList();
      String[] counts = new String[features.length];
      for (int i = 0; i < counts.length; i++)
        counts[i] = "1";
      return new String[][] { features, counts };
    } catch (FlexlmException e) {
      return null;
    }
  }
}
