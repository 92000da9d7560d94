/*
 * Creates the security wrappers, a new object per call. Each wrapper class holds its reflected
 * member statically, so all instances share one lookup.
 */
package com.lorvoria.reflection.impl.security;

import com.lorvoria.reflection.constructors.CodeSourceConstructor;
import com.lorvoria.reflection.methods.SecureGetPermissionsMethod;

public final class SecurityFactory {

    private SecurityFactory() {
    }

    public static CodeSourceConstructor codeSignersConstructor() {
        return new CodeSource_CodeSignersConstructor();
    }

    public static SecureGetPermissionsMethod getPermissions() {
        return new GetPermissions();
    }

}
