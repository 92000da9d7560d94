/*
 * Holds the fields of a license key, filled either from explicit values or from a name/value map
 * matched ignoring case, and answers questions about them. The key's first characters classify it.
 * A leading 8 marks a demo key, and 9, 4B or 09 mark the kinds that ServerRegister sends through
 * an expiry check. Enterprise access comes from the stored flag, or else from a TrialPeriod check
 * on the domain that can show Swing dialogs. describeTrialStatus builds a trial or expiry notice
 * from TrialPeriod or TimedLicense, and falls back to a string supplied by the caller.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.trial.TrialPeriod;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Represents the contents of a license key.
 *
 */
public class License {
	private String accountId;
	private String activationUrl;
	private String domain = "";
    private boolean forceActive;
	/**
	 * Defaults to empty so that isDemoKey and isUnlimitedKey can test the key's first characters
	 * when the map has no key entry.
	 */
	private String key = "";
	private String licensee; // company name
    /**
     * True if the Equation Editor is authorized by this license.
     */
    private boolean eqEditor;

	/**
	 * Create a license from the given variables.
	 * @param accountID Account ID, can be null.
	 * @param activationURL Activation URL, can be null.
	 * @param domain Allowed domain for this license.
	 * @param key  Key code.
	 * @param licensee Name of the client to whom this license is issued.
	 */
    public License(String accountID, String activationURL, String domain,
            String key, String licensee) {
        this.accountId = accountID;
        this.activationUrl = activationURL;
        this.domain = domain;
        // This constructor always leaves forceActive false, and leaves eqEditor, enterpriseEdition
        // and timedWarningPeriod at their field defaults.
        this.forceActive = false;
        this.key = key;
        this.licensee = licensee;
    }

    /**
     * Field initializers run first, so any field without a matching entry keeps its default. Names
     * are matched ignoring case, and unknown names are skipped. Both productivityPack and
     * enterpriseEdition set the same flag, so whichever the map yields last wins:
     * productivityPack=true followed by enterpriseEdition=false leaves it false.
     */
    public License(final Map<String,String> kvps) {
        for (final Map.Entry<String,String> kvp : kvps.entrySet()) {
            final String key = kvp.getKey();
            if ("domain".equalsIgnoreCase(key)) {
                domain = kvp.getValue();
            } else if ("activationURL".equalsIgnoreCase(key)) {
                activationUrl = kvp.getValue();
            } else if ("licensee".equalsIgnoreCase(key)) {
                licensee = kvp.getValue();
            } else if ("forceActive".equalsIgnoreCase(key)) {
                // Any value other than true, in any letter case, gives false.
                forceActive = "true".equalsIgnoreCase(kvp.getValue());
            } else if ("accountID".equalsIgnoreCase(key)) {
                accountId = kvp.getValue();
            } else if ("key".equalsIgnoreCase(key)) {
                // Trimmed so that leading spaces don't shift the prefix characters tested by
                // isDemoKey and isUnlimitedKey.
                this.key = kvp.getValue().trim();
            } else if ("eqeditor".equalsIgnoreCase(key)) {
                this.eqEditor = "true".equalsIgnoreCase(kvp.getValue());
            } else if ("productivityPack".equalsIgnoreCase(key)) {
                this.enterpriseEdition = "true".equalsIgnoreCase(kvp.getValue());
            } else if ("enterpriseEdition".equalsIgnoreCase(key)) {
                this.enterpriseEdition = "true".equalsIgnoreCase(kvp.getValue());
            } else if ("timedWarningPeriod".equalsIgnoreCase(key)) {
                try {
                    // On a parse failure the field keeps -1, which describeTrialStatus treats as
                    // having no warning period.
                    this.timedWarningPeriod = Integer.parseInt(kvp.getValue());
                } catch (NumberFormatException e) {
                    log.warn("Unable to parse trial warning period, warning message will not be shown");
                }
            }
        }
    }

    public final boolean isLocalhost() {
		return "localhost".equalsIgnoreCase(domain);
	}

	public final String getAccountId() {
		return accountId;
	}

	public final String getDomain() {
		return domain;
	}

    public final String getKey2() {
        return key;
    }
	
	public final String getLicensee() {
		return licensee;
	}

    public final boolean isEqEditor() {
        return eqEditor;
    }

    final void setEqEditor(final boolean eqEditor) {
        this.eqEditor = eqEditor;
    }

	/**
	 * True only for a non-empty key whose first character is 8. ServerRegister sends the same
	 * prefix to the demo watermark lookup.
	 */
	public final boolean isDemoKey() {
        final String ky = key;
        return !ky.isEmpty() && ky.charAt(0) == '8';
    }

    /**
     * Set by ServerRegister on the License it builds after a hash match, and null on a License
     * made here.
     */
    private String version;
    public final String getVersion() {
        return version;
    }

    public final void setVersion(final String version) {
        this.version = version;
    }

	//~~~~ Productivity Pack ~~~~//
	private boolean enterpriseEdition;
    /**
     * -1 means no warning period. describeTrialStatus warns only when this is zero or more.
     */
    private int timedWarningPeriod = -1;
    private static final Log log = LogFactory.getLog(License.class);

    public final void setEnterpriseEdition(final boolean enterpriseEdition) {
		this.enterpriseEdition = enterpriseEdition;
	}
	
	public final boolean isEnterpriseEdition() {
		return enterpriseEdition;
	}

    /**
     * An explicit enterprise flag wins outright. Otherwise access follows the ProdPack6.0 trial
     * period for this domain. Inside the period, a warning dialog appears whenever the trial isn't
     * recorded in the editor registry, even when showDialog is false. Outside it, an error dialog
     * appears only when showDialog is true. Any exception falls back to the flag, which is false
     * on this path.
     */
    public final boolean hasEnterpriseAccess(final boolean showDialog) {
        if (enterpriseEdition) {
            return true;
        }
        try {
            final boolean registered = isEnterpriseTrialRegistered();
            final boolean permitted =
                    TrialPeriod.isWithinPeriod("ProdPack6.0", domain, showDialog);
            if (permitted && !registered) {
                JOptionPane.showMessageDialog(null,
                        (Object) Languages.getString(1537),
                        Languages.getString(1536),
                        JOptionPane.WARNING_MESSAGE);
            }
            if (showDialog && !permitted) {
                JOptionPane.showMessageDialog(null,
                        (Object) Languages.getString(1527),
                        Languages.getString(1536),
                        JOptionPane.ERROR_MESSAGE);
            }
            return permitted;
        } catch (Exception e) {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
            return enterpriseEdition;
        }
    }

    @Override
    public String toString() {
        // Calls hasEnterpriseAccess(false), so the output reflects trial access too, and building
        // the string can reach TrialPeriod and the registry.
        return "<license accountID=\"" + accountId + "\" activationURL=\"" + activationUrl + "\" domain=\"" +
                domain + "\" forceActive=\"" + forceActive + "\" key=\"" + key + "\" licensee=\"" + licensee +
                "\" eqEditor=\"" + eqEditor + "\" enterpriseEdition=\"" + hasEnterpriseAccess(false) +"\" />";
    }
	
	//~~~~ END Productivity Pack ~~~~//


	public final boolean isEnterpriseTrialRegistered() {
		// Looks for a registry entry named ProdPack6.0- followed by the domain. Any failure
		// reading the registry counts as not registered.
		try {
            String enterpriseLicKey = "ProdPack6.0-" + domain;
			return EditorCommandHandler.getRegistry().contains(enterpriseLicKey);
		} catch (Exception e) {
			log.debug("Unable to detect Enterprise Edition trial, denying access", e);
            return false;
		}
	}

	/**
	 * Matches the prefixes 9, 4B and 09 ignoring case, which are the key kinds that ServerRegister
	 * checks against an expiry date.
	 */
	private boolean isUnlimitedKey() {
		final String ky = key.toUpperCase();
		boolean withNine = ky.startsWith("9");
		boolean withFourB = ky.startsWith("4B");
		boolean withZeroNine = ky.startsWith("09");
		return withNine || withFourB || withZeroNine;
	}
	

	/**
	 * With no license, reports the days left on the given trial key through TrialPeriod, or
	 * returns alternative if that fails. With one of the timed key kinds and a warning period of
	 * zero or more, returns the expiry notice once the days remaining fall within the period. A
	 * period of 30 with 12 days left gives the notice, while 45 days left gives alternative. Every
	 * other case returns alternative.
	 */
	public static String describeTrialStatus(final License license, final String trialKey, final String alternative) {
        if (license == null) {
            try {
                return Languages.getString(1542,
                        Integer.toString(TrialPeriod.daysLeft(trialKey)));
            } catch (Exception e) {
                log.warn("Unable to get trial days remaining", e);
                return alternative;
            }
        }
        if (license.isUnlimitedKey()) {
            if (license.isUnlimitedKey() && license.timedWarningPeriod >= 0) {
                if (isTrialWithinWarningPeriod(license)) {
                    return Languages.getString(1543,
                            Integer.toString(new TimedLicense(license.domain).getDaysRemaining()));
                }
            }
        }
        return alternative;
	}

    /**
     * TimedLicense reads the days remaining from the date in the domain's last eight characters. A
     * negative count, meaning already expired, also falls within the period.
     */
    private static boolean isTrialWithinWarningPeriod(License license) {
        return new TimedLicense(license.domain).getDaysRemaining() <= license.timedWarningPeriod;
    }

}
