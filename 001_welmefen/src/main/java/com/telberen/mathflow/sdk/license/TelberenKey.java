package com.telberen.mathflow.sdk.license;

import java.util.Calendar;
import java.util.Date;

public class TelberenKey implements LicenseInterface, LicenseConstants {

    private String keyString = "";

    //Magic numbers checked around the key validation calls

    private static int IN_COOKIE = 457322;
    private static int OUT_COOKIE = 738891;

    private static int cookie = 0;
    private static boolean goodcookie = false;

    public TelberenKey(String keyString) {
        this.keyString = keyString;
    }

    static void setCookie(int c) {
        cookie = c;
        goodcookie = (cookie == IN_COOKIE) ? true : false;
    }

    static int getCookie() {
        return cookie;
    }


    /**
     * Checks if a valid license of the given type is in fact present.
     * This is done by checking if this license grants the requested
     * feature, and whether the time has expired.
     *
     * @param feature The feature being requested, e.g. "SimpleEditor"
     */
    public int getLicenseStatus(String feature) {
        if (keyString == null)
            return 0;

        setCookie(IN_COOKIE);
        // check the key against its own checksum suffix
        boolean ok = isKeyValid(keyString);
        if (getCookie() != OUT_COOKIE || !ok) {
            return 0;
        }

        if (! isKeyValidForFeature(keyString, feature)) {
            return 0;
        }

        ok = isKeyCurrent(keyString);

        if (getCookie() != OUT_COOKIE) {
            return 0;
        }

        if (! ok) {
            return 1;
        }
        return 3;
    }

    /**
     * Checkout a license from the license manager
     *
     * @param feature The feature being requested
     * @return true, if you can actually grant checkout (always the case)
     */

    public boolean checkOutLicense(String feature)
    {
        return true;
    }

    /**
     * Does nothing for key-based licenses
     */
    public void checkInLicense(String feature)
    {}

    /**
     * Sets the key string
     */
    public void setKeyString(String keyString)
    {
        this.keyString = keyString;
    }

    /**
     * Returns the key string
     */
    public String getKeyString() {
        return this.keyString;
    }

    /**
     * Decides if a DSI key matches its checksum suffix
     * @return true, if key is valid
     */
    private static boolean isKeyValid(String key) {
        try {
            //find the second hyphen of this key
            int dslen = key.indexOf("-") + 1;
            int idx = key.indexOf("-", dslen);
            if (idx < 0) {
                return false;
            }
            String out = getDSIKey(key.substring(0, idx));

            setCookie(OUT_COOKIE);

            return (out.equals(key));
        } catch (Exception e) {
            System.err.println("fatal error: bad key format");
            return false;
        }
    }

    /**
     * Decides, based on the type character(s)
     * in the key, if key is valid for a given feature
     * @return true, if key is valid for the given feature
     */
    private static boolean isKeyValidForFeature(String key, String feature) {
        int idx = key.indexOf("-");

        char key_type = key.charAt(idx-4);
        switch (key_type) {
            case 'A': case 'a':
                    return true;
            case 'B': case 'b':
                    if (feature.equals("SimpleEditor")) {
                        return true;
                    }
                    break;
            case 'C': case 'c':
                    if (feature.equals("StyleEditor")) {
                        return true;
                    }
                    break;
            case 'D': case 'd':
                    if (feature.equals("StructureEditor")) {
                        return true;
                    }
                    break;
            case 'E': case 'e':
                    if (feature.equals("EquationComposerForJava")) {
                        return true;
                    }
                    break;
            case 'F': case 'f':
                    if (feature.equals("EquationComposer")) {
                        return true;
                    }
                    break;
            case 'G': case 'g':
                    if (feature.equals("DocumentComposerForJava")) {
                        return true;
                    }
                    break;
            case 'H': case 'h':
                    if (feature.equals("DocumentComposer")) {
                        return true;
                    }
                    break;
            default:
                    return false;
        }
        return false;
    }


    /**
     * Looks into a key, and checks the key type
     * @return true, if key is a trial/eval key
     */
    private static boolean isEvalKey(String key) {
        int idx = 0;
        try {
            if (key == null) {
                return false;
            }

            idx = key.indexOf("-");
            if (idx < 0) {
                return false;
            }
            //allright, evaluation keys have a '2' before
            //the first hyphen
            if (key.charAt(idx-1) != '2') {
                return false;
            }

            //and they also start with "MFS"
            String test = key.substring(0,3);

            setCookie(OUT_COOKIE);

            return (test.equals("MFS"));

        } catch (Exception e) {
            System.err.println("fatal error: bad key format");
            return false;
        }
    }

    /**
     * Looks into a key, and checks the eventual evaluation date
     * @return true, if key is current; false, if it
     * has expired
     */
    private static boolean isKeyCurrent(String key) {
        Calendar cal = null;
        Date now = null;
        Date thatTime = null;

        if (key == null) {
            return false;
        }

        if (! isEvalKey(key)) {
            return true;
        }

        try {
            cal = stringToCalendar(key);

            cal.add(Calendar.DATE,1); //it expires the day after
            thatTime = cal.getTime();

            now = new java.util.Date(); //current time and date

            setCookie(OUT_COOKIE);

            return now.before(thatTime);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns valid DSI key given the first part;
     * This just means, the random number is the
     * right one
     */
    private static String getDSIKey(String keyIn) {

        int len = keyIn.length();
        String partOne = keyIn.substring(0, len-7);
        String partTwo = keyIn.substring(len-6);
        String out = keyIn + "-" + getRegNumSuffix(partOne,partTwo);

        return out;
    }


    /**
     * Computes the checksum suffix of a DSI key from the
     * first part and the six characters of the second group.
     */
    private static String getRegNumSuffix(String partOne, String partTwo) {
        String firstF = partOne.substring(partOne.length()-5); //last five
                                                               //characters
                                                               //from first part
        long part1 = Long.parseLong(firstF, 36);
        long part2 = Long.parseLong(partTwo, 36);
        long modPart2;
        long tail = 0;

        if (part2 == 0) {
            modPart2 = 1;
        } else {
            modPart2 = part2;
        }
        tail = ((part1*modPart2) % 44099087 + 1336337);

        String out = Long.toString(tail, 34).toUpperCase();

        // avoid 'I' and 'O' in the last part of a DSI key
        String result = "";
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c == 'I') {
                result += 'Y';
            } else if (c == 'O') {
                result += 'Z';
            } else {
                result += c;
            }
        }
        return result;
    }


    /*
     * Reads the YYMMDD date that follows the first hyphen of the key.
     */
    private static Calendar stringToCalendar(String dates) {
        Calendar cal;

        //i.e. the character of the first hyphen plus one
        int start = dates.indexOf("-") + 1;

        int year = Integer.parseInt(dates.substring(start, start+2));
        //in java, a month is counted from 0 to 11
        int month = Integer.parseInt(dates.substring(start+2, start+4))-1;
        int day = Integer.parseInt(dates.substring(start+4, start+6));

        String coas = System.getProperty("os.name");
        if (coas.equals("Mac OS")) {
            day = day-1;
        }

        year += 2000;
        cal = Calendar.getInstance();
        cal.set(year, month, day);

        return cal;
    }

}
