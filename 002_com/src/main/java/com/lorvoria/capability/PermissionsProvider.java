package com.lorvoria.capability;

import java.security.CodeSource;
import java.security.PermissionCollection;

/**
 * Gets the permissions that a class loader grants to a code source.
 */
public interface PermissionsProvider extends Availability {

    /**
     * Call this only after isAvailable() has returned true.
     */
    PermissionCollection getPermissions(ClassLoader context, CodeSource codeSource);
}
