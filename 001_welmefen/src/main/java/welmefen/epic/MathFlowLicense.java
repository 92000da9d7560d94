/*
 * Routes every license query, check-out and check-in through one shared
 * welmefen.license.MathFlowLicense instance. Its static block names the features and the license
 * file and picks a host-ID program by OS name before any method can run. Each static method is
 * then a one-line delegation to that instance.
 */
package welmefen.epic;

import welmefen.util.DSIProductInfo;
import welmefen.util.SystemInfo;

/**
 * A wrapper class around welmefen.license.MathFlowLicense
 **/
public class MathFlowLicense 
{
    /**
     * Obtained once at class load and shared by all callers in the JVM.
     */
    private static welmefen.license.MathFlowLicense mfinstance =
        welmefen.license.MathFlowLicense.getInstance();

    static
    {
        mfinstance.setEditorFeature("Editor");
        mfinstance.setDraftFeature("DraftComposition");
        mfinstance.setEPSFeature("EPScomposition");
        mfinstance.setMPFeature("HTMLcomposition");
        mfinstance.setExchangeFeature("WordExchange");
        mfinstance.setExpectedLicenseFile(DSIProductInfo.getEpicCustomDir() +
                                          "/lib/mathflow/telberen.lic");
        // Any OS name not starting with windows gets the other host-ID binary under resources.
        if (SystemInfo.OS_NAME.startsWith("windows"))
        {
            mfinstance.setLMHostIDExec(DSIProductInfo.getEpicCustomDir() +
                                       "\\lib\\mathflow\\resources\\windows\\lmhostid.exe"
                                       );
        }
        else
        {
            mfinstance.setLMHostIDExec(DSIProductInfo.getEpicCustomDir() +
                                       "/lib/mathflow/resources/sun4_u5/lmhostid");
        }
    }

    static public welmefen.license.MathFlowLicense getInstance()
    {
        return mfinstance;
    }

    static public boolean hasEditor()
    {
        return mfinstance.hasEditor();
    }
    static public boolean hasDraft()
    {
        return mfinstance.hasDraft();
    }
    static public boolean hasImage()
    {
        return mfinstance.hasImage();
    }
    static public boolean hasEPS()
    {
        return mfinstance.hasEPS();
    }
    static public boolean hasMP()
    {
        return mfinstance.hasMP();
    }
    static public boolean hasImport()
    {
        return mfinstance.hasImport();
    }
    /**
     * Returns the instance's cookie; MathFlowJDialog compares it with OUT_COOKIE before enabling
     * the editor.
     */
    static public int getCookie()
    {
        return mfinstance.getCookie();
    }
    static public String getHostID()
    {
        return mfinstance.getHostID();
    }
    static public String reportStatus()
    {
        return mfinstance.reportStatus();
    }
    static public void checkOutLicense(String brand)
    {
        mfinstance.checkOutLicense(brand);
    }
    static public void checkInLicense(String brand)
    {
        mfinstance.checkInLicense(brand);
    }
}
