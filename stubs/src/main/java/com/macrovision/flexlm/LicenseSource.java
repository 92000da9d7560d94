/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class LicenseSource {
    private LicenseSource() {
    }

    /** No licence server or signed licence file can be checked here, so this always fails. */
    public static LicenseSource createLicenseSource(String file, VendorInfo info, Object options) throws FlexlmException {
        throw new FlexlmListException(new FlexlmException[] {
            new FlexlmException("Cannot connect to license server system for " + file, FlexlmConstants.LM_NOSERVER) });
    }

    public String[] getFeatureList() {
        return new String[0];
    }

    public Feature[] getFeatureDetails(String feature) throws FlexlmException {
        return new Feature[0];
    }

    public Userlist getUserlist(String vendor, String feature) throws FlexlmException {
        throw new FlexlmException("No such feature exists", -5);
    }

    public void getFeatureUsage(FeatureSpecifier fs) throws FlexlmException {
        throw new FlexlmException("No such feature exists", -5);
    }

    /** The user list of a feature. */
    public static class Userlist {
        public Userdata[] getUserdata() {
            return new Userdata[0];
        }
    }
}
