package welmefen.util;

import java.awt.Color;
import java.io.File;

//---------------------------------------------------------------------------


public class ApplicationInfo {


//--------------------------------------------------------------------
/** File separator */ 

 public static final String FILE_SEPARATOR = System.getProperty("file.separator");

//--------------------------------------------------------------------
/** Path separator */

 public static final String PATH_SEPARATOR = System.getProperty("path.separator");

//--------------------------------------------------------------------
/** User's name */

 public static String USER_NAME = "";

//--------------------------------------------------------------------
/** Java Home */

 public static String JAVA_HOME = "";

//--------------------------------------------------------------------
/** User's home */

 public static String USER_HOME = "";

 //--------------------------------------------------------------------
/** Preference directory */

 private static String  prefDir = "";

//--------------------------------------------------------------------
/** Name of the preference file */

 private static String  prefFileName = ".mfeditorrc";

 //--------------------------------------------------------------------
/** Preferences specific to this host */

 private static String  prefHostFileName = ".mfxmhostrc";


 //--------------------------------------------------------------------
/** Style information */

 private static String stylesFileName = ".mfstyles";

 //--------------------------------------------------------------------
/** Function information */

 private static String functionsFileName = ".mffunctions";

 //--------------------------------------------------------------------
/** Attributes information */

 private static String attrsFileName = ".mfattributes";

//--------------------------------------------------------------------
/** Operator dictionary file name information */

 private static String opsDictFileName = ".mfopdict";

//--------------------------------------------------------------------
// licensing fields

 private static String licenseeName = "";
 private static String licenseeOrg = "";
 private static String regKey = "";
 private static boolean evalEdition = false;
 private static String expireDate = "";

//--------------------------------------------------------------------
// Flag for my.prefdir --
// Set by setMyPrefDir; while it is true, setPrefDir ignores new values.

private static boolean myPrefDirSet = false;


//-------------------------------------------------------------------

 static {
   // A failing property read leaves that field and all later ones at "". For example, a failure on
   // user.name also leaves JAVA_HOME and USER_HOME empty.
   try {
    // Each value goes through normalizePath. When that does not return early, the values end with
    // FILE_SEPARATOR, user name included, e.g. "bob" becomes "bob/".
    USER_NAME    = normalizePath(System.getProperty("user.name"));
    JAVA_HOME    = normalizePath(System.getProperty("java.home"));
    USER_HOME    = normalizePath(System.getProperty("user.home"));
   }catch (Exception e) {
    //-- ignored, defaults stay empty --//
   }
 }

//--------------------------------------------------------------------

  /** 
    * Sets the value of the <code>prefDir</code> 
    * variable to the value derived from documents's url 
    * @param url The document's url
  */			
  public static void setPrefDirFromURL(String url) {
    String myprefdir = null;
    boolean myPrefDirOK = false;

	//--allow user to override pref dir--//
    int index = url.toLowerCase().indexOf("file://");
    if ( index > -1 ) {
	  //-- test for pathname --//
      myprefdir = url.substring(index + 7);
      if (SystemInfo.OS_NAME.startsWith( "windows" ))
    	if (myprefdir.charAt(0) == '/')
    	  myprefdir = myprefdir.substring(1);
    }
    else {	  
	  //-- test for filename --//
	  index = url.toLowerCase().indexOf("file:");
      if ( index > -1 ) {
        // Example: "file:prefs/x" gives "prefs/x", kept as written.
        myprefdir = url.substring(index + 5);
      }
    }
    if (myprefdir != null) {
      // Converts URL slashes to the platform separator, e.g. "C:/p" becomes "C:\p" where the
      // separator is '\'.
      myprefdir = myprefdir.replace('/',FILE_SEPARATOR.charAt(0));
      File mydir = new File( myprefdir );
      // An existing path is accepted as is. A path that cannot be created is reported and the
      // default below is used.
      if ( mydir != null && !mydir.exists()) {
     	if ( !mydir.mkdirs() ) {
       	  ErrorHandler errHand = new ErrorHandler( Color.lightGray );
       	  errHand.print("Can't create directory: " + mydir.getAbsolutePath()  );
       	  errHand.show();
      	} else {
	      myPrefDirOK = true;
        }	
      } //-- end if-mydir-not-exist --//
    else { 
	      myPrefDirOK = true;
    }
    }	
    // Reached without a usable directory when the URL has no file: part or mkdirs failed.
    if ( myPrefDirOK ) {
      setPrefDir(myprefdir);
    }
    else {
  	  //-- make the default directory--//
 	  String defaultprefdir = USER_HOME;
      // Example with normalized values "/home/bob/" and "bob/": "/home/bob/preferences/bob/".
      File prefdir = 
      new File( defaultprefdir +
                "preferences" + FILE_SEPARATOR + USER_NAME ); 
      //-- make sure the user's subdirectory exists --//	
      if ( !prefdir.exists() ) {
        if ( !prefdir.mkdirs() ) {
          ErrorHandler errHand = new ErrorHandler( Color.lightGray );
          errHand.print("Can't create directory: " + prefdir.getAbsolutePath()  );
          errHand.show();
        }
      }
      // Set even if the directory could not be created. It is ignored once setMyPrefDir has run.
      setPrefDir( defaultprefdir + 
                "preferences" + FILE_SEPARATOR + USER_NAME );
    } 	
  }

//--------------------------------------------------------------------

  /**
    * Sets the value of <code>prefDir</code> but only if the myPrefDirSet
    * flag is false
    */			
    protected static void setPrefDir(String pDir) {
		// null is ignored. The trailing separator lets callers append file names directly: "/x/p"
		// becomes "/x/p/".
		if ( !myPrefDirSet &&  pDir != null ) 	{
			if (!pDir.endsWith(FILE_SEPARATOR))
				pDir += FILE_SEPARATOR;
			prefDir = pDir;
		}	
   }

//--------------------------------------------------------------------

  /**
    * Sets the value of the <code>prefDir</code> variable using the 
    * user's home directory; calls <code>setPrefDir</code>.
    * @param home_dir The user's home directory
    */			
	public static void setUserHomeDirectory(String home_dir) {
	// Stored as given, without normalizePath. prefDir changes only if setMyPrefDir has not run.
	USER_HOME = home_dir;
	 setPrefDir(USER_HOME);
	}

//--------------------------------------------------------------------	

/**
  * Sets the pref directory regardless of the myPrefDirSet flag,
  * then sets the flag.
  * @see #setPrefDir
  */

	public static void setMyPrefDir(String pdir) {
     // Clearing the flag first lets a later call replace an earlier setMyPrefDir value. A null
     // pdir keeps the old prefDir but still locks it.
     myPrefDirSet = false;
		 setPrefDir(pdir);
		 myPrefDirSet = true;
   }


//--------------------------------------------------------------------
    
 /**
   * Returns the current value of the prefDir variable.
   * @return   The path name of the current preference directory.
   */

  public static String getPrefDir() {
    // "" until a directory is set, afterwards always ending with FILE_SEPARATOR.
    return prefDir;
  }

//--------------------------------------------------------------------

 /**
   * Sets the current value of the prefFileName variable.
   * @param fName The name of the preferences file.
   */

  public static void setPrefFileName(String fName) {
    prefFileName = fName;
  }

//--------------------------------------------------------------------

 /**
   * Returns the value of the prefFileName variable.
   * @return   The name of the current preferences file.
   */

  public static String getPrefFileName() {
    return prefFileName;
  }


//--------------------------------------------------------------------

 /**
   * Sets the current value of the prefHostFileName variable.
   * @param fName The name of the host preferences file.
   */

  public static void setHostPrefFileName(String fName) {
    prefHostFileName = fName;
  }

//--------------------------------------------------------------------

 /**
   * Returns the value of the prefHostFileName variable.
   * @return   The name of the current host preferences file.
   */

  public static String getHostPrefFileName() {
    return prefHostFileName;
  }


//--------------------------------------------------------------------

 /**
   * Sets the current value of the stylesFile variable.
   * @param fName The name of the styles file.
   */
  public static void setStylesFileName(String fName) {
    stylesFileName = fName;
  }

//--------------------------------------------------------------------

 /**
   * Returns the name of the style file for this product.
   * @return   The value of the name of the styles file.
   */
  public static String getStylesFileName() {
    return stylesFileName;
  }


//--------------------------------------------------------------------

 /**
   * Sets the current value of the function file variable.
   * @param fName The name of the function file.
   */
  public static void setFunctionFileName(String fName) {
    functionsFileName = fName;
  }

//--------------------------------------------------------------------

 /**
   * Returns the name of the function file for this product.
   * @return   The value of the name of the function file.
   */
  public static String getfunctionFileName() {
    return functionsFileName;
  }


//--------------------------------------------------------------------

  private static String normalizePath(String path){
    // Windows values, null included, are returned unchanged.
    if ( SystemInfo.OS_NAME.startsWith( "windows" ) )
      return path;

    String origPath = path;
    // null becomes "" rather than a lone separator.
    if ( origPath == null || origPath.length() == 0 )
      path = "";
    else {
      // Only the first doubled separator is collapsed: "/a//b//c" becomes "/a/b//c".
      int index = path.indexOf( FILE_SEPARATOR + FILE_SEPARATOR );
      if ( index > -1 ) 
        path = path.substring( 0, index) + path.substring( index+1 );

      // Example: "/home/bob" becomes "/home/bob/".
      if ( !path.endsWith( FILE_SEPARATOR ) ) 
        path += FILE_SEPARATOR;
    }

    return path;
  }

//--------------------------------------------------------------------

  /**
    * Set the name of the licensee.
    */

 public static void setLicenseeName(String name) {
   licenseeName = name;
 }


//--------------------------------------------------------------------

  /**
    * Return the name of the licensee.
    */

 public static String getLicenseeName() {
   return licenseeName;
 }


//--------------------------------------------------------------------

  /**
    * Set the name of the licensee's organization.
    */

 public static void setLicenseeOrg(String name) {
   licenseeOrg = name;
 }


//--------------------------------------------------------------------

  /**
    * Return the name of the organization.
    */

 public static String getLicenseeOrg() {
   return licenseeOrg;
 }


//--------------------------------------------------------------------

  /**
    * Set the registration key.
    */

 public static void setRegistrationKey(String key) {
   regKey = key;
 }

//--------------------------------------------------------------------

  /**
    * Return the registration key.
    */

 public static String getRegistrationKey() {
   return regKey;
 }


//--------------------------------------------------------------------

  /**
    * Set the evaluation edition flag.
    */

 public static void setEvalEdition(boolean flag) {
   evalEdition = flag;
 }

//--------------------------------------------------------------------

  /**
    * Return the evaluation edition flag.
    */

 public static boolean isEvalEdition() {
   return evalEdition;
 }


//--------------------------------------------------------------------

  /**
    * Set the expiration date.
    */

 public static void setExpirationDate(String isoDate) {
   expireDate = isoDate;
 }

//--------------------------------------------------------------------

  /**
    * Return the expiration date.
    */

 public static String getExpirationDate() {
   return expireDate;
 }


//--------------------------------------------------------------------


 /**
   * Returns the name of the attributes file for this product.
   * @return   The value of the attributes file.
   */

  public static String getAttributesFileName() {
    return attrsFileName;
  }

//--------------------------------------------------------------------

 /**
   * Returns the name of the operator dictionary file for this product.
   * @return   The value of the operator dictionary file.
   */

  public static String getOpDictFileName() {
    return opsDictFileName;
  }

 }
