package com.lorvoria.io;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads resources that ship beside a class.
 */
public final class Resources {
    private Resources() {
    }

    /**
     * The resource's text, read as UTF-8. A missing resource throws FileNotFoundException.
     */
    public static String readString(Class<?> owner, String name) throws IOException {
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException(name + " beside " + owner.getName());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
