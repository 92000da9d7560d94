package com.lorvoria.reflection.methods;

import java.security.CodeSource;
import java.security.PermissionCollection;

/**
 * The permissions a secure class loader grants to code from a code source.
 */
public interface SecureGetPermissionsMethod extends ReflectedMethod {

    PermissionCollection invoke(ClassLoader instance, CodeSource codesource);
}
