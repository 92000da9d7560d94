/*
 * Reads a JarEntry's code signers by reflection, looking up getCodeSigners only on Java 5 or
 * later. The result is returned as Object, the type CodeSourceConstructor.newInstance takes for
 * its certs.
 */
package com.lorvoria.reflection.impl.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;
import com.lorvoria.reflection.methods.GetCodeSignersMethod;

import java.lang.reflect.Method;
import java.util.jar.JarEntry;

final class GetCodeSigners implements GetCodeSignersMethod {

    private static final Log log = LogFactory.getLog(GetCodeSigners.class);
    private static final Method method = VersionUtils.isJava5OrAbove() ? ReflectionUtils.getDeclaredMethodOrNullAndLog(JarEntry.class, "getCodeSigners", new Class[0]) : null;

    public boolean isReady() {
        return method != null;
    }

    public Object invoke(JarEntry jarEntry) {
        try {
            return method.invoke(jarEntry);
        } catch (Exception e) {
            ExceptionUtils.rethrowIfThreadDeath(e.getCause());
            log.error("Failed to get Jar Code Signers", e);
            // null here follows a logged failure. The reflected call may also return null itself,
            // and the caller sees no difference.
            return null;
        }
    }

}
