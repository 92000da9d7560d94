/*
 * Builds a version check query from static product, platform, license and usage fields, sends it
 * as an HTTP GET, and returns the date of the attempt. Callers first fill the fields through the
 * static setters, and through SetMFLicenseInfo for the MF_ license fields. They then call
 * versionCheck with the last-send date and an interval in days. shouldSend decides whether a
 * request is due, and init refreshes the fixed fields and the days-since-last-check count before
 * the URL is built. All state sits in static fields shared by every caller, so values set for one
 * request carry into the next, and print shows the same query without sending it.
 */
package welmefen.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import welmefen.license.MathFlowLicense;

/**
 * Builds a version check request from product, platform and license
 * information and sends it to the version check service.
 */
public class VersionCheck {

    /**
     * Query parameter values, joined after their names in the order used below; a field still null
     * reaches the URL as the text null, since string concatenation renders null that way.
     */
    private static String DS_VCURL = null;
    private static String DS_Product = null;
    private static String DS_ProdVer = null;
    private static String DS_ProdLang = null;
    private static String DS_OS = null;
    private static String DS_OSVer = null;
    private static String DS_OSLang = null;
    private static String DS_Vendor = null;
    private static String DS_MachTime = null;
    private static String DS_UserTime = null;
    private static String DS_Random = null;
    private static String DS_LastVC = null;
    private static String DS_LastTip = null;
    private static String DS_ShowTips = null;
    private static String DS_AutoVC = null;
    /**
     * lastSend is a yyyy-MM-dd date that init turns into the days-since-last-check count;
     * sendInterval only receives a default of 30 in init.
     */
    private static String lastSend = null;
    private static String sendInterval = null;

    /**************************************
     *** MATHFLOW SPECIFIC INFORMATION ****
    ***************************************/
    private static String MF_HAppVers = null;
    /**
     * The MF_ values are appended only when DSIProductInfo.isMathFlowProduct() is true;
     * SetMFLicenseInfo fills MF_License, MF_ELC and MF_HASH.
     */
    private static String MF_JREVers  = null;   
    private static String MF_EqCount  = null;
    private static String MF_License  = null;
    private static String MF_ELC      = null;
    private static String MF_HASH     = null;
    /**************************************
     *** MATHFLOW SPECIFIC INFORMATION ****
     ***************************************/
    
    /**
     *  Performs a version check
     */
    public static String versionCheck(String DS_LastSend, String DS_SendInterval) {
        // init runs before the send decision, so DS_LastVC, DS_MachTime, DS_Random and the fixed
        // fields are refreshed even when no request follows.
        init();

        try {
            // The same yyyy-MM-dd pattern that shouldSend parses, so the returned date can be
            // passed back as DS_LastSend on the next call.
            SimpleDateFormat formatter
                    = new SimpleDateFormat("yyyy-MM-dd");

            // A null or unparsable last-send date, or an interval that has not yet elapsed, ends
            // the call with null and no request.
            if (!shouldSend(DS_LastSend, DS_SendInterval)) {
                return null;
            }

            URL mopen = null;

            try {
                // Values are joined as given, without URL encoding. The literal 0.0.0 is appended
                // straight after DS_ProdVer, so a DS_ProdVer of 3 is sent as 30.0.0.
                mopen = new URL( DS_VCURL + "?" +
                        "DS_Product=" + DS_Product +
                        "&DS_ProdVer=" + DS_ProdVer + "0.0.0" +
                        "&DS_ProdLang=" + DS_ProdLang +
                        "&DS_OS=" + DS_OS +
                        "&DS_OSVer=" + DS_OSVer +
                        "&DS_OSLang=" + DS_OSLang +
                        "&DS_Vendor=" + DS_Vendor +
                        "&DS_MachTime=" + DS_MachTime +
                        "&DS_UserTime=" + DS_UserTime +
                        "&DS_Random=" + DS_Random +
                        "&DS_LastVC=" + DS_LastVC +
                        "&DS_LastTip=" + DS_LastTip +
                        "&DS_ShowTips=" + DS_ShowTips +
                        "&DS_AutoVC=" + DS_AutoVC +
                        (DSIProductInfo.isMathFlowProduct()  ?    /** MATHFLOW SPECIFIC INFORMATION ****/
                          "&MF_HAppVers=" + MF_HAppVers +   
                          "&MF_JREVers="  + MF_JREVers  +
                          "&MF_EqCount="  + MF_EqCount  +
                          "&MF_License="  + MF_License  +
                          "&MF_ELC="      + MF_ELC      +
                          "&MF_HASH="     + MF_HASH
                         : ""));
                       /** MATHFLOW SPECIFIC INFORMATION ****/
                       
            } catch (MalformedURLException u) { }

            // If the URL was malformed, mopen is still null here, so openStream throws
            // NullPointerException and the outer catch returns null. An IOException, by contrast,
            // is swallowed and the date is still returned.
            try {
                InputStream mystream = mopen.openStream();
                // Opening the stream is what issues the GET; the response is never read, only
                // closed.
                BufferedReader in = new BufferedReader(new InputStreamReader(mystream) );
                in.close();
            } catch (IOException x) { }

            // Today's date in yyyy-MM-dd form is the caller's new last-send value, returned
            // whether or not the server answered.
            return formatter.format(Calendar.getInstance().getTime());

        } catch (Exception e) {
            // This also catches the NumberFormatException that shouldSend lets escape when
            // DS_SendInterval is not an integer.
            return null;
        }
    }

    /**
     *  Determines if a version check should be made
     */
    public static boolean shouldSend(String DS_LastSend, String DS_SendInterval) {
        SimpleDateFormat formatter
                = new SimpleDateFormat("yyyy-MM-dd");

        // With no previous send date the answer is false, so no check is made until the caller
        // supplies some starting date.
        if (DS_LastSend == null) {
            return false;
        }

        // A missing interval means 30 days; a non-numeric one makes Integer.parseInt below throw,
        // and this method does not catch that.
        if (DS_SendInterval == null) {
            DS_SendInterval = "30";
        }

        Date   currentDate      = null;
        Date   testDate         = null;

        Calendar cal = Calendar.getInstance();

        // Get the current date
        currentDate = cal.getTime();

        try {
            // The date parses to midnight local time on that day; SimpleDateFormat is lenient by
            // default, so out-of-range parts roll over instead of failing.
            testDate = formatter.parse(DS_LastSend);
        } catch (Exception e) {
            return false;
        }

        cal = Calendar.getInstance();
        cal.setTime(testDate);
        // The interval is added in calendar days: a last send on day D with interval 30 gives
        // midnight of day D+30, and a negative interval moves the threshold earlier.
        cal.add(Calendar.DATE, Integer.parseInt(DS_SendInterval));
        testDate = cal.getTime();

        long cd = currentDate.getTime();
        long td = testDate.getTime();
        // A check is due once the current instant reaches that midnight; equal times count as due.
        if ( cd < td ) {
            return false;
        }
        
        return true;
    }

    /**
     * Initialize this library.
     */
    private static void init() {
        try {
            SimpleDateFormat formatter
                    = new SimpleDateFormat("yyyy-MM-dd");

            // These assignments run on every call and replace whatever setDS_VCURL or setDS_AutoVC
            // stored before, so the values below are the ones a request carries.
            DS_VCURL = "http://version.vendor.example/versioncheck/";
            DS_ProdLang = "EN";
            DS_OSLang = "1033";
            DS_Vendor = "0";
            // DS_MachTime and DS_Random copy whatever DS_UserTime holds now, so setDS_UserTime
            // must come before versionCheck or print for them to be non-null.
            DS_MachTime = DS_UserTime;
            DS_Random = DS_UserTime;
            DS_LastVC = "0";
            DS_LastTip = "0";
            DS_ShowTips = "0";
            DS_AutoVC = "1";

            // This defaults only the stored field; the DS_SendInterval argument of versionCheck
            // gets its own default in shouldSend.
            if ( sendInterval == null ) {
                sendInterval = "30";
            }

            // Without a stored lastSend, DS_LastVC keeps the 0 assigned above.
            if ( lastSend != null ) {
                Date   currentDate      = null;
                Date   testDate         = null;
                Calendar cal = Calendar.getInstance();

                // Get the current date
                currentDate = cal.getTime();

                try {
                    testDate = formatter.parse(lastSend);
                } catch (Exception e) {
                    // An unparsable lastSend returns early with DS_LastVC still 0; any other
                    // failure in init is hidden by the outer catch.
                    return;
                }

                cal = Calendar.getInstance();
                cal.setTime(testDate);
                testDate = cal.getTime();

                long cd = currentDate.getTime();
                long td = testDate.getTime();

                // days since the last version check
                long diff = (cd - td) / (1000*60*60*24);

                // diff counts whole days, truncated toward zero: 36 hours after the parsed
                // midnight gives 129600000 / 86400000 = 1, and a lastSend in the future gives a
                // negative count.
                DS_LastVC = String.valueOf((int)diff);
            }

        } catch (Exception e) {
        }
    }

    /**
     *  Sets DS_VCURL which is the URL of the versioncheck server.
     */
    public static void setDS_VCURL(String vcURL) {
        DS_VCURL = vcURL;
    }

    /**
     *  Sets DS_Product
     */
    public static void setDS_Product(String product) {
        DS_Product = product;
    }

    /**
     *  Sets DS_ProdVer
     */
    public static void setDS_ProdVer(String prodVer) {
        DS_ProdVer = prodVer;
    }

    /**
     *  Sets DS_ProdLang
     */
    public static void setDS_ProdLang(String prodLang) {
        DS_ProdLang = prodLang;
    }

    /**
     *  Sets DS_OS
     */
    public static void setDS_OS(String os) {
        DS_OS = os;
    }

    /**
     *  Sets DS_OSVer
     */
    public static void setDS_OSVer(String osVer) {
        DS_OSVer = osVer;
    }

    /**
     *  Sets DS_AutoVC
     */
    public static void setDS_AutoVC(String autoVC) {
        DS_AutoVC = autoVC;
    }

    /**
     *  Sets lastSend
     */
    public static void setLastSend(String ls) {
        // init reads this field to fill DS_LastVC; it is separate from the DS_LastSend argument
        // that gates versionCheck.
        lastSend = ls;
    }

    /**
     *  Sets sendInterval
     */
    public static void setSendInterval(String dsi) {
        sendInterval = dsi;
    }

    /**
     *  Sets DS_UserTime
     */
    public static void setDS_UserTime(String userTime) {
        // At the next init this value is also copied into DS_MachTime and DS_Random.
        DS_UserTime = userTime;
    }

    /**
     *  MATHFLOW SPECIFIC INFORMATION FUNCTIONS ****
     */

       public static void setMF_HAppVers(String newVal) {
           MF_HAppVers = newVal;
       }

       public static void setMF_JREVers(String newVal) {
           MF_JREVers = newVal;
       }

       public static void setMF_EqCount(String newVal) {
           MF_EqCount = newVal;
       }

       public static void setMF_License(String newVal) {
           MF_License = newVal;
       }

       public static void setMF_ELC(String newVal) {
           MF_ELC = newVal;
       }

       public static void setMF_HASH(String newVal) {
           MF_HASH = newVal;
       }

       /**
        * Each byte becomes two uppercase hex digits, high nibble first. Masking before the shift
        * keeps negative bytes in range: byte -85 (0xAB) gives 0xA0 >> 4 = 10, so A, and 0x0B = 11,
        * so B, giving AB. An empty array gives an empty string.
        */
       public static String toHexString( byte[] data )
       {
           char nibble2char[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
           StringBuffer str = new StringBuffer( data.length * 2 );
           
           for ( int i = 0; i < data.length; i++ )
           {
         str.append( nibble2char[(data[i] & 0xF0) >> 4]);
         str.append( nibble2char[(data[i] & 0x0F)]);
           }
           
           return str.toString();
       }

       /**
        * This reverses toHexString, reading two characters per byte in either letter case: 1f
        * gives hi 1 and lo 15, so byte 0x1F = 31. The length must be even, because on an odd
        * length charAt(i+1) throws StringIndexOutOfBoundsException on the last pair. A character
        * that is not a hex digit leaves its nibble at -1 instead of failing.
        */
       public static byte[] toByteArray( String str )
       {
         byte[] data  = new byte[ str.length() / 2 ];
         char   c1    = 0;
         char   c2    = 0;
         byte   lo    = -1;
         byte   hi    = -1;

         for ( int i = 0; i < str.length(); i+=2 )
         {
           c1 = str.charAt(i);                   
           c2 = str.charAt(i+1);

           lo = -1;
           hi = -1;

           if ((c1 >= 'A') && (c1 <= 'F'))
           {
             hi = (byte)(c1-'A'+10);
           }
           else if ((c1 >= 'a') && (c1 <= 'f'))
           {
             hi = (byte)(c1-'a'+10);
           }
           else if ((c1 >= '0') && (c1 <= '9'))
           {
             hi = (byte)(c1-'0');
           }

           if ((c2 >= 'A') && (c2 <= 'F'))
           {
             lo = (byte)(c2-'A'+10);
           }
           else if ((c2 >= 'a') && (c2 <= 'f'))
           {
             lo = (byte)(c2-'a'+10);
           }
           else if ((c2 >= '0') && (c2 <= '9'))
           {
             lo = (byte)(c2-'0');
           }
           
           // The pair starting at index i fills byte i/2; for valid digits both nibbles are 0 to
           // 15, so shifting and OR-ing packs them without overlap.
           data[((i == 0) ? 0 : (i/2))] = (byte)(((hi) << 4) | (lo));
         }

         return data;
       }

       /**
        * Derives MF_License, MF_ELC and MF_HASH from MathFlowLicense.getFeatureCounts() and from
        * the file named by DSIProductInfo.getLicenseSource().
        */
       public static void SetMFLicenseInfo() {
           String[][] ecounts = MathFlowLicense.getFeatureCounts();
           String HASHVal = "0";
           String licType = "Unknown";
           String ELCVal = "-1";
           
           // With no feature counts, the fields become Unknown, -1 and 0 and nothing is hashed.
           if ( ecounts == null )
           {
               setMF_License(licType);
               setMF_ELC(ELCVal);
               setMF_HASH(HASHVal);
               return;
           }
           
           byte[] baHASH = null;
           MessageDigest md = null;
           
           try 
           {
               // SHA is the standard JCA name for SHA-1; if it is unavailable, md stays null,
               // nothing is fed or digested, and MF_HASH ends as 0.
               md = MessageDigest.getInstance("SHA");
           } 
           catch (NoSuchAlgorithmException e) 
           {
               e.printStackTrace();
           }
           
           // Only a two-row table is examined: row 0 holds feature names and row 1 the count at
           // the same index. Any other shape keeps Unknown and -1, though the digest is still
           // taken below.
           if ( ecounts.length == 2 )
           {    
               for ( int j=0; j<ecounts[0].length; ++j )
               {       
                   // Every feature whose name ends in Editor is handled in turn; a later one
                   // overwrites licType and ELCVal from an earlier one and feeds the same digest.
                   if ( ecounts[0][j] != null && ecounts[0][j].endsWith("Editor") )
                   {
                       // An uncounted entry is reported as Fixed with an ELC of 1, and the hash
                       // input is the HOSTID value from the license source file.
                       if ( "uncounted".equals(ecounts[1][j]) )
                       {
                           licType = "Fixed";
                           ELCVal = "1";
                           String s = DSIProductInfo.getLicenseSource();
                           try 
                           {
                               FileReader f = new FileReader(s);
                               BufferedReader b = new BufferedReader(f);
                               try {
                                   try 
                                   {
                                       while((s = b.readLine()) != null) 
                                       {
                                           // Lines beginning with ## are skipped before the
                                           // HOSTID= search.
                                           if (s.startsWith("##"))
                                           {
                                               continue;
                                           }
                                           // if we find it we are done
                                           int hid = s.indexOf("HOSTID=");
                                           if( hid >= 0) 
                                           {
                                               int start = hid + "HOSTID=".length();
                                               // The value runs from after HOSTID= up to the next
                                               // space; if no space follows on that line, or the
                                               // value is empty, the search moves on to the next
                                               // line.
                                               int end = s.indexOf(' ',start);
                                               if( end >= 0) 
                                               {
                                                   s = s.substring(start,end);
                                                   if( s.length() > 0 ) 
                                                   {
                                                       if ( md != null )
                                                       {
                                                           md.update(s.getBytes());
                                                       }
                                                       // Only the first usable HOSTID value enters the
                                                       // digest.
                                                       break;
                                                   }
                                               }
                                           }
                                       }
                                   } 
                                   finally 
                                   {
                                       b.close();
                                   }
                               } 
                               catch (IOException e) 
                               {
                                   e.printStackTrace();
                               }
                           } 
                           catch (FileNotFoundException e) 
                           {
                               e.printStackTrace();
                           }
                       }
                       else if ( "server_error".equals(ecounts[1][j]) )
                       {
                           // server_error still counts as Concurrent, but ELCVal keeps its earlier
                           // value (-1 unless an earlier Editor feature set it) and no file is
                           // read.
                           licType = "Concurrent";
                       }                        
                       else 
                       {
                           licType = "Concurrent";
                           // Any other count string becomes the ELC value verbatim, so a count of
                           // 5 is sent as 5.
                           ELCVal = ecounts[1][j];
                           String s = DSIProductInfo.getLicenseSource();
                           try 
                           {
                               FileReader f = new FileReader(s);
                               BufferedReader b = new BufferedReader(f);
                               try 
                               {
                                   while((s = b.readLine()) != null) 
                                   {
                                       // hash the host of every three-token SERVER line
                                       if( s.startsWith("SERVER")) 
                                       {
                                           // Only SERVER lines with exactly three space-separated
                                           // tokens count, and their third token is hashed: SERVER
                                           // a b gives b. Every such line feeds the digest in file
                                           // order.
                                           StringTokenizer st = new StringTokenizer(s," ");
                                           if( st.countTokens() == 3 ) 
                                           {
                                               st.nextToken();
                                               st.nextToken();
                                               s = st.nextToken();
                                               if ( md != null )
                                               {
                                                   md.update(s.getBytes());
                                               }
                                           }
                                       }
                                   }
                               }
                               finally 
                               {
                                   b.close();
                               }
                           } 
                           catch (FileNotFoundException e) 
                           {
                               e.printStackTrace();
                           } 
                           catch (IOException e) 
                           {
                               e.printStackTrace();
                           }
                       }
                   } 
               }
           }
           
           if ( md != null )
           {
               // digest runs even when nothing was fed, so MF_HASH is then the digest of empty
               // input instead of 0. SHA-1 yields 20 bytes, so toHexString returns 40 characters.
               baHASH = md.digest();
               HASHVal = toHexString(baHASH);
           }
           
           setMF_HASH(HASHVal);
           setMF_ELC(ELCVal);
           setMF_License(licType);
       }         
    
    /**
     * Prints out information used when performing a version check
     */
    public static void print() {
        // Like versionCheck, this calls init, so it shows the values a request would carry now; it
        // then prints the same URL without opening it and without consulting shouldSend.
        init();
        System.out.println("DS_Product  = " + DS_Product);
        System.out.println("DS_ProdVer  = " + DS_ProdVer + "0.0.0");
        System.out.println("DS_ProdLang = " + DS_ProdLang);
        System.out.println("DS_OS       = " + DS_OS);
        System.out.println("DS_OSVer    = " + DS_OSVer);
        System.out.println("DS_OSLang   = " + DS_OSLang);
        System.out.println("DS_Vendor   = " + DS_Vendor);
        System.out.println("DS_MachTime = " + DS_MachTime);
        System.out.println("DS_UserTime = " + DS_UserTime);
        System.out.println("DS_Random   = " + DS_Random);
        System.out.println("DS_LastVC   = " + DS_LastVC);
        System.out.println("DS_LastTip  = " + DS_LastTip);
        System.out.println("DS_ShowTips = " + DS_ShowTips);
        System.out.println("DS_AutoVC   = " + DS_AutoVC);
     
        /*********************************************************************/
        if ( DSIProductInfo.isMathFlowProduct() )    //MATHFLOW SPECIFIC **/
        {
        System.out.println("MF_HAppVers =" + MF_HAppVers);   
        System.out.println("MF_JREVers  =" + MF_JREVers    );
        System.out.println("MF_EqCount  =" + MF_EqCount    );
        System.out.println("MF_License  =" + MF_License    );
        System.out.println("MF_ELC      =" + MF_ELC        );
        System.out.println("MF_HASH     =" + MF_HASH       );
        }

        
       /********************************************************************/ 
        
        System.out.println(DS_VCURL + "?" +
                "DS_Product=" + DS_Product +
                "&DS_ProdVer=" + DS_ProdVer + "0.0.0" +
                "&DS_ProdLang=" + DS_ProdLang +
                "&DS_OS=" + DS_OS +
                "&DS_OSVer=" + DS_OSVer +
                "&DS_OSLang=" + DS_OSLang +
                "&DS_Vendor=" + DS_Vendor +
                "&DS_MachTime=" + DS_MachTime +
                "&DS_UserTime=" + DS_UserTime +
                "&DS_Random=" + DS_Random +
                "&DS_LastVC=" + DS_LastVC +
                "&DS_LastTip=" + DS_LastTip +
                "&DS_ShowTips=" + DS_ShowTips +
                "&DS_AutoVC=" + DS_AutoVC +
           /********************************************************************/     
                (DSIProductInfo.isMathFlowProduct() ? //MATHFLOW SPECIFIC **/
                "&MF_HAppVers=" + MF_HAppVers +   
                "&MF_JREVers="  + MF_JREVers  +
                "&MF_EqCount="  + MF_EqCount  +
                "&MF_License="  + MF_License  +
                "&MF_ELC="      + MF_ELC      +
                "&MF_HASH="     + MF_HASH          
                : "")
         /*********************************************************************/     
                                                                                         );
    }
}
