/*
 * Holds licence settings for the editor, built either from explicit values or from a map of named
 * parameters matched case-insensitively, and answers questions about them. Key prefixes classify
 * the key as standard or legacy. The enterprise question falls back to a ProdPack 6.0 trial check
 * that can show message dialogs. getTrialWarning picks a trial message: the remaining trial days
 * when no licence is given, an expiry warning for legacy keys inside their warning period, and
 * otherwise the caller's default.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.trial.GetTrialTime;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.registry.Registry;

import java.util.Map;
import java.util.Set;

public class License {
    private String accountId;
    private String licensee;
    private String domain = "";
    private String key = "";
    private String activationUrl;
    private boolean forceActive;
    private boolean eqEditor;
    private String statusMessage;
    private boolean enterpriseEdition;
    /**
     * -1 means no warning period was configured. getTrialWarning then never shows the legacy
     * expiry warning, because it requires a value of zero or more.
     */
    private int trialWarningPeriod = -1;

    private static final Log LOG = LogFactory.getLog( License.class );

    public License( String accountId,
                    String activationUrl,
                    String domain,
                    String key,
                    String licensee )
    {
        this.accountId = accountId;
        this.activationUrl = activationUrl;
        this.domain = domain;
        this.forceActive = false;
        this.key = key;
        this.licensee = licensee;
    }

    /**
     * Ignores unknown parameter names. Boolean flags become true only for the text "true" in any
     * case. "productivityPack" and "enterpriseEdition" both set the same flag, so when both are
     * present whichever the map iterates last wins. Fields with no matching entry keep their
     * defaults: an empty domain and key, and a warning period of -1.
     */
    public License( Map<String,String> args )
    {
        Set<Map.Entry<String,String>> properties = args.entrySet();
        for ( Map.Entry<String,String> property : properties )
        {
            String key = property.getKey();

            if ( "domain".equalsIgnoreCase( key ) )
            {
                domain = property.getValue();
            }
            else if ( "activationURL".equalsIgnoreCase( key ) )
            {
                activationUrl = property.getValue();
            }
            else if ( "licensee".equalsIgnoreCase( key ) )
            {
                licensee = property.getValue();
            }
            else if ( "forceActive".equalsIgnoreCase( key ) )
            {
                forceActive = "true".equalsIgnoreCase( property.getValue() );
            }
            else if ( "accountID".equalsIgnoreCase( key ) )
            {
                accountId = property.getValue();
            }
            else if ( "key".equalsIgnoreCase( key ) )
            {
                // Only the key is trimmed, so surrounding whitespace cannot hide the leading
                // characters that isStandardKey and isLegacyKey test.
                this.key = property.getValue().trim();
            }
            else if ( "eqeditor".equalsIgnoreCase( key ) )
            {
                eqEditor = "true".equalsIgnoreCase( property.getValue() );
            }
            else if ( "productivityPack".equalsIgnoreCase( key ) || "enterpriseEdition".equalsIgnoreCase( key ) )
            {
                enterpriseEdition = "true".equalsIgnoreCase( property.getValue() );
            }
            else if ( "timedWarningPeriod".equalsIgnoreCase( key ) )
            {
                try
                {
                    // A value that is not a whole number is logged and leaves the period
                    // unchanged, which is -1 unless an earlier entry set it.
                    this.trialWarningPeriod = Integer.parseInt( property.getValue() );
                }
                catch ( NumberFormatException e )
                {
                    LOG.warn( "Unable to parse trial warning period, warning message will not be shown" );
                }
            }
        }
    }

    public final boolean isLocalhost()
    {
        // Matches only the whole domain, in any case, so "LocalHost" counts as local.
        return "localhost".equalsIgnoreCase( domain );
    }

    public final String getAccountId()
    {
        return accountId;
    }

    public final String getDomain()
    {
        return domain;
    }

    public final String getKey()
    {
        return key;
    }

    public final String getLicensee()
    {
        return licensee;
    }

    public final boolean isEqEditor()
    {
        return eqEditor;
    }

    final void setEqEditor( boolean eqEditor )
    {
        this.eqEditor = eqEditor;
    }

    /**
     * True only for a key whose first character is '8', for example "8F2A". The length check keeps
     * charAt from throwing on an empty key.
     */
    public final boolean isStandardKey()
    {
        boolean isStandard = false;
        
        String standardIndicator = key;
        if ( standardIndicator.length(  ) != 0 )
        {
            if ( standardIndicator.charAt(0) == '8' )
            {
                isStandard = true;
            }
        }
        return isStandard;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final void setStatusMessage( String statusMessage ) {
        this.statusMessage = statusMessage;
    }

    public final void setEnterpriseEdition( boolean enterpriseEdition )
    {
        this.enterpriseEdition = enterpriseEdition;
    }

    public final boolean isEnterpriseEdition()
    {
        return enterpriseEdition;
    }
    
    /**
     * Checks whether this is a valid Enterprise Edition license.
     * @param verifyProdPack6WithHq whether the ProdPack 6 trial should be verified; when set, a failed
     * check is reported to the user.
     * @return whether this is a valid/enterprise edition license.
     */
    public final boolean checkLicense(boolean verifyProdPack6WithHq)
    {
        boolean isEnterprise = isEnterpriseEdition();
        // An explicit enterprise flag wins without any trial lookup or dialog.
        if (isEnterprise) return isEnterprise;
        
        try
        {
            // The registry record is read before the trial check. A trial found active with no
            // earlier record is therefore taken as just activated and announced to the user.
            boolean hasTrial = hasProdPackTrialRecord();
            isEnterprise = GetTrialTime.isTrialActive("ProdPack6.0", getDomain(), verifyProdPack6WithHq);
            // If the user did not have a ProdPack trial before assume that it was just activated
            if ( isEnterprise && hasTrial == false )
            {
                SwingUtil.showMessageDialog(
                        null,
                        Languages.getString( 1537 ),
                        Languages.getString( 1536 ),
                        2
                );
            }
            
            // Only a verifying call reports a missing trial to the user. toString passes false, so
            // it never shows this message.
            if (verifyProdPack6WithHq && !isEnterprise)
            {
                SwingUtil.showMessageDialog(
                        null,
                        Languages.getString( 1527 ),
                        Languages.getString( 1536 ),
                        0
                );
            }
            return isEnterprise;
        }
        catch (Exception ex)
        {
            LOG.debug("Unable to detect Enterprise Edition trial, denying access", ex);
            // Any failure returns the enterpriseEdition field, which is false at this point
            // because a true value already returned above.
            return enterpriseEdition;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<license");
        builder.append(" accountID=\"");
        builder.append(accountId);
        builder.append("\" activationURL=\"");
        builder.append(activationUrl);
        builder.append("\" domain=\"");
        builder.append(domain);
        builder.append("\" forceActive=\"");
        builder.append(forceActive);
        builder.append("\" key=\"");
        builder.append(key);
        builder.append("\" licensee=\"");
        builder.append(licensee);
        builder.append("\" eqEditor=\"");
        builder.append(isEqEditor());
        builder.append("\" enterpriseEdition=\"");
        // Calls checkLicense(false), so producing this text may query the trial state and can show
        // the newly-activated message.
        builder.append(checkLicense(false));
        builder.append("\" />");
        return builder.toString();
    }
    
    /**
     * Returns if a trial record exists for ProdPack 6 for
     * this license/domain.
     * This method will not check the web for a trial record
     * 
     * @return Current ProdPack activation state by looking in the registry
     */
    public final boolean hasProdPackTrialRecord()
    {
        try
        {
            // Looks only in the local registry, under "ProdPack6.0-" plus the domain; for example,
            // domain "intranet" gives "ProdPack6.0-intranet". Any exception yields false.
            String registryKey = "ProdPack6.0"+"-"+domain;
            Registry registry = EditorCommandHandler.getRegistry();
            return registry.contains(registryKey);
        }
        catch (Exception ex)
        {
            LOG.debug("Unable to detect Enterprise Edition trial, denying access", ex);
        }
        return false;
    }

    private boolean isLegacyKey()
    {
        boolean isLegacy = false;
        // Upper-casing makes the "4B" test case-insensitive, so "4b12" counts as legacy, as does
        // any key starting with "9" or "09".
        String uKey = key.toUpperCase();
        if (uKey.startsWith( "9" ) || uKey.startsWith( "4B" ) || uKey.startsWith( "09" ))
        {
            isLegacy = true;
        }
        return isLegacy;
    }


    /**
     * Without a licence, the message shows the remaining trial days for the product, falling back
     * to the default if that lookup throws. For a legacy key with a warning period, the expiry
     * message appears once the remaining days reach the period: with a period of 7, 5 days left
     * gives the warning and 10 days left returns the default. Non-legacy keys always get the
     * default.
     */
    public static String getTrialWarning(License license, String product, String defaultMessage) {
        if (license == null) {
            try {
                return Languages.getString(1542, Integer.toString(GetTrialTime.getDaysRemaining(product)));
            } catch (Exception ex) {
                LOG.warn("Unable to get trial days remaining", ex);
                return defaultMessage;
            }
        }
        if (license.isLegacyKey()) {
            License copy = license;
            // legacy keys warn when the trial is about to expire
            boolean isTrialLicenseExpiringSoon = license.isLegacyKey() && copy.trialWarningPeriod >= 0 && new TrialExpiry(copy.domain).getDaysRemaining() <= copy.trialWarningPeriod;
            if (isTrialLicenseExpiringSoon) {
                return Languages.getString(1543, Integer.toString(new TrialExpiry(license.domain).getDaysRemaining()));
            }
        }
        return defaultMessage;
    }
}
