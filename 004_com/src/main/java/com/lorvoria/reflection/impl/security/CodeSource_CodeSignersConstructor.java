/*
 * Finds, once at class load, the public CodeSource constructor that takes a URL and CodeSigner
 * data, and calls it reflectively. isReady is true only when the scan matched. newInstance logs
 * and returns null on any caught failure.
 */
package com.lorvoria.reflection.impl.security;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.reflection.constructors.CodeSourceConstructor;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.security.CodeSource;

final class CodeSource_CodeSignersConstructor implements CodeSourceConstructor {

    private static final Log log = LogFactory.getLog(CodeSource_CodeSignersConstructor.class);
    private static final Constructor<CodeSource> constructor = findConstructor();

    private static Constructor<CodeSource> findConstructor() {
        Constructor<CodeSource>[] codeSourceConstructors = (Constructor<CodeSource>[]) CodeSource.class.getConstructors();
        for (Constructor<CodeSource> codeSourceConstructor : codeSourceConstructors) {
            Class<?>[] parameterTypes = codeSourceConstructor.getParameterTypes();
            // The second parameter is matched by name. For CodeSource(URL, CodeSigner[]) the array
            // class name is "[Ljava.security.CodeSigner;", which contains the text. The
            // Certificate[] form gives "[Ljava.security.cert.Certificate;" and is skipped.
            if (parameterTypes[0].equals(URL.class) && parameterTypes[1].getName().contains("java.security.CodeSigner")) {
                return codeSourceConstructor;
            }
        }
        log.debug("Unable to find CodeSigner constructor for CodeSource class");
        return null;
    }

    public boolean isReady() {
        return constructor != null;
    }

    public CodeSource newInstance(URL codeBase, Object certs) {
        try {
            // certs must be a CodeSigner array or null. Any other type makes the reflective call
            // throw, and null is returned.
            return constructor.newInstance(codeBase, certs);
        } catch (Exception e) {
            ExceptionUtils.rethrowIfThreadDeath(e.getCause());
            log.error("Failed to create CodeSource using Code Signers constructor", e);
            return null;
        }
    }

}
