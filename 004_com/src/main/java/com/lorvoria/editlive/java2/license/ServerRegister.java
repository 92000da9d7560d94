/*
 * Validates a license key against the license's organization and domain and the server's parent
 * domain, returning UNLICENSED or ELJ_LICENSED. The constructor upper-cases the company, domain
 * and parent domain and reduces the key to hex digits. checkLicense then picks a key type from the
 * key's first character (sometimes also the second), applies that type's domain rule, and calls
 * checkKey or checkTimedKey. Those methods look for the version and variant whose MD5 over
 * version, type, company, domain, variant and salt matches the key, then copy the detected
 * Enterprise Edition and MathML flags into the caller's License. Any failure that is reported
 * leaves a localized message for getErrorMessage.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.registry.Registry;

import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.tools.crypt.Md5;

// SERVERREGISTER CLASS WILL DETECT THE CORRECT KEY TYPE. THEN IT WILL TELL US WETHER THAT KEY IS THE CORRECT KEY FOR THIS SERVER DOMAIN.
public class ServerRegister {
    static final String COMPONENT_ID = "Component ID";
    public static final int UNLICENSED = 0;
    public static final int ELJ_LICENSED = 1;
    /**
     * Assigned once in the static block and used as the salt at the end of both the key pre-hash
     * string and the local license hash.
     */
    final static String eljDummy;

    public final static String ELJ_VERSION = "6.0";

    /**
     * Tried newest first and the first match wins, but checkKey still rejects any match whose
     * version is not ELJ_VERSION, so older entries only produce the wrong-version message.
     */
    private static final String[] ELJ_VERSION_LIST = new String[]{ELJ_VERSION,
            "5.0", "4.0", "3.0", "2.0", "1.0"};

    private final static Log log = LogFactory.getLog(ServerRegister.class);

    static { // salt appended to every license hash
        // The same resulting value feeds getPreHashString through detectLicenseTypeFromKey and
        // getExpectedLocalLicense, so changing it invalidates every issued key and local license.
        StringBuffer dummyBuff = new StringBuffer();
        dummyBuff.append('P');
        dummyBuff.append('L');
        dummyBuff.append('A');
        dummyBuff.append('C');
        dummyBuff.append('E');
        dummyBuff.append('H');
        dummyBuff.append('O');
        dummyBuff.append('L');
        dummyBuff.append('D');
        dummyBuff.append('R');
        eljDummy = dummyBuff.toString();
    }

    /**
     * Not final because it is only upper-cased when non-null; if it stays null, string
     * concatenation in getPreHashString inserts the text "null".
     */
    String _company;
    final String _domain;
    final String _key;
    private final License _license;
    final String _parentDomain;
    private String _errorMessage;
    private final Registry _registry;

    public ServerRegister(Registry registry, License license,
                          String strParentDom) {
        _license = license;

        this._company = license.getOrganization();

        if (_company != null)
            this._company = _company.toUpperCase(Locale.ENGLISH).trim();

        // Calling methods on these values requires a non-null domain, key and parent domain, or
        // the constructor throws NullPointerException.
        this._domain = license.getDomain().toUpperCase(Locale.ENGLISH).trim();
        // Example: a key entered as "1a2b-c3d4" becomes "1A2BC3D4", since separators and any
        // letter past F are dropped.
        this._key = reduceToHex(license.getKey().toUpperCase(Locale.ENGLISH));
        this._parentDomain = strParentDom.toUpperCase(Locale.ENGLISH).trim();

        log.debug("Company: " + _company);
        log.debug("sDomain: " + _domain);
        log.debug("sKey: " + _key);
        log.debug("sParentDom: " + _parentDomain);

        this._registry = registry;
    }

    /**
     * Removes every character outside 0-9 and A-F after upper-casing, e.g. "ab-12 z" gives "AB12".
     */
    static String reduceToHex(String input) {
        return Pattern.compile("[^0-9A-F]").matcher(input.toUpperCase())
                .replaceAll("");
    }

    /**
     * type is the key-type text placed in the pre-hash string. Returns ELJ_LICENSED only when some
     * variant matches and its version equals ELJ_VERSION, setting _errorMessage on no match or a
     * wrong version.
     */
    int checkKey(String type) {
        // Scan key type against each version's variants, starting with the
        // current version, until we match version and variant.
        final License detectedLicense = detectLicenseTypeFromKey(type);
        if (detectedLicense == null) {
            _errorMessage = Languages.getString(1189, _domain);
            log.debug("Key doesn't match.");
            return UNLICENSED;
        }

        log.debug("Using ELJ Licensing");

        {
            final String version = ELJ_VERSION;
            if (!detectedLicense.getVersion().equals(version)) {
                return incorrectVersionLicensed(version, detectedLicense);
            }
            // While an Enterprise Edition trial is running, the key does not override the
            // license's Enterprise flag.
            if (!_license.hasEnterpriseEditionTrialStarted()) {
                if (detectedLicense.includesEnterpriseEdition(false) != _license
                        .includesEnterpriseEdition(false)) {
                    if (detectedLicense.includesEnterpriseEdition(false)) {
                        log
                                .warn("License supports the Enterprise Edition but does not include enterpriseEdition=\"true\".");
                    } else {
                        log
                                .error("License claims to include the Enterprise Edition but the key does not include the Enterprise Edition component.");
                    }

                    // Mutates the License given to the constructor so later callers see the key's
                    // entitlement rather than the declared one.
                    _license.setIncludesEnterpriseEdition(detectedLicense
                            .includesEnterpriseEdition(false));
                }
            }
            // MathML is synced whether or not a trial has started.
            checkMathMLSupport(detectedLicense);
        }
        log.debug("Valid license detected as: " + detectedLicense);

        return ELJ_LICENSED;

    }

    private int incorrectVersionLicensed(final String version,
                                         final License detectedLicense) {
        log.error("Incorrect license version. This is version '" + version
                + "' but license is for version '" + detectedLicense.getVersion()
                + "'.");
        // Message 1190 receives the key's version first, then the running version.
        String[] versions = new String[]{detectedLicense.getVersion(), version};
        _errorMessage = Languages.getString(1190, versions);
        return UNLICENSED;
    }

    private void checkMathMLSupport(License detectedLicense) {
        if (detectedLicense.allowsMathML() != _license.allowsMathML()) {
            if (detectedLicense.allowsMathML()) {
                // Only the plain MATHML variant reaches this warning; PRODUCTIVITY sets both
                // flags.
                if (!detectedLicense.includesEnterpriseEdition(false)) {
                    log
                            .warn("License supports the equation editor but does not include eqEditor=\"true\".");
                }
            } else {
                log
                        .error("License claims to include the equation editor but the key does not include the equation editor component.");
            }

            _license.setAllowsMathML(detectedLicense.allowsMathML());
        }
    }

    /**
     * Example: version "6.0", type "SUBDOM", company "ORG", domain "EXAMPLE.COM" and empty variant
     * give "6.0SUBDOMORGEXAMPLE.COM" followed by the salt.
     */
    String getPreHashString(String type, String version, String dummy,
                            String variant) {
        // expKey = version + keyType + _company + domain + variant + dummy
        return version + type + _company + _domain + variant + dummy;
    }

    private boolean keyMatchesExpectedForString(final String expectedString) {
        // Generate MD5 hash of the expected string and take the first 12 digits
        // as our expected registration key.
        String expectedHash = generateHashForString(expectedString);
        // The first four key characters are skipped because they hold the type selector read by
        // checkLicense. A match therefore needs exactly 4 + 12 = 16 characters, and shorter keys
        // fail.
        return ((_key.length() >= 4)
                && expectedHash.equalsIgnoreCase(_key.substring(4)));
    }

    String generateHashForString(final String prehashString) {
        // / returns an expected hash for a whole version string.
        Md5 md5 = new Md5(prehashString);
        md5.processString();
        // Keeps the first 12 characters of the digest string, matching the length compared in
        // keyMatchesExpectedForString.
        return md5.getStringDigest().substring(0, 12);
    }

    public int checkLicense() throws RegistryException {
        int bReturn = UNLICENSED;

        // 'z' can never appear in a hex-reduced key, so an empty or null key matches no case and
        // returns UNLICENSED without setting _errorMessage.
        char firstCharacter = ('z');
        if (_key != null && _key.length() > 0) {
            firstCharacter = _key.charAt(0);
        }

        // '1' and '5' accept subdomains of the license domain, while '2' and '6' need an exact
        // match. '3' needs domain DEVELOPER plus a local registry license, and '4' covers
        // LOCALAPPLICATION. '8' has no parent-domain check, '9' is timed, and '0' selects custom
        // keys.
        switch (firstCharacter) {
            case '1':
                if (isCorrectDomain(true, false)) {
                    int type = checkKey("SUBDOM");
                    if (type != UNLICENSED)
                        bReturn = ELJ_LICENSED;
                }
                break;
            case '2':
                if (isCorrectDomain(false, false)) {
                    int type = checkKey("");
                    if (type != UNLICENSED)
                        bReturn = ELJ_LICENSED;
                }
                break;
            case '3':
                if (_domain.equalsIgnoreCase("DEVELOPER")) {
                    int type = checkKey("");
                    if (type != UNLICENSED)
                        bReturn = isLegalLocal(type);
                } else
                    reportIncorrectDomain(_domain);
                break;
            case '4':
                // Second characters not handled below leave the result UNLICENSED without an error
                // message.
                switch (_key.charAt(1)) {
                    case 'A':
                        if (_domain.equalsIgnoreCase("LOCALAPPLICATION")) {
                            bReturn = checkKey("APPUNLIMITED");
                        } else
                            reportIncorrectDomain(_domain);
                        break;
                    case 'F':
                        if (_domain.equalsIgnoreCase("LOCALAPPLICATION")) {
                            int type = checkKey("");
                            if (type != UNLICENSED)
                                bReturn = ELJ_LICENSED;
                        } else
                            reportIncorrectDomain(_domain);
                        break;
                    case 'B':
                        // startsWith allows the 8-digit date suffix, e.g.
                        // "LOCALAPPLICATION20301231". The error message strips those 8 characters.
                        if (_domain.startsWith("LOCALAPPLICATION")) {
                            bReturn = checkTimedKey("APPUNLIMITED");
                        } else
                            reportIncorrectDomain(_domain.substring(0, _domain
                                    .length()
                                    - 8));
                        break;
                }
                break;
            case '5':
                if (isCorrectDomain(true, false)) {
                    bReturn = checkKey("SUBDOMUNLIMITED");
                }
                break;
            case '6':
                if (isCorrectDomain(false, false)) {
                    bReturn = checkKey("UNLIMITED");
                }
                break;
            case '8':
                // The license domain still enters the hash even though the parent domain is not
                // compared.
                bReturn = checkKey("DEMOWATERMARK");
                break;
            case '9':
                // Passing true strips the date suffix before comparing with the parent domain.
                if (isCorrectDomain(true, true)) {
                    bReturn = checkTimedKey("UNLIMITED");
                }
                break;
            case '0':
                switch (_key.charAt(1)) {
                    case 'F':
                        bReturn = checkKey("CUSTOM");
                        break;
                    case '9':
                        bReturn = checkTimedKey("CUSTOMTIMED");
                        break;
                }
                break;
        }

        log.debug("ServerRegister returns: " + bReturn);
        return bReturn;
    }

    int checkTimedKey(String typeString) {
        // The hash is checked against the full domain including its date, so the expiry date is
        // bound to the key before it is parsed.
        int type = this.checkKey(typeString);
        if (type == UNLICENSED)
            return type;

        final TimedDomainParser timedDomain = new TimedDomainParser(_domain);
        if (timedDomain.hasExpired()) {
            // Message 1188 shows the domain without its trailing 8-character date.
            _errorMessage = Languages
                    .getString(
                            1188,
                            _domain
                                    .substring(0,
                                            _domain.length()
                                                    - 8));
            return UNLICENSED;
        }
        return type;
    }

    /**
     * Compares the stored license, ignoring case, with the first 12 characters of MD5(domain +
     * machine ID + salt). An empty machine ID or license fails, and the registry value must be
     * non-null because length() is called on it.
     */
    public static int isLegalLocal(final String license, final String sDomain,
                                   final Registry registry) throws RegistryException {
        int returnVal = UNLICENSED;

        String machineID;
        machineID = registry.getProperty(COMPONENT_ID);

        if (machineID.length() != 0 && license.length() != 0
                && license
                .equalsIgnoreCase(getExpectedLocalLicense(sDomain, machineID)))
            returnVal = ELJ_LICENSED;

        return returnVal;

    }

    static String getExpectedLocalLicense(final String sDomain,
                                          final String machineID) {
        Md5 md5 = new Md5(sDomain + machineID + eljDummy);

        md5.processString();

        return md5.getStringDigest().substring(0, 12);
    }

    /**
     * Reads the registry entry "License_" + domain and returns type only when the local check
     * yields the same value. Since the static check returns only UNLICENSED or ELJ_LICENSED, only
     * ELJ_LICENSED can succeed.
     */
    int isLegalLocal(final int type) throws RegistryException {
        final String license = _registry.getProperty("License_" + _domain);
        log.debug("Local license: " + license);

        int local = UNLICENSED;
        if (license.length() != 0)
            local = isLegalLocal(license, _domain, _registry);
        log.debug("Local licensed for: " + local);

        if (local == type) {
            return type;
        } else {
            log.debug("Incorrect local license type.");
            return UNLICENSED;
        }
    }

    public License detectLicenseTypeFromKey(String licenseType) {
        License license = null;
        final String dummy = eljDummy;
        // The loop stops at the first version that yields a non-null License.
        for (int i = 0; license == null && i < ELJ_VERSION_LIST.length; i++) {
            license = detectLicenseForVersionFromKey(licenseType,
                    ELJ_VERSION_LIST[i], dummy);
        }
        return license;
    }

    private License detectLicenseForVersionFromKey(String licenseType,
                                                   final String versionToTest, final String dummy) {
        // Tried in this order, so a key is recognised as its plain variant before MATHML or
        // PRODUCTIVITY.
        String[] variants = new String[]{"", "MATHML", "PRODUCTIVITY"};

        for (int i = 0; i < variants.length; i++) {
            final String variant = variants[i];
            final String exp_key = getPreHashString(licenseType, versionToTest,
                    dummy, variant);
            if (keyMatchesExpectedForString(exp_key)) {
                // The detected License carries the account ID from the caller's license plus the
                // normalized key and company; its domain-related arguments are null.
                final License license = new License(_license.getAccountID(),
                        null, null, false, _key, _company);
                license.setVersion(versionToTest);
                if (variant.equals("PRODUCTIVITY")) {
                    license.setIncludesEnterpriseEdition(true);
                    license.setAllowsMathML(true);
                } else if (variant.equals("MATHML")) {
                    license.setAllowsMathML(true);
                }
                return license;
            }
        }
        return null;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public boolean isCorrectDomain(boolean allowSubdomains, boolean isTimedLicense) {
        boolean result;
        String domain = _domain;
        if (isTimedLicense) {
            if (domain.length() > "YYYYmmDD".length())
                domain = domain.substring(0, domain.length()
                        - "YYYYmmDD".length());
        }
        if (allowSubdomains) {
            log.debug("Checking domain with subdomains allowed.");
            result = _parentDomain.endsWith(domain);
        } else {
            log.debug("Checking domain with subdomains not allowed.");
            result = _parentDomain.equals(domain);
        }
        if (!result)
            reportIncorrectDomain(domain);
        return result;
    }

    private void reportIncorrectDomain(String expectedDomain) {
        // Message 1187 receives the expected domain first, then the actual parent domain.
        _errorMessage = Languages.getString(
                1187,
                new String[]{expectedDomain, _parentDomain});
        log.warn("License is not valid because domain does not match. Expected: "
                + expectedDomain + " but was: " + _parentDomain + '.');
    }
}
