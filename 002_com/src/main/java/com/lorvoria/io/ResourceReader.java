package com.lorvoria.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a text resource that lies beside a class.
 */
public final class ResourceReader {

    private ResourceReader() {
    }

    /**
     * The resource as UTF-8 text; a missing resource throws FileNotFoundException.
     */
    public static String readResource(final Class<?> cls, final String name) throws IOException {
        final InputStream in = cls.getResourceAsStream(name);
        if(in == null) {
            throw new FileNotFoundException(name + " beside " + cls.getName());
        }
        try {
            return StreamLoader.load(in, Charset.forName("UTF-8"));
        }
        finally {
            in.close();
        }
    }
}
