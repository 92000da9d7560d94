/*
 * Decides whether a license key is valid for the licensed domain and the page it is used on. The
 * constructor uppercases the licensee, domain and page and strips non-hex characters from the key.
 * checkLicense then dispatches on the key's first one or two characters to domain checks and a
 * hash lookup. The lookup hashes version, key type, licensee, domain, pack and salt, and compares
 * the first 12 hex digits with the key after its 4-character prefix. A 9.0 match also corrects the
 * enterprise and equation editor flags on the License passed in, and each failure leaves a
 * localised reason in message.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.registry.Registry;
import lib.crypto.hash.digest.HashDigest;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks a license key against the licensed domain and the domain of the page in use.
 *
 */
public class ServerRegister {
	/**
	 * message stays null until a check fails, and is never cleared afterwards.
	 */
	private String key, domain, company, parentDomain, message;

	private static String salt = "SALT_PLACEHOLDER";
	
	/**
	 * lookupLicense tries these in this order. Only a 9.0 match yields LICENSED, and an older
	 * match produces a version-mismatch message.
	 */
	private static final String[] versions = new String[] {"9.0", "8.0", "6.0", "5.0", "4.0", "3.0", "2.0", "1.0"};

	public enum LicenseStatus { UNLICENSED, LICENSED }

	final private Registry registry;
    private final License license;

	public ServerRegister(final Registry registry, final License license, final String pageUrl) {
        this.license = license;
		company = license.getLicensee();
		// all uppercase domains
        if (company != null) company = company.toUpperCase(Locale.ENGLISH).trim();
		domain = license.getDomain().toUpperCase(Locale.ENGLISH).trim();
		String keyUpper = license.getKey2().toUpperCase(Locale.ENGLISH);
		Pattern nonHexadecimalPattern = Pattern.compile("[^0-9A-F]");
        // For example, key 4b-12ab cd becomes 4B12ABCD, so separators and spaces never count
        // toward the 4-character prefix or the 12-digit hash.
        key = nonHexadecimalPattern.matcher(keyUpper.toUpperCase()).
            		replaceAll("");
		// Kept as given apart from uppercasing and trimming. checkDomain compares the license
		// domain against this whole string.
		parentDomain = pageUrl.toUpperCase(Locale.ENGLISH).trim();
        log.debug("Company: "+company);
        log.debug("sDomain: "+domain);
        log.debug("sKey: "+key);
        log.debug("sParentDom: "+parentDomain);

		this.registry = registry;
	}

	private static final Log log = LogFactory.getLog(ServerRegister.class);

	/**
	 * Determines the license status from the type prefix of the key.
	 */
	public final ServerRegister.LicenseStatus checkLicense() {

        // A null or empty key maps to z, which matches no case and leaves the result UNLICENSED.
        // Any unlisted first character does the same.
        char k0 = (key != null && !key.isEmpty()) ? key.charAt(0) : 'z';
        LicenseStatus result = LicenseStatus.UNLICENSED;
        switch (k0) {
            // 0F is a custom key with no domain check, and 09 is a custom timed key that is also
            // checked for expiry. Any other second character stays UNLICENSED.
            case '0': {
                switch (key.charAt(1)) {
                    case 'F': {
                        result = lookupLicense(CUSTOM_KEY);
                        break;
                    }
                    case '9': {
                        result = lookupExpiringLicense(CUSTOM_TIMED_KEY);
                        break;
                    }
                }
                break;
            }
            case '1': {
                if (checkDomain(true, false)) {
                    if (lookupLicense(SUBDOMAIN_KEY) != LicenseStatus.UNLICENSED) {
                        result = LicenseStatus.LICENSED;
                    }
                }
                break;
            }
            // Prefix 2 requires the page to equal the licensed domain exactly.
            case '2': {
                if (checkDomain(false, false)) {
                    if (lookupLicense(BASIC_KEY) != LicenseStatus.UNLICENSED) {
                        result = LicenseStatus.LICENSED;
                    }
                }
                break;
            }
            case '3': {
                // DEVELOPER domain return a developer license key
                if ("DEVELOPER".equalsIgnoreCase(domain)) {
                    LicenseStatus u = lookupLicense(BASIC_KEY);
                    if (u != LicenseStatus.UNLICENSED) {

                        LicenseStatus devValid = u;
                        String sLocal = registry.getProperty("License_" + domain);
                        log.debug("Local license: " + sLocal);
                        LicenseStatus matchedfor = LicenseStatus.UNLICENSED;
                        // An empty stored value skips the hash and leaves the match UNLICENSED, so
                        // the key is refused.
                        if (!sLocal.isEmpty()) {
                            matchedfor = matchLocalLicense(sLocal, domain, registry);
                        }
                        log.debug("Local licensed for: " + matchedfor);
                        if (matchedfor == devValid) {
                            result = devValid;
                        } else {
                            log.debug("Incorrect local license type.");
                            result = LicenseStatus.UNLICENSED;
                        }
                    }
                } else {
                    reportDomainMismatch(domain);
                }
                break;
            }
            // Prefix 4 covers local application keys: 4A is unlimited, 4B is timed, and 4F is
            // basic. Each one needs the LOCALAPPLICATION domain.
            case '4': {
                switch (key.charAt(1)) {
                    //Unlimited local app license.
                    case 'A': {
                        if (!"LOCALAPPLICATION".equalsIgnoreCase(domain)) {
                            reportDomainMismatch(domain);
                        } else {
                            result = lookupLicense(APP_UNLIMITED_KEY);
                        }
                        break;
                    }
                    //Timed local app license
                    case 'B': {
                        // Uses startsWith rather than equality because a timed domain carries an
                        // eight-digit yyyyMMdd suffix after LOCALAPPLICATION.
                        if (!domain.startsWith("LOCALAPPLICATION")) {
                            // The mismatch message drops those last eight characters.
                            reportDomainMismatch(domain.substring(0, domain.length() - 8));
                        } else {
                            result = lookupExpiringLicense(APP_UNLIMITED_KEY);
                        }
                        break;
                    }
                    case 'F': {
                        if (!"LOCALAPPLICATION".equalsIgnoreCase(domain)) {
                            reportDomainMismatch(domain);
                        } else {
                            LicenseStatus u = lookupLicense(BASIC_KEY);
                            if (u != LicenseStatus.UNLICENSED) {
                                result = LicenseStatus.LICENSED;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case '5': {
                if (checkDomain(true, false)) {
                    // Prefix 5 is an unlimited key that is valid on any page ending in the domain.
                    result = lookupLicense(SUBDOMAIN_UNLIMITED_KEY);
                }
                break;
            }
            case '6': {
                if (checkDomain(false, false)) {
                    // Prefix 6 is an unlimited key for the exact domain only.
                    result = lookupLicense(UNLIMITED_KEY);
                }
                break;
            }
            case '8': {
                // Prefix 8 is the demo watermark key, matched by hash with no domain check.
                result = lookupLicense(DEMO_WATERMARK_KEY);
                break;
            }
            case '9': {
                // Prefix 9 is a timed unlimited key. The date suffix is removed before the
                // subdomain check, and the full domain is then used for the expiry test.
                if (checkDomain(true, true)) {
                    result = lookupExpiringLicense(UNLIMITED_KEY);
                }
                break;
            }
        }
        log.debug("ServerRegister returns: " + result);
        return result;
    }

    /**
     * The hash must match first, and only then is the date in the domain's last eight characters
     * compared with today. As a result, a wrong key reports a key mismatch rather than expiry.
     */
    private LicenseStatus lookupExpiringLicense(String keyType) {

        LicenseStatus u = lookupLicense(keyType);
        if (u == LicenseStatus.UNLICENSED) {
            return LicenseStatus.UNLICENSED;
        }
        if (new TimedLicense(domain).isExpired()) {
            message = Languages.getString(1188, domain.substring(0, domain.length() - 8));
            return LicenseStatus.UNLICENSED;
        } else {
            return u;
        }
    }

    private static final String CUSTOM_KEY = "CUSTOM";
    private static final String CUSTOM_TIMED_KEY = "CUSTOMTIMED";
    private static final String BASIC_KEY = "";
    private static final String UNLIMITED_KEY = "UNLIMITED";
    private static final String SUBDOMAIN_KEY = "SUBDOM";
    private static final String SUBDOMAIN_UNLIMITED_KEY = SUBDOMAIN_KEY + UNLIMITED_KEY;
    // Local app usage.
    private static final String APP_UNLIMITED_KEY = "APPUNLIMITED";
    private static final String DEMO_WATERMARK_KEY = "DEMOWATERMARK";

    private static final String PROD_PACK_KEY = "PRODUCTIVITY";

    /**
     * Tries each version from newest to oldest, and within each version tries the packs none,
     * MATHML, then PRODUCTIVITY. The first match stops both loops. The hashed text is version +
     * keyType + licensee + domain + pack + salt, for example 9.0UNLIMITED + licensee + domain +
     * MATHML + salt. A null licensee is appended as the text null.
     */
    private LicenseStatus lookupLicense(String keyType) {
        String[] packs = new String[] {"", "MATHML", PROD_PACK_KEY};

        License lic = null;
        //Try each version until we find the matching one.
        for (int ix = 0; lic == null && ix < versions.length; ix++) {
            StringBuilder sb = new StringBuilder(32);
            String version = versions[ix];
            for (String pack : packs) {
                sb.setLength(0);
                sb.append(version).append(keyType).append(company).append(domain);
                sb.append(pack);
                sb.append(salt);
                HashDigest m =
                    new HashDigest(
                    sb.toString());
                m.compute();
                // Only a substring of the hash is used to create the key.
                String genhash = m.toHex().substring(0, 12);
                // Compares everything after the 4-character prefix, so only a 16-character key can
                // match, and the prefix itself is never hashed.
                boolean match = key.length() >= 4 && genhash.equalsIgnoreCase(key.substring(4));
                if (match) {
                    // The License built here keeps only the account, key and licensee, and its
                    // version and pack flags come from the match.
                    lic = new License(license.getAccountId(), null, null, key, company);
                    lic.setVersion(version);
                    // PRODUCTIVITY grants both enterprise and the equation editor, while MATHML
                    // grants only the equation editor.
                    if (PROD_PACK_KEY.equals(pack)) {
                        lic.setEnterpriseEdition(true);
                        lic.setEqEditor(true);
                    } else if ("MATHML".equals(pack)) {
                        lic.setEqEditor(true);
                    }
                    break;
                }
            }

        }
        if (lic == null) {
            message = Languages.getString(1189, domain);
            log.debug("Key doesn't match.");
            return LicenseStatus.UNLICENSED;
        } else {
            log.debug("Using ELJ Licensing");
            // Only current-version keys are accepted. A match for an older version is still
            // refused, with a message naming both versions.
            if (lic.getVersion().equals("9.0")) {
                // Unless an enterprise trial is registered for the domain, the key's enterprise
                // component overrides what the license declared, in either direction.
                if (!license.isEnterpriseTrialRegistered()
                        && lic.hasEnterpriseAccess(false) != license.hasEnterpriseAccess(false)) {
                    if (lic.hasEnterpriseAccess(false)) {
                        log.warn("License supports the Enterprise Edition but does not include enterpriseEdition=\"true\".");
                    } else {
                        log.error("License claims to include the Enterprise Edition but the key does not include the Enterprise Edition component.");
                    }
                    license.setEnterpriseEdition(lic.hasEnterpriseAccess(false));
                }

                // The key's equation editor component likewise overrides the declared flag. The
                // warning about an undeclared component is skipped when the key grants enterprise
                // access.
                if (lic.isEqEditor() != license.isEqEditor()) {
                    if (lic.isEqEditor()) {
                        if (!lic.hasEnterpriseAccess(false)) {
                                log.warn("License supports the equation editor but does not include eqEditor=\"true\".");
                        }
                    } else {
                        log.error("License claims to include the equation editor but the key does not include the equation editor component.");
                    }
                    license.setEqEditor(lic.isEqEditor());
                }

                log.debug("Valid license detected as: " + lic);

                return LicenseStatus.LICENSED;
            } else {
                String ver = "9.0";
                log.error("Incorrect license version. This is version '" + ver + "' but license is for version '" + lic.getVersion() + "'.");
                message = Languages.getString(1190, new String[] {lic.getVersion(), ver});
                return LicenseStatus.UNLICENSED;
            }
        }
    }


	/**
	 * Reads Component ID from the registry, then hashes the domain, that ID and the salt. The
	 * local key matches when it equals the first 12 hex digits, ignoring case. An empty ID or an
	 * empty local key gives UNLICENSED.
	 */
	public static LicenseStatus matchLocalLicense(final String localKey, final String filedomain, final Registry RegistryKey) {
		final String str = RegistryKey.getProperty("Component ID");

		LicenseStatus sMatch = LicenseStatus.UNLICENSED;
		if (!str.isEmpty()) {
			if (!localKey.isEmpty()) {
                String upc = filedomain + str + salt;

                HashDigest m =
                    new HashDigest(
                    upc);
                m.compute();
				String hashLower = m.toHex();
				String Info = hashLower.substring(0, 12);
				if (localKey.equalsIgnoreCase(Info)) {
					sMatch = LicenseStatus.LICENSED;
				} else {
					sMatch = LicenseStatus.UNLICENSED;
				}
			} else {
				sMatch = LicenseStatus.UNLICENSED;
			}
		}
		return sMatch;
	}

	public final String getMessage() {
		return message;
	}


	private boolean checkDomain(final boolean wantSubDom, final boolean time) {
        String wantedDomain = domain;
        if (time && wantedDomain.length() > 8) {
            wantedDomain = wantedDomain.substring(0, wantedDomain.length() - 8);
        }
            boolean ok = true;
            if (wantSubDom) {
                log.debug("Checking domain with subdomains allowed.");
                if (!parentDomain.endsWith(wantedDomain)) {
                    ok = false;
                }
            } else {
                log.debug("Checking domain with subdomains not allowed.");
                if (!wantedDomain.equals(parentDomain)) {
                    ok = false;
                }
            }
            if (!ok) {
                reportDomainMismatch(wantedDomain);
            }
            return ok;
    }

    /**
     * Stores a localised message naming the expected domain and the page, and logs the same pair.
     */
    private void reportDomainMismatch(final String finalDomain) {
        message = Languages.getString(1187,
                new String[] {finalDomain, parentDomain});
        log.warn("License is not valid because domain does not match. Expected: " + finalDomain + " but was: " +
                parentDomain + '.');
    }
}
