package welmefen.util;

/**
 * The operating system and Java version, read once from the system properties.
 */
public class SystemInfo
{
  /** The OS name in lower case, e.g. "windows xp", "linux", "mac os x". */
  public static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
  public static final String OS_VERSION = System.getProperty("os.version", "");
  public static final int OS_MAJOR_NUMERICAL_VERSION = leadingNumber(OS_VERSION);
  public static final String JAVA_VERSION = System.getProperty("java.version", "");
  /** The Java version as a number: 1.4, 1.8, 17.0 ... */
  public static final double JAVA_NUMERICAL_VERSION = javaVersion(JAVA_VERSION);

  public static boolean isMacOSX()
  {
    return OS_NAME.startsWith("mac os x");
  }

  private static int leadingNumber(String s)
  {
    int i = 0;
    while (i < s.length() && Character.isDigit(s.charAt(i)))
      i++;
    return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
  }

  private static double javaVersion(String s)
  {
    int major = leadingNumber(s);
    int dot = s.indexOf('.');
    int minor = dot < 0 ? 0 : leadingNumber(s.substring(dot + 1));
    return Double.parseDouble(major + "." + minor);
  }
}
