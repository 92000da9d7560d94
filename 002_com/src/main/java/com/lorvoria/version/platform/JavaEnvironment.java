/*
 * Reads standard JVM system properties and reduces them to a PlatformInfo. Vendor, OS and
 * architecture names are matched by substring to enum constants, while the Java and OS version
 * strings go through VersionParser. Each call re-reads the properties, and nothing is cached.
 */
package com.lorvoria.version.platform;

import com.lorvoria.version.util.VersionParser;

public final class JavaEnvironment {

  public static PlatformInfo current() {
    return PlatformInfo.of(javaVendor(),
                           VersionParser.parseVersion(System.getProperty("java.version")),
                           operatingSystem(),
                           VersionParser.parseVersion(System.getProperty("os.version")),
                           osArchitecture());
  }

  private static JavaVendor javaVendor() {
    // Matching is case-insensitive because the name is lowercased; Oracle runtimes are grouped
    // with Sun.
    final String vendorName = System.getProperty("java.vendor").toLowerCase();
    if (vendorName.contains("sun microsystems") || vendorName.contains("oracle"))
      return JavaVendor.SUN;
    if (vendorName.contains("ibm corporation"))
      return JavaVendor.IBM;
    if (vendorName.contains("apple"))
      return JavaVendor.APPLE;

    return JavaVendor.UNKNOWN;
  }

  public static OperatingSystem operatingSystem() {
    String osName = System.getProperty("os.name").toLowerCase();
    if (osName.contains("mac os x"))
      return OperatingSystem.MAC;
    if (osName.contains("windows"))
      return OperatingSystem.WINDOWS;
    if (osName.contains("linux"))
      return OperatingSystem.LINUX;

    return OperatingSystem.UNKNOWN;
  }

  private static Architecture osArchitecture() {
    final String archName = System.getProperty("os.arch");
    // The 64-bit test must come first because "x86_64" also contains "x86" and would otherwise be
    // classed as 32-bit.
    if (archName.contains("amd64") || archName.contains("x86_64"))
      return Architecture.x86_64;

    if (archName.contains("x86") || archName.contains("i386"))
      return Architecture.x86;

    return Architecture.UNKNOWN;
  }

}
