/*
 * Declares how to build a CodeSource from a code base URL and signer data typed only as Object.
 */
package com.lorvoria.reflection.constructors;

import com.lorvoria.reflection.methods.ReflectedMethod;

import java.net.URL;
import java.security.CodeSource;

public interface CodeSourceConstructor extends ReflectedMethod {

    public CodeSource newInstance(URL codeBase, Object certs);

}
