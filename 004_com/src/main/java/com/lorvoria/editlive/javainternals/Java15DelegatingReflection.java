/*
 * Builds a java.security.CodeSource for a JAR entry. It prefers a constructor that takes the
 * entry's code signers, reached through reflection, and otherwise uses the entry's plain
 * certificates. Both reflective handles are looked up once, when the nested class initializes, and
 * every call shares them. If the signer-based constructor throws, the failure is logged and the
 * certificate-based source is returned instead.
 */
package com.lorvoria.editlive.javainternals;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.reflection.ReflectionFactory;
import com.lorvoria.reflection.constructors.CodeSourceConstructor;
import com.lorvoria.reflection.methods.GetCodeSignersMethod;

import java.net.URL;
import java.util.jar.JarEntry;

public final class Java15DelegatingReflection {
    private static final Log log = LogFactory.getLog(Java15DelegatingReflection.class);

    private Java15DelegatingReflection() {
    }

    public static final class CodeSource {

        private static final GetCodeSignersMethod getCodeSigners = ReflectionFactory.jarentry_getCodeSigners();

        private static final CodeSourceConstructor codeSignersConstructor = ReflectionFactory.codeSource_codeSignersConstructor();

        private CodeSource() {
        }

        public static java.security.CodeSource construct(URL url, JarEntry jarEntry) {
            // The signer path is taken only on Java 5 or later and when both reflective handles
            // report ready; otherwise the certificate-only source is built straight away.
            return VersionUtils.isJava5OrAbove() && getCodeSigners.isReady() && codeSignersConstructor.isReady() ? timestampCodeSource(url, jarEntry) : oldstyleCodeSource(url, jarEntry);
        }

        private static java.security.CodeSource timestampCodeSource(URL url, JarEntry jarEntry) {
            Object codeSigners = getCodeSigners.invoke(jarEntry);
            try {
                return codeSignersConstructor.newInstance(url, codeSigners);
            } catch (Exception e) {
                // An exception is logged at debug level only, and the call degrades to the
                // certificate-based source rather than propagating.
                log.debug("Unable to do timestamp validation of Jar Certificates", e);
                return oldstyleCodeSource(url, jarEntry);
            }
        }

        private static java.security.CodeSource oldstyleCodeSource(URL url, JarEntry jarEntry) {
            // JarEntry.getCertificates returns null until the entry's data has been read to the
            // end, which here gives a CodeSource with no certificates.
            return new java.security.CodeSource(url, jarEntry.getCertificates());
        }

    }

}
