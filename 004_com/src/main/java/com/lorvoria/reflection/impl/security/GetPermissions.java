/*
 * Calls SecureClassLoader.getPermissions(CodeSource) by reflection on a given class loader, with
 * the Method looked up once when the class loads. isReady tells whether the lookup succeeded.
 * invoke returns the loader's PermissionCollection, or null after logging any caught failure.
 */
package com.lorvoria.reflection.impl.security;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;
import com.lorvoria.reflection.methods.SecureGetPermissionsMethod;

import java.lang.reflect.Method;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

final class GetPermissions implements SecureGetPermissionsMethod {

    private static final Log log = LogFactory.getLog(GetPermissions.class);
    private static final Method method = ReflectionUtils.getDeclaredMethodOrNullAndLog(SecureClassLoader.class, "getPermissions", new Class[] {CodeSource.class});

    public boolean isReady() {
        return method != null;
    }

    public PermissionCollection invoke(ClassLoader instance, CodeSource codesource) {
        try {
            // instance must be a SecureClassLoader, since the method is declared there. Other
            // loaders make invoke throw, and the method returns null.
            return (PermissionCollection) method.invoke(instance, codesource);
        } catch (Exception e) {
            ExceptionUtils.rethrowIfThreadDeath(e.getCause());
            log.error("Failed to check permissions for plugin.", e);
        }
        return null;
    }

}
