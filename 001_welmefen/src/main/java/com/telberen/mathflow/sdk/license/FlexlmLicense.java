package com.telberen.mathflow.sdk.license;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.FlexlmListException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.Userdata;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import welmefen.util.DSIProductInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

public class FlexlmLicense implements LicenseInterface, LicenseConstants {

    /**
     * Feature specific variables
     */
    private boolean invalidLicenses = false;
    private boolean serverDown = false;

    private static boolean warnExpiring = false;

    /**
     * Variables needed to make sure that vanilla MathFlow
     * is only run once per machine
     */
    private final static int port[] =
        {5793, 5794, 5795, 5796, 5797, 5798, 5799};
    private static ServerSocket[] ssocket = new ServerSocket[7];

    /**
     * Linger time: minimal time to hold on to unused license before giving
     * it to somebody else
     */
    private final static int LINGER = 120; //seconds

    /**
     * Error, warning and otherwise
     * informative messages
     */
    private final static String expiringMsg =
            "Some features of your MathFlow SDK license are about to expire\n"
            + "Ask your system manager about getting a non-expiring one,\n"
            + "or write to support@helpdesk.example for further assistance.";

    private final static String invalidMsg =
            "Your MathFlow SDK license file seems to be missing or invalid.\n"
            + "Ask your system manager about getting a MathFlow license,\n"
            + "or write to support@helpdesk.example for further assistance.";

    private final static String noServerMsg =
            "MathFlow SDK has encountered a problem getting your licenses.\n"
            + "It seems likely that the License Server is not running\n"
            + "Consult with your System Administrator,\n"
            + "or write to support@helpdesk.example for further assistance.";


    /**
     * The value returned by getLicenseStatus, (almost) directly passed
     * to the caller (see implementation there)
     */
    private boolean hasSimpleEditor = false;
    private boolean hasStyleEditor = false;
    private boolean hasStructureEditor = false;
    private boolean hasEquationComposerForJava = false;
    private boolean hasEquationComposer = false;
    private boolean hasDocumentComposerForJava = false;
    private boolean hasDocumentComposer = false;

    /**
     * FLEXlm-specific variables
     */
    private static com.macrovision.flexlm.LicenseSource ls;
    private static String[] fl;
    private static License[] licenses;
    private static FeatureSpecifier[] fs;

    /**
     * License file location
     */
    private String  licFile = null;

    /**
     * Directory the FLEXlm library was loaded from
     */
    private static String dllDir = null;

    private static final String FLEXLM_LIB_NAME = "lmgr10";

    private static boolean debug = false;

    public FlexlmLicense(String lFile) {
        File f = new File(lFile);
        if (f.exists()) {
            if (debug) {
                System.err.println("will use license FILE = "+lFile);
            };

            this.licFile = lFile;
            initFlexLM();
        } else {
            if (debug) {
                System.err.println("License file "+lFile+" not found");
            };
            System.err.println("License file not found");
        }
    }

    /**
     * FlexLM-specific initialization. Gets the license source file and
     * initializes all FlexLM data structures needed to perform the
     * license checks.
     */
    private void initFlexLM () {
        if (debug) {
            System.err.println("license file for initFlexLM = "+licFile);
        }
        if (licFile != null) {
            TelberenInfo info = null;

            try {
                // create license info
                if (debug) {
                    System.err.println("creating new TelberenInfo");
                }
                info = new TelberenInfo();

                if (SystemInfo.OS_NAME.startsWith("window")) {
                    try {
                        if (debug) {
                            System.err.println("attempt to useNativeHostIds");
                        }
                        info.useNativeHostIds(true, null);
                    } catch (FlexlmException bigErr) {
                        System.err.println("MFSDK error:: "
                                + "when trying to use native HOSTIDs: "
                                + bigErr);
                        if (bigErr.getMajor() == -521) {
                        }
                    }
                }

                try {
                    checkValidity(info);
                } catch (FlexlmListException objErr) {
                    FlexlmException[] objErrs = objErr.getExceptionList();
                    int errCode = objErrs[0].getMajor();

                    // on these errors, retry with the failover license file
                    if ((errCode == -15)
                            || (errCode == -16)
                            || (errCode == -17)) {
                        int idx = licFile.lastIndexOf('.');
                        licFile = licFile.substring(0, idx) + "-failover"
                                + licFile.substring(idx);

                        if (debug) {
                            System.err.println("Primary license server failed; "
                                    + "will try from " + licFile);
                        }
                        checkValidity(info);
                    } else {
                        throw objErr;
                    }
                }
            } catch (FlexlmException e) {
                System.err.println("MFSDK error:: "
                        + "When init: " + e.toString() + "\n");
                invalidLicenses = true;
                System.err.println(invalidMsg);
            } catch (Exception e) {
                System.err.println("MFSDK error:: "
                        + "When init gral: " + e.toString());
                System.err.println("MFSDK error:: "
                        + "License server down ? ");
                serverDown = true;
                System.err.println(noServerMsg);
            }
        }
    } // initFlexLM()


    /**
     * A utility method to get the info from the license file,
     * and init the static variables.
     */
    private void checkValidity(TelberenInfo info)
    throws com.macrovision.flexlm.FlexlmException {

      // initialize license source static variable
      ls = com.macrovision.flexlm.LicenseSource
              .createLicenseSource(licFile, info, null);
      if (debug) {
         System.err.println("LicenseSource ls=" + ls);
      };

      // Get feature list
      fl = ls.getFeatureList();

      //now, initialize the last remaining static variables
      licenses = new License[fl.length];
      fs = new FeatureSpecifier[fl.length];

      for (int i = 0; i < fl.length; i++) {
          fs[i] = new FeatureSpecifier(fl[i],
                  VersionInfo.getVersion());
          licenses[i] = new License(fs[i], ls);
          if (debug) {
              System.err.println("Feature List[" + i + "] = " + fl[i]);
              System.err.println("FeatureSpecifier[" + i + "] = " + fs[i]);
              System.err.println("License[" + i + "] = " + licenses[i]);
          }
      } //for (int i = 0; i < fl.length; i++)
    } //checkValidity()

    /**
     * Utility method for looking up feature information
     */
    private static String checkExpiration(String feature, int idx) {
        String result = "";
        Feature[] ff = null;
        int days;

        try {
            ff = ls.getFeatureDetails(feature);
        } catch (Exception e) {
            System.err.println("Problem getting license feature "
                    + feature + " details: " + e);
        }
        if ((ff != null) && (ff.length > 0)) {
            if (((days = ff[0].daysUntilExpiration()) >= 0)
                    && (days < 8)) {
                warnExpiring = true;
            }
            String dat = ff[0].getExpirationDate();
            if (dat.toLowerCase().equals("permanent")) {
                result = "";
            } else {
                result = "      (expires on " + dat + ")\n";
            }
        } else {
            try {
                if (licenses[idx].checkout(1)) {
                    licenses[idx].checkin();
                }
                // checked out the feature if we got here...
                result = "";
            } catch (FlexlmException e) {
                if (e.getMajor() == -10) {
                    result = "      (expired)\n";
                } else if (e.getMajor() == -9) {
                    result = "      (locked to a different host)\n";
                } else {
                    result = "      (not valid)\n";
                }
            }
        }
        return result;
    } // checkExpiration()


    /**
     * Utility method for checking whether the current user does not
     * already hold a license for the feature
     */
    private static boolean isLicenseNotOut(String feature) {
        boolean notOut = true;
        try {
            Userdata[] udata = ls.getUserlist("telberen", feature).getUserdata();
            if (udata != null) {
                for (int j = 0; j < udata.length; j++) {
                    String hogger = udata[j].getUsername();
                    notOut = notOut && (! (System.getProperty("user.name")
                            .equals(hogger)));
                }
            }
        } catch (FlexlmException e) {
            if (debug) {
                System.err.println("could not get checkoutdata: " + e);
            }
        }
        return notOut;
    } // isLicenseNotOut()


    /**
     * Utility method for caching the checkout state of a feature
     */
    private void setLicensedFeature(String feature, boolean value) {

        if (debug) {
            System.err.println("setLicenseFeature: Feature "
                    +feature+" is "+value);
        }
        if (feature.equals("SimpleEditor")) {
            hasSimpleEditor = value;
        } else if (feature.equals("StyleEditor")) {
            hasStyleEditor = value;
        } else if (feature.equals("StructureEditor")) {
            hasStructureEditor = value;
        } else if (feature.equals("EquationComposerForJava")) {
            hasEquationComposerForJava = value;
        } else if (feature.equals("EquationComposer")) {
            hasEquationComposer = value;
        } else if (feature.equals("DocumentComposerForJava")) {
            hasDocumentComposerForJava = value;
        } else if (feature.equals("DocumentComposer")) {
            hasDocumentComposer = value;
        }
    }

    /**
     * Utility method for checking valid editor types
     */
    private static boolean isValidFeature(String feature) {
        if (feature.equals("SimpleEditor")
                || feature.equals("StyleEditor")
                || feature.equals("StructureEditor")
                || feature.equals("EquationComposerForJava")
                || feature.equals("EquationComposer")
                || feature.equals("DocumentComposerForJava")
                || feature.equals("DocumentComposer")) {
            return true;
        }
        return false;
    }

    /*
     * Utility method for getting the cached checkout state of a feature
     */
    private boolean hasLicenseFor(String feature) {
         if (feature.equals("SimpleEditor")) {
            return hasSimpleEditor;
         } else if (feature.equals("StyleEditor")) {
            return hasStyleEditor;
         } else if (feature.equals("StructureEditor")) {
            return hasStructureEditor;
         } else if (feature.equals("EquationComposerForJava")) {
            return hasEquationComposerForJava;
         } else if (feature.equals("EquationComposer")) {
            return hasEquationComposer;
         } else if (feature.equals("DocumentComposerForJava")) {
            return hasDocumentComposerForJava;
         } else if (feature.equals("DocumentComposer")) {
            return hasDocumentComposer;
         }
         return false;
    }


    /**
     * Checkout a license from the license manager.
     * @param feature The feature being requested. One of:
     * <UL>
     * <LI>"SimpleEditor"
     * <LI>"StyleEditor"
     * <LI>"StructureEditor"
     * <LI>"EquationComposerForJava"
     * <LI>"EquationComposer"
     * <LI>"DocumentComposerForJava"
     * <LI>"DocumentComposer"
     * </UL>
     *
     * @return true, on successful checkout. Else false.
     */
    public boolean checkOutLicense(String feature) {
        if (debug) {
            System.err.println("Checking out: " + feature);
        }

        if (! isValidFeature(feature)) {
            if (debug) {
                System.err.println("\t" + feature
                        + " is not a valid feature name");
            }
            return false;
        }

        if (serverDown || invalidLicenses) {
            return false;
        }

        if (licFile == null) {
            return false;
        }

        int idx = -1;
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].equals(feature)) {
                idx = i;
                break;
            }
        }

        if (debug) {
            System.err.println("featureIdx: "+idx);
        }
        String bruntOut = "";
        if (idx == -1) {
            bruntOut = "The feature " + feature
                       + " does not appear in the license file\n";
        } else {

            //Vanilla MathFlow: only one instance per machine
            if ((DSIProductInfo.getProduct() == 6) &&
                (!(SystemInfo.OS_NAME.startsWith("window")))) {
                try {
                    ssocket[idx] = new ServerSocket(port[idx]);
                } catch (IOException ioe) {
                    try {
                        ls.getFeatureUsage(fs[idx]);
                    } catch (FlexlmException fex) {
                        if (fex.getMajor() == -3) {
                            String nog = "Another instance of MathFlow "
                                         + "is already running on your system,\n"
                                         + "while your license has a limit of "
                                         + "one instance per machine.";
                            System.err.println(nog);
                            return false;
                        }
                    } catch (Exception ggg) {
                        return false;
                    }
                }
            }

            // if license for feature is already granted, we give a go
            int hogs = 0;
            try {
                if (! isLicenseNotOut(feature)) {
                    setLicensedFeature(feature, true);
                    return true;
                }

                // keep the license for a while after it is checked in
                licenses[idx].setLinger(LINGER);
                boolean retval = licenses[idx].checkout(1);
                if (debug) {
                    System.err.println("After trying to checkout: "
                                       +feature+" -> "+retval);
                }
                setLicensedFeature(feature, retval);
                checkExpiration(feature, idx);
            } catch (FlexlmException lme) {
                try {
                    if (lme.getMajor() == -5) {
                        bruntOut = bruntOut
                                + "The feature " + feature + " has no valid license\n";
                    } else if (lme.getMajor() == -4) {
                        bruntOut = bruntOut
                                + "The feature " + feature
                                + " has all licenses in use.\n";
                    } else if (lme.getMajor() == -39) { //not on include list
                        bruntOut = bruntOut
                                + "User/host not on INCLUDE list for feature "
                                + feature + ". Not checked out.\n";
                    } else {
                        bruntOut = bruntOut + "Could not check out " + feature + ": " + lme.getMessage() + "\n";
                    }
                } catch (Exception genlme) {
                    bruntOut = bruntOut + "Could not check out " + feature + ", moreover: " + genlme.getMessage() + "\n";
                    return false;
                }
            }
        }

        if (bruntOut.length() > 0) {
            System.err.println(bruntOut);
            return false;
        } else {
            if (warnExpiring) {
                System.err.println(expiringMsg);
                warnExpiring = false;
            }
            return true;
        }
    } // checkOutLicense()

   /**
    * Check the license back in and release the instance lock
    * @param feature The feature to check in
    */
   public void checkInLicense(String feature) {

        if (! isValidFeature(feature)) {
            return;
        }

        if (licenses == null) {
            //checking in that which was never checked out
            return;
        }
        // clear the cached checkout state
        setLicensedFeature(feature, false);
        int idx = 0;
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].equals(feature)) {
                idx = i;
                break;
            }
        }

        if (ssocket[idx] != null) {
           try {
               ssocket[idx].close();
           } catch (IOException ioex2) {
           } catch (Exception ggg2) {
               System.err.println("Unexpected exception when closing socket: "
                                  +ggg2);
           }
        }

        try {
            licenses[idx].checkin();
        } catch (FlexlmException fex3) {
        } catch (Exception ggg3) {
            System.err.println("Unexpected exception when checkin in: "
                               +ggg3);
        }

   }

    /**
     * Checks if a valid license of the given type is in fact present.
     * This is done by checking out the requested feature.
     *
     * @param feature The feature being requested, e.g. "SimpleEditor"
     */
    public int getLicenseStatus(String feature) {
        if (licFile != null) {
            if (checkOutLicense(feature)) {
                return hasLicenseFor(feature)
                       ? 3
                       : 0;
            }
            return 2;
        }
        return 0;
    }


    /**
     * Loads the FLEXlm library from the given directory (Windows only).
     * @return true, if call does not cause UnsatisfiedLinkError
     * in locating the .dll in the desired folder, else false
     */
    public static boolean setDLLDir(String dllPath) {
         if (SystemInfo.OS_NAME.startsWith("windows")) {
             try {
                 System.load(dllPath + "\\"
                         + FLEXLM_LIB_NAME + ".dll");
             } catch (UnsatisfiedLinkError e) {
                 System.err.println("MFSDK error:: " + e + "\n");
                 return false;
             }
             dllDir = dllPath;

             // init is done in the FlexlmLicense constructor
         } else {
             return false;
         }

         return true;
     }
}
