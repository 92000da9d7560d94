/*
 * Reads the permissions a class loader grants a code source by reflectively calling
 * SecureClassLoader.getPermissions, which is protected and so cannot be called directly from here.
 * The Method is looked up once at class load, and isAvailable reports whether it was found.
 * Callers must check isAvailable before calling getPermissions.
 */
package com.lorvoria.permission;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.capability.PermissionsProvider;

import java.lang.reflect.Method;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

public final class PluginPermissionsAccessor implements PermissionsProvider {
	
	private static final Log LOG = LogFactory.getLog(PluginPermissionsAccessor.class);
	
	private static final Method GET_PERMISSIONS_METHOD;

	static {
	    GET_PERMISSIONS_METHOD = ReflectionUtil.findMethod(SecureClassLoader.class, "getPermissions", CodeSource.class);
	}

	public boolean isAvailable() {
	    return GET_PERMISSIONS_METHOD != null;
	}

	/**
	 * A loader that is not a SecureClassLoader, or any other invocation failure, lands in the
	 * catch and yields null, unless ExceptionUtils.rethrowIfUnsafe rethrows the cause.
	 */
	public PermissionCollection getPermissions(ClassLoader pluginLoader, CodeSource codeSource) {
	    try {
	        return (PermissionCollection) GET_PERMISSIONS_METHOD.invoke(pluginLoader, codeSource);
	    }
	    catch (Exception e) {
	        ExceptionUtils.rethrowIfUnsafe(e.getCause());
	        LOG.error("Failed to check permissions for plugin.", e);
	    }
	    return null;
	}
}
