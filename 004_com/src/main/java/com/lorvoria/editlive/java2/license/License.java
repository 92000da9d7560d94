/*
 * Holds a domain's license details, filled either from explicit values or from a Hashtable of
 * string attributes. The key's leading characters classify it as a watermark or timed license.
 * Timed licenses use TimedDomainParser on the domain to count the days left. Enterprise Edition
 * access comes from the licensed flag, or else from a 30-day trial checked through RegistryUtils
 * and the editor registry. Trial notices appear as dialogs, or are stored in UIUtils.message when
 * testing mode is on.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.registry.RegistryUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.registry.Registry;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * License details for a domain.
 */
@SuppressWarnings({"MagicNumber"})
public class License {
    private String _accountID;
    private String _organization;
    // Defaults to empty so the Hashtable constructor leaves a usable value when the map has no
    // such key; the six-argument constructor replaces it with whatever it is given.
    private String _domain = "";
    private String _key = "";
    private String _activationURL;
    private boolean _forcedActivation;
    private boolean _allowMathML;
    private String _version;
    private boolean _includesEnterpriseEdition;
    // -1 means no warning period, and showTimedExpiryWarning then always returns false.
    private int _warningPeriod = -1;
    /* Enterprise Edition product pack license key attribute, associated with a 30 day timed trial */
    private static final String ENTERPRISE_EDITION_TRIAL_PROPERTY="ProdPack6.0";

    private static final Log log = LogFactory.getLog(License.class);

    /**
     *
     * @param accountid the account id
     * @param activationurl the activation URL
     * @param domain the domain for which this license is valid
     * @param forceActivation true if activation is forced
     * @param key the product key
     * @param organization the organization name
     */
    public License(String accountid, String activationurl, String domain, boolean forceActivation, String key, String organization) {
        _accountID = accountid;
        _activationURL = activationurl;
        _domain = domain;
        _forcedActivation = forceActivation;
        _key = key;
        _organization = organization;
    }

    // Keys are matched case-insensitively and unknown keys are ignored. If the map holds two
    // spellings of one key, such as "Domain" and "domain", the last one enumerated wins, and
    // Hashtable gives no fixed order. Every value is cast to String.
    public License(Hashtable license) {

        Enumeration eLicense = license.keys();
        while (eLicense.hasMoreElements()) {
            String sKey = (String) eLicense.nextElement();

            if (sKey.equalsIgnoreCase("domain")) {
                _domain = (String) license.get(sKey);
            } else if (sKey.equalsIgnoreCase("activationURL")) {
                _activationURL = (String) license.get(sKey);
            } else if (sKey.equalsIgnoreCase("licensee")) {
                _organization = (String) license.get(sKey);
            } else if (sKey.equalsIgnoreCase("forceActive")) {
                _forcedActivation = "true".equalsIgnoreCase((String) license.get(sKey));
            } else if (sKey.equalsIgnoreCase("accountID")) {
                _accountID = (String) license.get(sKey);
            } else if (sKey.equalsIgnoreCase("key")) {
                // Trimmed so the prefix checks in isWatermarkLicense and isTimedLicense see the
                // first real character, e.g. " 8AB" becomes "8AB".
                _key = ((String) license.get(sKey)).trim();
            } else if (sKey.equalsIgnoreCase("eqeditor")) {
                _allowMathML = "true".equalsIgnoreCase((String) license.get(sKey));
            } else if (sKey.equalsIgnoreCase("productivityPack") || sKey.equalsIgnoreCase("enterpriseEdition")) {
                _includesEnterpriseEdition = "true".equalsIgnoreCase((String) license.get(sKey));
            }else if (sKey.equalsIgnoreCase("timedWarningPeriod")) {
                try {
                    // A non-numeric value such as "ten" leaves the period at -1.
                    _warningPeriod = Integer.parseInt((String) license.get(sKey));
                } catch (NumberFormatException e) {
                    log.warn("Unable to parse trial warning period, warning message will not be shown");
                }
            }
        }

    }

    // Matches any casing, e.g. "LocalHost" gives true.
    public boolean isLocalHostLicense() {
        return _domain.equalsIgnoreCase("localhost");
    }

    public String getAccountID() {
        return _accountID;
    }

    public String getActivationURL() {
        return _activationURL;
    }

    public String getDomain() {
        return _domain;
    }

    public String getKey() {
        return _key;
    }

    public String getOrganization() {
        return _organization;
    }

    public boolean isActivationForced() {
        return _forcedActivation;
    }

    public boolean allowsMathML() {
        return _allowMathML;
    }

    /**
     * Overrides the license setting for MathML.
     */
    void setAllowsMathML(boolean allowMathML) {
        _allowMathML = allowMathML;
    }

    /**
     * A watermark license has a key starting with 8.
     * @return The status
     */
    public boolean isWatermarkLicense() {
        String key = getKey();
        // An empty key gives false instead of failing on charAt(0).
        return key.length() > 0 && key.charAt(0) == '8';
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public void setIncludesEnterpriseEdition(boolean includesEnterpriseEdition) {
        _includesEnterpriseEdition = includesEnterpriseEdition;
    }

	public boolean isLicensedForEnterpriseEdition() {
		return _includesEnterpriseEdition;
	}

    public boolean includesEnterpriseEdition(boolean startTrial) {
        // A licensed flag returns straight away, without a registry lookup or a dialog.
        if (_includesEnterpriseEdition) {
            return _includesEnterpriseEdition;
        }
        try {
            // Read before the availability call, so the notice below reflects the registry as it
            // stood before that call.
            boolean hasTrial = hasEnterpriseEditionTrialStarted();
            boolean isProductivtyPackTrialAvailable = RegistryUtils.is30DayTrialAvailable(
                    ENTERPRISE_EDITION_TRIAL_PROPERTY, getDomain(), startTrial);
            if (isProductivtyPackTrialAvailable && !hasTrial) {
                // Testing mode records the message text instead of opening a modal dialog.
                if (UIUtils.testingMode) {
                    UIUtils.message = Languages.getString(1537);
                } else {
                    JOptionPane.showMessageDialog(null, Languages.getString(1537),
                            Languages.getString(1536), JOptionPane.WARNING_MESSAGE);
                }
            }
            // Only a caller that asked to start the trial gets the error when no trial is
            // available.
            if (startTrial && !isProductivtyPackTrialAvailable) {
                 if (UIUtils.testingMode) {
                    UIUtils.message = Languages.getString(1527);
                 } else {
                    JOptionPane.showMessageDialog(null, Languages.getString(1527),
                            Languages.getString(1536), JOptionPane.ERROR_MESSAGE);
                 }
            }
            // Trial availability stands in for the licensed flag, which is known to be false here.
            return isProductivtyPackTrialAvailable;

        } catch (Exception e) {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        // Reached only after an exception; the flag is false at this point, so access is denied.
        return _includesEnterpriseEdition;
    }

    /**
     * Returns an XML version of this license.
     * @return an XML version of the license
     */
    public String toString() {
        // Computing the enterpriseEdition attribute calls includesEnterpriseEdition(false), so
        // this may query the registry and show the trial notice dialog. The attribute reports
        // trial access, not just the licensed flag.
        return "<license" +
                " accountID=\"" + getAccountID() + "\"" +
                " activationURL=\"" + getActivationURL() + "\"" +
                " domain=\"" + getDomain() + "\"" +
                " forceActive=\"" + isActivationForced() + "\"" +
                " key=\"" + getKey() + "\"" +
                " licensee=\"" + getOrganization() + "\"" +
                " eqEditor=\"" + allowsMathML() + "\"" +
                " enterpriseEdition=\"" + includesEnterpriseEdition(false) + "\"" +
                " />";
    }

    /**
     * Uses the Registry APIs to check if there is a product properties key 
     * associated with Enterprise Edition 30 Day timed Trials for this
     * domain.
     * @return True if the key exists
     */
    public boolean hasEnterpriseEditionTrialStarted() {
        try {
            // The entry name joins the property and the domain, e.g. domain "example.com" gives
            // "ProdPack6.0-example.com".
            String trialType = ENTERPRISE_EDITION_TRIAL_PROPERTY + "-" + getDomain();
            Registry registry = EditorCommandHandler.getRegistry();
            // Any failure in the registry lookup falls through to false.
            return registry.contains(trialType);

        } catch (Exception e) {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        return false;
    }

    public boolean isTimedLicense() {
        // Upper-casing lets a key starting "4b" match "4B"; keys starting "9" or "09" also count
        // as timed.
        String key = getKey().toUpperCase();
        return key.startsWith("9") || key.startsWith("4B") || key.startsWith("09"); 
    }

    int getTimedWarningPeriod() {
        return _warningPeriod;
    }

    public void setTimedLicenseWarningPeriod(int days) {
        _warningPeriod = days;
    }

    public boolean showTimedExpiryWarning() {
        if (isTimedLicense()) {
            // Compares the days left with the period: with a period of 14, 10 days left gives true
            // and 20 gives false.
            if (_warningPeriod > -1) {
                TimedDomainParser timedDomain = new TimedDomainParser(_domain);
                int daysLeft = timedDomain.getDaysLeft();
                return daysLeft <= _warningPeriod;
            }
        }
        return false;
    }

    public int getTimedLicenseDaysRemaining() {
        // The domain is parsed again on every call.
        TimedDomainParser timedDomain = new TimedDomainParser(_domain);
        return timedDomain.getDaysLeft();
    }

}
