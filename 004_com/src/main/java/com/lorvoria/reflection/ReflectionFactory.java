/*
 * Hands out, through static calls, wrappers that reach JDK members by reflection: JarEntry code
 * signers, Swing paragraph word navigation, SecureClassLoader permissions, TextUI baselines and
 * the CodeSigner form of CodeSource. Each call asks a package factory for a new wrapper. The
 * reflected member lives in a static field of the wrapper class, so it is looked up once and
 * shared.
 */
package com.lorvoria.reflection;

import com.lorvoria.reflection.constructors.CodeSourceConstructor;
import com.lorvoria.reflection.impl.plaf.PlafFactory;
import com.lorvoria.reflection.impl.security.SecurityFactory;
import com.lorvoria.reflection.impl.util.UtilFactory;
import com.lorvoria.reflection.impl.utilities.UtilitiesFactory;
import com.lorvoria.reflection.methods.GetBaselineMethod;
import com.lorvoria.reflection.methods.GetCodeSignersMethod;
import com.lorvoria.reflection.methods.SecureGetPermissionsMethod;
import com.lorvoria.reflection.methods.UtilitiesWordMethod;

public final class ReflectionFactory {

    private ReflectionFactory() {
    }

    public static GetCodeSignersMethod jarentry_getCodeSigners() {
        return UtilFactory.getCodeSigners();
    }

    public static UtilitiesWordMethod utilties_getNextWord() {
        return UtilitiesFactory.getNextWord();
    }

    public static UtilitiesWordMethod utilties_getPrevWord() {
        return UtilitiesFactory.getPrevWord();
    }

    public static SecureGetPermissionsMethod secureClassLoader_getPermissions() {
        return SecurityFactory.getPermissions();
    }

    public static GetBaselineMethod textUI_getBaseline() {
        return PlafFactory.getBaseline();
    }

    /**
     * Its certs argument takes the Object that jarentry_getCodeSigners returns.
     */
    public static CodeSourceConstructor codeSource_codeSignersConstructor() {
        return SecurityFactory.codeSignersConstructor();
    }

}
