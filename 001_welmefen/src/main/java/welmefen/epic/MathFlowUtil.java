package welmefen.epic;

import javax.swing.UIManager;

import welmefen.constants.OperatorDictionary;
import welmefen.util.DSIProductInfo;
import welmefen.util.GraphicsUtilities;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * Loaded on first use: the static block sets version info, on Windows sets the look and feel and
 * loads the native library, and builds the about box when a display exists.
 */
public class MathFlowUtil {
  static final String MATHPLAYER_LIB_NAME = "MathFlow";
  private static MathFlowJAboutBox aboutBox;

  static {
    DSIProductInfo.setVersionInfo( 3, 0 );
    // The native library is only loaded when the OS name starts with "windows"; elsewhere the
    // native methods below throw UnsatisfiedLinkError when called.
    if (SystemInfo.OS_NAME.startsWith("windows")) {
      try {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      } catch (Exception ee) {
        // A look-and-feel failure is only printed; the default look and feel stays in effect.
        System.out.println(ee);
      }

      // Try the custom directory first, then the default install
      // location, then the library path.
      if ( !DSIProductInfo.isJavaRendering() ) {
         try {
            System.load( DSIProductInfo.getEpicCustomDir() + "\\lib\\dll\\" + MATHPLAYER_LIB_NAME + ".dll" );
         } catch ( UnsatisfiedLinkError le ) {
            try {
               // Get the version of ephtml, defaulting to 5.1
               float version = DSIProductInfo.getEpicVersion();
               // A float 5.1 concatenates as "5.1", so the folder becomes "Arbortext5.1".
               if ( version == 0 ) version = (float) 5.1;
               System.load( "C:\\Program Files\\MathFlow " + VersionInfo.getVersion() + " for Arbortext\\Arbortext" + version + "\\custom\\lib\\dll\\" + MATHPLAYER_LIB_NAME + ".dll" );
            } catch ( UnsatisfiedLinkError lee ) {
               try {
                  // if no path, load normally
                  System.loadLibrary(MATHPLAYER_LIB_NAME);
               } catch ( Exception eee ) {
                  // Reached only when all three load attempts fail; the errors from the earlier
                  // attempts are printed too.
                  System.out.println("Error when loading the dll: " + le);
                  System.out.println("Error when loading the dll: " + lee);
                  System.out.println("Exception when loading dll: " + eee);
               } catch ( Error eee ) {
                  System.out.println("Error when loading the dll: " + le);
                  System.out.println("Error when loading the dll: " + lee);
                  System.out.println("Error when loading dll: " + eee);
               }
            }
         } catch ( Exception le ) {
            // A non-link exception from the first load skips both fallbacks.
            System.out.println("Loading the library: \n" + le );
         }
      }
    }

    // Creating a Swing window without a display throws, so the about box is built only when not
    // headless.
    if (!GraphicsUtilities.isHeadless()) {
        aboutBox = new MathFlowJAboutBox();
        aboutBox.loadImage();
    }
  }

  public static void setOpDictFile( String path ) {
    OperatorDictionary.setOpDictFile( path );
  }

  /**
   * Like the other native methods, this needs the library from the static block to have loaded.
   */
  private static native void windowToFront(String pCaption, String pClass);

  public static native void setMFRegKey(String value, String value2);

  protected static native String getMFRegData(String value);

  /**
   * This method removes the processing instructions (PI) contained in the
   * incoming string.
   * @param s   the string from which we want to remove PI
   * @return a string containg the original string, but with the PI removed
   */
  public static String removePI(String s) {
    // Example: "a<?x?>b<?y?>c" gives "abc". A null string throws NullPointerException.
    StringBuffer result = new StringBuffer();
    int    piIndex = s.indexOf("<?");
    int    startIndex = 0;
    int    endIndex;

    while (piIndex >= 0) {
      // append text up to the first PI
      result.append(s.substring(startIndex, piIndex));
      endIndex = s.indexOf("?>", piIndex);
      if (endIndex < 0) { startIndex = piIndex; break; }
      // Adding 2 skips the "?>" itself.
      startIndex = endIndex + 2;
      piIndex = s.indexOf("<?", startIndex);
    }

    // append remainder of string
    result.append(s.substring(startIndex));

    return result.toString();
  }

  /**
   * This method removes Arbortext processing extension information in the form:
   * <atict:xxx .../> or <atict:xxx ...>...</atict:xxx>
   *
   * @param s   the string from which we want to remove the processing extension information
   * @return a string containing the original string, but with the extension information removed
   */
  public static String removeATICT(String s) {
    StringBuffer result = new StringBuffer();
    int    atictIndex = s.indexOf("<atict:");
    int    startIndex = 0;
    int    endIndex = 0;

    // search for atict prefix and remove from there until the matching tag
    // includes both the following forms
    // <atict:xxxx ... />
    // <atict:xxxx ... > ... </atict:xxxx>
    // nested atict tags are not handled
    while (atictIndex >= 0) {
      // append text up to the atict tag
      result.append(s.substring(startIndex, atictIndex));
      // If the first "/>" ends right at the first '>', the element is self-closing. Otherwise
      // resume after the '>' of the next "</atict:".
      startIndex = s.indexOf("/>", atictIndex) + 2;
      if (startIndex != s.indexOf(">", atictIndex)+1) {
        // Example: "x<atict:del a='1'>y</atict:del>z" gives "xz", and "x<atict:b/>z" gives "xz".
        startIndex = s.indexOf(">", s.indexOf("</atict:", atictIndex))+1;
      }
      atictIndex = s.indexOf("<atict:", startIndex);
    }

    // append remainder of string
    result.append(s.substring(startIndex));

    return result.toString();
  }

  public static void showLicenseInfo() {
      if (GraphicsUtilities.isHeadless()) return;
      // Built here if the static block skipped it.
      if (aboutBox == null) {
          aboutBox = new MathFlowJAboutBox();
          aboutBox.loadImage();
      }
      // toFront is skipped when the OS name starts with "sun".
      if (!SystemInfo.OS_NAME.startsWith("sun")) {
          aboutBox.toFront();
      }
      aboutBox.windowShow();
  }

  /**
   * Static, so one value is shared by every caller in the JVM.
   */
  private static int zoomPercentage = 100;

  public static void setZoomPercentage( int zoomP ) {
    zoomPercentage = zoomP;
  }

  public static int getZoomPercentage() {
    return( zoomPercentage );
  }
}
