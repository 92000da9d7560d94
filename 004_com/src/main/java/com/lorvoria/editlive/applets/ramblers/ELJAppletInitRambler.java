/*
 * Builds a deferred Effect that writes start-up diagnostics to standard error: the applet class
 * name, product version, JVM vendor and versions, default charset and locale.
 */
package com.lorvoria.editlive.applets.ramblers;

import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.functional.closures.Effect;

public class ELJAppletInitRambler {

    private ELJAppletInitRambler() {}

    public static Effect ramble(final Class<?> aClass) {
        return new Effect()  {
            // Nothing is read or printed until perform runs, so the output reflects the state at
            // that moment rather than when ramble was called.
            public void perform() {

                System.err.println("Starting using applet: " + aClass.getName());
                System.err.println("EditLive! Version: " + PlatformVersions.getFullVersionNumber());
                System.err.println("Java VM Details: Vendor=" + SystemProperties.javaVmVendor() + "  Vendor version=" + SystemProperties.javaVmVersion() + "  Java Version=" + SystemProperties.javaVersion());
                System.err.println("Default charset: " + SystemProperties.fileEncoding());
                System.err.println("Locale: " + Languages.getLocale());

            }
        };

    }
}
