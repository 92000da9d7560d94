package welmefen.license;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Calendar;

import welmefen.util.ApplicationInfo;
import welmefen.util.VersionInfo;

/*
  This class is for obtaining the key object.
  Typical usage is:

  Key key = new Key();
  int licenseStatus;
  String nameString;
  String orgString;
  licenseStatus = key.getLicenseStatus();
  if (licenseStatus == Key.LICENSE_OK) {
    nameString = key.getNameString();
    ...
  }
  This class opens the specified key file or attempts to open a file
  named '.webeqrc-35' in user's home directory, and _dsevts-35 if
  evalutation.
*/
public class Key {
    /**
     * The evaluation flag decides which key file is read and how its lines are parsed.
     */
    private static boolean evaluationFlag = VersionInfo.getEvaluationFlag();
    //is this an unlicensed evaluation edition?
    private static String evalStatusLine = "This copy of WebEQ is an unlicensed evaluation edition.";
    //String for unlicensed evaluation edition
    private String keyString = "";
    private String nameString = "";
    private String orgString = "";
    //key, name and organization
    private String evalString = "";
    //date of expiration for evaluation key
    private static int IN_COOKIE = 853973; 
    private static int OUT_COOKIE = 115572; 
    //IN_COOKIE is a non-zero value passed to license at creation,
    //OUT_COOKIE is the cookie value passed back on successful completion of
    //license methods
    private String keyFile;
    //keyFile is name of the file
    public static final int LICENSE_INVALID = 0;
    public static final int LICENSE_EXPIRED = 1;
    public static final int LICENSE_OK = 2;
    //constants for codes returned by getLicenseStatus
    private int licenseStatus;
    /**
     * The key is treated as an evaluation key until getLStatus has checked it.
     */
    private boolean evalKeyFlag = true;
    //evalKeyFlag - is this key an evaluation key?
    
    /*
      Read from input stream - if evalutation, only one line, if not,
      three lines - key,name,organization.
      If a key is not valid the key string returned is the empty string.
      Then 'initializeKey' is called to get user input.
      The method returns the license status, which is a define.
      licenseStatus is
      public static final int LICENSE_INVALID = 0;
      public static final int LICENSE_EXPIRED = 1;
      public static final int LICENSE_OK = 2;
    */
    public int getLicenseStatus() {
        String userhome = ApplicationInfo.USER_HOME;
        if (!userhome.endsWith(ApplicationInfo.FILE_SEPARATOR))
            userhome = userhome + ApplicationInfo.FILE_SEPARATOR;
        // Evaluation and licensed editions keep their keys in separate files in the user's home
        // directory.
        if (evaluationFlag) 
            return getLicenseStatus(userhome+"_dsevts-35");
        else
            return getLicenseStatus(userhome+".webeqrc-35");
    }

    /**
     * Reads the given key file and determines the license status.
     * 
     * @param fullKeyFile ditto
     * @return int; license status (ie. licensed, expired, etc)
     */
    public int getLicenseStatus(String fullKeyFile) {
        // updateKeyFile writes back to this path, so it is only usable after this call.
        this.keyFile = fullKeyFile;
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullKeyFile)));
            try{
                if( evaluationFlag) {
                    keyString = reader.readLine();
                    if (keyString == null) keyString = "";
                    // The first eight characters of an evaluation key are read as year, month and
                    // day, for example "20240131" gives 01/31/2024.
                    if (keyString.length() >= 8) {
                      String year = keyString.substring(0,4);
                      String month = keyString.substring(4,6);
                      String day = keyString.substring(6,8);
                      evalString = "This evaluation edition expires on "+month+"/"+day+"/"+
                                                                           year+".";
                    }
                } else {
                  keyString = reader.readLine();
                  nameString = reader.readLine();
                  orgString = reader.readLine();
                  if (nameString == null) nameString = "";
                  if (orgString == null) orgString = "";
                  if (keyString == null) keyString = "";
                }
            } finally{
                reader.close();
            }
        } catch(FileNotFoundException e){
            // With no key file, an evaluation edition creates a fresh key, while a licensed
            // edition prompts for one.
            if (evaluationFlag) initializeEvalKey(fullKeyFile);
            else initializeKey();
        } catch(IOException e){ };
        // getLStatus also sets evalKeyFlag, which is read just below.
        licenseStatus = getLStatus(); 
        if (evaluationFlag) {
            return licenseStatus;
        }
        else {
            // In a licensed edition, an evaluation key counts as invalid.
            if (evalKeyFlag) { //this is an evaluation key, but we don't evaluate
                licenseStatus = 0;
            }
            // The user gets one retry through the dialog, and its result is returned as it stands.
            if (licenseStatus != 2) {
                initializeKey(); //bad license, try again
                licenseStatus = getLStatus();
            }
            return licenseStatus;
        }
    }
    
    /**
     * This method returns LICENSE_INVALID, LICENSE_EXPIRED or LICENSE_OK.
     */
    private int  getLStatus() {
        int retVal = 0;
        int cookie;
        License license = new License(keyString, IN_COOKIE);
        license.setCookie(IN_COOKIE);
        evalKeyFlag = license.keyIsEval();
        boolean keyIsValid = license.keyIsValid();
        //the cookie must come back as OUT_COOKIE, otherwise the key is treated as invalid
        cookie = license.getCookie(); if(cookie != OUT_COOKIE) return 0;
        if (!keyIsValid) return 0;
        boolean keyIsCurrent = license.keyIsCurrent();
        cookie = license.getCookie(); if(cookie != OUT_COOKIE) return 0;
        if (!keyIsCurrent) return 1;
        
        return 2;
    }
    
    public static String getStatusLine() {
        String retStr = "";
        if( evaluationFlag) retStr = evalStatusLine;
        return retStr;
    }
    
    private void initializeEvalKey(String keyFile) {
        /* Get key from license, create key file and return key string. */
        License license = new License(IN_COOKIE);
        Calendar evalDate = Calendar.getInstance();
        // A generated evaluation key expires one month from today.
        evalDate.add(Calendar.MONTH, 1);
        license.setKeyFromCalendarAndString(evalDate,"DSEval");
        keyString = license.getKey();
        try {
            // A write failure is ignored, leaving the key only in memory.
            PrintStream out = new PrintStream(new FileOutputStream(keyFile));
            out.println(keyString);
            out.close();
        } catch (Exception e) {
        }
    }
    
    private void initializeKey() {
        new License(IN_COOKIE);
        Frame frame = new Frame();
        Dialog dialog = new KeyInputDialog(frame, this);
        dialog.setLocation(200,200);
        // The dialog is modal, so show() blocks until it is hidden after a valid entry.
        dialog.show();
        /* Modal dialog will set key, name and org strings, and
           write new key information to the user's file. */
    }
    
    public void setKeyString(String str) {
        keyString = str;
    }
    public String getKeyString() {
        return keyString;
    }
    
    public void setNameString(String str) {
        nameString = str;
    }
    public String getNameString() {
        return nameString;
    }
    
    public void setOrgString(String str) {
        orgString = str;
    }
    public String getOrgString() {
        return orgString;
    }
    
    public boolean isEvalEdition() {
        return evaluationFlag;
    }
    
    public String getEvalString() {
        return evalString;
    }
    
    /**
     * On a missing or unreadable file the text "Keyfile not found" is returned in place of a key.
     */
    public String loadKeyString(String fullKeyFile) {
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullKeyFile)));
            try{
                String keyStr = reader.readLine();
                if (keyStr == null) keyStr = "";
                return keyStr;
            } finally{
                reader.close();
            }
        } catch(FileNotFoundException e){
            return "Keyfile not found";
        } catch(IOException e){
            return "Keyfile not found";
        }
    }
    
    public void updateKeyFile() {
        try {
            // Three lines are written in the order getLicenseStatus reads them back: key, name,
            // organization.
            PrintStream out = new PrintStream(new FileOutputStream(keyFile));
            out.println(keyString);
            out.println(nameString);
            out.println(orgString);
            out.close();
        } catch (Exception e) {
        }
    }
    
} //end class Key
