/*
 * Treats null and "" alike as absent, giving none; any other string, even one of only spaces,
 * becomes some(s).
 */
package com.lorvoria.editlive.applets.interpreters;

import com.lorvoria.collections.immutable.Optional;

public class StringInterpreter implements Interpreter<Optional<String>>{
    public Optional<String> resolve(String s) {
        return s != null && !s.isEmpty() ? Optional.some(s) : Optional.<String>none();
    }
}
