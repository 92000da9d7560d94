/*
 * Decides whether a license key is valid for a company and domain by hashing fixed text with those
 * values and a built-in constant, and comparing the start of the digest with the key. The
 * constructor normalises all inputs and must run first, since checkLicense reads only the fields.
 * The key's first character picks the license type, which sets the hashed prefix and the domain
 * rule. Some types also need a stored component license, fetched through the command handler and
 * checked by checkComponent. Expiring types read the expiry from the last eight characters of the
 * domain.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.editlive.common.EditorCommandHandler;

import java.util.Calendar;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.crypt.hash.digest.KeyHash;

public class LicenseChecker {
	StringBuffer nameBuffer;
	String company;
	String domain;
	String key;
	String parentDomain;
	EditorCommandHandler commandHandler;
	String productCode;

	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.license.ServerRegister");

	/** Creates a new instance of LicenseChecker */
	public LicenseChecker(EditorCommandHandler commandHandler, String comp, String domain, String key, String parentDomain) {
		this.nameBuffer = new StringBuffer();
		productCode = new String();

		// Inputs are uppercased and trimmed so the later hash input and domain comparisons do not
		// depend on case or stray spaces; a null argument throws NullPointerException here.
		this.company = comp.toUpperCase().trim();
		this.domain = domain.toUpperCase().trim();
		this.key = filterHex(key.toUpperCase().trim());
		this.parentDomain = parentDomain.toUpperCase().trim();

		log.debug("Company: " + this.company);
		log.debug("sDomain: " + this.domain);
		log.debug("sKey: ***");
		log.debug("sParentDom: " + this.parentDomain);

		this.commandHandler = commandHandler;
		// Builds the constant that is appended to every hash input in checkLicense; checkComponent
		// builds the same text on its own, so both must stay identical.
		nameBuffer.append('S');
		nameBuffer.append('E');
		nameBuffer.append('C');
		nameBuffer.append('R');
		nameBuffer.append('E');
		nameBuffer.append('T');
		nameBuffer.append('S');
		nameBuffer.append('A');
		nameBuffer.append('L');
		nameBuffer.append('T');
		productCode = new String(nameBuffer.toString());
	}

	/**
	 * Keeps only the characters 0-9 and A-F, in order. For example "ab-12 cd" becomes "AB12CD",
	 * and an input with no hex digits gives an empty string.
	 */
	private String filterHex(String original) {
		StringBuffer buffer = new StringBuffer(original.toUpperCase());
		StringBuffer newbuffer = new StringBuffer();
		for (int i = 0; i < buffer.length(); ++i) {
			switch (buffer.charAt(i)) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					newbuffer.append(buffer.charAt(i));
					break;
			}
		}
		return newbuffer.toString();
	}

	public boolean checkLicense() throws Exception {

		boolean ok = false;
		KeyHash crypt;
		// An empty key throws StringIndexOutOfBoundsException. Each case matches the digest's
		// first 12 characters against key.substring(4), so a key matches only if it has exactly 16
		// hex characters after filtering. Any unlisted first character returns false.
		switch (key.charAt(0)) {
			case '0': //Custom
				crypt = new KeyHash("3.0CUSTOM" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4))) {
					ok = true;
				}
				break;
			case '1': //Sub Domain
				crypt = new KeyHash("3.0SUBDOM" + company + domain + productCode);
				crypt.compute();
				// For sub-domain keys, the parent domain must end with the licensed domain, for
				// example parent "MAIL.EXAMPLE.COM" with domain "EXAMPLE.COM".
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && parentDomain.toUpperCase().endsWith(domain.toUpperCase())) {
					ok = checkStoredLicense();
				}
				break;
			case '2':
				crypt = new KeyHash("3.0" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && domain.equalsIgnoreCase(parentDomain)) {
					ok = checkStoredLicense();
				}
				break;
			case '3': // Developer
				crypt = new KeyHash("3.0" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && domain.equalsIgnoreCase("DEVELOPER")) {
					ok = checkStoredLicense();
				}
				break;
			case '4':
				// For type 4, the second key character picks the variant, and any other letter
				// leaves ok false.
				switch (key.charAt(1)) {
					case 'A':
						crypt = new KeyHash("3.0APPUNLIMITED" + company + domain + productCode);
						crypt.compute();
						if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && domain.equalsIgnoreCase("LOCALAPPLICATION")) {
							ok = true;
						}
						break;

					case 'B':
						//Application evaluation
						crypt = new KeyHash("3.0APPUNLIMITED" + company + domain + productCode);
						crypt.compute();
						if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && domain.startsWith("LOCALAPPLICATION")) {
							ok = true;
							if (ok) {
								int year = 0;
								int month = 0;
								int day = 0;
								// The domain is expected to be "LOCALAPPLICATION" followed by
								// yyyyMMdd. Non-digit trailing characters make parseInt throw
								// NumberFormatException, which propagates out of checkLicense.
								year = Integer.parseInt(domain.substring((domain.length() - 8), (domain.length() - 4)));
								month = Integer.parseInt(domain.substring((domain.length() - 4), (domain.length() - 2)));
								day = Integer.parseInt(domain.substring((domain.length() - 2), domain.length()));
								Calendar today = Calendar.getInstance();
								Calendar expireDate = Calendar.getInstance();
								// Only year, month and day are replaced, so expireDate keeps the
								// current time of day. The parsed month goes straight into
								// Calendar.set, which counts months from zero.
								expireDate.set(year, month, day);
								log.debug("Now: " + today);
								log.debug("Expire: " + expireDate);
								if (today.after(expireDate))
									ok = false;
							}
						}
						break;
					case 'F':
						crypt = new KeyHash("3.0" + company + domain + productCode);
						crypt.compute();
						if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && domain.equalsIgnoreCase("LOCALAPPLICATION")) {
							ok = checkStoredLicense();
						}
						break;
				}
				break;
			case '5': //Sub Domain Unlimited
				crypt = new KeyHash("3.0SUBDOMUNLIMITED" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && parentDomain.toUpperCase().endsWith(domain.toUpperCase())) {
					ok = true;
				}
				break;
			case '6':
				crypt = new KeyHash("3.0UNLIMITED" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4)) && parentDomain.equalsIgnoreCase(domain)) {
					ok = true;
				}
				break;
			case '9':
				crypt = new KeyHash("3.0UNLIMITED" + company + domain + productCode);
				crypt.compute();
				if (new String(crypt.getDigest().substring(0, 12)).equalsIgnoreCase(key.substring(4))) {
					// The last eight characters of the domain are the expiry date, so only the
					// part before them must be a suffix of the parent domain. A domain shorter
					// than eight characters throws StringIndexOutOfBoundsException.
					if (parentDomain.toUpperCase().endsWith(domain.substring(0,domain.length()-8).toUpperCase())) {
						ok = true;
					}
					if (ok) {
						int year = 0;
						int month = 0;
						int day = 0;

						year = Integer.parseInt(domain.substring((domain.length() - 8), (domain.length() - 4)));
						month = Integer.parseInt(domain.substring((domain.length() - 4), (domain.length() - 2)));
						day = Integer.parseInt(domain.substring((domain.length() - 2), domain.length()));
						Calendar today = Calendar.getInstance();
						Calendar expireDate = Calendar.getInstance();

						expireDate.set(year, month, day);
						log.debug("Now: " + today);
						log.debug("Expire: " + expireDate);
						if (today.after(expireDate))
							ok = false;
					}
				}
				break;
		}
		return ok;
	}

	/**
	 * Hashes proPrefix, the handler's "Component ID" property and the same constant, and accepts
	 * the license if it equals the digest's first 12 characters, ignoring case. An empty ID or an
	 * empty license gives false without hashing.
	 */
	public static boolean checkComponent(String license, String proPrefix, EditorCommandHandler commandHandler) throws Exception {
		boolean ok = false;
		KeyHash crypt;

		StringBuffer keyBuff = new StringBuffer();
		keyBuff.append('S');
		keyBuff.append('E');
		keyBuff.append('C');
		keyBuff.append('R');
		keyBuff.append('E');
		keyBuff.append('T');
		keyBuff.append('S');
		keyBuff.append('A');
		keyBuff.append('L');
		keyBuff.append('T');
		String theKey = new String(keyBuff.toString());

		String strId = commandHandler.getProperty("Component ID");
		if (!strId.equals("") && !license.equals("")) {
			crypt = new KeyHash(proPrefix + strId + theKey);
			crypt.compute();
			if (license.equalsIgnoreCase(new String(crypt.getDigest().substring(0, 12)))) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Looks up the property "License_" plus the normalised domain and checks it with the domain as
	 * prefix. An empty property value means no stored license, so the result is false.
	 */
	private boolean checkStoredLicense() throws Exception {
		boolean ok = false;
		String key = new String();
		key = commandHandler.getProperty("License_" + domain);

		if (!key.equals("")) {
			ok = checkComponent(key, domain, commandHandler);
		}
		return ok;
	}

	public String getDomain() {
		return domain;
	}

	public String getCompany() {
		return company;
	}
}
