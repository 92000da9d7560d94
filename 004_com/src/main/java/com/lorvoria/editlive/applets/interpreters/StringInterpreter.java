package com.lorvoria.editlive.applets.interpreters;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.net.sf.retrotranslator.runtime.java.lang._String;

public class StringInterpreter implements Interpreter<Optional<String>>{
    public Optional<String> resolve(String s) {
        // Null and empty both give none; whitespace-only text is kept.
        return s != null && !_String.isEmpty(s) ? Optional.some(s) : Optional.<String>none();
    }
}
